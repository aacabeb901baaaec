package com.tormevex.sdk.ad2;

import org.json.JSONObject;

/**
 * Turns a response body into the object a request's callback receives.
 */
public abstract class BaseParser<T> {
    public abstract Object parse(Object json);

    /**
     * 0 when the key is missing or not a number.
     */
    public static int getInt(JSONObject json, String key) {
        return json.optInt(key, 0);
    }

    /**
     * null when the key is missing or null.
     */
    public static String getString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
