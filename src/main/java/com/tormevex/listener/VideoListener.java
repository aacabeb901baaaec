package com.tormevex.listener;

/**
 * The host app's listener of a video placement (ad type 3).
 */
public interface VideoListener {
    void onVideoAdReady();

    void onVideoAdPlayComplete();

    void onVideoAdClose();

    void onVideoAdFailed(String message);
}
