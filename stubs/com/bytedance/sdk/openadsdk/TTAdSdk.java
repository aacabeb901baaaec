/*
 * Stand-in for the Pangle (ByteDance open ad) SDK, written for this project's tests and example.
 * The real network is not rebuilt: loads answer with a placeholder view.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** SDK entry point: init with the app id, then getAdManager(). The app id is not checked. */
public final class TTAdSdk {
    private static TTAdManager adManager;

    private TTAdSdk() {
    }

    public static void init(Context context, String appId) {
        if (adManager == null) {
            adManager = new TTAdManager();
        }
    }

    /** @throws IllegalStateException when init was not called first */
    public static TTAdManager getAdManager() {
        if (adManager == null) {
            throw new IllegalStateException("TTAdSdk.init was not called");
        }
        return adManager;
    }
}
