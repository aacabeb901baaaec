package com.tormevex.sdk.ad2;

import android.content.Context;

/**
 * The host app's id, from its manifest meta-data, and the SDK's data folder.
 */
public class AppIdentity {
    public static final String META_APP_ID = "TORMEVEX_APP_ID";

    public static String appId;
    public static String rootDir;

    public static void init(Context context) {
        appId = ChannelInfo.readMetaData(context, META_APP_ID);
        rootDir = context.getFilesDir().getAbsolutePath() + "/tormevex";
    }
}
