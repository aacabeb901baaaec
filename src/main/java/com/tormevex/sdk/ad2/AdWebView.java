package com.tormevex.sdk.ad2;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.tormevex.sdk.callback.InterstitialAdCallback;

/**
 * The WebView an ad is shown in. setAd installs an AdWebClient for the ad, which callers may
 * replace afterwards.
 */
public class AdWebView extends WebView {
    private AdInfo ad;
    private AdWebClient client;
    private InterstitialAdCallback interstitialListener;

    public AdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public void setAd(AdInfo ad) {
        this.ad = ad;
        client = new AdWebClient(getContext());
        client.setAdInfo(ad);
        setWebViewClient(client);
    }

    /**
     * Page-loaded and click events of the AdWebClient installed by setAd.
     */
    public void setAdEventListener(AdEventListener listener) {
        if (client != null) {
            client.listener = listener;
        }
    }

    /**
     * Loads the ad's HTML tag, or its url when it has no tag.
     */
    public void loadAd() {
        if (ad == null) {
            return;
        }
        if (!TextUtils.isEmpty(ad.adTag)) {
            loadDataWithBaseURL("", ad.adTag, "text/html", "UTF-8", "");
        } else if (!TextUtils.isEmpty(ad.imageUrl)) {
            loadUrl(ad.imageUrl);
        }
    }

    /**
     * A tap on the page is reported to the listener as onAdClick.
     */
    public void setInterstitialAdListener(InterstitialAdCallback listener) {
        this.interstitialListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && interstitialListener != null) {
            interstitialListener.onAdClick();
        }
        return super.onTouchEvent(event);
    }
}
