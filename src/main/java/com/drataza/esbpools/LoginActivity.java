/*
 * Runs the login screen: it reads a terminal number and password, sends tilde-separated requests
 * through MiddleWare on a background LoginTask, and routes each reply by the task's flag into
 * UpdateDisplay. A successful login (reply flag 0, status "0") chains further requests: terminal
 * details (flag 1), then the game list (flag 2), then the main menu. Before any new login,
 * showEvents checks the newest stored Parivarthanai row and replays or reports it instead of
 * logging in. The activity and its task share the progress dialog and the task field; onDestroy
 * detaches the task so late replies cannot reach a destroyed screen.
 */
package com.drataza.esbpools;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.drataza.core.BetNetData;
import com.drataza.core.MiddleWare;
import com.drataza.tables.Parivarthanai;
import com.drataza.util.KeyboardUtil;

import java.lang.ref.WeakReference;

public class LoginActivity extends AppCompatActivity {
    EditText muser, mpass;
    TextView mtxt_not_member, mtxt_signup;
    /**
     * Shared with LoginTask: onPreExecute creates or reuses it, and UpdateDisplay and onDestroy
     * dismiss it and set it back to null.
     */
    ProgressDialog progress;
    Button login, exit;
    /**
     * Holds only the most recently started task; earlier tasks, such as the second request fired
     * for status "7", are no longer referenced here, so onDestroy detaches only this one.
     */
    LoginTask task;

