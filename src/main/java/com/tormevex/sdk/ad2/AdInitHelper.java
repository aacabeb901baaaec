/*
 * Requests an app key's ad settings the first time init sees that key, keeps only the fields
 * status, frequency, interval and video_skip from the response, and saves them through
 * AdUtil.saveAdData. Later calls with the same key return at once.
 */
package com.tormevex.sdk.ad2;

import android.content.Context;

import com.tormevex.sdk.log.AdConstants;
import com.tormevex.sdk.log.Logger;
import com.tormevex.sdk.net.AdHttpResponse;
import com.tormevex.sdk.net.HttpClient;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Fetches an app key's ad settings from the ad server once, and keeps them for AdUtil.readAdValue.
 */
public class AdInitHelper {
    private static final String[] SETTINGS = {"status", "frequency", "interval", "video_skip"};
    /**
     * Guarded by the synchronized init. A key is added before its request is sent, so a failed
     * request is not retried for that key in the same process.
     */
    private static final Set<String> initializedKeys = new HashSet<String>();

    public static synchronized void init(final Context context, final String appKey) {
        // Set.add returns false for a key already present, which turns repeat calls into no-ops. A
        // null key is rejected before it reaches the set.
        if (appKey == null || !initializedKeys.add(appKey)) {
            return;
        }
        // The callback keeps the application context rather than the caller's context.
        final Context appContext = context.getApplicationContext();
        // The AdCallback parser hands the response body over as a string.
        HttpClient.request(String.format(AdConstants.settingUrl, appKey), 0, null, new AdCallback(),
                new AdHttpResponse.AdHttpCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            JSONObject body = new JSONObject(((AdHttpResponse) response).body);
                            JSONObject settings = new JSONObject();
                            for (String name : SETTINGS) {
                                // Missing fields are simply left out. A body of
                                // {"status":1,"extra":2}, for example, is saved as {"status":1}.
                                if (body.has(name)) {
                                    settings.put(name, body.get(name));
                                }
                            }
                            AdUtil.saveAdData(appContext, settings.toString(), appKey);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void onFailure(Object response) {
                        // A failed request only logs; no settings are stored.
                        Logger.logError("no ad settings for " + appKey);
                    }
                });
    }
}
