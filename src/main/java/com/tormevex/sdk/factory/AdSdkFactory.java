package com.tormevex.sdk.factory;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Gets a Pangle TTAdNative the way a host does: initialise the SDK with the app id, then ask its
 * ad manager for an ad native.
 */
public final class AdSdkFactory {
    private final TTAdManager adManager;

    private AdSdkFactory(TTAdManager adManager) {
        this.adManager = adManager;
    }

    public static AdSdkFactory createFactory(Context context, String appId) {
        TTAdSdk.init(context, appId);
        return new AdSdkFactory(TTAdSdk.getAdManager());
    }

    public TTAdNative createAdNative(Context context) {
        return adManager.createAdNative(context);
    }
}
