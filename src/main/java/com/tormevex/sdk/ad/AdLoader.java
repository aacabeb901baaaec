/*
 * Requests splash, banner, interstitial and reward-video ads through the ad SDK's TTAdNative and
 * passes their events to a host listener and to AdEventReporter. load() resets the per-request
 * state, registers this loader with AdRetryManager, builds a new TTAdNative from the config item,
 * and dispatchAd picks the path by adType. Banners and splashes go into the given container as
 * soon as they load. Interstitials and reward videos are stored and shown later through
 * onActivityResume and resumeVideo, or requested later through reloadInterstitial, playVideo and
 * resumeVideo. Failures inside the SDK callbacks unregister from the retry manager and then call
 * callback.onComplete, so load() must run before any of the other public methods.
 */
package com.tormevex.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.tormevex.listener.BannerListener;
import com.tormevex.listener.FullScreenListener;
import com.tormevex.listener.InterstitialListener;
import com.tormevex.listener.VideoListener;
import com.tormevex.sdk.bean.AdConfigItem;
import com.tormevex.sdk.factory.AdSdkFactory;
import com.tormevex.sdk.controller.AdController;
import com.tormevex.sdk.manager.AdRetryManager;
import com.tormevex.sdk.widget.AdHintView;
import com.tormevex.sdk.log.AdEventReporter;
import com.tormevex.sdk.log.DisplayUtil;
import com.tormevex.sdk.log.Logger;

public class AdLoader implements AdController {

    /**
     * Context of the latest load(); playVideo, resumeVideo and reloadInterstitial reuse it when
     * they request again later.
     */
    private Context context;
    /**
     * Host listener of the latest load(), kept untyped; each ad path casts it to BannerListener,
     * FullScreenListener, InterstitialListener or VideoListener, so a listener of another type for
     * that adType fails with ClassCastException at its first callback.
     */
    private Object listener;
    /**
     * Built anew by each load() from the config item's app id and set to null by destroy();
     * loadInteraction and loadRewardVideo check it for null.
     */
    private TTAdNative adNative;
    /**
     * Holds the last loaded reward video until resumeVideo shows it; it is cleared right after
     * showing, so one load gives at most one show.
     */
    private TTRewardVideoAd rewardVideoAd;
    /**
     * Copied from load(); when false, prepareRewardVideo only stores the request.
     */
    private boolean rewardAutoLoad;
    /**
     * Set by prepareRewardVideo and reset by load(); playVideo requests a video only while it is
     * true.
     */
    private boolean rewardPending = false;
    /**
     * Set when a reward video finishes loading and cleared when resumeVideo shows it; isVideoReady
     * returns it.
     */
    private boolean rewardReady = false;
    /**
     * Receives onComplete on the failure paths, after this loader has been unregistered from the
     * retry manager.
     */
    private AdCallback callback;
    /**
     * Kept so that SDK callbacks report events and unregister under the same ad type that load()
     * registered.
     */
    private int adType;
    /** Set by the splash's first dismiss, so the host hears one dismiss per load. */
    private boolean splashDismissed;

