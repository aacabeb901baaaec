/*
 * Loads one ad through the com.qq.e library for the ad type given to load: a splash for type 0, a
 * banner for 1 and an interstitial for 2. Type 3 and other types give up at once. load registers
 * the provider with AdRetryManager. Whenever a load gets no ad or cannot be served, the provider
 * unregisters and calls the AdCallback, which tells the caller to try its next source. Splash and
 * banner ads appear when the library presents them. An interstitial is shown only when
 * onActivityResume asks for it after onADReceive has set received. Shows and clicks are reported
 * through AdEventReporter and passed to the listener, cast to the interface that matches the ad
 * type.
 */
package com.tormevex.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.tormevex.listener.BannerListener;
import com.tormevex.listener.FullScreenListener;
import com.tormevex.listener.InterstitialListener;
import com.tormevex.sdk.controller.AdController;
import com.tormevex.sdk.bean.AdConfigItem;
import com.tormevex.sdk.log.AdEventReporter;
import com.tormevex.sdk.log.DisplayUtil;
import com.tormevex.sdk.log.Logger;
import com.tormevex.sdk.manager.AdRetryManager;
import com.tormevex.sdk.widget.AdHintView;

public class TencentAdProvider implements AdController {

    /**
     * Kept across loads so that load and destroy can close or destroy it; bannerView is kept only
     * for destroy.
     */
    private InterstitialAD interstitialAD;
    private BannerView bannerView;
    private Context context;
    private Object listener;
    private int adType;
    /**
     * Set when a show has been asked for, either through autoLoad at load or through
     * onActivityResume. showIfReady needs it together with adLoaded.
     */
    private boolean pendingShow = false;
    private boolean adLoaded = false;
    private AdCallback callback;
    /**
     * True from onADReceive until the interstitial is shown; showIfReady and isInterstitialReady
     * read it.
     */
    private boolean received = false;
    private boolean firstLoad = true;
    /**
     * Copy of the caller's resumed flag; loadInterstitial requests an ad only when it is true.
     */
    private boolean resumed = false;

