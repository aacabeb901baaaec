package com.tormevex.sdk.ad;

/**
 * Told when a provider's attempt ends, so that AdController moves its chain on.
 */
public abstract class AdCallback {
    public abstract void onComplete();
}
