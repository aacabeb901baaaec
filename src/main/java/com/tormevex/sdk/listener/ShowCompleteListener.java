package com.tormevex.sdk.listener;

/**
 * Told when the ad shown in the AdOverlay is gone.
 */
public interface ShowCompleteListener {
    void onComplete();
}
