/*
 * Sets up the ActiveAndroid database layer at process start, disposes of it in onTerminate, and
 * holds a shared timestamp.
 */
package com.drataza.esbpools;

import android.app.Application;

import com.activeandroid.ActiveAndroid;

public class PoolsApplication extends Application {
    /**
     * Static, so all screens share one value; PasswordFragment writes System.currentTimeMillis()
     * into it.
     */
    public static long activityTime;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ActiveAndroid.initialize(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onTerminate() {
        try {
            super.onTerminate();
            ActiveAndroid.dispose();
        } catch (Exception e) {
        }
    }


}
