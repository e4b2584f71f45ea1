/*
 * Drives the navigation drawer items of a signed-in MainActivity: password change, info pages,
 * float, withdraw, transaction summary and slip reprint, draw update, logout, and the sending of a
 * stored push registration. Each item is triggered through the NavigationView menu, and the test
 * waits for the dialog, started activity or view the item produces. Money moves against the local
 * PoolsServer. A 1002 request sent straight to the server buys, completePage pays, and the same
 * page flow withdraws. The float and the history then reflect those steps.
 */
package com.drataza.esbpools;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drataza.core.MiddleWare;
import com.drataza.tables.Neerupu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Runs a drawer menu item by id, as if it were tapped, without opening the drawer.
     */
    private static Runnable select(final MainActivity main, final int item) {
        return new Runnable() {
            public void run() {
                ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
            }
        };
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void changesThePasswordAfterItsChecks() throws Exception {
        MainActivity main = signedIn();
        select(main, R.id.nav_changepwd).run();
        shadowOf(Looper.getMainLooper()).idle();
        type(main, R.id.editText1, "abc");
        assertEquals(main.getString(R.string.valid_pwd1), dialogAfter(click(main, R.id.btn_ok)));
        type(main, R.id.editText1, "wrong1");
        type(main, R.id.editText2, "abcdefg");
        assertEquals("New " + main.getString(R.string.valid_pwd2), dialogAfter(click(main, R.id.btn_ok)));
        type(main, R.id.editText2, "xyz789");
        type(main, R.id.editText3, "xyz788");
        assertEquals(main.getString(R.string.vent_passwrdc), dialogAfter(click(main, R.id.btn_ok)));
        type(main, R.id.editText3, "xyz789");
        assertEquals("The old password is wrong", dialogAfter(click(main, R.id.btn_ok)));

        type(main, R.id.editText1, PASSWORD);
        assertEquals("Your password was changed", dialogAfter(click(main, R.id.btn_ok)));
        assertEquals("", ((TextView) main.findViewById(R.id.editText2)).getText().toString());
        assertTrue(server.answer("1001 " + id + "~60~xyz789~1.0~Android,x~0").startsWith("0~"));
    }

    @Test
    public void infoPagesLoadTheAddressTheServerGives() throws Exception {
        final MainActivity main = signedIn();
        select(main, R.id.nav_abtus).run();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.webView1) != null;
            }
        });
        WebView page = main.findViewById(R.id.webView1);
        // The page loaded is the address the local server gives for item 3, served from its HTTP
        // port.
        assertEquals("http://127.0.0.1:" + server.httpPort() + "/info/3.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(main.getString(R.string.abt_us), ((TextView) main.findViewById(R.id.toolbar_title_default)).getText().toString());
    }

    @Test
    public void withdrawsThroughThePageAndReprintsTheSlip() throws Exception {
        MainActivity main = signedIn();
        // The purchase is sent straight to the server. Only the first six "~"-separated fields of
        // the answer are passed on as the page address, with flag 0 marking a payment.
        String draw = ware.getNextAvailable("25").getKULUKAL_THETHI();
        String[] bought = server.answer("1002 " + id + "~9~25~" + draw + "~A,01;02;03;04,1,P3,0,10,40,$~" + id
                + "tx~68400~1~40~1~u~Pools~gaming~gi~0").split("~");
        Intent pay = new Intent().putExtra("url", bought[0] + "~" + bought[1] + "~" + bought[2] + "~" + bought[3] + "~"
                + bought[4] + "~" + bought[5]).putExtra("flag", 0);
        completePage(pay);
        // After paying 40 the float reads Br 40.
        assertEquals("Your float is Br 40", dialogAfter(select(main, R.id.nav_float)));

        select(main, R.id.nav_withdraw).run();
        Intent withdraw = startedBy(main);
        assertEquals(1, withdraw.getIntExtra("flag", -1));
        MoneyActivity money = completePage(withdraw);
        PostingWebView page = Shadow.extract(money.findViewById(R.id.webView1));
        // The withdraw page posts the user id followed by "~2", form-encoded under the key
        // "withdraw".
        assertEquals("withdraw=" + URLEncoder.encode(id + "~2", "UTF-8"), new String(page.postedData, "UTF-8"));
        assertEquals(Activity.RESULT_OK, shadowOf(money).getResultCode());

        select(main, R.id.nav_txnsummary).run();
        shadowOf(Looper.getMainLooper()).idle();
        ((RadioButton) main.findViewById(R.id.radio_2)).setChecked(true);
        main.findViewById(R.id.btn_ok).performClick();
        final ListView list = main.findViewById(android.R.id.list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent slip = startedBy(main);
        assertEquals(1, slip.getIntExtra("flag", -1));
        TicketViewActivity ticket = Robolectric.buildActivity(TicketViewActivity.class, slip).setup().get();
        ViewGroup body = ticket.findViewById(R.id.linaer_body);
        // The seventh row of the slip body shows the amount with the currency symbol.
        String amountRow = ((TextView) body.getChildAt(6).findViewById(R.id.my_ticket_label2)).getText().toString();
        assertEquals(main.getString(R.string.currency_symbol) + "40", amountRow);
    }

    @Test
    public void floatRequestWithNoReplyIsSentTryCntTimes() throws Exception {
        MainActivity main = signedIn();
        // The peer has no reply for the float request, code 107.
        ScriptedPeer peer = scripted();
        assertEquals("No reply from the server", dialogAfter(select(main, R.id.nav_float)));
        assertEquals(MiddleWare.TRY_CNT, peer.received("107").size());
    }

    @Test
    public void drawUpdateClearsTheGamesAndCloses() throws Exception {
        MainActivity main = signedIn();
        // OK after a draw update clears the stored games and terminal details and finishes the
        // activity.
        assertEquals("Game Update.Press OK and Login Again", dialogAfter(select(main, R.id.nav_drawupdate)));
        pressOk();
        assertFalse(ware.isDownalodAvail());
        assertFalse(ware.isTermAvail());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutAsksThenCloses() throws Exception {
        MainActivity main = signedIn();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        final int[] state = {-1};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        // With the drawer open, back starts closing it (STATE_SETTLING) instead of asking to log
        // out.
        main.onBackPressed();
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);

        assertEquals(main.getString(R.string.txt_logout), dialogAfter(select(main, R.id.nav_logout)));
        pressOk();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sendsAStoredPushRegistration() throws Exception {
        // A Neerupu row saved before sign-in is sent once the main screen starts, and the test
        // waits until the table is empty.
        Neerupu push = new Neerupu();
        push.MESSAGEID = "push-" + id;
        push.save();
        signedIn();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Neerupu.getAll().isEmpty();
            }
        });
    }
}
