package com.tormevex.sdk.callback;

/**
 * Events of the SDK's own video ad.
 */
public interface VideoAdCallback {
    void onAdReady();

    void onAdProgress(int curr, int total);

    void onAdError(String message);

    void onAdFailed(String message);

    void onPlayComplete();

    void onAdClose();
}
