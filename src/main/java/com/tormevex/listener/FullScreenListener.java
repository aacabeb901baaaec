package com.tormevex.listener;

/**
 * The host app's listener of a splash placement (ad type 0).
 */
public interface FullScreenListener {
    void onFullScreenAdShow();

    void onFullScreenAdDismiss();

    void onFullScreenAdFailed(String message);
}
