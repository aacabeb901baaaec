/*
 * Stand-in for the Pangle (ByteDance open ad) SDK, written for this project's tests and example.
 * The real network is not rebuilt: loads answer with a placeholder view.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Every load answers on the main thread: onError for a missing or empty code id, otherwise the
 * load callback with a placeholder ad. The splash timeout is accepted; the placeholder always
 * arrives in time, so onTimeout is never reported.
 */
final class TTAdNativeImpl implements TTAdNative {
    private static final String NO_AD = "no ad: empty code id";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    TTAdNativeImpl(Context context) {
        this.context = context;
    }

    private static boolean noCodeId(AdSlot slot) {
        return slot == null || TextUtils.isEmpty(slot.getCodeId());
    }

    @Override
    public void loadBannerAd(final AdSlot slot, final BannerAdListener listener) {
        handler.post(() -> {
            if (noCodeId(slot)) {
                listener.onError(1, NO_AD);
            } else {
                listener.onBannerAdLoad(new TTBannerAd(context));
            }
        });
    }

    @Override
    public void loadInteractionAd(final AdSlot slot, final InteractionAdListener listener) {
        handler.post(() -> {
            if (noCodeId(slot)) {
                listener.onError(1, NO_AD);
            } else {
                listener.onInteractionAdLoad(new TTInteractionAd());
            }
        });
    }

    @Override
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        handler.post(() -> {
            if (noCodeId(slot)) {
                listener.onError(1, NO_AD);
            } else {
                listener.onSplashAdLoad(new TTSplashAd(context));
            }
        });
    }

    @Override
    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        handler.post(() -> {
            if (noCodeId(slot)) {
                listener.onError(1, NO_AD);
            } else {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                listener.onRewardVideoCached();
            }
        });
    }
}
