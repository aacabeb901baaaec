package com.tormevex.sdk.callback;

/**
 * Events of the SDK's own banner view.
 */
public interface BannerAdCallback {
    void onAdShow(Object arg);

    void onAdClick();

    void onAdError(String msg);

    void onAdClose();
}
