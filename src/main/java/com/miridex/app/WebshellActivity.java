/*
 * Shows a web page under a title bar. The back button finishes the activity, the page's title
 * replaces the bar's title, and a progress bar is visible while the page loads. A static helper
 * also splits a link's query string into a map.
 */
package com.miridex.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miridex.app.base.BaseActivity;
import com.miridex.app.util.BundleParamKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the page of extra "url" in a WebView.
 */
public class WebshellActivity extends BaseActivity {

    /**
     * The query's name=value pairs of a link, as they stand (not decoded); null without a query.
     */
    public static Map<String, String> URLRequest(String url) {
        // The query starts at the first '?'. A fragment after '#' is not stripped, so it stays
        // inside the last value.
        int query = url.indexOf('?');
        if (query < 0) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : url.substring(query + 1).split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name (eq is 0) are skipped, and a repeated name
            // keeps its last value. For example, "a?x=1&y=2" gives {x=1, y=2}.
            if (eq > 0) {
                // The split happens at the first '=', so "k=a=b" maps k to "a=b".
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webshell);
        findViewById(R.id.iv_titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView title = (TextView) findViewById(R.id.tv_titlebar_title);
        final ProgressBar progress = (ProgressBar) findViewById(R.id.webshell_progress);
        WebView webView = (WebView) findViewById(R.id.webshell_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                // The bar disappears once progress reaches 100.
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String text) {
                title.setText(text);
            }
        });
        webView.loadUrl(getIntent().getStringExtra(BundleParamKey.URL));
    }
}
