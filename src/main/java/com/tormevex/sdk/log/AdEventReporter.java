package com.tormevex.sdk.log;

import android.content.Context;

import com.tormevex.sdk.ad2.AdCallback;
import com.tormevex.sdk.ad2.AppIdentity;
import com.tormevex.sdk.ad2.ChannelInfo;
import com.tormevex.sdk.net.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends an ad event of a placement to the ad server.
 */
public class AdEventReporter {
    public static final String SHOW = "show";
    public static final String CLICK = "click";
    public static final String REWARD_SHOW = "reward_show";
    public static final String VIDEO_BAR_CLICK = "video_bar_click";
    public static final String VIDEO_COMPLETE = "video_complete";
    public static final String INSTALL = "install";

    /**
     * @param source the ad source (config number)
     * @param key    the placement's magickey or ad id
     * @param type   the ad type: 0 splash, 1 banner, 2 interstitial, 3 video
     */
    public static void report(Context context, String event, int source, String key, int type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("event", event);
        params.put("source", String.valueOf(source));
        params.put("key", key);
        params.put("type", String.valueOf(type));
        if (AppIdentity.appId != null) {
            params.put("app_id", AppIdentity.appId);
        }
        if (ChannelInfo.channelCode != null) {
            params.put("channel", ChannelInfo.channelCode);
        }
        HttpClient.requestUrl(AdConstants.eventUrl, params, 0, new AdCallback(), null);
    }
}
