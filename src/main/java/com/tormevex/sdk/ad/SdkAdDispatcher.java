/*
 * Serves ad requests through the SDK's own loaders, choosing one by ad type. load resets the
 * per-load state, registers with AdRetryManager and hands off to loadByType, which applies a time
 * throttle kept in AdPrefs before calling the splash, banner, interstitial or video loader. Loader
 * callbacks forward events to the caller's listener, cast to that type's listener interface, and
 * on failure unregister and call callback.onComplete. Interstitials are shown from
 * onActivityResume through resumeShow once ready. Video goes through the VideoAdManager singleton,
 * so isVideoReady, playVideo and resumeVideo act on shared state rather than on this dispatcher's
 * own load.
 */
package com.tormevex.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.tormevex.listener.BannerListener;
import com.tormevex.listener.FullScreenListener;
import com.tormevex.listener.InterstitialListener;
import com.tormevex.listener.VideoListener;
import com.tormevex.sdk.controller.AdController;
import com.tormevex.sdk.callback.BannerAdCallback;
import com.tormevex.sdk.callback.FullScreenAdCallback;
import com.tormevex.sdk.callback.InterstitialAdCallback;
import com.tormevex.sdk.callback.VideoAdCallback;
import com.tormevex.sdk.manager.AdRetryManager;
import com.tormevex.sdk.loader.BannerAdView;
import com.tormevex.sdk.loader.FullScreenAdLoader;
import com.tormevex.sdk.ad2.InterstitialAdManager;
import com.tormevex.sdk.loader.VideoAdManager;
import com.tormevex.sdk.log.AdConstants;
import com.tormevex.sdk.log.Logger;
import com.tormevex.sdk.util.AdPrefs;

/**
 * 按广告类型通过SDK自有加载器加载开屏、横幅、插屏和视频广告
 */

public class SdkAdDispatcher implements AdController {

    /**
     * Set only for splash loads; load does not clear it, destroy does.
     */
    private FullScreenAdLoader fullScreenLoader;
    private InterstitialAdManager interstitialLoader;
    private Context context;
    /**
     * Interstitial callbacks read this field, whereas banner, video and splash callbacks use the
     * listener captured at load time, so clearing it silences interstitial forwarding only.
     */
    private Object listener;
    /**
     * Read only by loadVideo: when true and VideoAdManager already reports a loaded ad, the video
     * plays at once.
     */
    private boolean autoShow;
    /**
     * When true, loadInterstitial requests the ad straight away; when false, the request waits for
     * a reloadInterstitial call.
     */
    private boolean showNow;
    /**
     * Set right after VideoAdManager.load is called, not when the ad is ready; playVideo does
     * nothing until then.
     */
    private boolean videoLoaded = false;
    private AdCallback callback;
    private int adType;
    /**
     * True from load until destroy; resumeShow does nothing while it is false.
     */
    private boolean active = false;
    /**
     * Set by each onActivityResume and cleared only when resumeShow actually shows an
     * interstitial.
     */
    private boolean resumed;


