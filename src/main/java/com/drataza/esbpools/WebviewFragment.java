/*
 * Inflates fragment_webview, sets up the WebView (JavaScript, DOM storage, no cache, no mixed
 * content) and loads the "url" argument. Links open inside the same view. A progress bar and a
 * text stay visible while the page loads and are hidden when it finishes, and a finished page
 * records the time in PoolsApplication.activityTime.
 */
package com.drataza.esbpools;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows the page of the "url" argument (about us, contact, privacy, how to play) in a WebView set
 * up as MoneyActivity's.
 */
public class WebviewFragment extends Fragment {
    ProgressBar mprogressBar1;
    TextView mtxt_prog;
    WebView webView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        // Any failure, a missing argument bundle included, leaves the layout shown with nothing
        // loaded.
        try {
            mprogressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
            mtxt_prog = (TextView) view.findViewById(R.id.txt_prog);
            webView = (WebView) view.findViewById(R.id.webView1);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // setMixedContentMode exists only from API 21, so older devices keep their default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            // No cache, together with the clearing below, makes every open fetch the page afresh.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.clearCache(true);
            webView.clearHistory();
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Values 99 and 100 both count as done and hide the indicators.
                    int visibility = newProgress < 99 ? View.VISIBLE : View.GONE;
                    mtxt_prog.setVisibility(visibility);
                    mprogressBar1.setVisibility(visibility);
                    mprogressBar1.setProgress(newProgress);
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading here and returning true keeps links inside this view rather than
                    // another app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Hides the indicators even when progress never reached 99.
                    mprogressBar1.setVisibility(View.GONE);
                    mtxt_prog.setVisibility(View.GONE);
                    // Records when the last page finished loading.
                    PoolsApplication.activityTime = System.currentTimeMillis();
                }
            });
            // Null arguments throw here, and the catch leaves the page blank.
            webView.loadUrl(getArguments().getString("url"));
        } catch (Exception e) {
        }
        return view;
    }
}
