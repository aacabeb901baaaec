/*
 * Stand-in for the Torch ad SDK, written for this project's tests and example.
 * The real network is not rebuilt: loads answer with a placeholder view.
 */
package com.ak.torch.base.listener;

/** Callbacks of the banner and interstitial loaders. */
public interface TorchAdViewLoaderListener {
    void onAdLoadSuccess(String spaceId);

    void onAdLoadFailed(int errCode, String errMessage);

    void onAdShow();

    void onAdClick();

    void onAdClose();
}
