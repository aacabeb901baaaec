/*
 * Stand-in for the Torch ad SDK, written for this project's tests and example.
 * The real network is not rebuilt: loads answer with a placeholder view.
 */
package com.ak.torch.shell;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.loader.view.banner.TorchRenderBannerAdLoader;
import com.ak.torch.core.loader.view.interstitial.TorchRenderInterstitialAdLoader;
import com.ak.torch.core.loader.view.reward.TorchRenderRewardAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

/**
 * SDK entry point. initSdk records the app key; a loader made while no non-empty key is recorded
 * answers its load with onAdLoadFailed.
 */
public final class TorchAd {
    private static String appKey;

    private TorchAd() {
    }

    /** The two switches are accepted and ignored by the stand-in. */
    public static void initSdk(Context context, String appKey, boolean flagA, boolean flagB) {
        TorchAd.appKey = appKey;
    }

    private static boolean initialised() {
        return !TextUtils.isEmpty(appKey);
    }

    public static TorchRenderBannerAdLoader getRenderBannerAdLoader(Activity activity,
            TorchAdSpace space, ViewGroup container, TorchAdViewLoaderListener listener) {
        return new TorchRenderBannerAdLoader(activity, space, container, listener, initialised());
    }

    public static TorchRenderInterstitialAdLoader getRenderInterstitialAdLoader(Activity activity,
            TorchAdSpace space, TorchAdViewLoaderListener listener) {
        return new TorchRenderInterstitialAdLoader(activity, space, listener, initialised());
    }

    public static TorchRenderRewardAdLoader getRenderRewardAdLoader(Activity activity,
            TorchAdSpace space, TorchAdRewordLoaderListener listener) {
        return new TorchRenderRewardAdLoader(activity, space, listener, initialised());
    }
}
