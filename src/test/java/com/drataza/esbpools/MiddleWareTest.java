/*
 * Checks three things in the middleware using AppTest's shared fixtures. First, the dialog text
 * when the server port refuses a connection, and the different text when no network is active.
 * Second, that the terminal id, stake limit and downloaded games come back from the database after
 * it is reopened. Third, that writing games a second time and then resetting coupons leaves the
 * match rows alone.
 */
package com.drataza.esbpools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.activeandroid.ActiveAndroid;
import com.drataza.tables.Coupon;
import com.drataza.tables.Pottiyil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MiddleWareTest extends AppTest {

    @Test
    public void tellsWhyNoReplyCame() throws Exception {
        // Binding port 0 and closing it at once gives a port the system just freed, so the app's
        // connect attempt is refused rather than answered.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        useServer(closed.getLocalPort());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editText)).setText("0" + id);
        assertEquals("Unable to connect to the server", dialogAfter(click(login, R.id.txt_fpass)));

        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same click yields a different message, so the offline check
        // and the connect failure are reported apart.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("No internet connection", dialogAfter(click(login, R.id.txt_fpass)));
    }

    @Test
    public void storedDataSurvivesARestart() throws Exception {
        holdGames();
        ware.updateMudhal(1, id);
        // Disposing and initializing again reopens the database as a restart would; blanking
        // TERMINAL_ID and MAX_STAKE_6 makes the asserts below prove that init read them back from
        // storage rather than found them left in memory.
        ActiveAndroid.dispose();
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
        ware.TERMINAL_ID = "";
        ware.MAX_STAKE_6 = 0;

        ware.init(RuntimeEnvironment.getApplication());
        assertEquals(id, ware.TERMINAL_ID);
        assertTrue(ware.isTermAvail());
        assertEquals(100, ware.MAX_STAKE_6);
        assertTrue(ware.isDownalodAvail());
        assertNotNull(ware.getNextAvailable("25"));
    }

    @Test
    public void gamesWrittenAgainReplaceTheOldAndResettingCouponsKeepsTheMatches() {
        holdGames();
        // substring(2) drops the reply's first two characters before the rest goes to WriteGames;
        // still seeing 3 coupons and 12 Pottiyil rows shows the rewrite replaced rows instead of
        // adding them.
        ware.WriteGames(server.answer("1006 " + id + "~4~1~1.0").substring(2), 0);
        assertEquals(3, Coupon.getAll().size());
        assertEquals(12, Pottiyil.getAll().size());
        Coupon.reset();
        assertTrue(Coupon.getAll().isEmpty());
        assertEquals(12, Pottiyil.getAll().size());
    }
}