    /**
     * Wires the buttons and text links, fills the username from MiddleWare.TERMINAL_ID, and masks
     * the password with asterisks. Everything sits in one try block, so an exception part way
     * through leaves the later listeners unset without any message.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        try {
            MiddleWare app = MiddleWare.GetInstance();
            login = (Button) findViewById(R.id.login_btn);
            exit = (Button) findViewById(R.id.cancel_btn);
            muser = (EditText) findViewById(R.id.editText);
            muser.setText(app.TERMINAL_ID);
            muser.setSelection(muser.getText().length());
            mpass = (EditText) findViewById(R.id.editText2);
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEvents(0);
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEvents(1);
                }
            });
            mpass.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            mpass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Either a hardware Enter key or the keyboard's Done action submits the login.
                    // Returning false lets the system still run its default handling for the
                    // action.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        showEvents(0);
                    }
                    return false;
                }
            });
            ((TextView)findViewById(R.id.txtversion)).setText(getString(R.string.version)+app.VERSION);
            TextView textView_for_foregetpass = (TextView) findViewById(R.id.txt_fpass);
            textView_for_foregetpass.setVisibility(View.VISIBLE);
            textView_for_foregetpass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callTermRP();
                }
            });
            mtxt_not_member = (TextView)findViewById(R.id.txt_not_member);
            mtxt_signup = (TextView)findViewById(R.id.txt_signup);
            mtxt_not_member.setVisibility(View.GONE);
            mtxt_signup.setVisibility(View.GONE);
            mtxt_not_member.setVisibility(View.VISIBLE);
            mtxt_signup.setVisibility(View.VISIBLE);
            mtxt_signup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRegisterPage();
                }
            });
            // A stored terminal number longer than three characters locks the username field, so
            // the user only types the password.
            if (app.TERMINAL_ID.length() > 3) {
                muser.setEnabled(false);
                mpass.requestFocus();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Sends a request tagged 1010 for the terminal typed in the username field, using flag 8, so
     * the reply's message is shown by the rUpCode 8 branch. The input rules match showEvents: nine
     * digits get a leading zero, and ten digits must already start with zero.
     */
    private void callTermRP() {
        try {
            MiddleWare app = MiddleWare.GetInstance();
            String temp = muser.getText().toString();
            int len = temp.length();
            if (len == 9) {
                temp = "0" + temp;
            } else if (len == 10 && temp.charAt(0) != '0') {
                app.showMessage(LoginActivity.this, getString(R.string.edt_hintmno), getString(R.string.ok), 1, 1);
                return;
            }
            // After normalising, the input holds exactly ten characters. For example, "123456789"
            // becomes "0123456789", and TERMINAL_ID is set to "123456789", which is the number
            // without its leading zero. TERMINAL_ID is assigned before getTXNHeader() is called.
            if (temp.length() == 10) {
                app.TERMINAL_ID = temp.substring(1);
                temp = "1010 " + app.getTXNHeader() + "~" + app.VERSION;
                task = new LoginTask(LoginActivity.this, 8, 0, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, temp.getBytes());
                } else
                    task.execute(temp.getBytes());

            } else {
                shortMessage(muser, getString(R.string.login_valuser));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Requests terminal details with tag 1005. rUP picks the reply branch: 1 during the login
     * chain, which then asks for games, and 56 when the server asks for a refresh. is_continue
     * travels with the task and comes back unchanged in UpdateDisplay.
     */
    private void callTermDetails(int rUP, int is_continue) {
        try {
            MiddleWare app = MiddleWare.GetInstance();
            String temp = "1005 " + app.getTXNHeader() + "~" + app.VERSION;
            task = new LoginTask(LoginActivity.this, rUP, is_continue, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, temp.getBytes());
            } else
                task.execute(temp.getBytes());
        } catch (Exception ignored) {
        }
    }

    /**
     * Requests the available games with tag 1006 and an extra field "1". rUP is 2 during the login
     * chain, whose reply opens the menu, and 55 when the server asks for a refresh.
     */
    private void callAvail(int rUP, int is_continue) {
        try {
            MiddleWare app = MiddleWare.GetInstance();
            String temp = "1006 " + app.getTXNHeader() + "~1~" + app.VERSION;
            task = new LoginTask(LoginActivity.this, rUP, is_continue, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, temp.getBytes());
            } else
                task.execute(temp.getBytes());
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs when i is 0, from the login button, the Enter key, or the dialog shown for status "3".
     * When i is 1, the screen just closes.
     */
    private void showEvents(int i) {
        try {
            if (i == 1) {
                finish();
                return;
            }
            MiddleWare app = MiddleWare.GetInstance();
            Parivarthanai trancation = getLastTans();
            // A stored row blocks the login. If Thagaval_Nilavaram is 1, the decrypted Thagaval
            // text is sent again with flag 11. If it is 2, the text is a stored reply whose status
            // "0" triggers ProcessFiles. Any other value falls through to the return without doing
            // anything.
            if (trancation != null) {
                String temp = MiddleWare.decrypt(trancation.Thagaval);
                if (trancation.Thagaval_Nilavaram == 1) {
                    task = new LoginTask(LoginActivity.this, 11, 0, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, temp.getBytes());
                    } else
                        task.execute(temp.getBytes());
                } else if (trancation.Thagaval_Nilavaram == 2) {
                    String[] param = temp.split("[~]");
                    // When the status is "0", param[1] is never read. When the status is anything
                    // else, param[1] must exist, or the catch below drops the outcome without any
                    // message.
                    if (param[0].equals("0")) {
                        app.ProcessFiles();
                        Parivarthanai.reset();
                        app.showMessage(LoginActivity.this, "Last transaction printing Completed.Login Again", "OK", 0, 0);
                    } else {
                        Parivarthanai.reset();
                        app.showMessage(LoginActivity.this, param[1], "OK", 0, 0);
                    }
                }
                return;
            }
            String temp = muser.getText().toString();
            int len = temp.length();
            if (len == 9) {
                temp = "0" + temp;
            } else if (len == 10 && temp.charAt(0) != '0') {
                app.showMessage(LoginActivity.this, getString(R.string.edt_hintmno), getString(R.string.ok), 1, 1);
                return;
            }
            // The same normalising as in callTermRP, but any length other than ten, after the
            // optional zero is added, is rejected here, and focus goes back to the field at fault.
            if (temp.length() != 10) {
                shortMessage(muser, getString(R.string.login_valuser));
                muser.requestFocus();
                return;
            }
            String pass = mpass.getText().toString();
            // Passwords shorter than six characters are refused on the device, before any request
            // is sent.
            if (pass.length() < 6) {
                shortMessage(mpass, getString(R.string.valid_pwd1));
                mpass.requestFocus();
                return;
            }
            app.TERMINAL_ID = temp.substring(1);
            // The login request joins, with '~' between them: tag 1001 and the header, the
            // password, the app version, "Android," followed by the device id, and a final "0".
            // Flag 0 sends the reply through the status switch in UpdateDisplay.
            temp = "1001 " + app.getTXNHeader() + "~" + pass + "~" + app.VERSION + "~Android," + app.DEVICE_ID + "~0";
            task = new LoginTask(LoginActivity.this, 0, 0, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, temp.getBytes());
            } else
                task.execute(temp.getBytes());
        } catch (Exception ignored) {
        }
    }

    private void callFileUP(int length) {

    }

