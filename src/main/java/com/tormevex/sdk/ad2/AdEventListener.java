package com.tormevex.sdk.ad2;

import android.webkit.WebView;

/**
 * Events of an ad's page, from its AdWebClient.
 */
public interface AdEventListener {
    void onPageLoaded(WebView view);

    void onClosed();

    /**
     * A click in the page; the page's own listener follows it where it wants to.
     */
    default void onAdClick() {
    }
}
