/*
 * Stand-in for the Pangle (ByteDance open ad) SDK, written for this project's tests and example.
 * The real network is not rebuilt: loads answer with a placeholder view.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Ad manager handed out by TTAdSdk once it is initialised. */
public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNativeImpl(context);
    }
}
