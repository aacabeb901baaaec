/*
 * Splits the channel meta-data value on commas, trims each part and drops empty ones, so " a, ,b"
 * gives [a, b]. Missing meta-data gives an empty list.
 */
package com.tormevex.sdk.ad2;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The host app's channels, from its channel meta-data (comma-separated).
 */
public class ChannelFetcher {
    public ArrayList<String> getChannelList(Context context) {
        ArrayList<String> channels = new ArrayList<String>();
        String value = ChannelInfo.readMetaData(context, ChannelInfo.META_CHANNEL);
        if (value != null) {
            for (String channel : value.split(",")) {
                if (!TextUtils.isEmpty(channel.trim())) {
                    channels.add(channel.trim());
                }
            }
        }
        return channels;
    }
}