    /**
     * Returns the row with the highest Id, which is the most recently inserted. It returns null
     * when the query finds no row or throws, and showEvents treats both cases as nothing pending.
     */
    private Parivarthanai getLastTans() {
        try {
            return new Select().from(Parivarthanai.class).orderBy("Id DESC").executeSingle();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Called after a successful login. When CONFIG_ID is empty it first calls updateMudhal(1, …).
     * Then, whenever isMudhal reports false for the terminal, it calls updateMudhal(0, …), so both
     * calls can run in one pass.
     */
    private void writeInit() {
        try {
            MiddleWare app = MiddleWare.GetInstance();
            if (app.CONFIG_ID.length() <= 0) {
                app.updateMudhal(1, app.TERMINAL_ID);
            }
            if (!app.isMudhal(app.TERMINAL_ID)) {
                app.updateMudhal(0, app.TERMINAL_ID);
            }
        } catch (Exception ee) {
        }
    }

    /**
     * Reads fields 1 and 2 of a status "9" reply. Each one defaults to an empty string when it is
     * missing. For example, "9~a~b" gives "a" and "b", and "9~a" gives "a" and "".
     */
    private void updateDyanamicIP(String temp) {
        try {
            String ip_address = "", destination_type = "";
            String[] param = temp.split("[~]");
            try {
                ip_address = param[1];
            } catch (Exception ex) {
            }
            try {
                destination_type = param[2];
            } catch (Exception ex) {
            }
            MiddleWare.GetInstance().updateMudhal(ip_address, destination_type);
            callIPUpdate();
        } catch (Exception ex) {
        }
    }

    private void callIPUpdate() {

    }

    private void callVersionUpadtion(String content) {
        try {
            // The reply field must name a file with ".apk" in it; otherwise nothing happens. The
            // shared progress dialog is handed to UpdateVersionApp.
            if (content.contains(".apk")) {
                new  UpdateVersionApp(this,this, progress, getString(R.string.app_name), getString(R.string.app_wait)).execute(content);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Calls ProcessFiles before starting MainActivity. This screen is not finished here, so it
     * stays on the back stack.
     */
    private void showMenu() {
        try {
            MiddleWare.GetInstance().ProcessFiles();
            startActivity(new Intent(this, MainActivity.class));
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the login notice from tokens[4] before continuing the login. The notice needs at least
     * four '@' parts, which are passed to storeMail. If there are fewer, the catch below leaves
     * msg as the raw tokens[4].
     */
    private void updateMessage(final String[] tokens) {
        try {
            MiddleWare app = MiddleWare.GetInstance();
            String msg=tokens[4];
            try{
                // alert format: fields separated by '@', message lines separated by '|'
                String[] params=tokens[4].split("@");
                app.storeMail(params[0],params[1],params[2],params[3]);
                // '|' inside the third part stands for a line break. For example,
                // "a@b@Line1|Line2@d" displays as two lines.
                params[2]=params[2].replace('|','\n');
                msg=params[2];
            }catch (Exception ee){}
            new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                           // The login goes on only after the user taps OK, using the same tokens
                           // the notice came with.
                           updateLogin(tokens);
                        }
                    })
                    .show();
        } catch (Exception ee) {
        }
    }

    /**
     * Chooses the next step after login. If the terminal details are missing, it fetches them
     * (flag 1), and that reply then fetches the games (flag 2). If a roll-up value of 1 arrives,
     * or isDownalodAvail() is false, it fetches the games directly. Otherwise it opens the menu at
     * once.
     */
    private void updateLoginSub(int RollUprespone) {
        try {
            MiddleWare app = MiddleWare.GetInstance();
            if (!app.isTermAvail()) {
                callTermDetails(1, 0);
            } else {
                if (RollUprespone==1||!app.isDownalodAvail()) {
                    callAvail(2, 0);
                }else{
                    showMenu();
                }
            }

        } catch (Exception ee) {
        }
    }

    /**
     * tokens[3] defaults to 1 when it is missing or not a number, which forces a game fetch.
     * tokens[5] and tokens[6] must be present, and tokens[6] must be an integer; otherwise the
     * outer catch stops the chain and the menu never opens.
     */
    private void updateLogin(String[] tokens) {
        try {
            int flag=1;
            try{
                flag=Integer.parseInt(tokens[3]);
            }catch (Exception ex){}
            MiddleWare app = MiddleWare.GetInstance();
            app.CR_LIMIT = tokens[5];
            app.SyncTVN(-1, Integer.parseInt(tokens[6]));
            updateLoginSub(flag);
        } catch (Exception ee) {
        }
    }

    /**
     * Finishing this activity means Back from registration does not return to the login screen.
     */
    private void showRegisterPage() {
        try {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * Handles every outcome of a request. responseCode 0 carries raw bytes or null as a failure.
     * responseCode 1 carries the text reply in betNetData. rUpCode is the flag the task was built
     * with, and it picks how the reply is handled. The progress dialog is dismissed first,
     * whatever the outcome.
     */
    public void UpdateDisplay(int responseCode, int rUpCode, int is_continue, byte[] Data, BetNetData betNetData) {
        try {
            MiddleWare app = MiddleWare.GetInstance();
            KeyboardUtil.hideKeyboard(this);
            try {
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
            } catch (Exception e) {
            }
            if (responseCode == 0) {
                if (Data != null) {
                    // Failure bytes longer than three show a generic connection message. Shorter
                    // ones are turned into text by getMessage. LoginTask.onPostExecute only
                    // forwards responses shorter than four bytes, or null.
                    if (Data.length > 3) {
                        app.showMessage(LoginActivity.this, getString(R.string.con_issue), getString(R.string.ok), 0, 1);
                    } else {
                        app.showMessage(LoginActivity.this, app.getMessage(this, Data), getString(R.string.ok), 0, 1);
                    }
                } else {
                    app.showMessage(LoginActivity.this, getString(R.string.empty), getString(R.string.ok), 1, 1);
                }
            } else if (responseCode == 1) {
                String res = betNetData.getDATA();
                if (res != null) {
                    // Replies of five characters or fewer are treated as empty, the same as a null
                    // reply, though the last showMessage argument pairs differ (0,1 against 1,1).
                    if (res.length() > 5) {
                        if (MiddleWare.DEBUG) {
                            Log.d("LoginActivity", "UpdateDisplay: " + res);
                        }
                        if (rUpCode == 0) {
                            String[] tokens = res.split("[~]");
                            // first field is the server status code
                            switch (tokens[0]) {
                                case "0":
                                    // Status "0" is a successful login. The password is cleared,
                                    // tokens[1] and tokens[2] go to setVCLOCK, and a tokens[4]
                                    // longer than three characters is shown as a notice before
                                    // updateLogin runs.
                                    mpass.setText("");
                                    app.setVCLOCK(tokens[1], tokens[2]);
                                    writeInit();
                                    if (tokens[4].length() > 3) {
                                        updateMessage(tokens);
                                    } else {
                                        updateLogin(tokens);
                                    }
                                    break;
                                case "3":
                                    // substring(2) drops the "3~" prefix. The text before the
                                    // first '@' is the message, with '~' turned into line breaks.
                                    // Its OK button calls showEvents(0), which sends the login
                                    // again with the same field values.
                                    tokens = res.substring(2).split("[@]");
                                    tokens[0] = tokens[0].replace('~', '\n');
                                    showNotLogoutMessge(tokens[0]);
                                    break;
                                case "7":
                                    // tokens[1] lists refresh jobs separated by commas. For
                                    // example, "AvailGames,TermDetails" starts callAvail(55, 0),
                                    // then callTermDetails(56, 1). Only the last entry is marked
                                    // is_continue 1. Unknown names are skipped.
                                    String[] result1 = tokens[1].split("[,]");
                                    for (int ii = 0; ii < result1.length; ii++) {
                                        if (result1[ii].equalsIgnoreCase("AvailGames")) {
                                            if (ii == result1.length - 1) {
                                                callAvail(55, 1);
                                            } else {
                                                callAvail(55, 0);
                                            }
                                        } else if (result1[ii].equalsIgnoreCase("TermDetails")) {
                                            if (ii == result1.length - 1) {
                                                callTermDetails(56, 1);
                                            } else {
                                                callTermDetails(56, 0);
                                            }
                                        }
                                    }
                                    break;
                                case "8":
                                     callAppStore(this,res);
                                    break;
                                case "9":
                                    updateDyanamicIP(res);
                                    break;
                                case "6":
                                    callVersionUpadtion(tokens[1]);
                                    break;
                                default:
                                    app.showMessage(LoginActivity.this, tokens[1], getString(R.string.ok), 0, 5);
                                    break;
                            }
                        } else if (rUpCode == 1) {
                            app.setTermDetails(res);
                            callAvail(2, 0);
                        } else if (rUpCode == 2) {
                            // The game reply is split on '$'. When the first part is "1", the "1$"
                            // prefix is dropped and the rest is written only if it is longer than
                            // three characters. The menu opens whatever the status is.
                            String[] tokens = res.split("[$]");
                            if (tokens[0].equals("1")) {
                                String temp = res.substring(2);
                                if (temp.length() > 3) {
                                    app.WriteGames(temp, 0);
                                }
                            }
                            showMenu();
                        } else if (rUpCode == 3) {
                            // A flag 3 reply first calls MiddleWare.stopListner with a fixed
                            // success string, then shows field 1 of the reply.
                            MiddleWare.stopListner("0~SUCESS");
                            app.showMessage(LoginActivity.this, res.split("[~]")[1], getString(R.string.ok), 0, 1);
                        }  else if (rUpCode == 4 || rUpCode == 5) {
                            app.showMessage(LoginActivity.this, res.split("[~]")[1], getString(R.string.ok), 0, 1);
                        } else if (rUpCode == 6) {
                            String[] params = res.split("[~]");
                            if (params[0].equals("0")) {
                                // When the status is "0", the reply without its "0~" prefix goes
                                // to storeMail, and the value it returns is passed on with
                                // is_continue. Any other status goes straight to updateLoginSub,
                                // using is_continue as the roll-up value.
                                callMailAck(app.storeMail(res.substring(2)), is_continue);
                            } else {
                                updateLoginSub(is_continue);
                            }
                        }  else if (rUpCode == 7) {
                            updateLoginSub(is_continue);
                        } else if (rUpCode == 8) {
                            String[] tokens = res.split("[~]");
                            if (tokens[0].equals("0")) {
                                app.showMessage(LoginActivity.this, tokens[1], getString(R.string.ok), 0, 1);
                            } else {
                                app.showMessage(LoginActivity.this, tokens[1], getString(R.string.ok), 0, 1);
                            }
                        } else if (rUpCode == 11) {
                            String[] tokens = res.split("[~]");
                            // A successful replay of the stored transaction calls ProcessFiles,
                            // records the reply with insertParivathanai(res, 2), then calls
                            // Parivarthanai.reset(). Either way, the user is told to log in again,
                            // and the next login attempt starts fresh.
                            if (tokens[0].equals("0")) {
                                app.ProcessFiles();
                                app.insertParivathanai(res, 2);
                                Parivarthanai.reset();
                                app.showMessage(LoginActivity.this, "Last transaction Completed.Login Again", "OK", 0, 0);
                            } else {
                                Parivarthanai.reset();
                                app.showMessage(LoginActivity.this, tokens[1], "OK", 0, 0);
                            }

                        } else if (rUpCode == 55) {
                            // Same '$' format as the flag 2 branch, but the menu does not open.
                            // Only a status "1" reply with is_continue 1 goes on to callFileUP.
                            String[] result1 = res.split("[$]");
                            if (result1[0].equals("1")) {
                                String temp = res.substring(2);
                                if (temp.length() > 3) {
                                    app.WriteGames(temp, 0);
                                }
                                if (is_continue == 1) {
                                    callFileUP(3);
                                }
                            }
                        } else if (rUpCode == 56) {
                            app.setTermDetails(res);
                            if (is_continue == 1) {
                                callFileUP(5);
                            }
                        }
                    } else {
                        app.showMessage(LoginActivity.this, getString(R.string.empty), getString(R.string.ok), 0, 1);
                    }
                } else {
                    app.showMessage(LoginActivity.this, getString(R.string.empty), getString(R.string.ok), 1, 1);
                }
            }
        } catch (Exception ee) {
        }
    }

    /**
     * The first two characters, which are the status and its separator, are dropped from the
     * message when the reply is longer than two characters. The dialog cannot be cancelled, so the
     * user has to tap OK, which opens this app's store page.
     */
    private void callAppStore(Context ctx,String contnet) {
        try {
            String msg=contnet;
            if(msg.length()>2){
                msg=msg.substring(2);
            }
            String app_name = ctx.getResources().getString(R.string.app_name);
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            final String appPackageName = getPackageName();
                            try {
                                // The market: scheme needs an installed store app. If no activity
                                // handles it, the same page is opened as a web address instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(app_name);
            alert.setIcon(R.mipmap.ic_launcher);
            alert.show();
        } catch (Exception ec) {
        }
    }

    private void callMail(int aVoid) {

    }

    private void callMailAck(String s, int is_continue) {

    }
    /**
     * A non-cancellable dialog built with the framework AlertDialog, not the support one. After
     * OK, the login request is sent again.
     */
    private void showNotLogoutMessge(String msg) {
        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            showEvents(0);
                        }
                    });
            android.app.AlertDialog alert = builder.create();
            alert.setTitle(getString(R.string.app_name));
            alert.setIcon(R.mipmap.ic_launcher);
            alert.show();
        } catch (Exception ec) {
        }
    }

    /**
     * Shows each password character as '*' instead of the platform's default masking. length()
     * follows the real text, so the cursor and selection positions still line up.
     */
    private class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            @Override
            public char charAt(int index) {
                return '*'; // every character is shown as an asterisk
            }

            @Override
            public int length() {
                return mSource.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end);
            }

        }
    }

