/*
 * Checks where the splash screen sends the user. With no stored terminal id it opens registration,
 * and with one stored through updateMudhal it opens login and loads the id. Pressing back and
 * destroying the splash leaves nothing started.
 */
package com.drataza.esbpools;

import android.Manifest;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    /**
     * Both permissions are granted before every test, so neither test has to answer a permission
     * request.
     */
    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Waits for the splash to finish, then returns the class name of the activity it started.
     */
    private String routeAfterSplash() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void routesToRegistrationWithoutTerminalIdAndToLoginWithOne() throws Exception {
        assertEquals(RegisterActivity.class.getName(), routeAfterSplash());
        // Routing to registration leaves TERMINAL_ID empty rather than filling it.
        assertEquals("", ware.TERMINAL_ID);

        ware.updateMudhal(1, id);
        assertEquals(LoginActivity.class.getName(), routeAfterSplash());
        assertEquals(id, ware.TERMINAL_ID);
    }

    @Test
    public void backDuringTheSplashRoutesNowhere() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Waits 2.5 seconds of real time, so a route left on a background timer would have had
        // time to start an activity.
        Thread.sleep(2500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
