/*
 * Builds a JSON body that has the ad key and type under params, plus the app id, the channel code
 * and source 5. It posts that body to AdConstants.adUrl with an AdParser and sends the answer to
 * the subclass's onAd or onError. Each caller makes a new anonymous subclass for each request, as
 * BannerAdView and FullScreenAdLoader do.
 */
package com.tormevex.sdk.loader;

import android.text.TextUtils;

import com.tormevex.sdk.ad2.AdCallback;
import com.tormevex.sdk.ad2.AdInfo;
import com.tormevex.sdk.ad2.AdKeys;
import com.tormevex.sdk.ad2.AdParser;
import com.tormevex.sdk.ad2.AppIdentity;
import com.tormevex.sdk.ad2.ChannelInfo;
import com.tormevex.sdk.log.AdConstants;
import com.tormevex.sdk.log.Logger;
import com.tormevex.sdk.net.AdHttpResponse;
import com.tormevex.sdk.net.HttpClient;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.util.List;

/**
 * Asks the ad server for one of the SDK's own ads, as InterstitialAdManager does; an ad is valid
 * when its ad type is 0.
 */
abstract class AdRequest implements AdHttpResponse.AdHttpCallback {
    abstract void onAd(AdInfo ad);

    abstract void onError(String message);

    /**
     * @param adType 1 splash, 2 banner, 6 video
     */
    void send(String adKey, int adType) {
        try {
            JSONObject params = new JSONObject();
            params.put(AdKeys.AD_KEY, adKey);
            params.put(AdKeys.AD_TYPE, adType);
            JSONObject object = new JSONObject();
            object.put(AdKeys.PARAMS, params);
            object.put(AdKeys.APP_ID, AppIdentity.appId);
            object.put(AdKeys.CHANNEL, ChannelInfo.channelCode);
            object.put(AdKeys.SOURCE, 5);
            StringEntity entity = new StringEntity(object.toString(), "utf-8");
            // This instance is the callback, so onSuccess or onFailure answers this one request.
            HttpClient.request(AdConstants.adUrl, entity, null, 256, new AdParser(), this);
        } catch (Exception e) {
            Logger.logException(e);
            // If building the body fails, onError runs at once on the caller's thread and no
            // request is sent.
            onError(e.getMessage());
        }
    }

    @Override
    public void onSuccess(Object result) {
        Object data = ((AdHttpResponse) result).data;
        // Data that is not an AdInfo, or an AdInfo with any ad type other than 0, ends in
        // onError("no ad").
        if (data instanceof AdInfo && ((AdInfo) data).getAdType() == 0) {
            onAd((AdInfo) data);
        } else {
            onError("no ad");
        }
    }

    @Override
    public void onFailure(Object result) {
        AdHttpResponse.ResponseError error = ((AdHttpResponse) result).error;
        // Without an error object, the message falls back to "request failed".
        onError(error != null ? error.message : "request failed");
    }

    /**
     * Requests an ad's tracking urls, as InterstitialAdManager.reportTrackUrls does.
     */
    static void reportUrls(List<String> urls) {
        // A null list does nothing. Null or empty urls are skipped, and each other url is
        // requested once, with answers going to a new AdCallback.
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
