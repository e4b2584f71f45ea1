package com.drataza.esbpools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.drataza.core.MiddleWare;
import com.drataza.gcm.CommonUtilities;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import server.PoolsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app's screens under Robolectric against the server stand-in, started once in this
 * JVM on free loopback ports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public abstract class AppTest {
    static final String PASSWORD = "abc123";
    static PoolsServer server;
    /** A new user id (9 digits) for each test, so tests share no account on the stand-in. */
    final String id = String.valueOf(700000000 + new Random().nextInt(99999999));
    MiddleWare ware;

    @Before
    public void pointAtServer() throws Exception {
        if (server == null) {
            server = PoolsServer.start(0, 0);
        }
        MiddleWare.stopListner("new test");
        ware = MiddleWare.GetInstance();
        ware.init(RuntimeEnvironment.getApplication());
        useServer(server.tcpPort());
        CommonUtilities.SERVER_URL = "http://127.0.0.1:" + server.httpPort() + "/register";
    }

    void useServer(int port) {
        ware.updateMudhal("127.0.0.1", String.valueOf(port));
    }

    ScriptedPeer scripted() throws Exception {
        ScriptedPeer peer = new ScriptedPeer();
        useServer(peer.port());
        return peer;
    }

    void register() {
        server.answer("1000 " + id + "~1~" + PASSWORD + "~Abebe~~~1.0~~");
    }

    /** A registered user whose terminal details and games the app holds, as after a login. */
    void holdGames() {
        register();
        ware.TERMINAL_ID = id;
        ware.setTermDetails(server.answer("1005 " + id + "~2~1.0"));
        ware.WriteGames(server.answer("1006 " + id + "~3~1~1.0").substring(2), 0);
    }

    MainActivity signedIn() {
        holdGames();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Opens the payment screen of the intent, sends what its page posted to the stand-in as the
     * WebView would, and finishes the page at the address the stand-in leads on to.
     */
    static MoneyActivity completePage(Intent intent) throws Exception {
        MoneyActivity money = Robolectric.buildActivity(MoneyActivity.class, intent).setup().get();
        WebView web = money.findViewById(R.id.webView1);
        PostingWebView page = Shadow.extract(web);
        HttpURLConnection post = (HttpURLConnection) new URL(page.postedUrl).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(page.postedData);
        assertEquals(302, post.getResponseCode());
        page.getWebViewClient().onPageFinished(web, new URL(new URL(page.postedUrl), post.getHeaderField("Location")).toString());
        return money;
    }

    static Runnable click(final Activity activity, final int view) {
        return new Runnable() {
            public void run() {
                activity.findViewById(view).performClick();
            }
        };
    }

    /** Keeps the screens' requests from running until the test runs them. */
    static List<Runnable> holdRequests() {
        final List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable request) {
                held.add(request);
            }
        });
        return held;
    }

    /** Waits for the activity to start another and returns that intent. */
    static Intent startedBy(Activity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        return shadow.getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds; the app's requests run on real threads. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for a dialog shown after the call and returns its message. */
    static String dialogAfter(Runnable action) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest != before && latest.isShowing();
            }
        });
        return message(ShadowDialog.getLatestDialog());
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses the positive button of the latest dialog. */
    static void pressOk() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
