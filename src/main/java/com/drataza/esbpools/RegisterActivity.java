/*
 * Drives a sign-up screen with three parts: a registration form, an OTP panel that replaces the
 * form after the server answers, and a terms page shown in a WebView dialog. Each action builds a
 * '~'-separated request string that starts with a numeric code and runs it through RegisterTask.
 * The task's flag (0 register, 1 validate OTP, 2 resend OTP, 7 terms) is handed back to
 * UpdateDisplay, which uses it to choose how to handle the reply. The task holds the activity
 * weakly and shares its progress dialog field, so onDestroy detaches the task and dismisses the
 * dialog.
 */
package com.drataza.esbpools;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.drataza.core.BetNetData;
import com.drataza.core.MiddleWare;
import com.drataza.util.KeyboardUtil;

import java.lang.ref.WeakReference;

public class RegisterActivity extends AppCompatActivity {
	EditText medt_mobno,medt_name,medt_pwd,medt_cpwd,medt_email,medt_generalinfo;
	/**
	 * mregister_detail and motp_detail are toggled as a pair: exactly one of them is meant to be
	 * visible, and onBackPressed relies on that.
	 */
	LinearLayout mregister_detail,motp_detail,mlay_reg;
	/**
	 * Only the most recently started request is kept, so onDestroy can detach only that one.
	 */
	RegisterTask task ;
	/**
	 * Created and shown by RegisterTask.onPreExecute, and dismissed and nulled by UpdateDisplay or
	 * onDestroy; a null value tells the delayed show not to appear.
	 */
	ProgressDialog progress;
	CheckBox mchk_terms;
	/**
	 * mtxt_mobno holds the mobile number the server returned, and the OTP validate and resend
	 * requests read it back; mtxt_prog belongs to the terms WebView dialog.
	 */
	TextView mtxt_mobno,mtxt_prog;
	RadioButton mradio_1,mradio_2;
	WebView webView;
	/**
	 * Set only when showTerms inflates its dialog, so the WebView callbacks null-check it and
	 * mtxt_prog.
	 */
	ProgressBar mprogressBar1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Everything runs inside one try, so an exception partway leaves later views unwired and
		// the layout shown without an error.
		try {
			MiddleWare ware = MiddleWare.GetInstance();
			setContentView(R.layout.activity_register);

			mlay_reg = (LinearLayout) findViewById(R.id.lay_reg);
			mregister_detail = (LinearLayout) findViewById(R.id.register_detail);
			motp_detail = (LinearLayout) findViewById(R.id.otp_detail);

			medt_mobno = (EditText) findViewById(R.id.edt_mobno);
			medt_name = (EditText) findViewById(R.id.edt_name);
			medt_pwd = (EditText) findViewById(R.id.edt_pwd);
			medt_cpwd = (EditText) findViewById(R.id.edt_cpwd);
			medt_cpwd.setTransformationMethod(new AsteriskPasswordTransformationMethod());
			medt_email = (EditText) findViewById(R.id.edt_email);
			medt_generalinfo = (EditText) findViewById(R.id.edt_generalinfo);
			Button btn_register = (Button) findViewById(R.id.register_btn);
			btn_register.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OnOk();
				}
			});
			Button btn_clear = (Button) findViewById(R.id.clear_btn);
			btn_clear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OnClear();
				}
			});
			Button c_btn = (Button) findViewById(R.id.validate_btn);
			c_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onValidate();
				}
			});
			TextView alreadyRegister = (TextView) findViewById(R.id.textview_alrdyreg);
			alreadyRegister.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					callLogin("");

				}
			});
			medt_generalinfo.setOnEditorActionListener(new OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// A hardware Enter key or the keyboard's Done action on the last field submits
					// the form just as the register button does.
					if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
						OnOk();
					}
					return false; // pass on to other listeners.
				}
			});
			mchk_terms = (CheckBox) findViewById(R.id.chk_terms);
			TextView chk_txt = (TextView) findViewById(R.id.chk_txt);
			// Makes the terms label clickable so that tapping its link part requests the terms
			// page (flag 7).
			singleTextView(chk_txt, getString(R.string.chk_txtterms), getString(R.string.termsandconditions));
			mtxt_mobno = (TextView) findViewById(R.id.txt_mobno);
			TextView txt_votp1 = (TextView) findViewById(R.id.txt_votp1);
			txt_votp1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ResendOTP(1);
				}
			});
			TextView txt_votp = (TextView) findViewById(R.id.txt_votp);
			// Hidden, so the resend path that reads R.id.editText (type 0) is reached only if
			// something makes this view visible.
			txt_votp.setVisibility(View.GONE);
			txt_votp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ResendOTP(0);

				}
			});
			mradio_1 = (RadioButton) findViewById(R.id.radio_1);
			mradio_2 = (RadioButton) findViewById(R.id.radio_2);
			TextView txtversion = (TextView) findViewById(R.id.txtversion);
			txtversion.setText(getString(R.string.version) + ware.VERSION);
			// Shown last, after all views are bound.
			mlay_reg.setVisibility(View.VISIBLE);
		} catch (Exception ignored) {
		}


	}

	/**
	 * Sends the entered OTP together with the number shown on the OTP panel; a reply with flag 1
	 * keeps the user on that panel through displyscreen.
	 */
	private void onValidate() {
		try {
			MiddleWare ware = MiddleWare.GetInstance();
			String mno = mtxt_mobno.getText().toString();
			String otp = ((EditText) findViewById(R.id.ipt_otp)).getText().toString();
			int otplen = otp.length();
			// The OTP must be exactly 6 characters; its content is not checked here.
			if (otplen != 6) {

				ware.showMessage(this, getString(R.string.vent_otp), getString(R.string.ok), 1, 1);
				return;
			}
			// Request layout is code 1302, the header built from the number, then '~' and the OTP.
			String txnString = "1302 " + ware.getTXNHeader(mno) + "~" + otp;
			task = new RegisterTask(this, 1, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
			// From Honeycomb on, execute runs tasks one at a time, so the thread pool executor is
			// used to let requests run in parallel; older versions only have execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, txnString.getBytes());
			} else {
				task.execute(txnString.getBytes());
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * type 0 reads the number from R.id.editText and any other value reads the OTP panel's number;
	 * the request carries code 1301 and the app version and comes back under flag 2.
	 */
	private void ResendOTP(int type) {
		try {
			MiddleWare ware = MiddleWare.GetInstance();
			String mno;
			if (type == 0) {
				mno = ((EditText) findViewById(R.id.editText)).getText().toString();
			} else {
				mno = mtxt_mobno.getText().toString();
			}
			int mlen = mno.length();
			// Only an 11-character value is accepted here, unlike the 10 characters OnOk checks
			// before it strips the leading zero.
			if (mlen != 11) {
				ware.showMessage(this, getString(R.string.edt_hintmno), getString(R.string.ok), 1, 1);
				return;
			}
			String txnString = "1301 " + ware.getTXNHeader(mno) + "~" + ware.VERSION;
			task = new RegisterTask(this, 2, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, txnString.getBytes());
			} else {
				task.execute(txnString.getBytes());
			}
		} catch (Exception ignored) {
		}

	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure with a message, so the
	 * user sees one problem at a time; only a fully valid form sends code 1000 with flag 0.
	 */
	private void OnOk() {
		try {
			MiddleWare ware = MiddleWare.GetInstance();
			String mno = medt_mobno.getText().toString().trim();
			int mlen = mno.length();
			// A 9-digit number gets a leading '0'; a 10-digit one must already start with '0'. For
			// example, "712345678" becomes "0712345678", while "7123456789" is rejected.
			if (mlen == 9) {
				mno = '0'+mno;
			} else if (mlen == 10 && mno.charAt(0) != '0') {
				ware.showMessage(this, getString(R.string.edt_hintmno), getString(R.string.ok), 1, 1);
				return;
			}
			mlen = mno.length();
			// Catches any other length, such as 8 or 11 digits, after the normalisation above.
			if (mlen != 10) {
				ware.showMessage(this, getString(R.string.edt_hintmno), getString(R.string.ok), 1, 1);
				return;
			}
			String pname = medt_name.getText().toString().trim();
			int pname_len = pname.length();
			if (pname_len < 2) {
				ware.showMessage(this, getString(R.string.vent_name), getString(R.string.ok), 1, 1);
				return;
			}
			String pwd = medt_pwd.getText().toString().trim();
			int pwdlen = pwd.length();
			if (pwdlen < 6) {
				ware.showMessage(this, getString(R.string.valid_pwd1), getString(R.string.ok), 1, 1);
				return;
			}
			// Passing requires at least 6 characters after trimming and whatever rule
			// ware.isValidPassword applies.
			if (!ware.isValidPassword(pwd)) {
				ware.showMessage(this, getString(R.string.valid_pwd2), getString(R.string.ok), 1, 1);
				return;
			}
			String cpwd = medt_cpwd.getText().toString().trim();
			// The confirmation is trimmed as well, so only the trimmed texts must match.
			if (!cpwd.equals(pwd)) {
				ware.showMessage(this, getString(R.string.vent_passwrdc), getString(R.string.ok), 1, 1);
				return;
			}
			String mail = medt_email.getText().toString().trim();
			String refno = medt_generalinfo.getText().toString().trim();

			int age;
			// radio_1 is the only answer that lets registration go on; radio_2 gets the below-18
			// message and no choice gets the age-required message.
			if (mradio_1.isChecked()) {
				age = 1;
			} else if (mradio_2.isChecked()) {
				age = 2;
			} else {
				age = 0;
			}
			if (age != 1) {
				if (age == 0) {
					ware.showMessage(this, getString(R.string.age_required), getString(R.string.ok), 1, 1);
				} else {

					ware.showMessage(this, getString(R.string.age_below18), getString(R.string.ok), 1, 1);
				}
				return;
			}
			boolean checked = mchk_terms.isChecked();
			if (!checked) {

				ware.showMessage(this, getString(R.string.tandc), getString(R.string.ok), 1, 1);
				return;
			}
			// Strips the '0' added or checked above, so the request always carries 9 digits;
			// "0712345678" is sent as "712345678".
			mno = mno.substring(1);
			// The fields are password, name, mail, an empty field (the back-to-back "~"), version
			// and reference, each separated by '~', with a trailing '~'.
			String txnString = "1000 " + ware.getTXNHeader(mno) + "~" + pwd + "~" + pname + "~" + mail + "~" + "~" + ware.VERSION + "~" + refno + "~";
			task = new RegisterTask(this, 0, MiddleWare.REV_TIMEOUT, MiddleWare.TRY_CNT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, txnString.getBytes());
			} else {
				task.execute(txnString.getBytes());
			}
		} catch (Exception ignored) {
		}

	}

	/**
	 * Drops references to the views after the task has been detached, so nothing held later keeps
	 * them.
	 */
	private void resetActivity() {
		try {
			motp_detail = mregister_detail = null;
			mtxt_mobno = null;
		} catch (Exception ignored) {
		}

	}

	/**
	 * An empty or short msg (the "already registered" link passes "") just opens LoginActivity; a
	 * longer reply must have a terminal id in its third '~' field.
	 */
	private void callLogin(String msg) {
		try {

			if (msg.length() > 2) {
				// With "0~text~T1", arr[2] is "T1"; a reply with fewer fields throws here, and the
				// catch skips the move to login.
				String arr[] = msg.split("[~]");
				String term_id = arr[2];
				MiddleWare ware = MiddleWare.GetInstance();
				// An empty CONFIG_ID triggers updateMudhal with 1, and a terminal id that isMudhal
				// does not accept triggers it with 0; both checks run, so both calls can happen
				// for one reply.
				if (ware.CONFIG_ID.length() <= 0) {
					ware.updateMudhal(1, term_id);
				}
				if (!ware.isMudhal(term_id)) {
					ware.updateMudhal(0, term_id);
				}
				ware.TERMINAL_ID = term_id;
			}

			// finish() removes this screen, so Back from the login screen does not return here.
			Intent ne = new Intent(this.getApplicationContext(), LoginActivity.class);
			startActivity(ne);
			finish();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Shows the reply's second '~' field as the message. On OK, flag 0 (registration) goes on to
	 * login, and every other flag switches to the OTP panel.
	 */
	private void showMenu(final String msg, final int flag) {
		try {
			new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher).setTitle(getString(R.string.app_name)).setMessage(msg.split("[~]")[1]).setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (flag == 0) {
								callLogin(msg);
							} else {
								displyscreen(msg);
							}
						}

					}).show();
		} catch (Exception ignored) {
		}
	}

	/**
	 * The third '~' field of the reply becomes the number shown on the OTP panel, which the OTP
	 * validate and resend requests then read back.
	 */
	private void displyscreen(String msg) {
		try {
			String response[] = msg.split("[~]");
			mregister_detail.setVisibility(View.GONE);
			motp_detail.setVisibility(View.VISIBLE);
			String mno = response[2];
			mtxt_mobno.setText(mno);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Builds a non-cancelable dialog around an inflated WebView layout and loads url into it. The
	 * WebView's progress views are stored in fields so the clients below can show and hide them.
	 */
	private void showTerms(String url)
	{
		try {
				String app_name = getResources().getString(R.string.app_name);
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(RegisterActivity.this);
				android.app.AlertDialog myalertDialog;
				builder.setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				myalertDialog = builder.create();
				myalertDialog.setTitle(app_name);
				myalertDialog.setIcon(R.mipmap.ic_launcher);
				LayoutInflater inflater = getLayoutInflater();
				View inflate = inflater.inflate(R.layout.fragment_webview, null);
				mprogressBar1 = (ProgressBar) inflate.findViewById(R.id.progressBar1);
				mtxt_prog = (TextView) inflate.findViewById(R.id.txt_prog);
				webView = (WebView) inflate.findViewById(R.id.webView1);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setDomStorageEnabled(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Blocks http content inside https pages on Lollipop and later; earlier
					// versions have no such setting.
					webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
				}
				// Together with clearCache and clearHistory, this makes each opening fetch the
				// page afresh.
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				webView.clearCache(true);
				webView.clearHistory();
				webView.setWebChromeClient(new myWebChromeClient());
				webView.setWebViewClient(new SSLTolerentWebViewClient() {
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						if (MiddleWare.DEBUG) {
							Log.d("Page started", "url=" + url);
						}
						super.onPageStarted(view, url, favicon);
					}

					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if (MiddleWare.DEBUG) {
							Log.d("OVERIDE URL", "url=" + url);
						}
						if (mprogressBar1 != null) {
							mprogressBar1.setVisibility(View.VISIBLE);
						}
						if (mtxt_prog != null) {
							mtxt_prog.setVisibility(View.VISIBLE);
						}
						// PDF links are opened through the Google Docs viewer with the original
						// URL passed as a query parameter, because the WebView cannot render PDFs
						// itself.
						if (url.endsWith(".pdf")) {
							view.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
						} else {
							view.loadUrl(url);
						}
						// The load above is the one wanted; false would load url over it.
						return true;
					}

					public void onPageFinished(WebView view, String url) {
						if (MiddleWare.DEBUG) {
							Log.d("FINI OVERIDE URL", "url=" + url);
						}
						if (mprogressBar1 != null) {
							mprogressBar1.setVisibility(View.GONE);
						}
						if (mtxt_prog != null) {
							mtxt_prog.setVisibility(View.GONE);
						}
						super.onPageFinished(view, url);
						// Records the finish time in PoolsApplication.activityTime;
						// onProgressChanged does the same on every progress step.
						PoolsApplication.activityTime = System.currentTimeMillis();
					}

					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						// The error text is HTML-escaped before it becomes the page body, so
						// markup in it shows as text.
						String summary = "<html><body><strong>" + TextUtils.htmlEncode(description == null ? "" : description) + "</strong></body></html>";
						webView.loadData(summary, "text/html", "utf-8");
						Toast.makeText(RegisterActivity.this, description, Toast.LENGTH_SHORT).show();
					}
				});
				webView.loadUrl(url);
				myalertDialog.setView(inflate);
				myalertDialog.show();
		} catch (Exception ignored) {
		}
	}
	/**
	 * status 0 means no parsed reply: null bytes, or a short byte code turned into text by
	 * ware.getMessage. status 1 reads betdata's text, where "0~" at the start marks success. The
	 * progress dialog is always closed first.
	 */
	public void UpdateDisplay(int status, int flag, byte[] respBytes, BetNetData betdata) {
		try {
			MiddleWare ware = MiddleWare.GetInstance();
			KeyboardUtil.hideKeyboard(this);
			try {
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
			} catch (Exception ignored) {
			}
			if (status == 0) {
				if (respBytes != null) {
					// Only replies of up to 3 bytes go to getMessage; anything longer is reported
					// as a conversion issue.
					if (respBytes.length > 3) {
						ware.showMessage(this, "Conversion Issue", getString(R.string.ok), 0, 1);
						return;
					}

					ware.showMessage(this, ware.getMessage(this, respBytes), getString(R.string.ok), 0, 1);
				} else {
					ware.showMessage(this, getString(R.string.empty), getString(R.string.ok), 1, 1);
				}
			} else if (status == 1) {

				String resp = betdata.getDATA();
				if (resp == null) {
					ware.showMessage(this, getString(R.string.empty), getString(R.string.ok), 1, 1);
					return;
				}
				// Replies of 5 characters or fewer are treated as empty.
				if (resp.length() > 5) {
					if (MiddleWare.DEBUG) {
						Log.d("LoginActivity", "UpdateDisplay: " + resp);
					}

					switch (flag) {
						case 0:
						case 1:
						case 2:
							// Any reply not starting with "0~" shows its text from the third
							// character on, so the two-character status prefix is skipped. For
							// example, "1~Number exists" shows "Number exists".
							if (resp.charAt(0) != '0' || resp.charAt(1) != '~') {
								ware.showMessage(this, resp.substring(2), getString(R.string.ok), 0, 1);
								break;
							}
							showMenu(resp, flag);
							break;
						// For the terms request, the second '~' field is taken as the page URL to
						// load in the dialog.
						case 7:
							String[] response = resp.split("[~]");
							if (response[0].equals("0")) {
								showTerms(response[1]);
							} else {
								ware.showMessage(this, resp.substring(2), getString(R.string.ok), 1, 1);
							}
					}
				} else {
					ware.showMessage(this, getString(R.string.empty), getString(R.string.ok), 0, 1);
				}
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// detach clears the task's weak reference, so a reply that arrives later finds no
			// activity; the null dereference that follows is caught inside the task.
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
			resetActivity();

		} catch (Exception ignored) {
		}
		super.onDestroy();
	}


	@Override
	public void onBackPressed() {
		try {
			// While the OTP panel is up, Back returns to the form instead of leaving the screen.
			if (motp_detail.getVisibility() == View.VISIBLE) {
				motp_detail.setVisibility(View.GONE);
				mregister_detail.setVisibility(View.VISIBLE);
			} else {
				super.onBackPressed();
			}
		} catch (Exception ignored) {
		}

	}
	/**
	 * Clears the text fields only; the age choice and terms checkbox keep their state.
	 */
	private void OnClear() {
		try {
			medt_mobno.setText("");
			medt_name.setText("");
			medt_pwd.setText("");
			medt_cpwd.setText("");
			medt_email.setText("");
			medt_generalinfo.setText("");
			medt_mobno.requestFocus();
		} catch (Exception ignored) {
		}

	}

	private class SSLTolerentWebViewClient extends WebViewClient {
		/**
		 * Defers to the WebView default for certificate errors.
		 */
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the URL itself and also returns false; the anonymous subclass in showTerms
			// overrides this method and returns true.
			view.loadUrl(url);
			return false;
		}
	}

	private class myWebChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {
			try {
				PoolsApplication.activityTime = System.currentTimeMillis();
				// Progress below 99 shows the indicators and anything higher hides them; 50 shows
				// them and 100 hides them.
				if (newProgress < 99) {
					if (mtxt_prog != null) {
						mtxt_prog.setVisibility(View.VISIBLE);
					}
					if (mprogressBar1 != null) {
						mprogressBar1.setVisibility(View.VISIBLE);
					}
				} else {
					if (mtxt_prog != null) {
						mtxt_prog.setVisibility(View.GONE);

					}
					if (mprogressBar1 != null) {
						mprogressBar1.setVisibility(View.GONE);
					}
				}

				if (mprogressBar1 != null) {
					mprogressBar1.setProgress(newProgress);
				}
				if (MiddleWare.DEBUG) {
					Log.d("myWebChromeClient", "newProgress=" + newProgress);
				}
			} catch (Exception ignored) {
			}
		}

		/**
		 * Shows the alert text as a toast and confirms it at once; returning true stops the
		 * WebView from showing its own alert dialog.
		 */
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			try {
				if (MiddleWare.DEBUG) {
					Log.d("alert", message);
				}
				Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
				result.confirm();
			} catch (Exception ignored) {
			}
			return true;
		}
	}
	/**
	 * Sends code 801 with subCode minus 2 as its only field, so subCode 7 sends "~5". The task
	 * keeps subCode as its flag so the reply lands in UpdateDisplay's case 7.
	 */
	private void callData(int subCode)
	{
		try{
			String txnString = "801 " + MiddleWare.GetInstance().getTXNHeader() + "~" + (subCode-2);
			task = new RegisterTask(this,subCode, MiddleWare.REV_TIMEOUT,MiddleWare.TRY_CNT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, txnString.getBytes());
			} else {
				task.execute(txnString.getBytes());
			}
		} catch (Exception ignored) {
		}
	}
	private void singleTextView(TextView txt, String label_s1, String label_huperlink) {
		try {
			SpannableStringBuilder spannedString = new SpannableStringBuilder();
			spannedString.append(label_s1);
			// The first span does nothing on click; it only colours the plain text white without
			// an underline.
			spannedString.setSpan(new ClickableSpan() {

				public void updateDrawState(TextPaint ds) {
					ds.setColor(getResources().getColor(R.color.white));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
				}
			}, spannedString.length() - label_s1.length(), spannedString.length(), 0);
			spannedString.append(label_huperlink);
			spannedString.setSpan(new ClickableSpan() {

				public void onClick(View widget) {
					callData(7);
				}

				public void updateDrawState(TextPaint ds) {
					ds.setColor(getResources().getColor(R.color.nav_normal));
					ds.setUnderlineText(false);
				}
			}, spannedString.length() - label_huperlink.length(), spannedString.length(), 0);
			// Without LinkMovementMethod, taps would never reach the ClickableSpan.
			txt.setMovementMethod(LinkMovementMethod.getInstance());
			txt.setText(spannedString, BufferType.SPANNABLE);
		} catch (Exception ignored) {
		}
	}
	/**
	 * Runs one request off the main thread. Its weak reference lets a destroyed activity be
	 * collected, and it reports results with the flag it was given.
	 */
	private static class RegisterTask extends AsyncTask<byte[], Void, byte[]> {
		private WeakReference<RegisterActivity> activity_grp;
		int flag, trycnt, timeout;

		RegisterTask(RegisterActivity activity, int flag, int timeout, int trycnt) {
			try {

				this.flag = flag;
				this.trycnt = trycnt;
				this.timeout = timeout;
				attach(activity);
				MiddleWare ware = MiddleWare.GetInstance();
				ware.isOnline(activity);
			} catch (Exception ignored) {
			}
		}

		/**
		 * Must come after attach, which the constructor always calls; activity_grp.get() returns
		 * null after this.
		 */
		void detach() {
			activity_grp.clear();
		}

		void attach(RegisterActivity activity) {
			try {
				activity_grp = new WeakReference<>(activity);
			} catch (Exception ignored) {
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				final RegisterActivity activity = activity_grp.get();
				MiddleWare ware = MiddleWare.GetInstance();
				if (activity.progress == null) {
					activity.progress = new ProgressDialog(activity);
				}
				activity.progress.setTitle(activity.getString(R.string.app_name));
				activity.progress.setMessage(activity.getString(R.string.app_wait));
				activity.progress.setCancelable(false);
				activity.progress.setIcon(R.mipmap.ic_launcher);
				activity.progress.setIndeterminate(true);
				// The dialog appears only after ware.PROGRESS_DELAY. If the reply has already
				// nulled activity.progress by then, nothing is shown, so quick replies never flash
				// the dialog.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						try {
							if (activity.progress != null) {
								activity.progress.show();
							}
						} catch (Exception ignored) {
						}

					}
				}, ware.PROGRESS_DELAY);

				super.onPreExecute();
			} catch (Exception e) {
				Log.d("RegisterTask", "onPreExecute: " + e);
			}
		}

		@Override
		protected byte[] doInBackground(byte[]... data) {
			// The flag is passed as a one-element int array together with the single request
			// payload; only data[0] is sent.
			return MiddleWare.communication(null, activity_grp.get(), null, new int[]{flag}, null, null, timeout, data[0], trycnt);
		}

		@Override
		protected void onPostExecute(byte[] result) {
			try {
				final RegisterActivity activity = activity_grp.get();
				// Only a null result or one of under 4 bytes reaches UpdateDisplay from here,
				// always with status 0 and no BetNetData; longer results lead to no call in this
				// method.
				if (result == null) {
					activity.UpdateDisplay(0, flag, null, null);
				} else if (result.length < 4) {
					activity.UpdateDisplay(0, flag, result, null);
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Applied only to the confirmation field; it keeps the text's length but shows '*' for every
	 * character.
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

			public int length() {
				return mSource.length(); // Return default
			}

			public CharSequence subSequence(int start, int end) {
				return mSource.subSequence(start, end); // Return default
			}

			public char charAt(int index) {
				// Every index returns '*', so the field shows nothing of what was typed.
				return '*'; // This is the important part
			}
		}
	}
}
