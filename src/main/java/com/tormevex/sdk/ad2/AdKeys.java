/*
 * Holds the JSON and bundle key names used across the SDK, grouped as ad identity, display and
 * tracking fields, the extra object, download bundle fields and trace fields. Each value is the
 * literal key string, so changing one changes the key for every reader and writer of it.
 */
package com.tormevex.sdk.ad2;

/**
 * JSON keys of the ad server's ad object and request, and of the download service's bundle.
 */
public class AdKeys {
    /**
     * These keys identify the ad and where it comes from.
     */
    public static final String AD_TYPE = "ad_type";
    public static final String AD_ID = "ad_id";
    public static final String AD_KEY = "ad_key";
    public static final String PARAMS = "params";
    public static final String APP_ID = "app_id";
    public static final String CHANNEL = "channel";
    public static final String SOURCE = "source";

    /**
     * These keys describe the ad's content, where it leads and its tracking url lists.
     */
    public static final String START = "start";
    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String START_URLS = "start_urls";
    public static final String CLICK_URLS = "click_urls";
    public static final String TAG = "tag";
    public static final String OPEN_TYPE = "open_type";

    /**
     * These are keys of the extra object, covering its texts, sizes, duration and event url lists.
     */
    public static final String EXTRA = "extra";
    public static final String APP_NAME = "app_name";
    public static final String SHOW_TYPE = "show_type";
    public static final String SUBTITLE = "subtitle";
    public static final String EXTRA_TEXT = "extra_text";
    public static final String EXPOSURE_URLS = "exposure_urls";
    public static final String CLOSE_URLS = "close_urls";
    public static final String DOWNLOAD_START_URLS = "download_start_urls";
    public static final String DOWNLOAD_FINISH_URLS = "download_finish_urls";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String DURATION = "duration";

    /**
     * These are keys of the download service's bundle. ExampleRun reads the "url" and
     * "download_name" extras from the download intent.
     */
    public static final String ACTION = "action";
    public static final String DOWNLOAD_NAME = "download_name";
    // the download bundle's url
    public static final String DOWNLOAD_URL = URL;
    public static final String DEEP_LINK = "deep_link";
    public static final String INSTALL_URLS = "install_urls";
    public static final String VIEW_URLS = "view_urls";
    public static final String OPEN_URLS = "open_urls";
    public static final String PAUSE_URLS = "pause_urls";
    public static final String RESUME_URLS = "resume_urls";

    /**
     * These keys describe the trace of the platform and the source that served the ad.
     */
    public static final String TRACE = "trace";
    public static final String PLATFORM = "platform";
    public static final String SOURCE_ID = "source_id";
    public static final String SOURCE_KEY = "source_key";
}
