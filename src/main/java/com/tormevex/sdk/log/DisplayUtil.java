/*
 * Converts dp and sp values to pixels, rounding to the nearest pixel by adding 0.5 before
 * truncating.
 */
package com.tormevex.sdk.log;

import android.content.Context;

public class DisplayUtil {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
