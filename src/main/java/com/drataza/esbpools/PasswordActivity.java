package com.drataza.esbpools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drataza.core.BetNetData;
import com.drataza.core.MiddleWare;
import com.drataza.util.KeyboardUtil;

public class PasswordActivity extends AppCompatActivity {
    EditText m_edtold;
    EditText m_edtnew;
    EditText m_edt_conf;
    EditText m_edit_userid;
    ProgressDialog progress;
    PasswordTask task;
    LinearLayout miptuserid_layout;
    LinearLayout mpwd_layout;
    /**
     * Filled from the "pwd" extra and copied into the old-password field once the user ID check
     * passes.
     */
    String mpwd="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_password);
            mpwd=this.getIntent().getStringExtra("pwd");
            miptuserid_layout=(LinearLayout)(this.findViewById(R.id.ipt_userid));
            mpwd_layout=(LinearLayout)(this.findViewById(R.id.pwd_reset));
            m_edtold=(EditText)(this.findViewById(R.id.editText1));
            m_edtnew=(EditText)(this.findViewById(R.id.editText2));
            m_edt_conf=(EditText)(this.findViewById(R.id.editText3));
            // These two fields show every character as '*' through the inner transformation class
            // below.
            m_edtold.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            m_edt_conf.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            m_edt_conf.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Fires on the Enter key or the IME Done action; event is null for IME
                    // actions, hence the check. Returning false lets the editor still perform its
                    // default action.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                            || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        changePassword(2);
                    }
                    return false;
                }
            });
            m_edit_userid=(EditText)(this.findViewById(R.id.input_userid));
            m_edit_userid.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                            || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        changePassword(1);
                    }
                    return false;
                }
            });
            ((Button)(this.findViewById(R.id.ok_btn))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The visible panel decides the step: the ID panel means step 1, otherwise the
                    // password step.
                    if(miptuserid_layout.getVisibility()==View.VISIBLE) changePassword(1); else changePassword(2);
                }
            });
            PoolsApplication.activityTime=System.currentTimeMillis();
        }catch (Exception e){}
    }
    private void changePassword(int step){
        try {
            MiddleWare mid=MiddleWare.GetInstance();
            PoolsApplication.activityTime = System.currentTimeMillis();
            if(step==1){
                // Exact, case-sensitive comparison. On a mismatch the message shows and the ID
                // panel stays up.
                if(!m_edit_userid.getText().toString().equals(mid.TERMINAL_ID)){
                    mid.showMessage(this, getString(R.string.login_valuser), getString(R.string.ok), 1, 1);
                    return;
                }
                m_edit_userid.setText("");
                showPassDlg(mpwd);
            }else {
                String oldpwd = m_edtold.getText().toString();
                String newpwd = m_edtnew.getText().toString();
                // Checks run in order: length, then isValidPassword, then confirmation. Only the
                // first failure is reported, so "ab1" gets only the length message. The old
                // password is not checked here.
                if (newpwd.length() < 6) {
                    mid.showMessage(this, "New " + getString(R.string.valid_pwd1), getString(R.string.ok), 1, 1);
                    return;
                }
                if (!mid.isValidPassword(newpwd)) {
                    mid.showMessage(this, "New " + getString(R.string.valid_pwd2), getString(R.string.ok), 1, 1);
                    return;
                }
                if (!m_edt_conf.getText().toString().equals(newpwd)) {
                    mid.showMessage(this, getString(R.string.pass_val3), getString(R.string.ok), 1, 1);
                    return;
                }
                // "1000 <header>~<oldpwd>~<newpwd>"
                String message = "1000 " + mid.getTXNHeader() + "~" + oldpwd + "~" + newpwd;
                // Flag 0 comes back to UpdateDisplay as whichMessage, and only 0 leads to clearing
                // the fields and showing the success dialog.
                task = new PasswordTask(this, 0, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
                // From API 11 plain execute runs tasks one at a time on a shared serial executor,
                // so the thread pool keeps this request from waiting behind other AsyncTasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message.getBytes());
                else task.execute(message.getBytes());
            }
        }catch (Exception ex){}
    }
    /**
     * Not a dialog: it swaps the ID panel for the password panel and fills in the old password.
     */
    private void showPassDlg(String pwd){
        try{
            miptuserid_layout.setVisibility(View.GONE);
            mpwd_layout.setVisibility(View.VISIBLE);
            m_edtold.setText(pwd);
        }catch (Exception ex){}
    }
    private void OnClear(){
        try{
            m_edtold.setText("");
            m_edtnew.setText("");
            m_edt_conf.setText("");
        }catch (Exception ex){}
    }
    /**
     * The dialog cannot be cancelled, so only its OK button, which calls finish, closes the
     * screen.
     */
    private void onSucess(String str) {
        try {
            PoolsApplication.activityTime = System.currentTimeMillis();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PasswordActivity.this);
            alertDialogBuilder.setMessage(str)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                PasswordActivity.this.finish();
                            } catch (Exception ex) {
                            }
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setTitle(getString(R.string.app_name));
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.show();
        } catch (Exception ex) {
        }
    }
    /**
     * flag 0 carries raw bytes from the task: more than 3 bytes shows "Conversion Issue", 1 to 3
     * bytes shows mid.getMessage's text, and null shows the empty-reply text. flag 1 carries a
     * parsed reply in dt.
     */
    public void UpdateDisplay( int flag,int whichMessage,byte[] das, BetNetData dt) {
        try {
            MiddleWare mid = MiddleWare.GetInstance();
            // Hides the soft keyboard so it does not cover the message or dialog that follows.
            KeyboardUtil.hideKeyboard(this);
            try {
                // Setting progress to null also stops the delayed show in PasswordTask from
                // displaying the dialog after the reply arrives.
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
            } catch (Exception ex) {
            }
            if (flag == 0) {
                if (das != null) {
                    if (das.length > 3) {
                        mid.showMessage(this, "Conversion Issue", getString(R.string.ok), 0, 1);
                    } else {
                        mid.showMessage(this, mid.getMessage(this, das), getString(R.string.ok), 0, 1);
                    }
                } else {
                    mid.showMessage(this, getString(R.string.empty), getString(R.string.ok), 1, 1);
                }
            } else if (flag == 1) {
                String substr = dt.getDATA();
                if (substr != null) {
                    // A reply must be longer than 3 characters: "0~ok" passes, but "0~x" shows the
                    // empty-reply message.
                    if (substr.length() > 3) {
                        // A reply starting with "0~" is success, and the text after it is shown.
                        // For example, "0~Password changed" shows "Password changed".
                        if (substr.charAt(0) == '0' && substr.charAt(1) == '~') {
                            String str = substr.substring(2);
                            //success
                            if(whichMessage==0) {
                                OnClear();
                                onSucess(str);
                            }
                        } else {
                            // Any other reply shows its second '~' field, so "7~Old password
                            // wrong~x" shows "Old password wrong".
                            String msg[] = substr.split("[~]");
                            mid.showMessage(this, msg[1], getString(R.string.ok), 0, 0);
                        }
                    } else {
                        mid.showMessage(this, getString(R.string.empty), getString(R.string.ok), 0, 0);
                    }
                } else {
                    mid.showMessage(this, getString(R.string.empty), getString(R.string.ok), 1, 1);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // After detach, the task's later callbacks find no activity; their calls throw and end
            // in their own catch blocks.
            if (task != null) {
                task.detach();
                task = null;
            }
        } catch (Exception ex2) {
        }
        try {
            resetActivity();
            unbindDrawables(findViewById(R.id.lay_main));
        } catch (Exception ex) {
        }
        super.onDestroy();
    }
    /**
     * Walks the tree depth-first, dropping each background's callback and then removing the
     * children. AdapterView is skipped because its removeAllViews throws
     * UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {
        if (view != null) {
            try {
                if (view.getBackground() != null) {
                    view.getBackground().setCallback(null);
                }
                if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                        unbindDrawables(((ViewGroup) view).getChildAt(i));
                    ((ViewGroup) view).removeAllViews();
                }
            } catch (Exception ex) {
            }
        }
    }
    private void resetActivity(){
        try{
            // A progress dialog still showing would outlive the activity.
            if (progress != null) progress.dismiss();
            // The fields are nulled even if dismiss threw, because that step is outside the if.
            progress = null;
            task = null;

            m_edit_userid=null;
            m_edt_conf=null;
            m_edtnew=null;
            m_edtold=null;
        }catch (Exception ex){}
    }
    /**
     * Static, so it holds the activity only through the field that attach and detach manage, not
     * through an implicit outer reference.
     */
    private static class PasswordTask extends AsyncTask<byte[], Void, byte[]> {
        PasswordActivity activity;
        int flag;
        int trycnt;
        /**
         * fg is both sent to communication and passed back to UpdateDisplay as whichMessage. to
         * and rpt are the timeout and the retry count. isOnline's result is not used.
         */
        PasswordTask(PasswordActivity act,int fg,int to,int rpt) {
            try {
                flag=fg;
                trycnt=rpt;
                timeout=to;
                attach(act);
                MiddleWare mid = MiddleWare.GetInstance();
                mid.isOnline(act);
            }catch (Exception e){}
        }
        void detach() {
            activity = null;
        }
        void attach(PasswordActivity activity) {
            this.activity = activity;
        }
        @Override
        protected void onPreExecute() {
            try {
                MiddleWare mid=MiddleWare.GetInstance();
                // Reuses an existing dialog. The Handler binds to the main thread because
                // onPreExecute runs there, and the dialog appears only after PROGRESS_DELAY if
                // progress is still set by then.
                if (activity.progress == null) {
                    activity.progress = new ProgressDialog(activity);
                }
                activity.progress.setTitle(activity.getString(R.string.app_name));
                activity.progress.setMessage(activity.getString(R.string.app_wait));
                activity.progress.setCancelable(false);
                activity.progress.setIcon(R.mipmap.ic_launcher);
                activity.progress.setIndeterminate(true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            if (activity.progress != null) activity.progress.show();
                        } catch (Exception ex) {
                        }
                    }
                }, mid.PROGRESS_DELAY);
                super.onPreExecute();
            }catch(Exception e){}
        }
        int timeout;
        @Override
        protected byte[] doInBackground(byte[]... params) {
           // Only params[0], the message bytes, is sent, and flag is wrapped in a one-element
           // array.
           return MiddleWare.communication(null, activity, null, new int[]{flag}, null, null, timeout, params[0],trycnt);
        }

        @Override
        protected void onPostExecute(byte[] result) {
            try {
                if (result != null) {
                    // A null or 0 to 3 byte result goes to UpdateDisplay with flag 0. Results of 4
                    // or more bytes are not passed on from here.
                    if (result.length < 4) {
                        activity.UpdateDisplay(0, flag, result, null);
                    }
                } else {
                    activity.UpdateDisplay(0, flag, null, null);
                }
            } catch (Exception e) { }
        }
    }
    /**
     * PasswordCharSequence keeps the real length but returns '*' from every charAt, so the field
     * shows asterisks. subSequence still returns the real text.
     */
    private class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }
        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;
            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }
            public char charAt(int index) {
                return '*'; // mask every character
            }
            public int length() {
                return mSource.length(); // Return default
            }
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }
}
