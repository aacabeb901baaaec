package com.tormevex.sdk.log;

/**
 * Keys of the stored values and the ad server's addresses.
 */
public class AdConstants {
    public static final String SDK_VERSION = "1.0.0";

    /**
     * The ad server. A run points it elsewhere with the system property "tormevex.server".
     */
    public static final String SERVER_URL = System.getProperty("tormevex.server", "https://mob.adserver.example");

    // %s: magickey, channel
    public static final String configUrl = SERVER_URL + "/Api/Config/index?magickey=%s&channel=%s";
    public static final String adUrl = SERVER_URL + "/Api/AdTrack/index";
    // %s: app key
    public static final String settingUrl = SERVER_URL + "/Api/Setting/index?key=%s";
    public static final String eventUrl = SERVER_URL + "/Api/Event/index";

    // stored under magickey + key
    public static final String firstLoadKey = "_first_load_time";
    public static final String cacheIntervalKey = "_cache_interval";
    public static final String lastSyncKey = "_last_sync_time";
    // ChannelSync writes the total, AdController reads it as the count
    public static final String totalPropKey = "_total_prop";
    public static final String TIME_KEY_SUFFIX = "_cache_time";
    public static final long CACHE_TIME_LIMIT = 30 * 1000;

    // stored under an ad key + key
    public static final String KEY_LAST_LOAD_TIME = "_last_load_time";
    public static final String KEY_LAST_SHOW_TIME = "_last_show_time";
    public static final String KEY_DISMISS_GUARD_TIME = "_dismiss_guard_time";
    public static final String KEY_SHOW_TIME = "_show_time";
    public static final String KEY_CACHE_TIME = "_video_cache_time";
}
