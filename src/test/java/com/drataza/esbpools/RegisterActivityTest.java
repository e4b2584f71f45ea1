/*
 * Drives the registration screen, each test starting from a freshly built RegisterActivity.
 * fillForm sets a valid baseline, and the checks break one field at a time from it. Other tests
 * cover a successful sign-up and a repeat one, the terms link and its retries, and a held request
 * run after the screen is gone. The last test covers the OTP panel, talking to a ScriptedPeer for
 * codes the server never answers.
 */
package com.drataza.esbpools;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drataza.core.MiddleWare;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTest {
    /**
     * Kept so a test can drive the lifecycle (pause, stop, destroy) of the same activity held in
     * register.
     */
    private ActivityController<RegisterActivity> screen;
    private RegisterActivity register;

    /**
     * Also called in the middle of a test to act as a second, separate registration attempt.
     */
    @Before
    public void open() {
        screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        register = screen.get();
    }

    private void type(int field, String text) {
        ((EditText) register.findViewById(field)).setText(text);
    }

    /**
     * Baseline that passes every check: mobile "0" plus id, both passwords equal, age radio_1 and
     * terms ticked.
     */
    private void fillForm() {
        type(R.id.edt_mobno, "0" + id);
        type(R.id.edt_name, "Abebe");
        type(R.id.edt_pwd, PASSWORD);
        type(R.id.edt_cpwd, PASSWORD);
        ((RadioButton) register.findViewById(R.id.radio_1)).setChecked(true);
        ((CheckBox) register.findViewById(R.id.chk_terms)).setChecked(true);
    }

    @Test
    public void registersAndStoresTheTerminalId() throws Exception {
        fillForm();
        // The welcome text shows the id with its leading "0", while TERMINAL_ID below is stored
        // without it.
        assertEquals("Welcome Abebe. Your user id is 0" + id, dialogAfter(click(register, R.id.register_btn)));
        pressOk();
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, ware.TERMINAL_ID);
        assertTrue(ware.isMudhal(id));
        assertTrue(ware.CONFIG_ID.startsWith(id));

        open();
        fillForm();
        // The same number sent from a new screen is refused, so the first registration persisted
        // server-side.
        assertEquals("This mobile number is already registered", dialogAfter(click(register, R.id.register_btn)));
    }

    /**
     * Refills the form after each expected message, so only one field is wrong at each following
     * step.
     */
    private void expect(int message) throws Exception {
        assertEquals(register.getString(message), dialogAfter(click(register, R.id.register_btn)));
        fillForm();
    }

    @Test
    public void checksEveryFieldBeforeSending() throws Exception {
        fillForm();
        type(R.id.edt_mobno, "12345");
        expect(R.string.edt_hintmno);
        type(R.id.edt_name, "A");
        expect(R.string.vent_name);
        type(R.id.edt_pwd, "abc1");
        expect(R.string.valid_pwd1);
        // "abc1" and "abcdef" are refused with different messages, so each password rule is
        // reached on its own.
        type(R.id.edt_pwd, "abcdef");
        type(R.id.edt_cpwd, "abcdef");
        expect(R.string.valid_pwd2);
        type(R.id.edt_cpwd, "abc124");
        expect(R.string.vent_passwrdc);
        ((RadioButton) register.findViewById(R.id.radio_1)).setChecked(false);
        expect(R.string.age_required);
        ((RadioButton) register.findViewById(R.id.radio_2)).setChecked(true);
        expect(R.string.age_below18);
        ((CheckBox) register.findViewById(R.id.chk_terms)).setChecked(false);
        expect(R.string.tandc);
        // After all these refusals, a login request for the number still gets "1~", showing none
        // of the attempts registered it.
        assertTrue(server.answer("1001 " + id + "~1~" + PASSWORD + "~1.0~Android,x~0").startsWith("1~"));
    }

    /**
     * Takes the second ClickableSpan in the terms text, which these tests treat as the terms link,
     * and wraps its click in a Runnable for dialogAfter.
     */
    private Runnable termsLink() {
        final TextView terms = register.findViewById(R.id.chk_txt);
        final ClickableSpan[] spans = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        return new Runnable() {
            public void run() {
                spans[1].onClick(terms);
            }
        };
    }

    @Test
    public void termsLinkOpensTheTermsPage() throws Exception {
        dialogAfter(termsLink());
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webView1);
        // The page is served over plain HTTP from the loopback server's HTTP port, and mixed
        // content is set to never load.
        assertEquals("http://127.0.0.1:" + server.httpPort() + "/info/5.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
    }

    @Test
    public void termsRequestWithNoReplyIsSentTryCntTimes() throws Exception {
        // A peer with no scripted reply closes every connection, so each 801 request goes
        // unanswered. The app gives up after exactly MiddleWare.TRY_CNT sends.
        ScriptedPeer peer = scripted();
        assertEquals("No reply from the server", dialogAfter(termsLink()));
        assertEquals(MiddleWare.TRY_CNT, peer.received("801").size());
    }

    @Test
    public void aRequestLeftByAClosedScreenRunsWithoutIt() throws Exception {
        // The request is held, the activity destroyed, and only then is the request run. Idling
        // the main looper delivers anything it posted, and the test passes if nothing throws.
        List<Runnable> held = holdRequests();
        termsLink().run();
        screen.pause().stop().destroy();
        held.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void otpIsValidatedAndSentAgain() throws Exception {
        String mobile = "00" + id;
        // 1301 is answered for the resend and 1302 for the check, each reply echoing the mobile
        // number.
        ScriptedPeer peer = scripted().reply("1301", "0~A new OTP was sent~" + mobile).reply("1302", "0~Number verified~" + mobile);
        ((TextView) register.findViewById(R.id.txt_mobno)).setText(mobile);
        assertEquals("A new OTP was sent", dialogAfter(click(register, R.id.txt_votp1)));
        pressOk();
        assertEquals(View.VISIBLE, register.findViewById(R.id.otp_detail).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.register_detail).getVisibility());
        assertEquals(mobile, ((TextView) register.findViewById(R.id.txt_mobno)).getText().toString());

        // A five-digit OTP is refused on the device with vent_otp; six digits go to the server.
        type(R.id.ipt_otp, "12345");
        assertEquals(register.getString(R.string.vent_otp), dialogAfter(click(register, R.id.validate_btn)));
        type(R.id.ipt_otp, "123456");
        assertEquals("Number verified", dialogAfter(click(register, R.id.validate_btn)));
        // The 1302 request carries the mobile as its first field and the typed OTP as its last.
        assertTrue(peer.received("1302").get(0).startsWith("1302 " + mobile + "~"));
        assertTrue(peer.received("1302").get(0).endsWith("~123456"));
    }
}