    public void load(final Context context, final String magicKey, final int adType,
                     AdConfigItem item, final FrameLayout container,
                     final Object listener, final int sourceType, long timeout,
                     AdCallback callback, boolean autoLoad, boolean pendingAutoLoad) {
        // Without a context and an item nothing happens: no registration and no callback.
        if (context != null && item != null) {
            try {
                if (this.listener != null) {
                    this.listener = null;
                }

                // An interstitial left from an earlier load is closed and destroyed. Otherwise
                // loadInterstitial would reuse it instead of building one for the new appId and
                // posId.
                if (interstitialAD != null) {
                    interstitialAD.closePopupWindow();
                    interstitialAD.destroy();
                    interstitialAD = null;
                }

                // callback is kept in a field because the no-ad handlers, playVideo and
                // showIfReady call it after load returns.
                this.context = context;
                this.listener = listener;
                this.callback = callback;
                // adLoaded is set before any ad arrives; showIfReady also waits for received.
                this.adLoaded = true;

                this.received = false;
                // autoLoad becomes the pending show request. The caller's resumed flag decides
                // whether loadInterstitial requests an ad.
                this.pendingShow = autoLoad;
                this.resumed = pendingAutoLoad;
                this.adType = adType;

                // Registration comes before dispatch because dispatch and the no-ad callbacks may
                // unregister right away.
                AdRetryManager.getInstance().register(this, adType);

                firstLoad = true;

                String appId = item.getAppId();
                String posId = item.getPosId();

                dispatch(this.context, magicKey, appId, posId, container, listener,
                        sourceType, timeout);
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    }

    private void dispatch(final Context context, final String magicKey,
                          final String appId, final String posId, final FrameLayout container,
                          final Object listener, final int sourceType, long timeout) {
        // Switches on the field set in load. Type 3 and unknown types have no loader here, so the
        // provider unregisters and completes at once, letting the caller move on.
        switch (adType) {
            case 0:
                loadSplash(context, magicKey, appId, posId, container, listener,
                        sourceType, timeout);
                break;
            case 1:
                loadBanner(context, magicKey, appId, posId, container, listener,
                        sourceType);
                break;
            case 2:
                loadInterstitial(context, magicKey, appId, posId, container,
                        listener, sourceType);
                break;
            case 3:
                AdRetryManager.getInstance().unregister(this, adType);
                if (callback != null)
                    callback.onComplete();
                break;
            default:
                AdRetryManager.getInstance().unregister(this, adType);
                if (callback != null)
                    callback.onComplete();
                break;
        }
    }

    /**
     * @param listener  全屏监听器
     */
    private void loadSplash(final Context context, final String magicKey,
                            final String appId, final String posId, final FrameLayout container,
                            final Object listener, final int sourceType, long timeout) {
        // context must be an Activity, or the cast throws and the exception is only logged.
        // timeout is narrowed to int, so values above Integer.MAX_VALUE wrap.
        try {
            new SplashAD((Activity) context, container, appId, posId,
                    new SplashADListener() {

                        @Override
                        public void onADTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onADPresent() {
                            // The show report and the listener call happen only when a container
                            // exists. The "广告" label is then drawn over the splash at text size
                            // 40.
                            if (container != null) {
                                AdEventReporter.report(context,
                                        AdEventReporter.SHOW, sourceType,
                                        magicKey, adType);
                                if (listener != null) {
                                    ((FullScreenListener) listener)
                                            .onFullScreenAdShow();

                                    if (container != null) {
                                        container
                                                .addView(createTitleView(context, 40));
                                    }
                                }
                            }

                        }

                        @Override
                        public void onADExposure() {
                        }

                        @Override
                        public void onADDismissed() {
                            // Dismissal only reaches the listener; the callback is not called,
                            // since the splash was served.
                            try {
                                if (listener != null) {
                                    ((FullScreenListener) listener)
                                            .onFullScreenAdDismiss();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onADClicked() {
                            // Clicks are reported but not passed to the full-screen listener.
                            AdEventReporter.report(context,
                                    AdEventReporter.CLICK, sourceType,
                                    magicKey, adType);
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            try {
                                // No ad: unregister and let the caller try its next source.
                                AdRetryManager.getInstance().unregister(
                                        TencentAdProvider.this, adType);

                                if (callback != null)
                                    callback.onComplete();

                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }, (int) timeout);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadInterstitial(final Context context, final String magicKey,
                                  final String appId, final String posId, final FrameLayout container,
                                  final Object listener, final int sourceType) {
        if (context != null) {
            try {
                // Reuses an existing instance. Because load destroys any earlier one, the instance
                // is normally built here for the current appId and posId.
                if (interstitialAD == null) {
                    interstitialAD = new InterstitialAD((Activity) context,
                            appId, posId);
                }

                // The listener is set on every call and replaces the one from an earlier call.
                interstitialAD
                        .setADListener(new AbstractInterstitialADListener() {
                            @Override
                            public void onNoAD(AdError adError) {
                                try {
                                    AdRetryManager.getInstance().unregister(TencentAdProvider.this, adType);
                                    if (callback != null)
                                        callback.onComplete();
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void onADLeftApplication() {
                                super.onADLeftApplication();
                            }

                            @Override
                            public void onADOpened() {
                                super.onADOpened();
                            }

                            // Exposure, not opening, is what counts as a show, both for reporting
                            // and for onInterstitialAdShow.
                            @Override
                            public void onADExposure() {
                                super.onADExposure();
                                try {
                                    AdEventReporter.report(context,
                                            AdEventReporter.SHOW,
                                            sourceType, magicKey, adType);
                                    if (listener != null) {
                                        ((InterstitialListener) listener)
                                                .onInterstitialAdShow();
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void onADClosed() {
                                super.onADClosed();
                                try {
                                    if (listener != null) {
                                        ((InterstitialListener) listener)
                                                .onInterstitialAdClose();
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void onADClicked() {
                                super.onADClicked();

                                try {
                                    AdEventReporter.report(context,
                                            AdEventReporter.CLICK,
                                            sourceType, magicKey, adType);
                                    if (listener != null) {
                                        ((InterstitialListener) listener)
                                                .onInterstitialAdClick();
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void onADReceive() {
                                // Only marks the ad ready and tells the listener. Showing waits
                                // for onActivityResume to call showIfReady.
                                received = true;
                                if (listener != null) {
                                    ((InterstitialListener) listener)
                                            .onInterstitialAdReady();
                                }
                            }
                        });

                // With resumed false the ad is built but not requested; reloadInterstitial can
                // request it later.
                if (resumed) {
                    if (interstitialAD != null) {
                        interstitialAD.loadAD();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void loadBanner(final Context context, final String magicKey,
                            final String appId, final String posId, final FrameLayout container,
                            final Object listener, final int sourceType) {
        if (context != null) {
            try {
                // Earlier views are removed so the new banner becomes the container's first child,
                // which the exposure handler relies on.
                if (container != null) {
                    container.removeAllViews();
                }

                // 设置广告的刷新时间
                BannerView view = new BannerView((Activity) context,
                        ADSize.BANNER, appId, posId);
                view.setRefresh(30);
                bannerView = view;
                view.setADListener(new BannerADListener() {

                    @Override
                    public void onADClicked() {
                        try {
                            AdEventReporter.report(context,
                                    AdEventReporter.CLICK, sourceType,
                                    magicKey, adType);
                            if (listener != null) {
                                ((BannerListener) listener).onAdClick();
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void onADClosed() {
                        try {
                            if (listener != null) {
                                ((BannerListener) listener).onAdClose();
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void onADLeftApplication() {
                    }

                    @Override
                    public void onADOpenOverlay() {
                    }

                    @Override
                    public void onADCloseOverlay() {
                    }

                    @Override
                    public void onADReceiv() {
                    }

                    @Override
                    public void onADExposure() {
                        // The "广告" label and the close icon are added on top of the banner at
                        // its first exposure.
                        if (container != null) {
                            // Example: the first exposure finds only the banner (1 child) and adds
                            // the label and the close icon, making 3 children. Later exposures
                            // after a refresh see 3 and skip this, so the overlays are not added
                            // twice. SHOW is still reported on every exposure.
                            if (container.getChildCount() == 1) {
                                container
                                        .addView(createTitleView(context, 30));
                                // 广告关闭按钮
                                final ImageView closeView = createCloseIcon(context);
                                container.addView(closeView);
                                closeView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Closing removes the banner and both overlays from
                                            // the container; the BannerView itself is destroyed
                                            // only by destroy.
                                            container.removeAllViews();
                                            if (listener != null) {
                                                ((BannerListener) listener)
                                                        .onAdClose();
                                            }
                                        } catch (Exception e) {
                                            Logger.logException(e);
                                        }

                                    }
                                });
                            }

                            try {
                                AdEventReporter.report(context,
                                        AdEventReporter.SHOW, sourceType,
                                        magicKey, adType);
                                if (listener != null) {
                                    ((BannerListener) listener).onAdShow();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        try {
                            // Same no-ad handling as the splash: unregister and hand control back
                            // to the caller.
                            AdRetryManager.getInstance().unregister(
                                    TencentAdProvider.this, adType);

                            if (callback != null)
                                callback.onComplete();

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
                // The ad is requested before the view is attached. With no container the banner
                // still loads but is not added, and the listener gets onAdError.
                view.loadAD();
                if (container != null) {
                    container.addView(view);
                } else {
                    if (listener != null) {
                        ((BannerListener) listener)
                                .onAdError("viewgroup is null!");
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void destroy() {
        // Releases both library objects and clears adLoaded, which makes showIfReady do nothing
        // afterwards, then unregisters.
        if (interstitialAD != null) {
            interstitialAD.destroy();
            interstitialAD = null;
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }

        adLoaded = false;

        AdRetryManager.getInstance().unregister(this, adType);
    }

    @Override
    public void playVideo() {
        // There is no video support here. Playing only unregisters and hands control back through
        // the callback so the caller moves to its next source.
        AdRetryManager.getInstance().unregister(this, adType);

        if (callback != null)
            callback.onComplete();
    }

    @Override
    public boolean isVideoReady() {
        // False in every case, because dispatch completes at once for type 3 instead of loading a
        // video.
        return false;
    }

    @Override
    public void resumeVideo(Activity activity) {
    }

    @Override
    public void reloadInterstitial() {
        // Asks the existing instance for a new interstitial. It does nothing after destroy, or
        // after a banner or splash load, where no instance exists.
        if (interstitialAD != null) {
            interstitialAD.loadAD();
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        // Records a show request and tries it now. If the ad has not been received yet, the
        // request stays pending until the next resume, because onADReceive does not call
        // showIfReady.
        try {
            pendingShow = true;
            showIfReady();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public boolean isInterstitialReady() {
        // showIfReady clears received after a show, so this stays false until the next
        // onADReceive.
        return received;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Shows at most once for each pending request once the ad is received, then clears both flags.
     */
    private void showIfReady() {
        // With no interstitial, as after a banner or splash load, a pending request ends the
        // provider: it unregisters and calls the callback, so a resume can move the caller to its
        // next source. With an interstitial that has not been received yet, nothing happens.
        if (pendingShow && adLoaded) {
            if (interstitialAD != null && received) {
                interstitialAD.show();
                pendingShow = false;
                received = false;
            } else if (interstitialAD == null) {
                AdRetryManager.getInstance().unregister(this, adType);

                if (callback != null) {
                    callback.onComplete();
                }
            }
        }

    }

    private AdHintView createTitleView(Context context, float textSize) {
        // Builds the "广告" label anchored bottom-left with 5 dp margins, 5 dp horizontal padding
        // and 2 dp vertical padding. textSize is in sp and converted to pixels; the splash passes
        // 40 and the banner 30.
        AdHintView titleView = new AdHintView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(DisplayUtil.dpToPx(context, 5),
                DisplayUtil.dpToPx(context, 5),
                DisplayUtil.dpToPx(context, 5),
                DisplayUtil.dpToPx(context, 5)
        );
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        titleView.setLayoutParams(lp);
        titleView.setPadding(DisplayUtil.dpToPx(context, 5),
                DisplayUtil.dpToPx(context, 2),
                DisplayUtil.dpToPx(context, 5),
                DisplayUtil.dpToPx(context, 2)
        );
        titleView.setTitleText("广告");
        titleView.setTextBackground(Color.parseColor("#88323232"));
        titleView.setTextCorner(5);
        titleView.setTextSize(DisplayUtil.spToPx(context, textSize));
        titleView.setTitleTextColor(Color.WHITE);
        return titleView;
    }

    private ImageView createCloseIcon(Context context) {
        // A 20 dp square pinned to the top-right corner with 5 dp margins.
        ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                DisplayUtil.dpToPx(context, 20),
                DisplayUtil.dpToPx(context, 20));
        lp.setMargins(DisplayUtil.dpToPx(context, 5),
                DisplayUtil.dpToPx(context, 5),
                DisplayUtil.dpToPx(context, 5),
                DisplayUtil.dpToPx(context, 5)
        );
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        imageView.setLayoutParams(lp);

        // The drawable is looked up by name in the host app's package at run time. getIdentifier
        // returns 0 when it is missing; the icon then has no image but still takes clicks.
        int drawableId = context.getResources().getIdentifier("tormevex_close", "drawable",
                context.getPackageName());
        if (drawableId != 0) {
            imageView.setImageResource(drawableId);
        }
        return imageView;
    }
}
