/*
 * Runs a payment page in a WebView and closes with RESULT_OK once a page whose address contains
 * "pgmapp.aspx" finishes loading. onCreate sets up the WebView with JavaScript and DOM storage on,
 * no cache and mixed content blocked, then adds a chrome client for progress and alerts and a view
 * client for navigation and errors. onLoadPage then splits the '~'-separated "url" extra and POSTs
 * a form built from its fields. Both clients show and hide the same progress bar.
 */
package com.drataza.esbpools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drataza.core.MiddleWare;

import java.net.URLEncoder;

public class MoneyActivity extends AppCompatActivity {
    /**
     * Shown when a navigation starts, hidden when a page finishes or progress reaches 99, and also
     * updated with the progress value.
     */
    ProgressBar mprogressBar1;
    TextView mtxt_prog;
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        try {
            // The "url" extra is a '~'-separated record that onLoadPage parses, not a plain
            // address. If the intent has no extras, getExtras() returns null and the catch at the
            // end of onCreate ends it with no page loaded.
            String url=this.getIntent().getExtras().getString("url");
            int flag=this.getIntent().getExtras().getInt("flag");
            mprogressBar1=(ProgressBar)(this.findViewById(R.id.progressBar1));
            mtxt_prog=(TextView)(this.findViewById(R.id.txt_prog));
            webView=(WebView)(this.findViewById(R.id.webView1));
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // setMixedContentMode exists only from API 21, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Together with LOAD_NO_CACHE, every page is fetched from the network rather than from
            // earlier stored copies.
            webView.clearCache(true);
            webView.clearHistory();
            webView.setWebChromeClient(new myWebChromeClient());
            // This anonymous subclass replaces SSLTolerentWebViewClient's shouldOverrideUrlLoading
            // entirely, so the base version is never reached for this WebView.
            webView.setWebViewClient(new SSLTolerentWebViewClient() {
                @Override
                public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                    if(MiddleWare.DEBUG) Log.d("Page started","url="+url);
                    super.onPageStarted(view, url, favicon);
                }
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    if(MiddleWare.DEBUG) Log.d("OVERIDE URL","url="+url);
                    // Shows the spinner as soon as navigation begins. onPageFinished hides it
                    // again. The page loads in this WebView through loadUrl; returning true keeps
                    // the WebView from loading it a second time.
                    if(mprogressBar1!=null) mprogressBar1.setVisibility(View.VISIBLE);
                    view.loadUrl(url);
                    return true;
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    if(MiddleWare.DEBUG) Log.d("FINI OVERIDE URL","url="+url);
                    if(mprogressBar1!=null) mprogressBar1.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                    // The match ignores case, so ".../PgmApp.aspx?id=1" also ends the activity
                    // through OnComplete.
                    if(url.toLowerCase().contains("pgmapp.aspx")){
                        OnComplete();
                    }

                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // The description is placed into the HTML unescaped. The error page replaces
                    // the WebView content, and a toast shows the same text.
                    String summary = "<html><body><strong>" +description + "</strong></body></html>";
                    webView.loadData(summary, "text/html", "utf-8");
                    Toast.makeText(MoneyActivity.this, description, Toast.LENGTH_SHORT).show();
                }
            });
            onLoadPage(url,flag);
            PoolsApplication.activityTime=System.currentTimeMillis();
        }catch (Exception e){}
    }
    private void onLoadPage(String url,int flag){
        try {
            PoolsApplication.activityTime=System.currentTimeMillis();
            MiddleWare mid = MiddleWare.GetInstance();
            StringBuffer b = new StringBuffer();
            // "[~]" matches a literal '~'. With flag 0 and fewer than six fields, or with any
            // other flag and fewer than two, the index throws, the catch absorbs it and nothing is
            // posted.
            String[] arry=url.split("[~]");
            String burl;
            String parameters;
            if(flag==0) {
                b.append(arry[5]);
                burl = b.toString();
                b = new StringBuffer();
                b.append("Param=");
                b.append(URLEncoder.encode(arry[2] + "|" + arry[3] + "|" + arry[4], "UTF-8"));
                parameters = b.toString();
            }else {
                b.append(arry[1]);
                burl = b.toString();
                b = new StringBuffer();
                b.append("withdraw=");
                b.append(URLEncoder.encode(mid.TERMINAL_ID+"~2", "UTF-8"));
                parameters = b.toString();
            }
            // After URL-encoding the body is plain ASCII, so the default charset of getBytes gives
            // the same bytes.
            webView.postUrl(burl, parameters.getBytes());
        }catch (Exception e){}
    }
    @Override
    protected void onDestroy() {
        try {
            // Loading a blank page stops any load or script still running before teardown. Each
            // step has its own try so that super.onDestroy still runs.
            if(webView!=null){webView.loadUrl("about:blank");}
        }catch(Exception ex){ }
        try {
            super.onDestroy();
        } catch (Exception ex) {
        }
    }
    /**
     * Returns an empty result Intent, so the caller learns only that the flow ended with success.
     */
    private void OnComplete() {
        try{
            PoolsApplication.activityTime=System.currentTimeMillis();
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }catch (Exception ex){}
    }
    private class myWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            try {
                // Progress below 99 shows the bar and text. At 99 or 100 both are hidden, so 98
                // shows them and 99 hides them.
                if (newProgress < 99)////set progress bar visibility
                {
                    if (mtxt_prog != null) mtxt_prog.setVisibility(View.VISIBLE);
                    if (mprogressBar1 != null) mprogressBar1.setVisibility(View.VISIBLE);
                }else{
                    if (mtxt_prog != null) mtxt_prog.setVisibility(View.GONE);
                    if (mprogressBar1 != null) mprogressBar1.setVisibility(View.GONE);
                }
                if (mprogressBar1 != null) mprogressBar1.setProgress(newProgress);
                if (MiddleWare.DEBUG) Log.d("myWebChromeClient", "newProgress=" + newProgress);
            }catch (Exception ex){}
        }
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            try {
                if (MiddleWare.DEBUG) Log.d("alert", message);
                Toast.makeText(MoneyActivity.this, message, Toast.LENGTH_SHORT).show();
                result.confirm();
            } catch (Exception e) { }
            return true;
        }
    }
    /**
     * onReceivedSslError only defers to WebViewClient, whose default cancels the load on a
     * certificate error.
     */
    private class SSLTolerentWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            view.loadUrl(url);
            return false;
        }
    }
}