    /**
     * Starts one ad request. The order matters: listener and flags are replaced before registering
     * with AdRetryManager, and adNative must exist before dispatchAd because each ad path calls
     * into it.
     */
    public void load(Context context, String magicKey, int adType, AdConfigItem item,
                     FrameLayout container, Object listener, int sourceType,
                     long timeout, AdCallback callback,
                     boolean interactionPending, boolean rewardAutoLoad,
                     boolean interactionAutoLoad) {
        // A missing context or config item returns before anything is registered, and the callback
        // is not notified.
        if (context == null || item == null) {
            return;
        }
        try {
            if (this.listener != null) {
                this.listener = null;
            }
            this.context = context;
            this.listener = listener;
            this.callback = callback;
            // Both reward flags start false, so isVideoReady and playVideo reflect only this
            // request.
            rewardPending = false;
            rewardReady = false;
            this.interactionPending = interactionPending;
            this.rewardAutoLoad = rewardAutoLoad;
            this.interactionAutoLoad = interactionAutoLoad;
            this.adType = adType;
            // This registers the loader with the retry manager for this ad type. Every failure
            // path below unregisters it before calling callback.onComplete().
            AdRetryManager.getInstance().register(this, adType);
            // Any exception from building the ad native or from dispatching is caught below and
            // only logged; the callback is not notified on that path.
            adNative = AdSdkFactory.createFactory(this.context,
                    item.getAppId()).createAdNative(this.context);
            dispatchAd(this.context, magicKey, adType, item.getCodeId(),
                    container, listener, sourceType, timeout);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // adType: 0 splash, 1 banner, 2 interstitial, 3 reward video
    private void dispatchAd(Context context, String magicKey, int adType,
                            String realCodeId, FrameLayout container,
                            Object listener, int sourceType, long timeout) {
        // An adType outside 0 to 3 reaches default and requests nothing.
        switch (adType) {
            case 1:
                loadBanner(context, magicKey, realCodeId, container, listener, sourceType);
                break;
            case 3:
                prepareRewardVideo(context, magicKey, realCodeId, container, listener, sourceType, timeout);
                break;
            case 2:
                prepareInteraction(context, magicKey, realCodeId, sourceType);
                break;
            case 0:
                try {
                    // The splash needs the GIF view class at runtime; when it is absent,
                    // Class.forName throws ClassNotFoundException, which the catch below turns
                    // into unregister plus callback.onComplete.
                    Class<?> gifClass = Class.forName("pl.droidsonroids.gif.GifImageView");
                    if (gifClass == null) {
                        AdRetryManager.getInstance().unregister(this, adType);
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else {
                        // Reset before loading, so a dismiss from an earlier splash does not block
                        // this one.
                        splashDismissed = false;
                        loadSplash(context, magicKey, realCodeId, container, listener, sourceType, timeout);
                        // Fallback: once timeout milliseconds pass, the host gets
                        // onFullScreenAdDismiss unless the splash has already been dismissed. For
                        // example, with a timeout of 3000 and a skip at 2000 ms, onAdSkip sets
                        // splashDismissed first and this runnable does nothing.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null && !splashDismissed) {
                                    splashDismissed = true;
                                    ((FullScreenListener) listener).onFullScreenAdDismiss();
                                    handler.removeMessages(0);
                                }
                            }
                        }, timeout);
                    }
                } catch (Exception e) {
                    // This catch also covers exceptions thrown by loadSplash itself, such as a
                    // null adNative, with the same unregister and callback.
                    AdRetryManager.getInstance().unregister(this, adType);
                    if (callback != null) {
                        callback.onComplete();
                    }
                    Logger.logException(e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests one banner at a 600 × 150 image size (4:1). On load it fills the container with the
     * banner, the ad label and a close button. Load errors unregister and notify the callback,
     * while a null banner, container or view returns without notice.
     */
    private void loadBanner(final Context context, final String magicKey,
                            String realCodeId, final FrameLayout container,
                            final Object listener, final int sourceType) {
        if (context == null) {
            return;
        }
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(realCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 150)
                .build();
        adNative.loadBannerAd(slot, new TTAdNative.BannerAdListener() {

            @Override
            public void onError(int i, String s) {
                AdRetryManager.getInstance().unregister(AdLoader.this, adType);
                if (callback != null) {
                    callback.onComplete();
                }

            }

            @Override
            public void onBannerAdLoad(TTBannerAd ttBannerAd) {
                if (ttBannerAd == null || container == null) {
                    return;
                }
                View bannerView = ttBannerAd.getBannerView();
                if (bannerView == null) {
                    return;
                }
                // In a FrameLayout, children added later draw on top, so the order banner, label,
                // close button keeps the label and button above the banner; clearing first drops
                // any earlier banner.
                container.removeAllViews();
                // The banner carousel rotates every 30 × 1000 = 30000 ms.
                ttBannerAd.setSlideIntervalTime(30 * 1000);
                container.addView(bannerView);
                container.addView(createAdLabel(context, 30));
                ImageView view = createCloseButton(context);
                container.addView(view);
                // Tapping close removes every view from the container, including the banner, and
                // then tells the listener onAdClose.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            container.removeAllViews();
                            if (listener != null) {
                                ((BannerListener) listener).onAdClose();
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
                ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        // Clicks are only reported; the banner listener is not told about them.
                        AdEventReporter.report(context, AdEventReporter.CLICK,
                                sourceType, magicKey, adType);
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        AdEventReporter.report(context, AdEventReporter.SHOW,
                                sourceType, magicKey, adType);
                        if (listener != null) {
                            ((BannerListener) listener).onAdShow();
                        }
                    }
                });
                // Choosing a dislike reason removes the banner and reports onAdClose to the
                // listener. Cancelling the dislike dialog keeps the banner.
                ttBannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int i, String s) {
                        try {
                            container.removeAllViews();
                            if (listener != null) {
                                ((BannerListener) listener).onAdClose();
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }


    /**
     * Activity last passed to onActivityResume; the interstitial is shown on it.
     */
    private Activity activity;
    /**
     * Starts from load()'s argument, is set by onActivityResume and is cleared once an
     * interstitial is shown; displayInteraction acts only while it is true.
     */
    private boolean interactionPending;
    /**
     * Last loaded interstitial; isInterstitialReady is true while it is non-null. It is cleared
     * after showing.
     */
    private TTInteractionAd interactionAd;
    private String magicKey;
    private int sourceType;
    /**
     * magicKey, sourceType and slot are shared by prepareInteraction and prepareRewardVideo;
     * whichever ran last supplies the stored request for reloadInterstitial, playVideo and
     * resumeVideo.
     */
    private AdSlot slot;

    private void prepareInteraction(Context context, String magicKey,
                                    String realCodeId, int sourceType) {
        if (context == null) {
            return;
        }
        // The 800 × 800 size asks for a square image.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(realCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(800, 800)
                .build();
        this.magicKey = magicKey;
        this.sourceType = sourceType;
        this.slot = slot;
        // When auto-load is off, the stored slot is used later by reloadInterstitial.
        if (interactionAutoLoad) {
            loadInteraction(context, magicKey, listener, sourceType, slot);
        }
    }

    /**
     * Requests an interstitial. It returns without requesting when any input is missing or the
     * magic key is empty, including after destroy() has cleared adNative. Load errors unregister
     * and notify the callback.
     */
    private void loadInteraction(final Context context, final String magicKey, final Object listener, final int sourceType, final AdSlot slot) {
        if (context == null || magicKey == null || "".equals(magicKey)
                || listener == null || slot == null || adNative == null) {
            return;
        }
        adNative.loadInteractionAd(slot, new TTAdNative.InteractionAdListener() {
            @Override
            public void onError(int i, String s) {
                AdRetryManager.getInstance().unregister(AdLoader.this, adType);
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onInteractionAdLoad(TTInteractionAd ttInteractionAd) {
                // The result is stored even when it is null; the check below then skips the
                // listener, and isInterstitialReady stays false.
                interactionAd = ttInteractionAd;
                if (interactionAd != null) {
                    // onInterstitialAdReady fires before the interaction listener is attached; the
                    // ad is only shown later, by onActivityResume.
                    if (listener != null) {
                        ((InterstitialListener) listener).onInterstitialAdReady();
                    }
                    interactionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            AdEventReporter.report(context, AdEventReporter.CLICK,
                                    sourceType, magicKey, adType);
                            if (listener != null) {
                                ((InterstitialListener) listener).onInterstitialAdClick();
                            }
                        }

                        @Override
                        public void onAdShow() {
                            AdEventReporter.report(context, AdEventReporter.SHOW,
                                    sourceType, magicKey, adType);
                            if (listener != null) {
                                ((InterstitialListener) listener).onInterstitialAdShow();
                            }
                        }

                        @Override
                        public void onAdDismiss() {
                            // Dismissal only tells the listener and reports nothing. A new
                            // interstitial needs reloadInterstitial or another load(), because the
                            // shown ad was already cleared.
                            if (listener != null) {
                                ((InterstitialListener) listener).onInterstitialAdClose();
                            }
                        }
                    });
                    // 4: download-type interaction
                    if (interactionAd.getInteractionType() != 4) {
                        return;
                    }
                    // Only download-type ads get this listener, and each of its callbacks is
                    // empty, so download progress reaches neither the reporter nor the host
                    // listener.
                    interactionAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long l, long l1, String s, String s1) {

                        }

                        @Override
                        public void onDownloadPaused(long l, long l1, String s, String s1) {

                        }

                        @Override
                        public void onDownloadFailed(long l, long l1, String s, String s1) {

                        }

                        @Override
                        public void onDownloadFinished(long l, String s, String s1) {

                        }

                        @Override
                        public void onInstalled(String s, String s1) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Requests a full-screen splash at a 1080 × 1920 image size and adds it to the container when
     * it loads. The splash ends through onTimeout, onAdSkip, onAdTimeOver or the fallback posted
     * in dispatchAd; each of these checks and sets splashDismissed, so the host gets a single
     * onFullScreenAdDismiss.
     */
    private void loadSplash(final Context context, final String magicKey, String realCodeId,
                            final FrameLayout container, final Object listener,
                            final int sourceType, final long timeout) {
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(realCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // The timeout is passed to the SDK narrowed to int; a long above Integer.MAX_VALUE ms
        // would wrap, while the fallback in dispatchAd keeps the full long.
        adNative.loadSplashAd(slot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int i, String s) {
                // A load error only unregisters and calls the callback. The host listener gets no
                // dismiss here, but the fallback runnable still fires after the timeout unless
                // destroy() removed it.
                AdRetryManager.getInstance().unregister(AdLoader.this, adType);
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @MainThread
            @Override
            public void onTimeout() {
                if (listener != null && !splashDismissed) {
                    splashDismissed = true;
                    ((FullScreenListener) listener).onFullScreenAdDismiss();
                    handler.removeMessages(0);
                }
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // Nothing is added when the ad or the container is missing; the fallback still
                // dismisses after the timeout.
                if (ttSplashAd == null || container == null) {
                    return;
                }
                View splashView = ttSplashAd.getSplashView();
                // Unlike the banner path, the container is not cleared first, so existing children
                // stay beneath the splash; the label goes on top at a text size of 40 sp.
                container.addView(splashView);
                container.addView(createAdLabel(context, 40));
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        AdEventReporter.report(context, AdEventReporter.CLICK,
                                sourceType, magicKey, adType);
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        AdEventReporter.report(context, AdEventReporter.SHOW,
                                sourceType, magicKey, adType);
                        if (listener != null) {
                            ((FullScreenListener) listener).onFullScreenAdShow();
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        if (listener != null && !splashDismissed) {
                            splashDismissed = true;
                            ((FullScreenListener) listener).onFullScreenAdDismiss();
                            handler.removeMessages(0);
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        if (listener != null && !splashDismissed) {
                            splashDismissed = true;
                            ((FullScreenListener) listener).onFullScreenAdDismiss();
                            handler.removeMessages(0);
                        }
                    }
                });
            }
        }, (int) timeout);
    }

    private void prepareRewardVideo(Context context, String magicKey, String realCodeId,
                                    FrameLayout container, Object listener,
                                    int sourceType, long timeout) {
        // The orientation comes from getOrientation: 2 in landscape, 1 otherwise.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(realCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("")
                .setOrientation(getOrientation(context))
                .build();
        // The slot, magic key and source type are kept in fields so that playVideo and resumeVideo can
        // load again later without the original arguments.
        rewardPending = true;
        this.magicKey = magicKey;
        this.sourceType = sourceType;
        this.slot = slot;
        rewardPending = true;
        // When auto-load is off, nothing is requested until playVideo or resumeVideo
        // is called.
        if (rewardAutoLoad) {
            // The load uses the fields just stored and this.listener from load(), which is the
            // same object passed in here.
            loadRewardVideo(context, this.magicKey, this.listener, this.sourceType, this.slot);
        }
    }

    /**
     * Loads a reward video with the given slot. It returns without requesting anything when the
     * context, magic key, listener, slot or ad native is missing, so a call made before load() or
     * after destroy() does nothing. Failures unregister this loader from the retry manager and
     * notify the callback.
     */
    private void loadRewardVideo(final Context context, final String magicKey, final Object listener, final int sourceType, final AdSlot slot) {
        if (context == null || magicKey == null || "".equals(magicKey)
                || listener == null || slot == null || adNative == null) {
            return;
        }
        adNative.loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                AdRetryManager.getInstance().unregister(AdLoader.this, adType);
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // The loaded ad is stored and rewardReady is set before the listener hears
                // onVideoAdReady, so a listener that calls isVideoReady or resumeVideo from
                // inside that callback sees the ad as ready.
                rewardVideoAd = ttRewardVideoAd;
                try {
                    rewardReady = true;
                    // Returning here when there is no listener also skips attaching the
                    // interaction and download listeners below; an exception from onVideoAdReady
                    // is logged and setup continues.
                    if (listener == null) return;
                    ((VideoListener) listener).onVideoAdReady();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                if (rewardVideoAd == null) {
                    return;
                }
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // The show is only reported; the listener hears nothing until close or
                        // completion.
                        AdEventReporter.report(context, AdEventReporter.REWARD_SHOW,
                                sourceType, magicKey, adType);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        AdEventReporter.report(context, AdEventReporter.VIDEO_BAR_CLICK,
                                sourceType, magicKey, adType);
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

                    @Override
                    public void onVideoComplete() {
                        AdEventReporter.report(context, AdEventReporter.VIDEO_COMPLETE,
                                sourceType, magicKey, adType);
                        try {
                            if (listener != null) {
                                ((VideoListener) listener).onVideoAdPlayComplete();
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void onVideoError() {
                        try {
                            // A playback error is handled like a load failure, with unregister and
                            // callback.onComplete; the VideoListener is not told.
                            AdRetryManager.getInstance().unregister(AdLoader.this, adType);
                            if (callback != null) {
                                callback.onComplete();
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s) {

                    }
                });
                // Of these download callbacks, only onInstalled does anything: it reports INSTALL.
                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadActive(long l, long l1, String s, String s1) {

                    }

                    @Override
                    public void onDownloadPaused(long l, long l1, String s, String s1) {

                    }

                    @Override
                    public void onDownloadFailed(long l, long l1, String s, String s1) {

                    }

                    @Override
                    public void onDownloadFinished(long l, String s, String s1) {

                    }

                    @Override
                    public void onInstalled(String s, String s1) {
                        AdEventReporter.report(context, AdEventReporter.INSTALL,
                                sourceType, magicKey, adType);
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {

            }
        });
    }

    // 2 = horizontal, 1 = vertical
    public int getOrientation(Context context) {
        Configuration cfg = context.getResources().getConfiguration();
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 2;
        } else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 1;
        }
        // Any orientation other than landscape or portrait, such as ORIENTATION_UNDEFINED, falls
        // through to 1.
        return 1;
    }

    @Override
    public void destroy() {
        // Unregisters from the retry manager, drops the queued splash dismiss and the ad native.
        // Later load calls then return at their adNative null guard.
        AdRetryManager.getInstance().unregister(this, adType);
        handler.removeCallbacksAndMessages(null);
        if (adNative == null) return;
        adNative = null;
    }

    @Override
    public void playVideo() {
        // Requests a video with the stored request only when prepareRewardVideo ran for the latest
        // load(). Since nothing clears rewardPending after loading, each call issues another
        // request.
        if (rewardPending) {
            loadRewardVideo(context, magicKey, listener, sourceType, slot);
        }
    }

    /**
     * True from onRewardVideoAdLoad until resumeVideo shows the video; load() also resets it.
     */
    @Override
    public boolean isVideoReady() {
        return rewardReady;
    }

    @Override
    public void resumeVideo(Activity activity) {
        // The loaded video is shown once and then dropped, so a second resumeVideo with no new
        // load goes to the else branch and requests another video.
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(activity);
            rewardVideoAd = null;
            rewardReady = false;
        } else {
            // With nothing loaded, this requests a new video using the magic key, source type and slot
            // stored by prepareRewardVideo. The request is skipped if none were stored.
            loadRewardVideo(context, magicKey, listener, sourceType, slot);
        }
    }

    /**
     * Copied from load(); when false, prepareInteraction only stores the request and the
     * interstitial waits for reloadInterstitial.
     */
    private boolean interactionAutoLoad = false;

    /**
     * Repeats the interstitial request with the stored context, magic key, listener, source type
     * and slot; the guards in loadInteraction make it do nothing before any prepare or after
     * destroy().
     */
    @Override
    public void reloadInterstitial() {
        loadInteraction(context, magicKey, listener, sourceType, slot);
    }

    /**
     * Marks an interstitial as wanted and tries to show it on this activity. If none is loaded,
     * displayInteraction treats that as a failure; an exception thrown while showing is handled
     * the same way and logged.
     */
    @Override
    public void onActivityResume(Activity activity) {
        try {
            this.activity = activity;
            interactionPending = true;
            displayInteraction(this.activity);
        } catch (Exception e) {
            AdRetryManager.getInstance().unregister(this, adType);
            if (callback != null) {
                callback.onComplete();
            }
            Logger.logException(e);
        }
    }

    @Override
    public boolean isInterstitialReady() {
        return interactionAd != null;
    }

    /**
     * Both lifecycle hooks are empty, so pausing and resuming change no state here.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Shows the ad at most once. After showing, the ad and the pending flag are cleared, so
     * isInterstitialReady returns false until the next load.
     */
    private void displayInteraction(Activity activity) {
        // With the flag false, nothing happens, so a call without a pending request neither shows
        // an ad nor reports a failure.
        if (interactionPending) {
            if (interactionAd != null) {
                interactionAd.showInteractionAd(activity);
                interactionAd = null;
                interactionPending = false;
            } else {
                AdRetryManager.getInstance().unregister(this, adType);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }
    }

    /**
     * Builds the ad label drawn at the bottom left of banners and splashes, with 5 dp margins, 5 ×
     * 2 dp padding, white text and a half-transparent dark background (alpha 0x88 of 0xFF). The
     * size is given in sp and converted to pixels; banners use 30 and splashes 40.
     */
    private AdHintView createAdLabel(Context context, float size) {
        AdHintView view = new AdHintView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DisplayUtil.dpToPx(context, 5),
                DisplayUtil.dpToPx(context, 5),
                DisplayUtil.dpToPx(context, 5),
                DisplayUtil.dpToPx(context, 5));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        view.setLayoutParams(layoutParams);
        view.setPadding(DisplayUtil.dpToPx(context, 5),
                DisplayUtil.dpToPx(context, 2),
                DisplayUtil.dpToPx(context, 5),
                DisplayUtil.dpToPx(context, 2));
        view.setTitleText("广告");
        view.setTextBackground(Color.parseColor("#88323232"));
        view.setTextCorner(5);
        view.setTextSize(DisplayUtil.spToPx(context, size));
        view.setTitleTextColor(Color.WHITE);
        return view;
    }

    private ImageView createCloseButton(Context context) {
        ImageView view = new ImageView(context);
        // The tap area is 20 × 20 dp, placed at the top right with 40 dp margins on the top and
        // right.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                DisplayUtil.dpToPx(context, 20),
                DisplayUtil.dpToPx(context, 20));
        layoutParams.setMargins(DisplayUtil.dpToPx(context, 5),
                DisplayUtil.dpToPx(context, 40),
                DisplayUtil.dpToPx(context, 40),
                DisplayUtil.dpToPx(context, 5));
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        view.setLayoutParams(layoutParams);
        // The close icon is looked up by name in the app's drawables at runtime. If it is missing,
        // getIdentifier returns 0 and the image is skipped, leaving an empty but still clickable
        // 20 dp area.
        int resourceId = context.getResources().getIdentifier("tormevex_close", "drawable", context.getPackageName());
        if (resourceId != 0) {
            view.setImageResource(resourceId);
        }
        return view;
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs this loader, so construction
     * needs a thread with a Looper, and the splash fallback runs on that thread.
     */
    private Handler handler = new Handler();

}
