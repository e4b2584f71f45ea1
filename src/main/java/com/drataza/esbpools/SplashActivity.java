/*
 * Startup screen that runs only when it is the root of its task, makes sure two runtime
 * permissions are held, and then routes to registration or login. When the permissions are missing
 * it asks for them, and onRequestPermissionsResult resumes the flow through showSplash once both
 * are granted. showSplash initializes the MiddleWare singleton and arms a one-shot Timer, kept in
 * t, whose task calls callScreen after two seconds. onDestroy cancels that same Timer. Every step
 * swallows its exceptions, so a failure leaves the splash on screen with no navigation.
 */
package com.drataza.esbpools;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.drataza.core.MiddleWare;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult to recognise this activity's own permission request.
     * It only has to differ from any other request code the activity uses.
     */
    private final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Set only by showSplash, so it stays null until the permissions are granted; onDestroy checks
     * for null before cancelling.
     */
    private Timer t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try {
            // A non-root instance means the task already holds other activities, so this one
            // closes at once and leaves them in front instead of starting a second routing pass.
            if (!isTaskRoot()) {
                finish();
                return;
            }

            // A missing permission sends control to the system dialog, whose answer comes back
            // through onRequestPermissionsResult; only the granted path continues straight on
            // here.
            if (!checkPermission()) {
                requestPermission();
            } else {

                showSplash();

            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the Timer's thread two seconds after showSplash. A TERMINAL_ID shorter than three
     * characters (for example "" or "12") opens RegisterActivity; "123" or longer opens
     * LoginActivity. Both branches finish the splash, so Back does not return to it.
     */
    private void callScreen() {
        try {

            if (MiddleWare.GetInstance().TERMINAL_ID.length()<3) {
                Intent mystartActivity = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(mystartActivity);
                finish();

            } else {
                Intent mystartActivity = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(mystartActivity);
                finish();
            }


        } catch (Exception e) {

        }
    }

    private void showSplash() {
        try {
            // The singleton gets the application context, while isOnline is handed the activity
            // itself; both calls run before the routing delay starts.
            MiddleWare applicationObj = MiddleWare.GetInstance();
            applicationObj.init(getApplicationContext());
            applicationObj.isOnline(this);

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    callScreen();
                }
            };
            t = new Timer();
            // One-shot delay in milliseconds; t holds the Timer so onDestroy can cancel it.
            t.schedule(task, 2000);

        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        // A splash closed by Back, or made again on rotation, routes nowhere itself.
        if (t != null) {
            t.cancel();
        }
        super.onDestroy();
    }

    private void requestPermission() {
        try {
            // Both permissions go in one request, in this order. onRequestPermissionsResult reads
            // grantResults[0] as phone state and grantResults[1] as storage, so that order must
            // stay the same.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } catch (Exception ex) {
        }
    }

    /**
     * Below API 23 (M), permissions are granted at install, so the result is always true there. On
     * M and above it is true only when both permissions are granted. If an exception occurs, it
     * returns whatever has_permission held at that point.
     */
    private boolean checkPermission() {
        boolean has_permission = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
                int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (result != PackageManager.PERMISSION_GRANTED || result1 != PackageManager.PERMISSION_GRANTED) {
                    has_permission = false;
                }

                return has_permission;
            } else {
                return true;
            }


        } catch (Exception ex) {
            return has_permission;
        }
    }

    /**
     * The Cancel button has no listener, so it only dismisses the dialog and the splash stays
     * without further action.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        try {
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton("OK", okListener)
                    .setNegativeButton("Cancel", null)
                    .create()
                    .show();
        } catch (Exception ex) {
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        try {
            switch (requestCode) {
                case PERMISSION_REQUEST_CODE:
                    // An empty grantResults array, as when the request is interrupted, skips
                    // everything and reaches break, so the activity just waits.
                    if (grantResults.length > 0) {
                        boolean PhoneState = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        boolean ExternalStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;


                        if (PhoneState && ExternalStorage) {
                            showSplash();
                        } else {

                            // A refusal shows a dialog whose OK button asks again. Every refusal
                            // repeats this, until the user grants both permissions or picks
                            // Cancel.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermission();
                                                }
                                            }
                                        });
                            }
                            return;
                        }
                    }


                    break;
            }
        } catch (Exception ex) {
        }
    }

}
