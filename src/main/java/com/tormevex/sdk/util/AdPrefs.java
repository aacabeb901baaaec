package com.tormevex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormevex.sdk.log.AdConstants;

/**
 * The SDK's stored values, in one SharedPreferences file.
 */
public class AdPrefs {
    private static final String FILE_NAME = "tormevex_ad_prefs";
    private static final String KEY_CLOSE = "close";
    // ChannelSync's rate, the probability InterstitialAdManager reads
    private static final String KEY_RATE = "rate";
    // the interstitial's show count
    private static final String KEY_COUNT = "show_count";
    private static final String KEY_CACHE_ENABLED = "cache_enabled";

    private static AdPrefs instance;
    private final SharedPreferences prefs;

    private AdPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AdPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AdPrefs(context);
        }
        return instance;
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    /**
     * Stores the current time under key, for the "time since" checks that read it.
     */
    public void recordTime(String key) {
        putLong(key, System.currentTimeMillis());
    }

    public void setClose(boolean close) {
        prefs.edit().putBoolean(KEY_CLOSE, close).commit();
    }

    public void setRate(int rate) {
        putInt(KEY_RATE, rate);
    }

    public int getRate() {
        return getInt(KEY_RATE);
    }

    public boolean isCacheEnabled() {
        return prefs.getBoolean(KEY_CACHE_ENABLED, false);
    }

    public int getShowCount() {
        return getInt(KEY_COUNT);
    }

    public void setShowCount(int count) {
        putInt(KEY_COUNT, count);
    }

    /**
     * Starts over for a new channel: the video ads cached for the old one are not read back. The
     * count is kept.
     */
    public void reset() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.endsWith(AdConstants.KEY_CACHE_TIME)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
}
