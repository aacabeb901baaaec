/*
 * Serves banner and interstitial ads through Torch render loaders for one AdConfigItem. load
 * destroys the previous banner and interstitial loaders, registers with AdRetryManager, ends the
 * attempt if the item has no app id, initializes Torch and lets dispatch route by adType; splash,
 * video and unknown types unregister and call onComplete at once. An interstitial load pairs a
 * Torch interstitial loader with a RewardVideoHelper for the item's reward space. Nothing is shown
 * on load: onActivityResume sets autoShow, and showIfReady picks the reward video or the
 * interstitial at random, weighted by showPercent.
 */
package com.tormevex.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.loader.view.banner.TorchRenderBannerAdLoader;
import com.ak.torch.core.loader.view.interstitial.TorchRenderInterstitialAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.tormevex.listener.BannerListener;
import com.tormevex.listener.InterstitialListener;
import com.tormevex.sdk.bean.AdConfigItem;
import com.tormevex.sdk.controller.AdController;
import com.tormevex.sdk.manager.AdRetryManager;
import com.tormevex.sdk.log.AdEventReporter;
import com.tormevex.sdk.log.Logger;

import java.util.Random;

/**
 * Torch adapter
 */

public class TorchAdController implements AdController {
    private TorchRenderBannerAdLoader bannerLoader;
    private Object listener;
    private AdCallback callback;
    private Handler handler = new Handler();
    /**
     * Lets the interstitial's onInterstitialAdShow reach the listener once per load; load resets
     * it, while the SHOW report runs on every onAdShow.
     */
    private boolean shown = false;
    //适配器是否已经取消
    private boolean active = false;
    private TorchRenderInterstitialAdLoader interstitialLoader;
    private RewardVideoHelper rewardHelper;
    private int adType;
    private static TorchAdController instance = null;
    /**
     * Threshold compared with a random 0–99 draw in showIfReady; taken from the item on each load
     * that has an app id.
     */
    private int showPercent;
    /**
     * When true, loadInterstitial starts both loads right away; otherwise the interstitial load
     * waits for reloadInterstitial.
     */
    private boolean showImmediately = false;
    /**
     * Kept so reloadInterstitial can cast it to Activity.
     */
    private Context context;
    /**
     * Set by onActivityResume and cleared after a show call; showIfReady returns at once while it
     * is false.
     */
    private boolean autoShow = false;

