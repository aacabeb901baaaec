package com.tormevex.sdk.callback;

/**
 * Events of the SDK's own splash loader.
 */
public interface FullScreenAdCallback {
    void onAdError(String message);

    void onAdShow();

    void onAdDismiss();
}
