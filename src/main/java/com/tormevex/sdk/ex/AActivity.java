/*
 * Shows the url extra in a JavaScript-enabled WebView that fills the activity and keeps navigation
 * inside it. When a page starts a download, the url and the intent's download name go to DService
 * with ACTION_DOWNLOAD.
 */
package com.tormevex.sdk.ex;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormevex.sdk.ad2.AdKeys;

/**
 * The in-app page of an ad: shows the "url" extra; a download started in it goes to DService.
 */
public class AActivity extends Activity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links load in this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Bundle args = new Bundle();
                args.putString(AdKeys.DOWNLOAD_URL, url);
                args.putString(AdKeys.DOWNLOAD_NAME, getIntent().getStringExtra(AdKeys.DOWNLOAD_NAME));
                DService.actionDownloadService(AActivity.this, DService.ACTION_DOWNLOAD, args);
            }
        });
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        // Without a url extra the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are released when the
        // activity ends.
        webView.destroy();
        super.onDestroy();
    }
}