    /**
     * A short Snackbar tied to the field at fault, recoloured through the support library's
     * snackbar_text view id. Any failure, such as that id not being found, is ignored and nothing
     * is shown.
     */
    private void shortMessage(View view, String msg) {
        try {
            Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(this, R.color.yellow_datetime_game_header));
            snackbar.show();
        } catch (Exception ec) {
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // After detach, the task's weak reference returns null, so onPostExecute's call on it
            // throws into its own catch and never touches the destroyed screen.
            if (task != null) {
                task.detach();
                task = null;
            }
            // A progress dialog still showing would outlive the activity; once it is null, a
            // pending delayed show finds nothing to show.
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Static and holding only a WeakReference, so a pending request does not keep the activity
     * alive. flag is returned to UpdateDisplay as rUpCode, together with is_continue.
     */
    private static class LoginTask extends AsyncTask<byte[], Void, byte[]> {
        private WeakReference<LoginActivity> activity_grp;
        int flag, trycnt, timeout, is_continue;

        /**
         * The MiddleWare.isOnline(context) result is not kept here. Any exception in the
         * constructor is swallowed, which can leave activity_grp null.
         */
        LoginTask(LoginActivity context, int flag, int is_continue, int rev_timeout, int try_count_for_max_timeout) {
            try {
                this.flag = flag;
                this.trycnt = try_count_for_max_timeout;
                this.timeout = rev_timeout;
                this.is_continue = is_continue;
                attach(context);
                MiddleWare.GetInstance().isOnline(context);
            } catch (Exception ignored) {
            }

        }

        void detach() {
            activity_grp.clear();
        }

        void attach(LoginActivity context) {
            try {
                activity_grp = new WeakReference<>(context);
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                MiddleWare app = MiddleWare.GetInstance();
                final LoginActivity activity = activity_grp.get();
                if (activity.progress == null) {
                    activity.progress = new ProgressDialog(activity);
                }
                activity.progress.setTitle(activity.getString(R.string.app_name));
                activity.progress.setMessage(activity.getString(R.string.app_wait));
                activity.progress.setCancelable(false);
                activity.progress.setIcon(R.mipmap.ic_launcher);
                activity.progress.setIndeterminate(true);
                // The dialog appears only after PROGRESS_DELAY. If UpdateDisplay or onDestroy has
                // already set progress to null by then, the check below skips the show. The
                // Handler is created in onPreExecute, which runs on the main thread, so the
                // Runnable also runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (activity.progress != null) {
                                activity.progress.show();
                            }
                        } catch (Exception ig) {
                        }
                    }
                }, app.PROGRESS_DELAY);
                super.onPreExecute();
            } catch (Exception ec) {
                Log.d("LoginTask", "onPreExecute: " + ec);
            }
        }

        @Override
        protected byte[] doInBackground(byte[]... req) {
            // Runs on the executor thread. The activity passed on may already be null if the
            // screen was destroyed. flag and is_continue travel together as a two-element array.
            return MiddleWare.communication(null, activity_grp.get(), null, new int[]{flag, is_continue}, null, null, timeout, req[0], trycnt);
        }

        @Override
        protected void onPostExecute(byte[] response) {
            try {
                LoginActivity activity = activity_grp.get();
                if (response != null) {
                    // Only null or very short responses, of fewer than four bytes, are reported
                    // here, as failures with responseCode 0. Longer responses are not passed on
                    // from this method.
                    if (response.length < 4) {
                        activity.UpdateDisplay(0, flag, is_continue, response, null);
                    }
                } else {
                    activity.UpdateDisplay(0, flag, is_continue, null, null);
                }
            } catch (Exception ig) {
            }
        }
    }
}
