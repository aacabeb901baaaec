/*
 * Lazily creates one shared instance that holds the application context, and records through
 * AdPrefs the time a named piece of data was saved.
 */
package com.tormevex.sdk.core.util;

import android.content.Context;

import com.tormevex.sdk.util.AdPrefs;

/**
 * Keeps when each piece of the SDK's saved ad data was last saved.
 */
public class AdDataManager {
    /**
     * Each name gets its own key; for example, name "cfg" is stored under "adata_saved_cfg".
     */
    private static final String KEY_PREFIX = "adata_saved_";
    private static AdDataManager instance;
    private final Context context;

    private AdDataManager(Context context) {
        // Keeping the application context rather than the caller's stops the static instance from
        // holding an Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context of the
     * first call is kept, and later contexts are ignored.
     */
    public static synchronized AdDataManager get(Context context) {
        if (instance == null) {
            instance = new AdDataManager(context);
        }
        return instance;
    }

    public void onDataSaved(String name) {
        AdPrefs.getInstance(context).recordTime(KEY_PREFIX + name);
    }
}
