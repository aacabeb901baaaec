/*
 * Requests the key's banner, type 2, when constructed. On an ad it adds an AdWebView that fills
 * the view and a 24 dp close button, requests the ad's start trackers, reports a show event and
 * calls onAdShow. A click in the web view reports a click event and calls onAdClick. The close
 * button removes the banner, destroys the web view, requests the close trackers and calls
 * onAdClose. Errors from the request or from building the views go to onAdError.
 */
package com.tormevex.sdk.loader;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormevex.sdk.ad2.AdEventListener;
import com.tormevex.sdk.ad2.AdInfo;
import com.tormevex.sdk.ad2.AdWebView;
import com.tormevex.sdk.callback.BannerAdCallback;
import com.tormevex.sdk.log.AdEventReporter;
import com.tormevex.sdk.log.Logger;


/**
 * The SDK's own banner: asks the ad server for the key's banner ad and shows it in itself, with a
 * close button at the top right.
 */
public class BannerAdView extends FrameLayout {
    private static final int AD_TYPE_BANNER = 2;

    private final String adKey;
    private BannerAdCallback listener;
    private AdInfo ad;
    private AdWebView webView;

    /**
     * Starts the request at once; the response comes on a later main-loop turn.
     */
    public BannerAdView(Context context, String adKey) {
        super(context);
        this.adKey = adKey;
        requestAd();
    }

    public void setAdBannerListener(BannerAdCallback listener) {
        this.listener = listener;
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
        }.send(adKey, AD_TYPE_BANNER);
    }

    private void showAd(AdInfo ad) {
        try {
            this.ad = ad;
            webView = new AdWebView(getContext());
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
                    AdEventReporter.report(getContext(), AdEventReporter.CLICK, 0, adKey, 1);
                    if (listener != null) {
                        listener.onAdClick();
                    }
                }
            });
            webView.loadAd();
            addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView closeButton = new ImageView(getContext());
            // Looks up the close icon by name in the host app's drawables; when it is absent (id
            // 0), the button is an empty 24 dp touch area.
            int resId = getResources().getIdentifier("tormevex_close", "drawable",
                    getContext().getPackageName());
            if (resId != 0) {
                closeButton.setImageResource(resId);
            }
            // Converts 24 dp to pixels; for example, density 2.0 gives a 48 px square.
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            addView(closeButton, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });

            // Trackers and the show event go out once the views are added, not when the page
            // finishes loading; onPageLoaded does nothing here.
            AdRequest.reportUrls(ad.getStartUrls());
            AdEventReporter.report(getContext(), AdEventReporter.SHOW, 0, adKey, 1);
            if (listener != null) {
                listener.onAdShow(ad);
            }
        } catch (Exception e) {
            Logger.logException(e);
            fail(e.getMessage());
        }
    }

    /**
     * Removes the banner from its parent, requests the close trackers and reports onAdClose.
     */
    private void close() {
        // Removes itself only from a ViewGroup parent; without one, the rest of close still runs.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        AdRequest.reportUrls(ad.getCloseUrls());
        if (listener != null) {
            listener.onAdClose();
        }
    }

    private void fail(String message) {
        // Errors reach only the listener; with none set, they are dropped.
        if (listener != null) {
            listener.onAdError(message);
        }
    }
}
