/*
 * Shows a single screen for driving ad placements and prints every ad event it receives. The
 * screen has a splash container that takes the remaining height above a fixed banner container.
 * One AdController is created per ad type, indexed 0 to 3. loadPlacement hands a controller the
 * key from the intent, a derived video key, a printing listener and a container. Only controller 0
 * gets the activity's resume, pause and destroy calls. A separate InterstitialAdManager is built
 * on request, and it must be requested before it is shown.
 */
package com.tormevex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tormevex.listener.BannerListener;
import com.tormevex.listener.FullScreenListener;
import com.tormevex.listener.InterstitialListener;
import com.tormevex.listener.VideoListener;
import com.tormevex.sdk.ad.AdController;
import com.tormevex.sdk.ad2.InterstitialAdManager;
import com.tormevex.sdk.callback.InterstitialAdCallback;

/**
 * The example host app's one screen: an AdController for each ad type of the magickey in the
 * "magickey" extra, and an InterstitialAdManager of its own. Every callback is printed.
 */
public class ExampleActivity extends Activity {
    /**
     * ExampleRun puts the key under this extra name when it starts the activity.
     */
    public static final String EXTRA_MAGICKEY = "magickey";

    /**
     * The array index is the ad type, from 0 to 3. The entries exist only after onCreate, so
     * loadPlacement must not be called before it.
     */
    final AdController[] controllers = new AdController[4];
    FrameLayout splashContainer;
    FrameLayout bannerContainer;
    InterstitialAdManager interstitial;
    private String magicKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is absent, the key is null, and the strings built from it contain the text
        // "null", for example "null_video".
        magicKey = getIntent().getStringExtra(EXTRA_MAGICKEY);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        splashContainer = new FrameLayout(this);
        bannerContainer = new FrameLayout(this);
        // A width of -1 is MATCH_PARENT. A height of 0 with weight 1 makes the splash container
        // take all the height the banner leaves over.
        layout.addView(splashContainer, new LinearLayout.LayoutParams(-1, 0, 1));
        // The banner container has a fixed height of 300 pixels, because LayoutParams sizes are in
        // pixels.
        layout.addView(bannerContainer, new LinearLayout.LayoutParams(-1, 300));
        setContentView(layout);
        // The loop bound is the array length (4), so each ad type gets its own controller.
        for (int type = 0; type < controllers.length; type++) {
            controllers[type] = new AdController();
        }
    }

    /**
     * Starts the placement of one ad type: 0 splash, 1 banner, 2 interstitial, 3 video.
     */
    public void loadPlacement(int adType) {
        // Only type 0 uses the splash container; the banner, interstitial and video types all
        // share the banner container.
        FrameLayout container = adType == 0 ? splashContainer : bannerContainer;
        // For key "key_own" and type 3, the second key is "key_own_video" and the listener prints
        // as "key_own video". The value 5000 is passed through unchanged.
        controllers[adType].init(this, magicKey, magicKey + "_video", adType, new PrintingListener(adType),
                container, 5000);
    }

    /**
     * Each call builds a fresh manager and overwrites the field, so showInterstitial and onDestroy
     * act only on the latest one.
     */
    public void requestInterstitial() {
        // no video slot: the manager shows its page
        interstitial = new InterstitialAdManager(this, magicKey, "");
        interstitial.setInterstitialListener(new PrintingInterstitialCallback());
        interstitial.requestAd();
    }

    public void showInterstitial() {
        // The manager is null until requestInterstitial has run, so that call has to come first.
        interstitial.showAd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a ready interstitial or video is shown on the resume
        controllers[0].bindActivity(this);
    }

    @Override
    protected void onPause() {
        // The controller is paused before the framework's own pause work runs.
        controllers[0].pauseAd(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only the splash controller receives lifecycle calls. The manager exists only after a
        // request, hence the null check.
        controllers[0].onDestroy();
        if (interstitial != null) {
            interstitial.releaseAd();
        }
        super.onDestroy();
    }

    static void print(String line) {
        // The "[host]" prefix keeps these lines apart from ExampleRun's "[run]" lines in the same
        // output.
        System.out.println("[host] " + line);
    }

    /**
     * One class implements all four listener interfaces, so the same listener type can be given to
     * a controller of any ad type.
     */
    private class PrintingListener implements BannerListener, FullScreenListener, InterstitialListener,
            VideoListener {
        private final String name;

        PrintingListener(int adType) {
            // adType must be 0 to 3 to index this array. Type 1 with key "key_own", for example,
            // gives the name "key_own banner".
            name = magicKey + " " + new String[]{"splash", "banner", "interstitial", "video"}[adType];
        }

        @Override public void onAdShow() { print(name + ": onAdShow"); }
        @Override public void onAdClick() { print(name + ": onAdClick"); }
        @Override public void onAdClose() { print(name + ": onAdClose"); }
        @Override public void onAdError(String message) { print(name + ": onAdError " + message); }
        @Override public void onFullScreenAdShow() { print(name + ": onFullScreenAdShow"); }
        @Override public void onFullScreenAdDismiss() { print(name + ": onFullScreenAdDismiss"); }
        @Override public void onFullScreenAdFailed(String message) { print(name + ": onFullScreenAdFailed " + message); }
        @Override public void onInterstitialAdReady() { print(name + ": onInterstitialAdReady"); }
        @Override public void onInterstitialAdShow() { print(name + ": onInterstitialAdShow"); }
        @Override public void onInterstitialAdClick() { print(name + ": onInterstitialAdClick"); }
        @Override public void onInterstitialAdClose() { print(name + ": onInterstitialAdClose"); }
        @Override public void onInterstitialAdFailed(String message) { print(name + ": onInterstitialAdFailed " + message); }
        @Override public void onVideoAdReady() { print(name + ": onVideoAdReady"); }
        @Override public void onVideoAdPlayComplete() { print(name + ": onVideoAdPlayComplete"); }
        @Override public void onVideoAdClose() { print(name + ": onVideoAdClose"); }
        @Override public void onVideoAdFailed(String message) { print(name + ": onVideoAdFailed " + message); }
    }

    private class PrintingInterstitialCallback implements InterstitialAdCallback {
        /**
         * The initializer reads magicKey when the callback is constructed, which happens after
         * onCreate has set it.
         */
        private final String name = magicKey + " InterstitialAdManager";

        @Override public void onAdReady() { print(name + ": onAdReady"); }
        @Override public void onAdCached() { print(name + ": onAdCached"); }
        @Override public void onAdFailed(String message) { print(name + ": onAdFailed " + message); }
        @Override public void onAdExpired() { print(name + ": onAdExpired"); }
        @Override public void onAdClick() { print(name + ": onAdClick"); }
        @Override public void onAdShow() { print(name + ": onAdShow"); }
        @Override public void onLoadError(String message) { print(name + ": onLoadError " + message); }
        @Override public void onShowError(String message) { print(name + ": onShowError " + message); }
        @Override public void onAdClose() { print(name + ": onAdClose"); }
        @Override public void onVideoStart() { print(name + ": onVideoStart"); }
        @Override public void onVideoEnd() { print(name + ": onVideoEnd"); }
    }
}
