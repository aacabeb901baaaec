package com.tormevex.sdk.base;

/**
 * Told by AdRetryManager when the state it keeps changes.
 */
public interface AdStateListener {
    void onStateChanged();
}
