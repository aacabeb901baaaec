package com.tormevex.sdk.loader;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormevex.sdk.ad2.AdCallback;
import com.tormevex.sdk.ad2.AdEventListener;
import com.tormevex.sdk.ad2.AdInfo;
import com.tormevex.sdk.ad2.AdKeys;
import com.tormevex.sdk.ad2.AdParser;
import com.tormevex.sdk.ad2.AdWebView;
import com.tormevex.sdk.ad2.AppIdentity;
import com.tormevex.sdk.ad2.ChannelInfo;
import com.tormevex.sdk.callback.BannerAdCallback;
import com.tormevex.sdk.log.AdConstants;
import com.tormevex.sdk.log.AdEventReporter;
import com.tormevex.sdk.log.Logger;
import com.tormevex.sdk.net.AdHttpResponse;
import com.tormevex.sdk.net.HttpClient;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.util.List;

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
        try {
            JSONObject params = new JSONObject();
            params.put(AdKeys.AD_KEY, adKey);
            params.put(AdKeys.AD_TYPE, AD_TYPE_BANNER);
            JSONObject object = new JSONObject();
            object.put(AdKeys.PARAMS, params);
            object.put(AdKeys.APP_ID, AppIdentity.appId);
            object.put(AdKeys.CHANNEL, ChannelInfo.channelCode);
            object.put(AdKeys.SOURCE, 5);
            StringEntity entity = new StringEntity(object.toString(), "utf-8");
            HttpClient.request(AdConstants.adUrl, entity, null, 256, new AdParser(),
                    new AdHttpResponse.AdHttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            Object data = ((AdHttpResponse) result).data;
                            if (data instanceof AdInfo && ((AdInfo) data).getAdType() == 0) {
                                showAd((AdInfo) data);
                            } else {
                                fail("no ad");
                            }
                        }

                        @Override
                        public void onFailure(Object result) {
                            AdHttpResponse.ResponseError error = ((AdHttpResponse) result).error;
                            fail(error != null ? error.message : "request failed");
                        }
                    });
        } catch (Exception e) {
            Logger.logException(e);
            fail(e.getMessage());
        }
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
            int resId = getResources().getIdentifier("tormevex_close", "drawable",
                    getContext().getPackageName());
            if (resId != 0) {
                closeButton.setImageResource(resId);
            }
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            addView(closeButton, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });

            reportUrls(ad.getStartUrls());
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
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        reportUrls(ad.getCloseUrls());
        if (listener != null) {
            listener.onAdClose();
        }
    }

    private void fail(String message) {
        if (listener != null) {
            listener.onAdError(message);
        }
    }

    private static void reportUrls(List<String> urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                HttpClient.requestUrl(url, null, 261, new AdCallback(), null);
            }
        }
    }
}
