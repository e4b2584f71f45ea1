/*
 * Runs the screens in the order a user meets them, building each one from the intent the previous
 * one started. The user signs up or falls back to the already-registered link, then logs in. On
 * the home screen it reads the coupons and the countdown, then picks four matches on the first
 * coupon and buys with a stake of 10. Each step is printed with the "[app]" prefix, and the mobile
 * and password can be overridden with system properties.
 */
package com.drataza.esbpools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here, where Robolectric is its host. It runs the launcher against the server at
 * 127.0.0.1:7700 (where the stand-in listens by default) and goes on as a user would, printing what
 * each screen shows: registration (or login when the number is taken), login, the home screen with
 * its coupons and countdown, and a ticket bought on the first coupon.
 * <p>
 * mvn -q test -Dtest=StartApp [-Dmobile=0712345678] [-Dpassword=abc123]
 * <p>
 * Its name matches none of the suite's test patterns, so "mvn test" leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Read once when the class loads, so the -D values must be set before the test JVM starts.
     */
    private static final String MOBILE = System.getProperty("mobile", "0712345678");
    private static final String PASSWORD = System.getProperty("password", "abc123");

    private static void say(String line) {
        System.out.println("[app] " + line);
    }

    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    private static void type(Activity screen, int view, String text) {
        ((EditText) screen.findViewById(view)).setText(text);
    }

    /**
     * Builds the expected class whatever the intent names; the log line prints the class the
     * intent actually named, so a wrong route shows there.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent intent = AppTest.startedBy(from);
        say(from.getClass().getSimpleName() + " -> " + intent.getComponent().getShortClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Newlines become "/" so a multi-line dialog prints on one log line.
     */
    private static String dialog(Activity screen, int button) throws Exception {
        String message = AppTest.dialogAfter(AppTest.click(screen, button));
        say("dialog: " + message.replace('\n', '/'));
        return message;
    }

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        say("launcher: " + screen.getClass().getSimpleName());
        screen = next(screen, RegisterActivity.class);

        say("registration form, " + text(screen, R.id.txtversion) + ": mobile " + MOBILE + ", name Abebe, password " + PASSWORD);
        type(screen, R.id.edt_mobno, MOBILE);
        type(screen, R.id.edt_name, "Abebe");
        type(screen, R.id.edt_pwd, PASSWORD);
        type(screen, R.id.edt_cpwd, PASSWORD);
        ((RadioButton) screen.findViewById(R.id.radio_1)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.chk_terms)).setChecked(true);
        // A "Welcome" dialog means a new account and just needs OK; any other message is taken to
        // mean the number is taken, so the already-registered link leads on to login.
        if (dialog(screen, R.id.register_btn).startsWith("Welcome")) {
            AppTest.pressOk();
        } else {
            screen.findViewById(R.id.textview_alrdyreg).performClick();
        }
        LoginActivity login = next(screen, LoginActivity.class);

        type(login, R.id.editText, MOBILE);
        type(login, R.id.editText2, PASSWORD);
        say("login as " + MOBILE);
        login.findViewById(R.id.login_btn).performClick();
        MainActivity main = next(login, MainActivity.class);

        say("home: " + text(main, R.id.toolbar_title) + ", draw " + text(main, R.id.toolbar_date_time));
        RecyclerView coupons = main.findViewById(R.id.coupon_menu);
        say(coupons.getAdapter().getItemCount() + " coupons; on screen:");
        for (int i = 0; i < coupons.getChildCount(); i++) {
            View card = coupons.getChildAt(i);
            say("coupon " + ((TextView) card.findViewById(R.id.coupon_title)).getText() + ": "
                    + ((TextView) card.findViewById(R.id.coupon_name)).getText());
        }
        // Each turn sleeps one real second and also advances the main looper by one second, so the
        // printed countdown moves whether it runs on wall-clock time or on posted callbacks.
        for (int second = 0; second < 3; second++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            say("closes in " + text(main, R.id.toolbar_timer));
        }

        // Opens the first coupon and ticks the first four matches that are laid out on screen.
        coupons.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView matches = main.findViewById(R.id.coupon_details);
        for (int i = 0; i < 4; i++) {
            View match = matches.getChildAt(i);
            say("pick " + ((TextView) match.findViewById(R.id.mail_title)).getText() + " "
                    + ((TextView) match.findViewById(R.id.mail_date)).getText() + " v "
                    + ((TextView) match.findViewById(R.id.mail_status)).getText());
            match.findViewById(R.id.mail_chk).performClick();
        }
        type(main, R.id.edt_stake, "10");
        say("class 3, stake 10, total " + text(main, R.id.txt_total));
        dialog(main, R.id.buy_btn);
        AppTest.pressOk();
        // The payment page is started for a result; this prints field 5, counting from 0, of its
        // "url" extra split on "~".
        say("payment page: " + shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("url").split("~")[5]);
    }
}
