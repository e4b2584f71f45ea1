/*
 * Runs the main signed-in screen of the app: a toolbar, a navigation drawer whose items swap
 * fragments into one container, and short server requests made through MiddleWare. onCreate first
 * starts push registration, then styles and hides drawer items, then opens the home fragment by
 * default and starts a repeating timer. Server requests go through MainTask, an AsyncTask that
 * shows a delayed progress dialog and then calls UpdateDisplay. UpdateDisplay reads each reply
 * according to the integer flag its request was started with, and may chain a further request or
 * open a fragment or activity. The fields task, progress, current_id and fragment_current hold the
 * state that these paths share, and onDestroy clears it.
 */
package com.drataza.esbpools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drataza.core.BetNetData;
import com.drataza.core.MiddleWare;
import com.drataza.gcm.CommonUtilities;
import com.drataza.tables.Neerupu;
import com.drataza.tables.Thanithanmai;
import com.drataza.tables.Villiyatu;
import com.drataza.util.KeyboardUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    /**
     * Toolbar and drawer-header views looked up in onCreate, and set to null again in
     * resetActivity, so any later use is wrapped in a catch.
     */
    TextView mtoolbar_title, mtextcart, mtoolbar_title_default, mtoolbar_timer, mtoolbar_date_time, mbalance;
    LinearLayout mlay_two;

    /**
     * Fragment now in R.id.frame_container; onBackPressed and onBuyComplete check it for
     * HomeFragment.
     */
    Fragment fragment_current;
    /**
     * Menu id of the screen now shown; -1 matches no menu id, so the first selectFrag call never
     * returns early.
     */
    int current_id = -1;
    private Handler timer_handler;
    NavigationView navigationView;
    /**
     * Last drawer item left checked, so its highlight can be cleared when a different item is
     * picked.
     */
    MenuItem mPreviousMenuItem = null;
    /**
     * Push-registration task started in initFCM; it clears itself when it finishes and is
     * cancelled in onDestroy if still set.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;
    /**
     * Time in ms saved on each timer tick and logged next to PoolsApplication.activityTime.
     */
    long lIntCurrentTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every setup step runs inside one try, so an exception stops the remaining steps and the
        // activity stays open with whatever was built so far.
        try {
            //Push Notification
            initFCM();

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            mlay_two = (LinearLayout) toolbar.findViewById(R.id.lay_two);
            mtoolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            mtoolbar_timer = (TextView) toolbar.findViewById(R.id.toolbar_timer);
            mtoolbar_date_time = (TextView) toolbar.findViewById(R.id.toolbar_date_time);
            mtoolbar_title_default = (TextView) toolbar.findViewById(R.id.toolbar_title_default);
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // Ties the drawer to the toolbar's home button; syncState sets the icon to match
            // whether the drawer is open or closed.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            navigationView = (NavigationView) findViewById(R.id.nav_view);
            Menu m = navigationView.getMenu();
            MenuItem games = m.findItem(R.id.games);
            MenuItem nav_coupon_1 = m.findItem(R.id.nav_coupon_1);
            MenuItem accounts = m.findItem(R.id.accounts);
            MenuItem utility = m.findItem(R.id.utility);
            MenuItem thankyou_kcs = m.findItem(R.id.thankyou_kcs);
            final MiddleWare middleWare = MiddleWare.GetInstance();

            //=================Hide selected Menu Item==========================//
            final MenuItem nav_loadmoney = m.findItem(R.id.nav_loadmoney);
            final MenuItem nav_resend = m.findItem(R.id.nav_resend);
            MenuItem nav_cancel = m.findItem(R.id.nav_cancel);
            MenuItem nav_scheme = m.findItem(R.id.nav_scheme);
            MenuItem nav_mail = m.findItem(R.id.nav_mail);
            MenuItem nav_setting = m.findItem(R.id.nav_setting);
            MenuItem nav_report = m.findItem(R.id.nav_report);

            // Seven drawer entries are hidden at start-up; nav_mail stays hidden, yet its action
            // view still serves as the unread-count badge.
            nav_loadmoney.setVisible(false);
            nav_resend.setVisible(false);
            nav_scheme.setVisible(false);
            nav_cancel.setVisible(false);
            nav_mail.setVisible(false);
            nav_setting.setVisible(false);
            nav_report.setVisible(false);
            // The badge TextView must be held before RefreshMailCount runs, because that method
            // only sets its text and visibility.
            mnav_cnt = ((TextView) m.findItem(R.id.nav_mail).getActionView());
            middleWare.getUnReadMailCount();
            RefreshMailCount();

            // Wraps the four section headers and the coupon item in spans so they can be styled
            // without separate layouts.
            SpannableString str_accounts = new SpannableString(accounts.getTitle());
            SpannableString str_games = new SpannableString(games.getTitle());
            SpannableString str_utility = new SpannableString(utility.getTitle());
            SpannableString str_thankyou = new SpannableString(thankyou_kcs.getTitle());
            //FOR Bold Text
            SpannableString str_nav_coupon_1 = new SpannableString(nav_coupon_1.getTitle());
            str_accounts.setSpan(new TextAppearanceSpan(MainActivity.this, R.style.TextAppearance_navTitle), 0, str_accounts.length(), 0);
            str_games.setSpan(new TextAppearanceSpan(MainActivity.this, R.style.TextAppearance_navTitle), 0, str_games.length(), 0);
            str_utility.setSpan(new TextAppearanceSpan(MainActivity.this, R.style.TextAppearance_navTitle), 0, str_utility.length(), 0);
            str_thankyou.setSpan(new TextAppearanceSpan(MainActivity.this, R.style.TextAppearance_navTitle), 0, str_thankyou.length(), 0);
            str_nav_coupon_1.setSpan(new StyleSpan(Typeface.BOLD), 0, str_nav_coupon_1.length(), 0);
            // LeadingMarginSpan.Standard(50, 0) indents the first line of the title by 50 px and
            // the lines after it by 0.
            str_nav_coupon_1.setSpan(new LeadingMarginSpan.Standard(50, 0), 0, str_nav_coupon_1.length(), 0);
            accounts.setTitle(str_accounts);
            games.setTitle(str_games);
            utility.setTitle(str_utility);
            thankyou_kcs.setTitle(str_thankyou);
            nav_coupon_1.setTitle(str_nav_coupon_1);

            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                    // Logout, withdraw and the item titled floata run actions or dialogs and do
                    // not open a screen, so they are never checked; the highlight stays on the
                    // screen that is still visible.
                    if (!(item.getTitle().equals(getString(R.string.logout)) || item.getTitle().equals(getString(R.string.withdraw)) || item.getTitle().equals(getString(R.string.floata))))
                        item.setChecked(true);

                    // Clears the old highlight only when the new item is a screen item, for the
                    // same reason; invalidate redraws the menu.
                    if (mPreviousMenuItem != null && mPreviousMenuItem != item) {
                        if (!(item.getTitle().equals(getString(R.string.logout)) || item.getTitle().equals(getString(R.string.withdraw)) || item.getTitle().equals(getString(R.string.floata))))
                            mPreviousMenuItem.setChecked(false);
                        navigationView.invalidate();
                    }
                    // Remembered only for screen items, so after a withdraw tap the next pick
                    // still clears the right item.
                    if (!(item.getTitle().equals(getString(R.string.logout)) || item.getTitle().equals(getString(R.string.withdraw)) || item.getTitle().equals(getString(R.string.floata))))
                        mPreviousMenuItem = item;
                    // The drawer is closed after dispatch whatever selectFrag does, including
                    // early returns.
                    selectFrag(item.getItemId());
                    // The count badge turns white while the mail item is selected and pink
                    // (#FF4081) otherwise.
                    if (item.getItemId() == R.id.nav_mail)
                        mnav_cnt.setTextColor(Color.WHITE);
                    else mnav_cnt.setTextColor(Color.parseColor("#FF4081"));
                    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                    return true;
                }
            });

            // Passing null shows the menu icons in their own colours instead of the default tint.
            navigationView.setItemIconTintList(null);
            // Must come after the listener is set; it checks nav_coupon_1 and loads HomeFragment
            // with flag 25.
            setDefaultGame(navigationView);

            final View headerView = navigationView.getHeaderView(0);
            mbalance = (TextView) headerView.findViewById(R.id.mobno_balance);
            // The balance view in the header is hidden; only the terminal id is shown.
            mbalance.setVisibility(View.GONE);
            TextView tname = (TextView) headerView.findViewById(R.id.mobno_show);
            tname.setText(middleWare.TERMINAL_ID);
            initCart();

            strartTimer();
            // Marks the moment the activity last had user activity; navigation and loadMoney
            // update this time again.
            PoolsApplication.activityTime = System.currentTimeMillis();

        } catch (Exception ex) {
        }

    }

    /**
     * A positive count shows the cart badge with that number; zero or a negative count hides it
     * and empties the text.
     */
    public void setCart(int cnt) {
        try {
            if (cnt > 0) {
                mtextcart.setVisibility(View.VISIBLE);
                mtextcart.setText(String.valueOf(cnt));
            } else {
                mtextcart.setVisibility(View.GONE);
                mtextcart.setText("");
            }
        } catch (Exception ex) {
        }
    }

    private void setDefaultGame(NavigationView nav_view) {
        try {
            nav_view.setCheckedItem(R.id.nav_coupon_1);
            selectFrag(R.id.nav_coupon_1);
        } catch (Exception ex) {
        }
    }

    /**
     * Opens a WebviewFragment for a reply that carried a URL. data_type 5 to 8 (the request flags
     * used by callData) map to fragment flag 0 to 3 and to the matching drawer id. For example,
     * type 7 gives flag 2 and current_id nav_privacypolicy. Any other type builds no fragment and
     * leaves current_id as it was.
     */
    private void loadMoney(int data_type, String rdata) {
        try {
            PoolsApplication.activityTime = System.currentTimeMillis();
            Fragment fr = null;
            int data = 0;
            switch (data_type) {
                case 5:
                    fr = new WebviewFragment();
                    break;
                case 6:
                    fr = new WebviewFragment();
                    data = 1;
                    break;
                case 7:
                    fr = new WebviewFragment();
                    data = 2;
                    break;
                case 8:
                    fr = new WebviewFragment();
                    data = 3;
                    break;
            }
            // current_id is set here, after the reply arrives, and not in selectFrag, so tapping
            // the same item again while a request is pending sends the request again.
            if (data_type == 5)
                current_id = R.id.nav_abtus;
            else if (data_type == 6)
                current_id = R.id.nav_contactus;
            else if (data_type == 7)
                current_id = R.id.nav_privacypolicy;
            else if (data_type == 8)
                current_id = R.id.nav_howtoplay;

            if (fr != null) {
                fragment_current = fr;
                Bundle b = new Bundle();
                b.putInt("flag", data);
                b.putString("url", rdata);
                fr.setArguments(b);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, fr);
                fragmentTransaction.commit();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sends a drawer id to its action in three passes: items that start a server request or dialog
     * and return, items that do nothing, and then items that replace the fragment. Every call
     * updates the activity timestamp, and a repeat of the current screen id is ignored.
     */
    private void selectFrag(int item) {
        try {
            PoolsApplication.activityTime = System.currentTimeMillis();
            if (current_id == item)
                return;
            int data = 0;
            // About us, contact us, privacy policy and (below) how to play set a plain toolbar
            // title, then request their URL with flags 5 to 8; the page opens only when
            // UpdateDisplay receives a reply.
            if (item == R.id.nav_abtus) {
                String[] str = {getResources().getString(R.string.abt_us)};
                setToolBar(str, 2);
                data = 5;
                callData(data);
                return;
            } else if (item == R.id.nav_contactus) {
                String[] str = {getResources().getString(R.string.contact_us)};
                setToolBar(str, 2);
                data = 6;
                callData(data);
                return;
            } else if (item == R.id.nav_privacypolicy) {
                String[] str = {getResources().getString(R.string.privacy_policy)};
                setToolBar(str, 2);
                data = 7;
                callData(data);
                return;
            } else if (item == R.id.nav_withdraw) {
                callWithdraw();
                return;
            }

            switch (item) {
                case R.id.nav_drawupdate:
                    callAllUpadte();
                    return;
                case R.id.nav_float:
                    callFloat();
                    return;
                case R.id.nav_howtoplay:
                    String[] str2 = {getResources().getString(R.string.howtoplay)};
                    setToolBar(str2, 2);
                    data = 8;
                    callData(data);
                    return;
                // Load money only changes the toolbar title and opens no fragment.
                case R.id.nav_loadmoney:
                    String[] str3 = {getResources().getString(R.string.loadmoney)};
                    setToolBar(str3, 2);
                    return;
                case R.id.nav_logout:
                    OnLogout(0);
                    return;
            }

            switch (item) {
                // Settings and scheme return before current_id is updated, so they never count as
                // the current screen.
                case R.id.nav_setting:
                case R.id.nav_scheme:
                    return;
                default:
                    break;
            }

            Fragment fr = null;
            data = 0;
            // The flag is passed in the fragment arguments: 25 for HomeFragment, 1 for results, 2
            // for transaction summary, 0 for the report and password screens.
            switch (item) {
                case R.id.nav_coupon_1:
                    data = 25;
                    fr = new HomeFragment();
                    break;
                case R.id.nav_changepwd:
                    fr = new PasswordFragment();
                    break;
                case R.id.nav_results:
                    fr = new ResultFragment();
                    data = 1;
                    break;
                case R.id.nav_txnsummary:
                    fr = new ResultFragment();
                    data = 2;
                    break;
                case R.id.nav_report:
                    fr = new ResultFragment();
                    break;
                default:
                    break;
            }
            // Set even when no fragment was built, so an id that falls through all cases, such as
            // nav_mail, still blocks a second tap on the same item.
            current_id = item;

            if (fr != null) {
                fragment_current = fr;
                Bundle b = new Bundle();
                b.putInt("flag", data);
                fr.setArguments(b);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, fr);
                fragmentTransaction.commit();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Mode 1 shows the title, date-time and timer and needs at least two strings (title,
     * date-time). Mode 2 shows only the default title from rarray[0]. Any other value hides all
     * four views.
     */
    public void setToolBar(String[] rarray, int val) {
        try {
            if (val == 1) {
                mtoolbar_title.setText(rarray[0]);
                mtoolbar_date_time.setText(rarray[1]);
                mtoolbar_title.setVisibility(View.VISIBLE);
                mtoolbar_date_time.setVisibility(View.VISIBLE);
                mtoolbar_timer.setVisibility(View.VISIBLE);
                mtoolbar_title_default.setVisibility(View.GONE);
            } else if (val == 2) {
                mtoolbar_title_default.setText(rarray[0]);
                mtoolbar_title_default.setVisibility(View.VISIBLE);
                mtoolbar_title.setVisibility(View.GONE);
                mtoolbar_date_time.setVisibility(View.GONE);
                mtoolbar_timer.setVisibility(View.GONE);
            } else {
                mtoolbar_title.setVisibility(View.GONE);
                mtoolbar_timer.setVisibility(View.GONE);
                mtoolbar_date_time.setVisibility(View.GONE);
                mtoolbar_title_default.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Asks for confirmation before logging out; the dialog cannot be dismissed without choosing
     * Yes or No, and Yes finishes the activity through callLogout. The val argument is not read.
     */
    private void OnLogout(int val) {
        try {
            new AlertDialog.Builder(MainActivity.this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(getString(R.string.app_name))
                    .setCancelable(false)
                    .setMessage(getString(R.string.txt_logout))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                callLogout();
                            } catch (Exception ex) {
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.no), null).show();
        } catch (Exception ex) {

        }
    }

    //Push Notification Starts

    private void initFCM() {
        // Sends the registration id from the first stored Neerupu row; when the table is empty
        // nothing is sent.
        try {
            List<Neerupu> regsTrlist = Neerupu.getAll();
            if (regsTrlist.size() > 0) {
                final String regId = regsTrlist.get(0).MESSAGEID;
                // The send blocks on network I/O and sleeps between retries, so it runs in
                // doInBackground; onPostExecute clears the field so onDestroy does not cancel a
                // finished task.
                mRegisterTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        sendRegistrationToServer(regId);
                        return null;

                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        mRegisterTask = null;
                    }
                };
                mRegisterTask.execute();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Posts the terminal and device details with the registration id to
     * CommonUtilities.SERVER_URL, trying at most five times. It returns true on the first HTTP 200
     * and false after five failures or if the thread is interrupted.
     */
    public boolean sendRegistrationToServer(String regId) {
        Random rand = new Random();
        MiddleWare middleWare = MiddleWare.GetInstance();
        String serverUrl = CommonUtilities.SERVER_URL;

        Map<String, String> params = new HashMap<String, String>();

        if ("".equals("b2c")) {
            params.put("PROVIDERID", "101");
        } else {
            params.put("PROVIDERID", "100");
        }

        params.put("TERMINALID", middleWare.TERMINAL_ID);
        params.put("REGISTRIONID", regId);
        params.put("IMINO", CommonUtilities.IMINO);
        params.put("EMAIL", CommonUtilities.MAIL_ID);

        // Starting wait is 2000 to 2999 ms and doubles after each failure. With 2500 the four
        // waits before attempt 5 are 2500, 5000, 10000 and 20000 ms, 37.5 s in total.
        long backoff = 2000 + rand.nextInt(1000);
        for (int i = 1; i <= 5; i++) {
            Log.d("FCM", "Attempt #" + i + " to register");
            try {
                post(serverUrl, params);
                return true;
            } catch (IOException e) {
                Log.e("FCM", "Failed to register on attempt " + i, e);
                // No sleep follows the last attempt; the method returns at once.
                if (i == 5) {
                    return false;
                }
                try {
                    Log.d("FCM", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag so the caller can still see the interruption,
                    // and gives up.
                    Thread.currentThread().interrupt();
                    return false;
                }
                backoff *= 2;
            }
        }
        return false;
    }

    /**
     * A malformed endpoint becomes an unchecked IllegalArgumentException, so
     * sendRegistrationToServer does not catch it as an IOException and does not retry.
     */
    private static void post(String endpoint, Map<String, String> params) throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }

        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Joins the entries as key=value pairs separated by '&', in the HashMap's iteration
            // order.
            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v("FCM", "Posting to " + url);
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming needs the exact byte count, which is why the body is turned
            // into bytes before the connection is opened.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            Log.d("ServerUtilities", "post: status=" + status);
            // A status other than 200 is thrown as an IOException, so the caller's retry loop
            // handles it the same way as a network error.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            } else {
                // The stored registration rows are reset only after the server accepts them.
                Neerupu.reset();
            }
        } finally {
            // Disconnects in every case, including after a thrown exception, so the connection is
            // released.
            if (conn != null) {
                conn.disconnect();
            }

        }
    }
//Push Notification Ends

    private static class MainTask extends AsyncTask<byte[], Void, byte[]> {
        /**
         * Runs one request to the server off the UI thread. It holds the activity through a weak
         * reference so a pending request does not keep a destroyed activity in memory, and it
         * carries the flag that UpdateDisplay uses to read the reply, along with a timeout and a
         * retry count.
         */
        private WeakReference<MainActivity> activity_grp;
        int trycnt, timeout;
        int flag;
        MainTask(MainActivity activity, int rflag, int iResendTimeout, int iResendCnt) {
            try {
                MiddleWare middleWare = MiddleWare.GetInstance();
                this.flag = rflag;
                this.trycnt = iResendCnt;
                this.timeout = iResendTimeout;
                attach(activity);
                middleWare.isOnline(activity);
            } catch (Exception ex) {
            }
        }
        /**
         * Called from onDestroy; after this, get() returns null, and the null dereference in
         * onPostExecute is caught, so no UI is touched.
         */
        void detach() {
            activity_grp.clear();
        }
        void attach(MainActivity activity) {
            try {
                activity_grp = new WeakReference<MainActivity>(activity);
            } catch (Exception ex) {
            }
        }
        @Override
        protected void onPreExecute() {
            try {
                MiddleWare middleWare = MiddleWare.GetInstance();
                final MainActivity activity = activity_grp.get();

                // Reuses the activity's dialog when there is one; UpdateDisplay sets the field to
                // null after dismissing it, so each new request usually builds a fresh dialog.
                if (activity.progress == null)
                    activity.progress = new ProgressDialog(activity);
                activity.progress.setTitle(activity.getString(R.string.app_name));
                activity.progress.setMessage(activity.getString(R.string.app_wait));
                activity.progress.setCancelable(false);
                activity.progress.setIcon(R.mipmap.ic_launcher);
                activity.progress.setIndeterminate(true);
                final Handler handler = new Handler();
                // The dialog is shown only after PROGRESS_DELAY. If the reply arrives first,
                // UpdateDisplay has already set activity.progress to null and this check skips
                // showing it, so fast requests never flash a dialog.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (activity.progress != null)
                                activity.progress.show();
                        } catch (final Exception e) {
                        }
                    }
                }, middleWare.PROGRESS_DELAY);
                super.onPreExecute();
            } catch (Exception ex) {
                Log.d("MainTask", "onPreExecute: " + ex);
            }
        }

        @Override
        protected byte[] doInBackground(byte[]... params) {
            // Hands the payload bytes, the flag (wrapped in an int array), the timeout and the
            // retry count to MiddleWare.communication on the background thread.
            return MiddleWare.communication(null, activity_grp.get(), null, new int[]{flag}, null, null, timeout, params[0], trycnt);
        }

        @Override
        protected void onPostExecute(byte[] result) {
            try {
                final MainActivity activity = activity_grp.get();
                // Replies of fewer than 4 bytes, and null, are reported through UpdateDisplay with
                // status 0; longer replies cause no call from this method.
                if (result != null) {
                    if (result.length < 4) {
                        activity.UpdateDisplay(0, flag, result, null);
                    }
                } else {
                    activity.UpdateDisplay(0, flag, null, null);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Reacts to the end of a request. It first dismisses the progress dialog and hides the
     * keyboard. Status 0 means no usable reply: a null result shows the empty message, and a short
     * result is turned into text by MiddleWare.getMessage. Status 1 reads betNetData's string by
     * the request flag.
     */
    public void UpdateDisplay(int status, int flag, byte[] result, BetNetData betNetData) {
        try {
            MiddleWare middleWare = MiddleWare.GetInstance();
            String rdata = "";
            try {
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
            } catch (Exception ex) {
            }
            KeyboardUtil.hideKeyboard(MainActivity.this);
            if (status == 0) {
                if (result != null) {
                    // Results longer than 3 bytes show a fixed conversion message; MainTask only
                    // passes shorter ones here.
                    if (result.length > 3) {
                        middleWare.showMessage(MainActivity.this, "Conversion Issue", getString(R.string.ok), 0, 1);
                    } else {
                        rdata = middleWare.getMessage(MainActivity.this, result);
                        middleWare.showMessage(MainActivity.this, rdata, getString(R.string.ok), 0, 1);
                    }
                } else {
                    middleWare.showMessage(MainActivity.this, getString(R.string.empty), getString(R.string.ok), 1, 1);
                }
            } else if (status == 1) {
                rdata = betNetData.getDATA();
                if (rdata != null) {
                    // Replies of two characters or fewer are treated as empty; the branches below
                    // also read characters 0 and 1 and substring(2).
                    if (rdata.length() > 2) {
                        if (MiddleWare.DEBUG) Log.d("LoginActivity", "UpdateDisplay: " + rdata);
                        // Flag 1 stores the terminal details and at once chains an availability
                        // request with flag 2, so one call to callTermDetails(1) leads to two
                        // replies.
                        if (flag == 1) {
                            middleWare.setTermDetails(rdata);
                            callAvail(2);
                        } else if (flag == 2) {
                            // Flag 2 expects a reply such as "1$..."; substring(2) drops the "1$"
                            // prefix before the game list is written.
                            String split[] = rdata.split("[$]");
                            if (split[0].equals("1")) {
                                middleWare.WriteGames(rdata.substring(2), 1);
                                middleWare.showMessage(MainActivity.this, getString(R.string.main_drwaupdate), getString(R.string.ok), 1, 1);
                            }
                        } else if (flag == 3) {
                            // Flag 3 simply closes the activity once a non-empty reply arrives.
                            finish();
                        } else if (flag == 4) {
                            // Both branches show the text after the two-character status prefix.
                            if (rdata.charAt(0) == '0' && rdata.charAt(1) == '~') {
                                middleWare.showMessage(MainActivity.this, rdata.substring(2), getString(R.string.ok), 1, 1);
                            } else {
                                middleWare.showMessage(MainActivity.this, rdata.substring(2), getString(R.string.ok), 1, 1);
                            }
                        } else if (flag == 5 || flag == 6 || flag == 7 || flag == 8) {
                            // Replies to flags 5 to 8 look like "0~<url>"; status 0 opens the page
                            // through loadMoney, and any other status shows the text after the
                            // prefix.
                            String split[] = rdata.split("[~]");
                            if (split[0].equals("0")) {
                                loadMoney(flag, split[1]);
                            } else {
                                middleWare.showMessage(MainActivity.this, rdata.substring(2), getString(R.string.ok), 1, 1);
                            }
                        } else if (flag == 9) {
                            // A withdraw reply starting with "0~" is passed whole, prefix
                            // included, to MoneyActivity; any other reply is shown as a message.
                            if (rdata.charAt(0) == '0' && rdata.charAt(1) == '~') {
                                callPG(rdata);
                            } else {
                                middleWare.showMessage(MainActivity.this, rdata.substring(2), getString(R.string.ok), 1, 1);
                            }
                        }
                    } else {
                        middleWare.showMessage(MainActivity.this, getString(R.string.empty), getString(R.string.ok), 0, 1);
                    }
                } else {
                    middleWare.showMessage(MainActivity.this, getString(R.string.empty), getString(R.string.ok), 1, 1);
                }
            }
        } catch (Exception ex) {
        }
    }

    TextView mnav_cnt;

    ProgressDialog progress;
    /**
     * Most recent request only; each call* method overwrites it, so onDestroy cancels just the
     * last one started.
     */
    MainTask task;

    /**
     * Stops the timer, the MiddleWare listener and its receive thread, then finishes. Each stop
     * step is guarded, so finish() runs even when one of them throws.
     */
    private void resetApp() {
        try {
            MiddleWare middleWare = MiddleWare.GetInstance();
            try {
                timer_handler.removeCallbacks(runnable);
            } catch (final Exception r) {
            }
            MiddleWare.stopListner("0~OK");
            middleWare.rThread.setStop(true);
        } catch (final Exception ex) {
        }
        finish();
    }

    /**
     * First tick comes after MiddleWare.PING_DELAY; the runnable then reschedules itself.
     */
    private void strartTimer() {
        try {
            timer_handler = new Handler();
            timer_handler.postDelayed(runnable, MiddleWare.PING_DELAY);
        } catch (final Exception ex) {
        }
    }

    /**
     * Repeats every PING_DELAY until its callbacks are removed in resetApp or onDestroy; each tick
     * records the current time and, in debug builds, logs it with the activity time and pause
     * interval.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            try {
                lIntCurrentTime = System.currentTimeMillis();
                if (MiddleWare.DEBUG) {
                    Log.d("MainActivity.runnable", "lIntCurrentTime= " + lIntCurrentTime);
                    Log.d("MainActivity.runnable", "activityTime= " + PoolsApplication.activityTime);
                    Log.d("MainActivity.runnable", "PAUSE_INTERVAL= " + MiddleWare.PAUSE_INTERVAL);
                }
            } catch (final Exception ex) {
            }
            try {
                // Rescheduling sits in its own try so a failure in the logging step above does not
                // stop the loop.
                timer_handler.postDelayed(this, MiddleWare.PING_DELAY);
            } catch (final Exception ex) {
            }
        }
    };

    @Override
    public void onBackPressed() {
        try {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // Back closes an open drawer first. On HomeFragment it exits only if the fragment
            // allows it. From any other screen it returns to the home game.
            if (drawer.isDrawerOpen(GravityCompat.START))
                drawer.closeDrawer(GravityCompat.START);
            else if (fragment_current instanceof HomeFragment) {
                if (((HomeFragment) fragment_current).OnBack()) {
                    long current_time = System.currentTimeMillis();
                    // Needs two presses within 5 s. lastPress starts at 0, so the first press
                    // always shows the hint; a second press 3 s later opens the logout dialog, and
                    // one 6 s later shows the hint again.
                    if (current_time - lastPress > 5000) {
                        Toast.makeText(getBaseContext(), getString(R.string.press_back), Toast.LENGTH_LONG).show();
                        lastPress = current_time;
                    } else OnLogout(0);
                }
            } else setDefaultGame(navigationView);
        } catch (final Exception ex) {
        }
    }

    private long lastPress;

    /**
     * Shows the unread count padded to two digits (7 becomes "07", 12 stays "12"); zero or less
     * hides the badge.
     */
    public void RefreshMailCount() {
        try {
            MiddleWare middleWare = MiddleWare.GetInstance();
            if (middleWare.MAIL_CNT > 0) {
                String cnt = String.valueOf(middleWare.MAIL_CNT);
                cnt = (middleWare.MAIL_CNT < 10 ? "0" + cnt : cnt);
                mnav_cnt.setText(cnt);
                mnav_cnt.setVisibility(View.VISIBLE);
            } else {
                mnav_cnt.setText("");
                mnav_cnt.setVisibility(View.GONE);
            }
        } catch (final Exception ex) {
        }
    }

    /**
     * Passes a completed purchase on to the home screen only if it is the fragment now shown.
     */
    private void onBuyComplete() {
        try {
            if (fragment_current instanceof HomeFragment)
                ((HomeFragment) fragment_current).onBuyComplete();
        } catch (final Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 107 with RESULT_OK reads the int extra "data" (default 0) and passes it to
        // postData. Request 100 with RESULT_OK tells the home fragment the purchase is complete.
        // Other codes, including 110 from callPG, are ignored.
        int val = 0;
        try {
            switch (requestCode) {
                case 107:
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            val = data.getExtras().getInt("data", 0);
                            postData(val);
                        }
                    }
                    break;
                case 100:
                    if (resultCode == RESULT_OK) {
                        onBuyComplete();
                    }
                    break;
            }
        } catch (Exception ex) {
        }
    }


    private void postData(int val) {

    }

    private void showbalance(String rdata, String etext) {

    }

    @Override
    protected void onDestroy() {
        // Cancels and detaches the pending request first, so a reply that arrives later finds no
        // activity to update.
        if (task != null) {
            task.cancel(true);
            task.detach();
            task = null;
        }
        MiddleWare middleWare = MiddleWare.GetInstance();
        // Stops the MiddleWare listener and marks its receive thread both destroyed and stopped;
        // each flag is set in its own try so one failure does not skip the other.
        MiddleWare.stopListner("0~OK");
        try {
            middleWare.rThread.setDestroy(true);
        } catch (final Exception ex) {
        }
        try {
            middleWare.rThread.setStop(true);
        } catch (final Exception ex) {
        }

        //Cancel the task if it's already started.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        try {
            // The socket and timer callbacks are removed before the fields are cleared, so no
            // posted runnable runs after destruction.
            MiddleWare.socket_handler.removeCallbacks(MiddleWare.socket_runnable);
        } catch (final Exception r) {
        }

        try {
            timer_handler.removeCallbacks(runnable);
        } catch (final Exception r) {
        }
        // Views are set to null only after all background work has been stopped.
        resetActivity();
        try {
            // Guarded so that an exception here does not escape onDestroy.
            super.onDestroy();
        } catch (final Exception r) {
        }
    }

    private void resetActivity() {
        try {
            // A progress dialog still showing would outlive the activity.
            if (progress != null) progress.dismiss();
            progress = null;
            task = null;
            mPreviousMenuItem = null;
            mtoolbar_title_default = null;
            mtoolbar_timer = null;
            mbalance = null;
            mtoolbar_date_time = null;
            mtextcart = null;
            mtoolbar_title = null;
            fragment_current = null;
            navigationView = null;
        } catch (Exception ex) {

        }
    }

    /**
     * Sets the toolbar countdown text; after resetActivity the view is null and the update is
     * dropped by the catch.
     */
    public void onRefreshTimer(String rdata) {
        try {
            mtoolbar_timer.setText(rdata);
        } catch (Exception ex) {

        }
    }

    public void showcart() {

    }

    private void initCart() {

    }

    /**
     * After confirmation, clears the Villiyatu and Thanithanmai tables and closes the activity.
     * The message tells the user to log in again; Cancel leaves everything as it was.
     */
    private void callAllUpadte() {
        try {
            new AlertDialog.Builder(MainActivity.this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("GAME UPDATE")
                    .setMessage("Game Update.Press OK and Login Again")
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Villiyatu.reset();
                                Thanithanmai.reset();
                                finish();
                            } catch (final Exception ex) {
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();
        } catch (final Exception ex) {
        }
    }

    /**
     * Requests terminal details with "101 <header>~<version>"; with flag 1 the reply also triggers
     * callAvail(2).
     */
    private void callTermDetails(int flag) {
        try {
            MiddleWare middleWare = MiddleWare.GetInstance();
            String tdata = "101 " + middleWare.getTXNHeader() + "~" + middleWare.VERSION;
            task = new MainTask(this, flag, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
            // From Honeycomb on, execute() runs tasks one at a time, so the thread-pool executor
            // lets this request run alongside other tasks; older versions use plain execute().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tdata.getBytes());
            else
                task.execute(tdata.getBytes());
        } catch (final Exception ex) {
        }
    }

    private void callAvail(int flag) {
        try {
            MiddleWare middleWare = MiddleWare.GetInstance();
            // Availability request "200 <header>~1~<version>"; its reply is handled as flag 2,
            // which writes the game list.
            String tdata = "200 " + middleWare.getTXNHeader() + "~1~" + middleWare.VERSION;
            task = new MainTask(this, flag, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tdata.getBytes());
            else
                task.execute(tdata.getBytes());
        } catch (final Exception ex) {
        }
    }

    /**
     * Logout only closes this activity; it sends no server request.
     */
    private void callLogout() {
        try {
            finish();
        } catch (Exception ex) {

        }
    }

    private void callFloat() {
        try {
            MiddleWare middleWare = MiddleWare.GetInstance();
            int flag = 4;
            // Float request "107 <header>", read as flag 4, whose reply text is shown after its
            // two-character prefix.
            String tdata = "107 " + middleWare.getTXNHeader();
            task = new MainTask(this, flag, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tdata.getBytes());
            else
                task.execute(tdata.getBytes());

        } catch (Exception ex) {

        }
    }

    private void callData(int flag) {
        // The server code is the flag minus 2: flags 5, 6, 7 and 8 send "~3", "~4", "~5" and "~6".
        // The task keeps the original flag so that loadMoney can pick the page.
        int flag_req = flag - 2;
        try {
            MiddleWare middleWare = MiddleWare.GetInstance();
            String tdata = "801 " + middleWare.getTXNHeader() + "~" + flag_req;
            task = new MainTask(this, flag, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tdata.getBytes());
            else
                task.execute(tdata.getBytes());
        } catch (Exception ex) {

        }
    }

    private void callWithdraw() {
        try {
            MiddleWare middleWare = MiddleWare.GetInstance();
            int flag = 9;
            // Withdraw request "1020 <header>~2", read as flag 9; a "0~" reply opens
            // MoneyActivity.
            String tdata = "1020 " + middleWare.getTXNHeader() + "~2";
            task = new MainTask(this, flag, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tdata.getBytes());
            else
                task.execute(tdata.getBytes());
        } catch (Exception ex) {

        }
    }

    public void changeDraw(int item, String rdata, int flag) {

    }

    /**
     * Opens MoneyActivity with the whole reply as "url" and flag 1, under request code 110.
     */
    private void callPG(String rdata) {
        try {
            Bundle b = new Bundle();
            b.putString("url", rdata);
            b.putInt("flag", 1);
            startActivityForResult(new Intent(MainActivity.this, MoneyActivity.class).putExtras(b), 110);
        } catch (Exception ex) {

        }
    }
}
