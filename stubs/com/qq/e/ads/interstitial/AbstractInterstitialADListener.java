/*
 * Stand-in for the Tencent GDT ad SDK, written for this project's tests and example.
 * The real network is not rebuilt: loads answer with a placeholder view.
 */
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

/** Listener for InterstitialAD; only onNoAD and onADReceive must be implemented. */
public abstract class AbstractInterstitialADListener {
    public abstract void onNoAD(AdError error);

    public abstract void onADReceive();

    public void onADOpened() {
    }

    public void onADExposure() {
    }

    public void onADClicked() {
    }

    public void onADClosed() {
    }

    public void onADLeftApplication() {
    }
}
