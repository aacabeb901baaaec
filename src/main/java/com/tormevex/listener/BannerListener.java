package com.tormevex.listener;

/**
 * The host app's listener of a banner placement (ad type 1).
 */
public interface BannerListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdError(String message);
}