    /**
     * Starts one load for adType (0 splash, 1 banner, 2 interstitial, 3 video). Nothing happens on
     * a null context. Any exception is logged and not rethrown.
     */
    public void load(Context activity, String adKey, String slotKey, int adType, final FrameLayout container, final Object listener, long fetchDelay, AdCallback callback, boolean autoShow, boolean showNow) {
        // Returns before any state change or registration, so no onComplete follows a null
        // context.
        try {
            if (activity == null) {
                return;
            }
            // Releases and drops the previous interstitial loader, so reloadInterstitial,
            // isInterstitialReady and resumeShow do not act on an earlier load's loader.
            if (interstitialLoader != null) {
                interstitialLoader.releaseAd();
                interstitialLoader = null;
            }
            if (this.listener != null) {
                this.listener = null;
            }
            this.context = activity;
            this.listener = listener;
            this.callback = callback;
            this.active = true;
            this.autoShow = autoShow;
            this.showNow = showNow;
            this.adType = adType;
            // Registration comes before loadByType because the throttle and every failure callback
            // unregister with the same adType.
            AdRetryManager.getInstance().register(this, adType);

            loadByType(this.context, adKey, slotKey, container, listener, fetchDelay);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Applies the load-time throttle, then routes by adType. A null or empty adKey returns without
     * unregistering and without calling onComplete.
     */
    private void loadByType(final Context activity, String adKey, final String slotKey, final FrameLayout container, final Object listener, long fetchDelay) {
        try {
            if (activity == null || adKey == null || "".equals(adKey))
                return;
            // The key is per adKey, so the throttle applies to each ad key separately.
            long lastLoad = AdPrefs.getInstance(activity).getLong(adKey + AdConstants.KEY_LAST_LOAD_TIME); //最后加载时间
            // Example for non-splash types: a load 4000 ms after the last one is blocked and ends
            // the attempt, while one after 7000 ms passes. A splash load inside the 6 s window
            // passes only if the last splash show was at most 10 minutes ago and the last load at
            // least 2 s ago. So a splash loaded 3 s ago and shown 5 minutes ago passes. Outside
            // the window neither check runs.
            if (System.currentTimeMillis() - lastLoad < 6000) {
                //6秒内只能有一次广告加载
                if (adType != 0) {
                    AdRetryManager.getInstance().unregister(this, adType);
                    if (callback != null) {
                        callback.onComplete();
                    }
                    return;
                } else {
                    //距上次开屏展示超过10分钟则阻止
                    long showTime = AdPrefs.getInstance(activity).getLong(adKey + AdConstants.KEY_LAST_SHOW_TIME);
                    if (System.currentTimeMillis() - showTime > 600 * 1000) {
                        AdRetryManager.getInstance().unregister(this, adType);
                        if (callback != null) {
                            callback.onComplete();
                        }
                        return;
                    }
                    if (System.currentTimeMillis() - lastLoad < 2 * 1000) {
                        //开屏广告上次加载与本次加载在2秒内,需要阻止
                        AdRetryManager.getInstance().unregister(this, adType);
                        if (callback != null) {
                            callback.onComplete();
                        }
                        return;
                    }
                }
            }
            // Records the load time once the attempt passes the throttle, so the next check measures
            // from this load.
            AdPrefs.getInstance(activity).recordTime(adKey + AdConstants.KEY_LAST_LOAD_TIME);
            // Routes on the adType field set by load, not on a parameter.
            switch (adType) {
                case 0:
                    loadFullScreen(activity, adKey, container, listener, fetchDelay);
                    break;
                case 1:
                    loadBanner(activity, adKey, container, listener);
                    break;
                case 2:
                    loadInterstitial(activity, adKey, slotKey, adType, container);
                    break;
                case 3:
                    loadVideo(activity, adKey, listener);
                    break;
                // Unknown types neither unregister nor call onComplete.
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadVideo(Context activity, String adKey, final Object listener) {
        try {
            // These callbacks capture the listener argument; error and failure both end the
            // attempt.
            VideoAdManager.getInstance().load(activity, adKey, new VideoAdCallback() {
                @Override
                public void onAdReady() {
                    try {
                        if (listener != null) {
                            ((VideoListener) listener).onVideoAdReady();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdProgress(int curr, int total) {

                }

                @Override
                public void onAdError(String message) {
                    try {
                        AdRetryManager.getInstance().unregister(SdkAdDispatcher.this, adType);
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdFailed(String message) {
                    try {
                        AdRetryManager.getInstance().unregister(SdkAdDispatcher.this, adType);
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onPlayComplete() {
                    try {
                        if (listener != null) {
                            ((VideoListener) listener).onVideoAdPlayComplete();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdClose() {
                    try {
                        if (listener != null) {
                            ((VideoListener) listener).onVideoAdClose();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            // If the ad is not yet loaded at this point, autoShow has no further effect: onAdReady
            // only notifies the listener, and playing waits for playVideo.
            videoLoaded = true;
            if (autoShow) {
                if (VideoAdManager.getInstance().isLoaded()) {
                    VideoAdManager.getInstance().play();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadInterstitial(Context activity, String adKey, String slotKey, final int type, final FrameLayout container) {
        if (activity == null)
            return;
        try {
            // A new manager per load; load has already released the previous one.
            interstitialLoader = new InterstitialAdManager(activity, adKey, slotKey);
            // The callbacks read the callback and listener fields, so they follow whatever the
            // latest load stored there.
            interstitialLoader.setInterstitialListener(new InterstitialAdCallback() {
                @Override
                public void onAdReady() {
                    try {
                        if (listener != null) {
                            ((InterstitialListener) listener).onInterstitialAdReady();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdCached() {
                }

                @Override
                public void onAdFailed(String message) {
                    try {
                        // type equals the adType field, since loadByType passes that field in.
                        AdRetryManager.getInstance().unregister(SdkAdDispatcher.this, type);
                        if (callback != null) callback.onComplete();
                        // This nulls the dispatcher's listener field, so later ready, show, click
                        // and close events from interstitial callbacks are not forwarded until the
                        // next load sets it again. The load and show errors below end the attempt
                        // but keep the listener.
                        if (listener!=null){
                            listener=null;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdExpired() {
                }

                @Override
                public void onAdClick() {
                    try {
                        if (listener != null) {
                            ((InterstitialListener) listener).onInterstitialAdClick();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdShow() {
                    try {
                        if (listener != null) {
                            ((InterstitialListener) listener).onInterstitialAdShow();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onLoadError(String message) {
                    try {
                        AdRetryManager.getInstance().unregister(SdkAdDispatcher.this, type);
                        if (callback != null) callback.onComplete();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onShowError(String message) {
                    try {
                        AdRetryManager.getInstance().unregister(SdkAdDispatcher.this, type);
                        if (callback != null) callback.onComplete();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdClose() {
                    try {
                        if (listener != null) {
                            ((InterstitialListener) listener).onInterstitialAdClose();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            // A request is started only when the manager reports none in progress.
            if (showNow) {
                if (!interstitialLoader.isRequesting()) {
                    interstitialLoader.requestAd();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadBanner(final Context activity, String adKey, final FrameLayout container, final Object listener) {
        if (activity == null || container == null) {
            return;
        }
        try {
            // Clears the container so the new banner view is its only child.
            container.removeAllViews();

            BannerAdView adView = new BannerAdView(activity, adKey);
            container.addView(adView);
            // Banner callbacks capture the listener argument; only onAdError ends the attempt, and
            // close merely notifies.
            adView.setAdBannerListener(new BannerAdCallback() {
                @Override
                public void onAdShow(Object arg) {
                    try {
                        if (listener != null) {
                            ((BannerListener) listener).onAdShow();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdClick() {
                    try {
                        if (listener != null) {
                            ((BannerListener) listener).onAdClick();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdError(String msg) {
                    try {
                        AdRetryManager.getInstance().unregister(SdkAdDispatcher.this, adType);
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdClose() {
                    try {
                        if (listener != null) {
                            ((BannerListener) listener).onAdClose();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadFullScreen(final Context activity, final String adKey, final FrameLayout container, final Object listener, long fetchDelay) {
        try {
            // fetchDelay is handed to the splash loader unchanged; only onAdError ends the
            // attempt.
            fullScreenLoader = new FullScreenAdLoader(activity, container, adKey, new FullScreenAdCallback() {
                @Override
                public void onAdError(String message) {
                    try {
                        AdRetryManager.getInstance().unregister(SdkAdDispatcher.this, adType);
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdShow() {
                    try {
                        if (listener != null) {
                            ((FullScreenListener) listener).onFullScreenAdShow();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdDismiss() {
                    try {
                        if (listener != null) {
                            // The guard time is keyed by adKey in AdPrefs, so dispatchers using
                            // the same key share it. Example: a dismiss forwarded at t records t;
                            // a second one at t+3 s gives 3000, not above 5000, and is dropped,
                            // while one at t+6 s is forwarded. A null listener skips both the
                            // check and the record.
                            long guardTime = AdPrefs.getInstance(activity).getLong(adKey + AdConstants.KEY_DISMISS_GUARD_TIME);
                            if (System.currentTimeMillis() - guardTime > 5 * 1000) {
                                ((FullScreenListener) listener).onFullScreenAdDismiss();
                                // Recording the guard after forwarding drops a second dismiss
                                // within 5 s.
                                AdPrefs.getInstance(activity).recordTime(adKey + AdConstants.KEY_DISMISS_GUARD_TIME);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }, fetchDelay);
        } catch (Exception e) {
            // Failures while building the splash loader are printed rather than passed to Logger,
            // and do not call onComplete.
            e.printStackTrace();
        }
    }


    @Override
    public void destroy() {
        // Releases the interstitial and splash loaders and clears active, so a later resume shows
        // nothing; VideoAdManager state and the banner view in its container are left as they are.
        if (interstitialLoader != null) {
            interstitialLoader.releaseAd();
            interstitialLoader = null;
        }
        if (fullScreenLoader != null) {
            fullScreenLoader.destroy();
            fullScreenLoader = null;
        }
        active = false;
        AdRetryManager.getInstance().unregister(this, adType);
    }

    @Override
    public void playVideo() {
        if (videoLoaded) {
            VideoAdManager.getInstance().play();
        }
    }

    @Override
    public boolean isVideoReady() {
        // Asks the VideoAdManager singleton, not this dispatcher's videoLoaded flag.
        return VideoAdManager.getInstance().isReady();
    }

    @Override
    public void resumeVideo(Activity activity) {
        // Resumes whatever video the shared manager holds; the activity argument is not used.
        VideoAdManager.getInstance().resume();
    }

    @Override
    public void reloadInterstitial() {
        // Unlike the showNow path in loadInterstitial, requests without checking isRequesting;
        // does nothing before an interstitial load.
        if (interstitialLoader != null) {
            interstitialLoader.requestAd();
        }
    }

    @Override
    public boolean isInterstitialReady() {
        if (interstitialLoader != null) {
            return interstitialLoader.isAdReady();
        }
        return false;

    }

    @Override
    public void onActivityResume(Activity activity) {
        try {
            resumed = true;
            resumeShow(activity);
        } catch (Exception e) {
            // A failure while showing ends the attempt, as a load failure would.
            Logger.logException(e);
            AdRetryManager.getInstance().unregister(this, adType);
            if (callback != null) {
                callback.onComplete();
            }
        }

    }

    @Override
    public void onPause() {
        // Pause and resume reach only the interstitial's video; other types ignore them.
        if (interstitialLoader != null) {
            interstitialLoader.pauseVideo();
        }
    }

    @Override
    public void onResume() {
        if (interstitialLoader != null) {
            interstitialLoader.resumeVideo();
        }
    }

    private void resumeShow(Activity activity) {
        // With an interstitial manager, an ad that is not ready yet leaves resumed set and shows
        // nothing; the check runs again on the next onActivityResume. Without a manager, as after
        // a banner, splash or video load, the resume ends the attempt with unregister and
        // onComplete.
        if (resumed && active) {
            if (interstitialLoader != null) {
                if (interstitialLoader.isAdReady()) {
                    interstitialLoader.showAd(activity);
                    resumed = false;
                }
            } else {
                AdRetryManager.getInstance().unregister(this, adType);
                if (callback != null) {
                    callback.onComplete();
                }
            }

        }
    }
}
