/*
 * Reads the active network from the system ConnectivityManager on every call and never caches it.
 * The instance methods report whether that network is connected or available, and the static
 * getNetworkType names its type. One instance per process keeps only the application context, so
 * an Activity passed to getInstance is not held.
 */
package com.tormevex.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public class NetworkChecker {
    public static final String WIFI = "WIFI";
    public static final String MOBILE = "MOBILE";

    private static NetworkChecker instance;
    private final Context context;

    private NetworkChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context wins and later contexts are ignored. Synchronized so that two
     * threads cannot each create an instance.
     */
    public static synchronized NetworkChecker getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkChecker(context);
        }
        return instance;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null either when the service is missing or when no network is active, and every caller
        // checks for that null.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public boolean isAvailable() {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    /**
     * WIFI, MOBILE or another type name of the active network; "" when there is none.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return MOBILE;
        }
        // String.valueOf turns a null type name into "null", which becomes "NULL", instead of
        // throwing. A lower-case name comes back upper-cased.
        return String.valueOf(info.getTypeName()).toUpperCase();
    }
}
