package com.tormevex.sdk.callback;

/**
 * Events of the SDK's own interstitial (InterstitialAdManager).
 */
public interface InterstitialAdCallback {
    void onAdReady();

    void onAdCached();

    void onAdFailed(String message);

    void onAdExpired();

    void onAdClick();

    void onAdShow();

    void onLoadError(String message);

    void onShowError(String message);

    void onAdClose();

    /**
     * The interstitial's video started; a listener that follows the video overrides it.
     */
    default void onVideoStart() {
    }

    default void onVideoEnd() {
    }
}
