/*
 * Stand-in for the Torch ad SDK, written for this project's tests and example.
 * The real network is not rebuilt: loads answer with a placeholder view.
 */
package com.ak.torch.base.listener;

/** Callbacks of the reward video loader. */
public interface TorchAdRewordLoaderListener {
    void onAdLoadSuccess(String spaceId);

    void onAdLoadFailed(int errCode, String errMessage);

    void onAdShow();

    void onAdVideoPlay();

    void onAdVideoStop();

    void onAdClick();

    void onAdClose(boolean isComplete);
}
