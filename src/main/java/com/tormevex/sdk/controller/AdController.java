package com.tormevex.sdk.controller;

import android.app.Activity;

/**
 * One provider's load of one placement, as AdRetryManager drives it.
 */
public interface AdController {
    void destroy();

    void playVideo();

    boolean isVideoReady();

    void resumeVideo(Activity activity);

    void reloadInterstitial();

    boolean isInterstitialReady();

    void onActivityResume(Activity activity);

    void onPause();

    void onResume();
}
