/*
 * Lets the user change their password: onCreateView wires three text fields and two buttons, and
 * changePassword checks the input in a fixed order before building a '~'-separated request and
 * running it on a PasswordTask in the thread pool. The task holds the fragment through a weak
 * reference, shows a progress dialog after a delay, sends the request through
 * MiddleWare.communication and hands the reply to UpdateDisplay, which dismisses the dialog and
 * shows the outcome. The fields progress and task are shared between the fragment and the task.
 * onDestroyView detaches the task before releasing the views, so late callbacks do not reach a
 * torn-down screen.
 */
package com.drataza.esbpools;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drataza.core.BetNetData;
import com.drataza.core.MiddleWare;
import com.drataza.util.KeyboardUtil;

import java.lang.ref.WeakReference;

public class PasswordFragment extends Fragment {
    /**
     * Old, new and confirmation fields; they are set in onCreateView and nulled by resetFragment,
     * so they can be used only while the view exists.
     */
    EditText m_edt_conf,m_edtnew,m_edtold;
    /**
     * The request in flight; it is replaced on each changePassword call and detached in
     * onDestroyView.
     */
    PasswordTask task;
    /**
     * Shared with PasswordTask: onPreExecute creates it, and UpdateDisplay dismisses and nulls it,
     * which also stops the delayed show if the reply arrives first.
     */
    ProgressDialog progress;
    View fragement_view;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_password, container, false);
        // Any failure while wiring the views is swallowed, and the inflated view is still
        // returned.
        try {
            m_edtold = (EditText) v.findViewById(R.id.editText1);
            m_edtnew = (EditText) v.findViewById(R.id.editText2);
            m_edt_conf = (EditText) v.findViewById(R.id.editText3);

            // Only the old and confirmation fields get asterisk masking; the new-password field
            // keeps whatever the layout gives it.
            m_edtold.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            m_edt_conf.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            m_edt_conf.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Fires on a hardware Enter key event or on the IME Done action; event is null
                    // for a pure IME action, hence the null check.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        changePassword();
                    }
                    return false; // pass on to other listeners.
                }
            });

            Button ok_button = (Button) v.findViewById(R.id.btn_ok);
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vw) {
                    changePassword();
                }
            });

            Button reset = (Button) v.findViewById(R.id.btn_clear);
            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vw) {
                    OnClear();
                }
            });

            fragement_view = v;
            setToolBars();
            // Stamps the shared static timestamp when the screen is built; changePassword stamps
            // it again on each attempt.
            PoolsApplication.activityTime = System.currentTimeMillis();
        } catch (Exception e) {
        }
        return v;
    }

    private void setToolBars() {
        try {
            String screen_title = getString(R.string.changepassword);
            // The title is set only when the host is MainActivity; any other host is left alone.
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).setToolBar(new String[]{screen_title}, 2);
        } catch (Exception e) {
        }
    }

    private void OnClear() {
        try {
            m_edtold.setText("");
            m_edtnew.setText("");
            m_edt_conf.setText("");
            // Focus returns to the old-password field so the user can start over.
            m_edtold.requestFocus();
        } catch (Exception e) {
        }
    }

    /**
     * Checks stop at the first failure, which shows a message and usually focuses the offending
     * field: the old password needs at least 6 chars, the new one needs at least 6 chars and must
     * pass MiddleWare.isValidPassword, and the confirmation must equal it exactly. For example,
     * old "abc" (length 3) shows valid_pwd1 and returns without reading the other fields.
     */
    private void changePassword() {
        try {
            MiddleWare mwinstance = MiddleWare.GetInstance();
            PoolsApplication.activityTime = System.currentTimeMillis();
            String oldpswd  = m_edtold.getText().toString();
            if(oldpswd.length()<6){
                mwinstance.showMessage(getActivity(), getString(R.string.valid_pwd1), getString(R.string.ok), 1, 1);
                m_edtold.requestFocus();
                return;
            }

            String newpswd = m_edtnew.getText().toString();
            if(newpswd.length()<6){
                mwinstance.showMessage(getActivity(), "New "+getString(R.string.valid_pwd1), getString(R.string.ok), 1, 1);
                m_edtnew.requestFocus();
                return;
            }
            if(!mwinstance.isValidPassword(newpswd)){
                mwinstance.showMessage(getActivity(), "New "+getString(R.string.valid_pwd2), getString(R.string.ok), 1, 1);
                return;
            }
            String conf_pswd = m_edt_conf.getText().toString();

            if(!conf_pswd.equals(newpswd)){
                mwinstance.showMessage(getActivity(), getString(R.string.vent_passwrdc), getString(R.string.ok), 1, 1);
                m_edt_conf.requestFocus();
                return;
            }

            // The request is the code 1004, a space, the transaction header, then the old and new
            // passwords, each followed by '~'; with header H, old "oldpass" and new "newpass" it
            // is "1004 H~oldpass~newpass~".
            String request = "1004 " + mwinstance.getTXNHeader() + "~" + oldpswd  + "~" + newpswd + "~";

            task = new PasswordTask(PasswordFragment.this, 0, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
            // THREAD_POOL_EXECUTOR lets this run in parallel instead of queuing on the default
            // serial executor; getBytes() with no argument encodes with the platform default
            // charset.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.getBytes());

        } catch (Exception e) {
        }

    }


    /**
     * Sends one request off the UI thread and routes the reply back to the fragment; flag is
     * passed through unchanged to communication and to UpdateDisplay.
     */
    private static class PasswordTask extends AsyncTask<byte[], Void, byte[]> {
        /**
         * Weak so that a running task does not keep a destroyed fragment alive.
         */
        private WeakReference<PasswordFragment> activity_grp;
        int flag, trycnt, timeout;

        PasswordTask(PasswordFragment activity, int flag, int timeout, int trycnt) {
            try {
                this.flag = flag;
                this.trycnt = trycnt;
                this.timeout = timeout;
                attach(activity);
                MiddleWare mwInst = MiddleWare.GetInstance();
                mwInst.isOnline(activity.getActivity());
            } catch (Exception e) {
            }
        }

        /**
         * After clearing, get() returns null, so onPreExecute and onPostExecute find no fragment
         * and their null dereferences end in their own catch blocks.
         */
        void detach() {
            activity_grp.clear();
        }

        void attach(PasswordFragment activity) {
            try {
                activity_grp = new WeakReference<>(activity);
            } catch (Exception e) {
            }
        }


        @Override
        protected void onPreExecute() {
            try {
                final PasswordFragment activity = activity_grp.get();
                MiddleWare mwinstace = MiddleWare.GetInstance();
                // An existing dialog is reused; otherwise a new one is created against the host
                // activity.
                if (activity.progress == null)
                    activity.progress = new ProgressDialog(activity.getActivity());

                activity.progress.setTitle(activity.getString(R.string.app_name));
                activity.progress.setMessage(activity.getString(R.string.app_wait));
                activity.progress.setCancelable(false);
                activity.progress.setIcon(R.mipmap.ic_launcher);
                activity.progress.setIndeterminate(true);


                Handler handler = new Handler();
                // Showing waits PROGRESS_DELAY; if UpdateDisplay has already nulled progress by
                // then, nothing is shown, so a quick reply never flashes the dialog.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            if (activity.progress != null)
                                activity.progress.show();
                        } catch (Exception e) {
                        }
                    }
                }, mwinstace.PROGRESS_DELAY);
                super.onPreExecute();
            } catch (Exception e) {
            }
        }


        @Override
        protected byte[] doInBackground(byte[]... params) {
            byte[] dataBytes = params[0];

            PasswordFragment activity = activity_grp.get();
            // The fragment may be null here after detach; the returned bytes go to onPostExecute.
            return MiddleWare.communication(null, null, activity, new int[]{flag}, null, null, this.timeout, dataBytes, this.trycnt);
        }


        @Override
        protected void onPostExecute(byte[] data_bytes) {
            try {
                final PasswordFragment activity = activity_grp.get();
                // Only a null result or an array shorter than 4 bytes reaches UpdateDisplay, both
                // as datatype 0; a longer array leads to no call here.
                if (data_bytes != null) {
                    if (data_bytes.length < 4) {
                        activity.UpdateDisplay(0, flag, data_bytes, null);
                    }
                } else
                    activity.UpdateDisplay(0, flag, null, null);
            } catch (Exception e) {
            }
        }

    }


    /**
     * Closes the keyboard and the progress dialog, then shows the result: datatype 0 takes raw
     * reply bytes, datatype 1 takes a BetNetData whose string is '~'-separated.
     */
    public void UpdateDisplay(int datatype, int flag, byte[] data_bytes, BetNetData data) {
        try {
            String msg = "";
            MiddleWare mwinstance = MiddleWare.GetInstance();

            KeyboardUtil.hideKeyboard(getActivity());

            try {
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }

            } catch (Exception ex) {
            }

            if (datatype == 0) {
                if (data_bytes != null) {
                    // An array longer than 3 bytes shows a fixed "Conversion Issue"; a shorter one
                    // is turned into text by MiddleWare.getMessage.
                    if (data_bytes.length > 3) {
                        mwinstance.showMessage(getActivity(), "Conversion Issue", getString(R.string.ok), 0, 1);
                    } else {
                        msg = mwinstance.getMessage(getActivity(), data_bytes);
                        mwinstance.showMessage(getActivity(), msg, getString(R.string.ok), 0, 1);
                    }
                } else
                    mwinstance.showMessage(getActivity(), getString(R.string.empty), getString(R.string.ok), 1, 1);
            } else if (datatype == 1) {
                String data_string = data.getDATA();
                if (data_string != null) {
                    // A string of 3 chars or fewer shows the empty message instead.
                    if (data_string.length() > 3) {
                        // A reply beginning "0~" has that prefix stripped and the form cleared, so
                        // "0~Password changed" shows "Password changed"; any other reply shows its
                        // second '~' field, so "1~Wrong old password" shows "Wrong old password".
                        if (data_string.charAt(0) == '0' && data_string.charAt(1) == '~') {
                            data_string = data_string.substring(2);
                            mwinstance.showMessage(getActivity(), data_string, getString(R.string.ok), 0, 1);
                            OnClear();
                        } else {
                            String[] toks = data_string.split("[~]");
                            mwinstance.showMessage(getActivity(), toks[1], getString(R.string.ok), 0, 0);
                        }
                    } else
                        mwinstance.showMessage(getActivity(), getString(R.string.empty), getString(R.string.ok), 0, 0);
                } else
                    mwinstance.showMessage(getActivity(), getString(R.string.empty), getString(R.string.ok), 1, 1);

            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroyView() {
        try {
            // The task is detached first so its later callbacks cannot reach this fragment while
            // its views are torn down.
            if (task != null) {
                task.detach();
                task = null;
            }
        } catch (Exception e) {
        }
        try {
            unbindDrawables(fragement_view);
            resetFragment();
            super.onDestroyView();
        } catch (Exception e) {
        }
    }

    private void unbindDrawables(View view) {
        try {
            if (view != null) {
                if (view.getBackground() != null) {
                    view.getBackground().setCallback(null);
                }
                // AdapterView is skipped because its removeAllViews throws
                // UnsupportedOperationException; children are unbound depth-first before their
                // parent is emptied.
                if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        unbindDrawables(((ViewGroup) view).getChildAt(i));
                    }
                    ((ViewGroup) view).removeAllViews();
                }
            }
        } catch (Exception e) {
        }
    }

    private void resetFragment() {
        try {
            // A progress dialog still showing would outlive the view.
            if (progress != null) progress.dismiss();
            // The fragment instance can outlive its view, for example on the back stack, so
            // dropping these references lets the old views be collected.
            progress=null;
            task=null;
            fragement_view=null;
            m_edt_conf=m_edtnew=m_edtold=null;
        } catch (Exception e) {
        }
    }


    /**
     * Every character shows as '*' while the source length is kept, so the field displays
     * asterisks instead of the platform's default bullets.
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

            public char charAt(int index) {
                return '*'; // This is the important part
            }

            public int length() {
                return mSource.length(); // Return default
            }

            /**
             * Unlike charAt, this returns the unmasked characters of the source.
             */
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }
}
