/*
 * Process-wide SDK setup, run through init on the shared instance.
 */
package com.tormevex.sdk.ad2;

import android.content.Context;

import com.tormevex.sdk.util.FileDownloader;
import com.tormevex.sdk.ex.DService;

import java.io.File;

/**
 * SDK核心类，初始化全局信息
 */
public final class SdkCore {
    private static Context appContext;
    private static SdkCore instance = new SdkCore();
    private static String versionPrefix = "v";      //version 前缀
    private static String logTag = "TormeVexAdSDK";   // log 全局TAG
    public static long lastLoadTime;
    public static long lastShowTime;

    public static SdkCore getInstance() {
        if (instance == null) {
            synchronized (SdkCore.class) {
                if (instance == null)
                    instance = new SdkCore();
            }
        }
        return instance;
    }

    private boolean initialized = false;

    public SdkCore() {
    }

    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * 初始化sdkCore
     */
    public void init(Context context, String appKey) {
        // ChannelInfo and AdInitHelper are initialized before the guard, so they run again on
        // every init call.
        ChannelInfo.init(context);                 // 初始化 channelInfo
        AdInitHelper.init(context, appKey);     // 初始化接口

        // The rest runs once for the shared instance. initialized becomes true even if a step
        // below throws, so later calls do not retry a failed setup.
        if (!initialized) {
            try {
                appContext = context.getApplicationContext();

                //  创建 D 目录
                File dDir = new File(FileDownloader.DOWNLOAD_DIR);
                if (!dDir.exists()) {
                    // mkdir creates only the last directory level, so it succeeds only when the
                    // parent of DOWNLOAD_DIR already exists.
                    dDir.mkdir();
                }

                /**
                 * 初始化 appIdentity
                 */
                AppIdentity.init(context);
                int currChannelType = ChannelInfo.getChannelType(context);
                // Only channel type 1 starts the download service, which is given no arguments.
                if (currChannelType == 1) {
                    /**
                     * 启动 downloadService
                     */
                    DService.actionDownloadService(context, DService.ACTION_START, null);
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
            initialized = true;
        }
    }
}
