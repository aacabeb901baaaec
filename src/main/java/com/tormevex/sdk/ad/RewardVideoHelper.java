/*
 * Wraps one Torch render reward-video loader that serves the interstitial slot. The constructor
 * stores the listener, callback and reporting fields and starts a load, and each reload builds a
 * fresh loader with the same rewardListener. That listener sets the loaded flag on success,
 * reports show and click events through AdEventReporter, and forwards show, click and close to the
 * listener cast to InterstitialListener. isReady, show and destroy delegate to the latest loader;
 * before one exists they do nothing or return false.
 */
package com.tormevex.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.core.loader.view.reward.TorchRenderRewardAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.tormevex.listener.InterstitialListener;
import com.tormevex.sdk.controller.AdController;
import com.tormevex.sdk.manager.AdRetryManager;
import com.tormevex.sdk.log.AdEventReporter;
import com.tormevex.sdk.log.Logger;

/**
 * torch用于插屏广告加载激励视频
 */

public class RewardVideoHelper {
    private TorchRenderRewardAdLoader rewardLoader;
    /**
     * Held as Object and cast to InterstitialListener in each callback; a non-null listener of
     * another type throws ClassCastException, which the callbacks catch and log.
     */
    private Object listener;
    private String tag = "IntersVD";
    private Context context;
    private AdCallback callback;
    private String rewardSpaceId;
    private int sourceType;
    private String placementId;
    private AdController parent;
    private int adType;
    /**
     * Set by onAdLoadSuccess and reset only by the constructor, so it stays true across reloads;
     * isLoaded reports this flag, while isReady asks the loader.
     */
    private boolean loaded = false; //视频是否加载完成


    /**
     * Starts loading at once. An empty rewardSpaceId means nothing is ever loaded.
     */
    public RewardVideoHelper(Activity activity, Object listener, int sourceType, String placementId, AdCallback callback, String rewardSpaceId, AdController parent, int adType) {
        this.listener = listener;
        this.context = activity;
        this.sourceType = sourceType;
        this.placementId = placementId;
        this.callback = callback;
        this.rewardSpaceId = rewardSpaceId;
        this.parent = parent;
        this.loaded = false;
        this.adType = adType;
        loadReward(activity);
    }

    /**
     * Builds a new loader through loadReward and replaces the reference; the loaded flag keeps its
     * value.
     */
    public void reload(Activity activity) {
        loadReward(activity);
    }

    /**
     * 加载激励视频
     */
    private void loadReward(Activity activity) {
        if (rewardSpaceId == null || "".equals(rewardSpaceId)) return;
        // rewardListener is a field initializer, so it is assigned before the constructor body
        // runs and is already set when the constructor calls loadReward.
        rewardLoader = TorchAd.getRenderRewardAdLoader(activity, new TorchAdSpace(rewardSpaceId), rewardListener);
        rewardLoader.loadAds();
    }

    private TorchAdRewordLoaderListener rewardListener = new TorchAdRewordLoaderListener() {
        /**
         * 请求广告失败
         */
        @Override
        public void onAdLoadFailed(int errCode, String errMessage) {
        }

        /**
         * 请求广告成功
         */
        @Override
        public void onAdLoadSuccess(String nameString) {
            loaded = true;
        }

        /**
         * 广告曝光
         */
        @Override
        public void onAdShow() {
        }

        /**
         * 广告开始播放
         */
        @Override
        public void onAdVideoPlay() {
            // The show event is reported and forwarded when playback starts, not from onAdShow,
            // which does nothing.
            try {
                if (context == null) {
                    AdRetryManager.getInstance().unregister(parent, adType);
                    if (callback == null) {
                        return;
                    }
                    callback.onComplete();
                }
                AdEventReporter.report(context, AdEventReporter.SHOW, sourceType, placementId, adType);
                if (listener != null) {
                    ((InterstitialListener) listener).onInterstitialAdShow();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        /**
         * 广告视频播放结束
         */
        @Override
        public void onAdVideoStop() {
            Log.d(tag, "RewardVideoAd onAdVideoStop");
        }

        /**
         * 广告点击
         */
        @Override
        public void onAdClick() {
            try {
                AdEventReporter.report(context, AdEventReporter.CLICK, sourceType, placementId, adType);
                if (listener != null) {
                    ((InterstitialListener) listener).onInterstitialAdClick();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        /**
         * 广告关闭
         */
        @Override
        public void onAdClose(boolean isComplete) {
            // Close is forwarded whether or not the video played to the end; isComplete is not
            // read.
            try {
                if (listener != null) {
                    ((InterstitialListener) listener).onInterstitialAdClose();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * False until loadReward has created a loader, which never happens with a null or empty
     * rewardSpaceId.
     */
    public boolean isReady() {
        if (rewardLoader != null) {
            return rewardLoader.isReady();
        }
        return false;
    }

    public void show() {
        if (rewardLoader != null) {
            rewardLoader.show();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void destroy() {
        if (rewardLoader != null) {
            rewardLoader.destroy();
        }
    }
}
