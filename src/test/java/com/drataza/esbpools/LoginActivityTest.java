/*
 * Drives LoginActivity through the checks it makes on the typed fields and through each kind of
 * reply the server can give to the 1001 login request. Most tests point the app at a ScriptedPeer
 * whose 1001 reply is a numbered directive. The test then waits on real request threads with
 * waitUntil, startedBy or dialogAfter, and checks the dialog text, the activity started, or the
 * state MiddleWare keeps. Tests that need real account data call register() first, and copy the
 * local server's own answers into the peer where the app asks for games or terminal details.
 */
package com.drataza.esbpools;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.drataza.core.MiddleWare;
import com.drataza.tables.Mudhal;
import com.drataza.tables.Parivarthanai;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    /**
     * Builds a new, fully set-up LoginActivity and fills in the user id field and the password
     * field, without pressing anything.
     */
    private LoginActivity typed(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editText)).setText(user);
        ((EditText) login.findViewById(R.id.editText2)).setText(password);
        return login;
    }

    /**
     * The user id is typed with a leading "0" before the 9-digit id; the id check later in this
     * file refuses it with a leading "1" instead.
     */
    private LoginActivity loginWith(ScriptedPeer peer, String reply) {
        peer.reply("1001", reply);
        LoginActivity login = typed("0" + id, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /**
     * Polls the peer until it has received at least count requests with the given code, while the
     * main looper keeps running.
     */
    private static void waitFor(final ScriptedPeer peer, final String code, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return peer.received(code).size() >= count;
            }
        });
    }

    @Test
    public void logsInThenLoadsTermDetailsAndGames() throws Exception {
        register();
        LoginActivity login = typed("0" + id, PASSWORD);
        ((TextView) login.findViewById(R.id.editText2)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(MainActivity.class.getName(), startedBy(login).getComponent().getClassName());
        // After the login, MiddleWare holds this user, the stake limits from the terminal details
        // (MAX_STAKE_3 of 1000, multiples of 5), and the downloaded games.
        assertTrue(ware.isMudhal(id));
        assertEquals(1000, ware.MAX_STAKE_3);
        assertEquals(5, ware.MUL_STAKE);
        assertTrue(ware.isDownalodAvail());
    }

    @Test
    public void checksTheFieldsAndShowsTheServersRefusal() throws Exception {
        register();
        // "12345" is refused on the device with a snackbar, before anything is sent. A 9-digit id
        // with a leading "1" gets the mobile-number hint as a dialog. Only the wrong password
        // reaches the server and comes back as its refusal.
        final LoginActivity login = typed("12345", PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.findViewById(android.support.design.R.id.snackbar_text) != null;
            }
        });
        assertEquals(login.getString(R.string.login_valuser),
                ((TextView) login.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());

        ((EditText) login.findViewById(R.id.editText)).setText("1" + id);
        assertEquals(login.getString(R.string.edt_hintmno), dialogAfter(click(login, R.id.login_btn)));

        ((EditText) login.findViewById(R.id.editText)).setText("0" + id);
        ((EditText) login.findViewById(R.id.editText2)).setText("wrong1");
        assertEquals("Invalid user id or password", dialogAfter(click(login, R.id.login_btn)));
    }

    @Test
    public void directive3ShowsTheTextAndOkLogsInAgain() throws Exception {
        ScriptedPeer peer = scripted();
        // A one-element array lets the anonymous Runnable hand the activity it builds back to the
        // test, since the class can only capture final locals.
        final LoginActivity[] login = new LoginActivity[1];
        String text = dialogAfter(new Runnable() {
            public void run() {
                login[0] = loginWith(peer, "3~Server busy~Try again");
            }
        });
        // The two text fields after the directive number are joined with a line break.
        assertEquals("Server busy\nTry again", text);
        pressOk();
        // OK on the directive-3 dialog sends the login again, so a second 1001 must arrive at the
        // peer.
        waitFor(peer, "1001", 2);
    }

    @Test
    public void directive6DownloadsTheApkAndStartsItsInstall() throws Exception {
        // The download address points at the local server's HTTP port, so the apk is really
        // fetched and saved under the name taken from the address.
        final LoginActivity login = loginWith(scripted(), "6~http://127.0.0.1:" + server.httpPort() + "/pools-2.apk");
        Intent install = startedBy(login);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries a content URI rather than a file URI, and the saved file must
        // be non-empty.
        assertEquals("content", install.getData().getScheme());
        assertTrue(new File(login.getExternalFilesDir(null), "pools-2.apk").length() > 0);
    }

    @Test
    public void directive7RefreshesGamesAndTermDetails() throws Exception {
        register();
        // The peer answers 1006 and 1005 with the local server's own answers for this id, so the
        // refresh stores real games and terminal details.
        ScriptedPeer peer = scripted()
                .reply("1006", server.answer("1006 " + id + "~1~1~1.0"))
                .reply("1005", server.answer("1005 " + id + "~2~1.0"));
        loginWith(peer, "7~AvailGames,TermDetails");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ware.isDownalodAvail() && ware.isTermAvail();
            }
        });
        // After the refresh, MAX_STAKE_5 holds 200.
        assertEquals(200, ware.MAX_STAKE_5);
    }

    @Test
    public void gamesRequestWithNoReplyIsSentTryCntTimes() throws Exception {
        // The peer has no 1006 reply here, so every games request goes unanswered.
        final ScriptedPeer peer = scripted();
        assertEquals("No reply from the server", dialogAfter(new Runnable() {
            public void run() {
                loginWith(peer, "7~AvailGames");
            }
        }));
        // The unanswered games request is sent exactly TRY_CNT times before the app gives up and
        // shows the no-reply dialog.
        assertEquals(MiddleWare.TRY_CNT, peer.received("1006").size());
    }

    @Test
    public void directive8OpensTheStorePage() throws Exception {
        final ScriptedPeer peer = scripted();
        final LoginActivity[] login = new LoginActivity[1];
        assertEquals("A new version is in the store", dialogAfter(new Runnable() {
            public void run() {
                login[0] = loginWith(peer, "8~A new version is in the store");
            }
        }));
        pressOk();
        // OK on the directive-8 dialog opens the store page for this app's package.
        assertEquals("market://details?id=com.drataza.esbpools", startedBy(login[0]).getData().toString());
    }

    @Test
    public void directive9MovesTheAppToTheGivenServer() throws Exception {
        // The second peer is not passed to useServer; only directive 9 can point the app at it.
        ScriptedPeer next = new ScriptedPeer().reply("1001", "1~Hello from the new server");
        LoginActivity login = loginWith(scripted(), "9~127.0.0.1~" + next.port());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The new port is written to the Mudhal row, so the test polls that row until the
                // move is stored before it logs in again.
                return rowPort().equals(String.valueOf(next.port()));
            }
        });
        assertEquals("Hello from the new server", dialogAfter(click(login, R.id.login_btn)));
    }

    /**
     * The Mudhal row keeps the port encrypted, so it is decrypted before being compared.
     */
    private static String rowPort() {
        Mudhal row = new Select().from(Mudhal.class).executeSingle();
        return MiddleWare.decrypt(row.SERVER_PORT);
    }

    @Test
    public void otherRepliesShowTheirText() throws Exception {
        final ScriptedPeer peer = scripted();
        assertEquals("Your account is blocked", dialogAfter(new Runnable() {
            public void run() {
                loginWith(peer, "2~Your account is blocked");
            }
        }));
    }

    /**
     * Worked example: in the reply, the "@"-separated fields after "M7" give the alert, whose text
     * "Draw moved|See the news" is shown with "|" as a line break. The login goes on after OK, and
     * the next 1005 carries 42, one past the 41 that ends the reply.
     */
    @Test
    public void loginAlertIsStoredAndShownThenTheLoginGoesOn() throws Exception {
        register();
        final ScriptedPeer peer = scripted()
                .reply("1005", server.answer("1005 " + id + "~2~1.0"))
                .reply("1006", server.answer("1006 " + id + "~3~1~1.0"));
        final LoginActivity[] login = new LoginActivity[1];
        String text = dialogAfter(new Runnable() {
            public void run() {
                login[0] = loginWith(peer, "0~12/17/2026~10:00:00~0~M7@12/17/2026@Draw moved|See the news@Desk~100~41");
            }
        });
        assertEquals("Draw moved\nSee the news", text);
        // The alert is also stored, so the mail count becomes 1.
        assertEquals(1, ware.MAIL_CNT);
        pressOk();
        assertEquals(MainActivity.class.getName(), startedBy(login[0]).getComponent().getClassName());
        assertTrue(peer.received("1005").get(0).startsWith("1005 " + id + "~42~"));
    }

    @Test
    public void forgotPasswordAsksTheServer() throws Exception {
        register();
        LoginActivity login = typed("0" + id, "");
        assertEquals("A new password was sent to your mobile", dialogAfter(click(login, R.id.txt_fpass)));
    }

    /**
     * A Parivarthanai row of kind 1 holds a 1002 purchase request. The login sends it to the
     * server and deletes the row. The 1008 listing then shows that transaction id. A row of kind 2
     * holds a purchase answer, and the login closes it with a printing message.
     */
    @Test
    public void lastTransactionIsSentAgainOrClosedBeforeLogin() throws Exception {
        holdGames();
        String draw = ware.getNextAvailable("25").getKULUKAL_THETHI();
        ware.insertParivathanai("1002 " + id + "~9~25~" + draw + "~A,01;02;03;04,1,P3,0,10,40,$~" + id
                + "tx~68400~1~40~1~u~Pools~gaming~gi~0", 1);
        LoginActivity login = typed("0" + id, PASSWORD);
        assertEquals("Last transaction Completed.Login Again", dialogAfter(click(login, R.id.login_btn)));
        // Each kind of stored row is removed after its message, so the next login press reaches
        // the next case.
        assertNull(new Select().from(Parivarthanai.class).executeSingle());
        assertTrue(server.answer("1008 " + id + "~10~01/01/2000~01/01/2100~0").contains("~" + id + "tx~"));

        ware.insertParivathanai("0~" + id + "tx~R1", 2);
        assertEquals("Last transaction printing Completed.Login Again", dialogAfter(click(login, R.id.login_btn)));
        assertNull(new Select().from(Parivarthanai.class).executeSingle());
    }

    @Test
    public void signUpOpensRegistrationAndCancelCloses() throws Exception {
        LoginActivity login = typed("", "");
        login.findViewById(R.id.txt_signup).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        LoginActivity other = typed("", "");
        other.findViewById(R.id.cancel_btn).performClick();
        assertTrue(other.isFinishing());
    }
}
