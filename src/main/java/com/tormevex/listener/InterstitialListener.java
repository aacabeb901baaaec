package com.tormevex.listener;

/**
 * The host app's listener of an interstitial placement (ad type 2).
 */
public interface InterstitialListener {
    void onInterstitialAdReady();

    void onInterstitialAdShow();

    void onInterstitialAdClick();

    void onInterstitialAdClose();

    void onInterstitialAdFailed(String message);
}
