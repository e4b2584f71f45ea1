/*
 * Drives the home screen of a signed-in MainActivity: the coupon list, the match list a coupon
 * opens, the stake field with its running total, and the buy button. Each test starts from the
 * activity that signedIn() builds after holdGames(), so the games the local PoolsServer returned
 * for this test's id are already stored. A purchase runs through dialogAfter for the server's
 * answer, then pressOk, then completePage for the payment page. The test hands the payment result
 * back to the activity itself. A ScriptedPeer takes the server's place where a test needs chosen
 * replies.
 */
package com.drataza.esbpools;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.drataza.tables.Parivarthanai;
import com.drataza.widget.GIEditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTest {
    private MainActivity main;

    /**
     * Runs before every test, so each test gets a fresh activity for its own new user id.
     */
    @Before
    public void home() {
        main = signedIn();
    }

    /**
     * Reads a TextView of the main activity as a plain string, so a test can compare it with a
     * literal.
     */
    private String text(int view) {
        return ((TextView) main.findViewById(view)).getText().toString();
    }

    /** Opens the first coupon, ticks the first picks and types the stake. */
    private void pick(int picks, String stake) {
        // Tapping the first coupon is what makes the coupon_details list show that coupon's
        // matches.
        RecyclerView coupons = main.findViewById(R.id.coupon_menu);
        coupons.getChildAt(0).performClick();
        RecyclerView matches = main.findViewById(R.id.coupon_details);
        // RecyclerView creates its child views only during layout. Without measuring it and laying
        // it out on a 480 by 2000 area, getChildAt(i) below would find no rows to tick.
        matches.measure(0, 0);
        matches.layout(0, 0, 480, 2000);
        for (int i = 0; i < picks; i++) {
            matches.getChildAt(i).findViewById(R.id.mail_chk).performClick();
        }
        ((EditText) main.findViewById(R.id.edt_stake)).setText(stake);
    }

    /**
     * The toolbar checks only the shape of the text, because the week number, the date and the
     * countdown all depend on the draw the server made available and on the clock.
     */
    @Test
    public void showsTheCouponsAndTheNextDrawWithACountdown() throws Exception {
        RecyclerView coupons = main.findViewById(R.id.coupon_menu);
        assertEquals(3, coupons.getAdapter().getItemCount());
        View first = coupons.getChildAt(0);
        assertEquals("Jackpot", ((TextView) first.findViewById(R.id.coupon_title)).getText().toString());
        assertEquals("Pick the draws of the week", ((TextView) first.findViewById(R.id.coupon_name)).getText().toString());
        assertEquals("Class 4", ((TextView) first.findViewById(R.id.textView_r10)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.tablerow_4).getVisibility());
        String week = ware.getNextAvailable("25").getKULUKAL_EN();
        assertEquals(week, ((TextView) first.findViewById(R.id.week_nbr)).getText().toString());
        assertTrue(text(R.id.toolbar_title).matches("Season \\d{4}/\\d\\d Week " + week));
        assertTrue(text(R.id.toolbar_date_time).endsWith(" 19:00"));
        // Moves the main looper's clock on by 600 ms so that a scheduled countdown update runs.
        // Before that, the timer text is not expected to match the hh:mm:ss pattern.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(text(R.id.toolbar_timer).matches("\\d\\d+:\\d\\d:\\d\\d"));
    }

    /**
     * Worked example: four picks at a stake of 10 give a total of 40. With spinner choice 1 the
     * total becomes 10, which the app refuses as under the minimum of 20. A stake of 15 gives 15.
     * A stake of 7 gives a total of 0, fails the multiple-of-5 rule, and clears the field. A stake
     * of 505 on 4 draws passes the line maximum of 500. Spinner choice 3 needs at least 6 picks,
     * so 4 are refused.
     */
    @Test
    public void pricesThePicksAndKeepsTheStakeRules() throws Exception {
        pick(4, "10");
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_match).getVisibility());
        assertEquals("Pick the draws of the week", text(R.id.txt_couponname));
        assertEquals("40", text(R.id.txt_total));
        ((Spinner) main.findViewById(R.id.spinner_coupon)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10", text(R.id.txt_total));

        // The minimum-stake dialog appears only when buy is pressed, not while the stake is typed.
        assertEquals("The minimum total stake is 20", dialogAfter(click(main, R.id.buy_btn)));
        // The stake is built from "1" followed by an appended "5", so the total is recomputed from
        // the field's edited text and reads 15.
        type("1").run();
        ((EditText) main.findViewById(R.id.edt_stake)).append("5");
        assertEquals("15", text(R.id.txt_total));
        type("7").run();
        assertEquals("0", text(R.id.txt_total));
        assertEquals("Stake in multiples of 5", dialogAfter(click(main, R.id.buy_btn)));
        assertEquals("", text(R.id.edt_stake));
        // The maximum-stake dialog appears while typing, with no buy press; the Runnable from
        // type() is the action that dialogAfter waits on.
        assertEquals("Maximum stake on 4 draws is 500 Birr per line", dialogAfter(type("505")));
        ((Spinner) main.findViewById(R.id.spinner_coupon)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select at least 6 matches", dialogAfter(click(main, R.id.buy_btn)));
    }

    /**
     * Returns the typing as a Runnable, so dialogAfter can record the latest dialog before the
     * text changes.
     */
    private Runnable type(final String stake) {
        return new Runnable() {
            public void run() {
                ((EditText) main.findViewById(R.id.edt_stake)).setText(stake);
            }
        };
    }

    /**
     * Covers the whole purchase. The buy answer is shown as a reference starting with "R". OK
     * opens MoneyActivity for a result with flag 0. The page is completed against the server. The
     * result is handed back to the activity, and the statement then lists the paid 40.
     */
    @Test
    public void buysPaysAndClearsThePicks() throws Exception {
        pick(4, "10");
        String reference = dialogAfter(click(main, R.id.buy_btn));
        assertTrue(reference.startsWith(main.getString(R.string.reference_number) + "R"));
        pressOk();
        // The payment screen is started for a result. receiveResult below delivers RESULT_OK to
        // that request, and that delivery is what clears the total and the stake.
        Intent payment = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(0, payment.getIntExtra("flag", -1));

        MoneyActivity money = completePage(payment);
        WebView page = money.findViewById(R.id.webView1);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        assertTrue(money.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(money).getResultCode());
        shadowOf(main).receiveResult(payment, Activity.RESULT_OK, new Intent());
        assertEquals("0", text(R.id.txt_total));
        assertEquals("", text(R.id.edt_stake));
        // A raw 1007 request for this user over a wide date range is expected to list the purchase
        // as paid with Br +40, so the payment reached the server.
        assertTrue(server.answer("1007 " + id + "~50~01/01/2000~01/01/2100").contains("|Paid~Br +40|"));
    }

    /**
     * The test expects the four scripted 1002 replies to be used in turn. The reply "-1" and a
     * reply naming another transaction each cause a resend. The third reply's text is shown with
     * "@" turned into a line break. The next buy gets the fourth reply, "This draw is closed".
     */
    @Test
    public void resendsOnMinusOneOrAnotherTransactionThenShowsTheAnswer() throws Exception {
        ScriptedPeer peer = scripted().reply("1002", "-1", "0~other~R1~40~" + id + "~http://127.0.0.1/pay",
                "5~{txid}~Already paid@Reference R7", "2~This draw is closed");
        pick(4, "10");
        assertEquals("Already paid\nReference R7", dialogAfter(click(main, R.id.buy_btn)));
        assertEquals(3, peer.received("1002").size());
        // The first 1002 ends in "~0" and each resend ends in "~1", so the request itself marks
        // whether it is a repeat.
        assertTrue(peer.received("1002").get(0).endsWith("~gaming~gi~0"));
        assertTrue(peer.received("1002").get(1).endsWith("~gaming~gi~1"));
        assertTrue(peer.received("1002").get(2).endsWith("~gaming~gi~1"));

        assertEquals("This draw is closed", dialogAfter(click(main, R.id.buy_btn)));
        // After a final refusal, no Parivarthanai row is left to resend at the next login, and the
        // picks are cleared.
        assertNull(new Select().from(Parivarthanai.class).executeSingle());
        assertEquals("0", text(R.id.txt_total));
    }

    @Test
    public void stakeFieldTurnsABackspaceIntoDelKeys() throws Exception {
        // Worked example: a stake of 105 on four picks gives 420. Deleting the character before
        // the cursor at position 3 leaves "10", so the total becomes 40.
        pick(4, "105");
        assertEquals("420", text(R.id.txt_total));
        GIEditText stake = main.findViewById(R.id.edt_stake);
        stake.requestFocus();
        stake.setSelection(3);
        // Robolectric's window has no focus of its own; key events from the keyboard need it.
        ((ShadowViewRootImpl) Shadow.extract(stake.getViewRootImpl())).callWindowFocusChanged(true);
        // The deletion goes through the field's InputConnection, as a soft keyboard's backspace
        // would, and not through a key event sent to the view.
        stake.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10", stake.getText().toString());
        assertEquals("40", text(R.id.txt_total));
    }

    /**
     * Back works in steps. The first press leaves the match list for the dashboard. The second
     * only shows the press-back toast. The third asks to log out, and OK finishes the activity.
     */
    @Test
    public void backLeavesTheMatchListThenAsksToLogOut() throws Exception {
        pick(1, "");
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_dash).getVisibility());
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_back), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.txt_logout), dialogAfter(new Runnable() {
            public void run() {
                main.onBackPressed();
            }
        }));
        pressOk();
        assertTrue(main.isFinishing());
    }
}
