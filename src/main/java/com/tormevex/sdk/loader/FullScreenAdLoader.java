/*
 * Requests a splash ad, type 1, when constructed. On an answer it puts a full-size AdWebView in
 * the container, requests the start trackers, saves the show time in AdPrefs, reports a show
 * event, calls onAdShow and posts dismissTask on a main-looper Handler. When dismissTask fires,
 * dismiss removes the view, requests the close trackers and calls onAdDismiss. destroy sets a flag
 * that makes a later answer or error do nothing, cancels the pending dismiss and removes the view.
 */
package com.tormevex.sdk.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tormevex.sdk.ad2.AdEventListener;
import com.tormevex.sdk.ad2.AdInfo;
import com.tormevex.sdk.ad2.AdWebView;
import com.tormevex.sdk.callback.FullScreenAdCallback;
import com.tormevex.sdk.log.AdConstants;
import com.tormevex.sdk.log.AdEventReporter;
import com.tormevex.sdk.log.Logger;
import com.tormevex.sdk.util.AdPrefs;


/**
 * The SDK's own splash ad: asks the ad server for the key's splash ad, shows it in the container
 * and dismisses it after fetchDelay ms.
 */
public class FullScreenAdLoader {
    private static final int AD_TYPE_SPLASH = 1;
    private static final long DEFAULT_DISPLAY_MILLIS = 5000;

    private final Context context;
    private final FrameLayout container;
    private final String adKey;
    private final FullScreenAdCallback callback;
    private final long displayMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInfo ad;
    private AdWebView webView;
    private boolean destroyed;

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * Starts the request at once.
     */
    public FullScreenAdLoader(Context context, FrameLayout container, String adKey,
                              FullScreenAdCallback callback, long fetchDelay) {
        this.context = context;
        this.container = container;
        this.adKey = adKey;
        this.callback = callback;
        // Display time is fetchDelay when it is positive, else 5000 ms; for example, 0 or -1 gives
        // 5000, and 3000 gives 3000.
        this.displayMillis = fetchDelay > 0 ? fetchDelay : DEFAULT_DISPLAY_MILLIS;
        requestAd();
    }

    private void requestAd() {
        new AdRequest() {
            @Override
            void onAd(AdInfo ad) {
                showAd(ad);
            }

            @Override
            void onError(String message) {
                fail(message);
            }
        }.send(adKey, AD_TYPE_SPLASH);
    }

    private void showAd(AdInfo ad) {
        // An answer that arrives after destroy adds no view and calls nothing.
        if (destroyed) {
            return;
        }
        // A null container is reported as an error rather than failing when the view is added.
        if (container == null) {
            fail("no container");
            return;
        }
        try {
            this.ad = ad;
            webView = new AdWebView(context);
            webView.setAd(ad);
            webView.setAdEventListener(new AdEventListener() {
                @Override
                public void onPageLoaded(WebView view) {
                }

                @Override
                public void onClosed() {
                }

                @Override
                public void onAdClick() {
                    // Clicks are only reported: FullScreenAdCallback has no click event, and the
                    // splash stays until its time runs out.
                    AdEventReporter.report(context, AdEventReporter.CLICK, 0, adKey, 0);
                }
            });
            webView.loadAd();
            container.addView(webView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            AdRequest.reportUrls(ad.getStartUrls());
            // The key is the ad key followed by KEY_LAST_SHOW_TIME, so each ad key keeps its own
            // last show time.
            AdPrefs.getInstance(context).recordTime(adKey + AdConstants.KEY_LAST_SHOW_TIME);
            AdEventReporter.report(context, AdEventReporter.SHOW, 0, adKey, 0);
            if (callback != null) {
                callback.onAdShow();
            }
            // The timer starts once the view is added, not when the page finishes loading.
            handler.postDelayed(dismissTask, displayMillis);
        } catch (Exception e) {
            Logger.logException(e);
            fail(e.getMessage());
        }
    }

    /**
     * Removes the ad, requests its close trackers and reports onAdDismiss.
     */
    private void dismiss() {
        // A null webView means the ad was already removed by destroy, so a dismiss after that
        // sends no trackers and no onAdDismiss.
        if (webView == null) {
            return;
        }
        removeView();
        AdRequest.reportUrls(ad.getCloseUrls());
        if (callback != null) {
            callback.onAdDismiss();
        }
    }

    private void fail(String message) {
        // After destroy, errors are suppressed too; with no callback, the message is dropped.
        if (!destroyed && callback != null) {
            callback.onAdError(message);
        }
    }

    /**
     * Cancels the pending dismiss and removes the ad; a response arriving later is ignored.
     */
    public void destroy() {
        destroyed = true;
        // Removing the pending dismiss stops onAdDismiss from firing after destroy.
        handler.removeCallbacks(dismissTask);
        removeView();
    }

    private void removeView() {
        if (webView != null) {
            if (container != null) {
                container.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }
}