    /**
     * sourceType is passed to event reports and to the reward helper; item.getShowPercent() sets the
     * reward-versus-interstitial split in showIfReady.
     */
    public void load(Context activity, AdConfigItem item, String placementId, int adType, FrameLayout container, final Object outterListener, int sourceType, AdCallback callback, boolean autoShow, boolean showImmediately) {
        if (activity == null || item == null) {
            return;
        }
        try {
            this.context = activity;
            this.callback = callback;
            if (bannerLoader != null) {
                bannerLoader.destroy();
                bannerLoader = null;
            }
            if (interstitialLoader != null) {
                interstitialLoader.destroy();
                interstitialLoader = null;
            }
            if (this.listener != null) this.listener = outterListener;
            this.active = true;
            this.shown = false;
            this.autoShow = autoShow;
            this.showImmediately = showImmediately;
            this.adType = adType;
            // Registered before the app id check so that check can unregister the same adType.
            AdRetryManager.getInstance().register(this, adType);
            if (item.getAppId() == null || "".equals(item.getAppId())) {
                AdRetryManager.getInstance().unregister(this, adType);
                callback.onComplete();
                return;
            }
            showPercent = item.getShowPercent();
            // Torch is initialized on every load that has an app id, before any loader is created.
            TorchAd.initSdk(this.context, item.getAppId(), false, false);
            dispatch(this.context, placementId, item, container, outterListener, sourceType);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Types 0 and 3 and unknown types end the attempt at once.
     */
    private void dispatch(final Context activity, final String placementId, AdConfigItem item, FrameLayout container, final Object outterListener, int sourceType) {
        // Routes on the adType field that load set just before.
        if (activity == null)
            return;
        switch (adType) {
            case 0:
                //开屏广告
                skipSplash(placementId, outterListener, container);
                break;
            case 1:
                //banner广告
                loadBanner(activity, placementId, item.getSpaceId(), outterListener, container, sourceType);
                break;
            case 2:
                //插屏广告
                loadInterstitial(activity, placementId, item, outterListener, container, sourceType);
                break;
            case 3:
                //视频广告 无
                AdRetryManager.getInstance().unregister(this, adType);
                if (callback != null) callback.onComplete();
                break;
            default:
                AdRetryManager.getInstance().unregister(this, adType);
                if (callback != null) callback.onComplete();
                break;
        }
    }

    /**
     * 开屏广告不支持，直接结束
     */
    private void skipSplash(String placementId, Object outterListener, ViewGroup container) {
        AdRetryManager.getInstance().unregister(this, adType);
        if (callback != null) callback.onComplete();
    }

    /**
     * Casts the context to Activity; any other Context throws a ClassCastException, which is
     * logged and ends the attempt.
     */
    private void loadBanner(final Context activity, final String placementId, String spaceId, final Object outterListener, FrameLayout container, final int sourceType) {
        try {
            if (container != null) {
                container.removeAllViews();
            }
            bannerLoader = TorchAd.getRenderBannerAdLoader((Activity) activity, new TorchAdSpace(spaceId), container, new TorchAdViewLoaderListener() {
                /**
                 * 请求广告成功
                 */
                @Override
                public void onAdLoadSuccess(String nameString) {
                    //广告请求成功
                }

                /**
                 * 请求广告失败
                 */
                @Override
                public void onAdLoadFailed(int errCode, String errMessage) {
                    try {
                        AdRetryManager.getInstance().unregister(TorchAdController.this, adType);
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                /**
                 * 广告曝光
                 */
                @Override
                public void onAdShow() {
                    try {
                        // Banner show and click are reported through AdEventReporter before the
                        // listener is told.
                        AdEventReporter.report(activity, AdEventReporter.SHOW, sourceType, placementId, adType);
                        if (outterListener != null) {
                            ((BannerListener) outterListener).onAdShow();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                /**
                 * 广告关闭
                 */
                @Override
                public void onAdClose() {
                    try {
                        if (outterListener != null) {
                            ((BannerListener) outterListener).onAdClose();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                /**
                 * 广告点击
                 */
                @Override
                public void onAdClick() {
                    try {
                        AdEventReporter.report(activity, AdEventReporter.CLICK, sourceType, placementId, adType);
                        if (outterListener != null) {
                            ((BannerListener) outterListener).onAdClick();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

            });
            // Banners load straight away; showImmediately only affects interstitials.
            bannerLoader.loadAds();
        } catch (Exception e) {
            // Ends the attempt for any exception thrown while building or starting the loader.
            Logger.logException(e);
            AdRetryManager.getInstance().unregister(this, adType);
            if (callback != null) callback.onComplete();
        }
    }

    private void loadInterstitial(final Context activity, final String placementId, AdConfigItem item, final Object outterListener, ViewGroup container, final int sourceType) {
        if (activity == null)
            return;
        try {
            // Built for each interstitial load with its listener, callback and reward space id; the
            // last load's helper is destroyed.
            if (rewardHelper != null)
                rewardHelper.destroy();
            // RewardVideoHelper starts its own reward load in its constructor when the item has a
            // reward space id, so with showImmediately set, the reload below starts a second one.
            // It receives this controller as parent and the same callback.
            rewardHelper = new RewardVideoHelper((Activity) activity, outterListener, sourceType, placementId, callback, item.getRewardSpaceId(), this, adType);
            // load() has destroyed the last loader.
            interstitialLoader = TorchAd.getRenderInterstitialAdLoader((Activity) activity, new TorchAdSpace(item.getSpaceId()), new TorchAdViewLoaderListener() {
                @Override
                public void onAdLoadSuccess(String s) {
                    // Ready is signalled only from the interstitial loader; a reward load success
                    // just sets the helper's loaded flag.
                    if (outterListener != null) {
                        ((InterstitialListener) outterListener).onInterstitialAdReady();
                    }
                }

                @Override
                public void onAdLoadFailed(int i, String s) {
                    try {
                        // Only the interstitial loader's failure ends the attempt here; the reward
                        // helper's load failures do not.
                        AdRetryManager.getInstance().unregister(TorchAdController.this, adType);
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
                        if (outterListener != null) {
                            ((InterstitialListener) outterListener).onInterstitialAdClose();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }

                @Override
                public void onAdShow() {
                    try {
                        AdEventReporter.report(activity, AdEventReporter.SHOW, sourceType, placementId, adType);
                        if (!shown) {
                            if (outterListener != null) {
                                ((InterstitialListener) outterListener).onInterstitialAdShow();
                                shown = true;
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }

                @Override
                public void onAdClick() {
                    try {
                        AdEventReporter.report(activity, AdEventReporter.CLICK, sourceType, placementId, adType);
                        if (outterListener != null) {
                            ((InterstitialListener) outterListener).onInterstitialAdClick();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            if (showImmediately) {
                if (rewardHelper != null)
                    rewardHelper.reload((Activity) activity);
                if (interstitialLoader != null) {
                    interstitialLoader.loadAds();
                }
            }
        } catch (Exception e) {
            // Failures here, including the Activity cast, unregister and call onComplete.
            Logger.logException(e);
            AdRetryManager.getInstance().unregister(this, adType);
            if (callback != null) callback.onComplete();
        }
    }


    @Override
    public void destroy() {
        if (bannerLoader != null) {
            bannerLoader.destroy();
            bannerLoader = null;
        }
        if (rewardHelper != null) {
            // The helper reference is kept after destroy; a later load replaces it.
            rewardHelper.destroy();
        }
        if (interstitialLoader != null) {
            interstitialLoader.destroy();
            interstitialLoader = null;
        }
        if (handler != null) {
            // removeCallbacksAndMessages(null) drops every pending callback and message posted to
            // this handler.
            handler.removeCallbacksAndMessages(null);
        }
        // After this, onActivityResume shows nothing until a new load.
        active = false;
        AdRetryManager.getInstance().unregister(this, adType);
    }

    @Override
    public void playVideo() {
        //视频广告 无
        AdRetryManager.getInstance().unregister(this, adType);
        if (callback != null) callback.onComplete();
    }

    @Override
    public boolean isVideoReady() {
        // Always false, matching playVideo's lack of video support.
        return false;
    }

    @Override
    public void resumeVideo(Activity activity) {

    }

    @Override
    public void reloadInterstitial() {
        // Restarts both the reward and interstitial loads; the stored context must be an Activity,
        // or the cast throws to the caller, since this method has no try/catch.
        if (rewardHelper != null)
            rewardHelper.reload((Activity) context);
        if (interstitialLoader != null) {
            interstitialLoader.loadAds();
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        try {
            // Exceptions from the show attempt are logged and do not end the attempt.
            autoShow = true;
            showIfReady();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public boolean isInterstitialReady() {
        if (interstitialLoader != null && rewardHelper != null) {
            // With a reward helper present, this uses the helper's sticky loaded flag rather than
            // isReady, so it returns true after any reward load success since the helper was
            // built, even if the interstitial is not ready.
            return interstitialLoader.isReady() || rewardHelper.isLoaded();
        } else if (interstitialLoader != null) {
            return interstitialLoader.isReady();
        }
        return false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }


    private void showIfReady() {
        if (!autoShow || !active) return;
        // nextInt(100) yields 0 to 99. With showPercent 30, draws 0 to 30 (31 of 100) take the
        // interstitial-first branch and 31 to 99 (69 of 100) the reward-first one. A showPercent
        // of 99 or more always picks the interstitial-first branch; a negative one always picks
        // the reward-first branch.
        int r=new Random().nextInt(100);
        if (r > showPercent) {
            //优先播放激励视频，未就绪时播放插屏
            if (rewardHelper != null) {
                //播放激励视频
                if (rewardHelper.isReady()) {
                    rewardHelper.show();
                    autoShow = false;
                } else {
                    if (interstitialLoader != null) {
                        interstitialLoader.show();
                        autoShow = false;
                    }
                }
            } else {
                if (interstitialLoader != null) {
                    interstitialLoader.show();
                    autoShow = false;
                }
            }
        } else {
            //播放插屏
            if (interstitialLoader != null && interstitialLoader.isReady()) {
                interstitialLoader.show();
                autoShow = false;
            } else if (rewardHelper != null && rewardHelper.isReady()) {
                rewardHelper.show();
                autoShow = false;
            }
        }
    }
}
