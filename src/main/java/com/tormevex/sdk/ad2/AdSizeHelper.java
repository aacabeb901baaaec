package com.tormevex.sdk.ad2;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The interstitial's size types, in dp.
 */
public class AdSizeHelper {
    /** 300x250 dp. */
    public static final int SIZE_NORMAL = 0;
    /** 480x400 dp, for screens at least 600 dp wide on their short side. */
    public static final int SIZE_LARGE = 1;

    public static int pickSizeType() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        float shortSideDp = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        return shortSideDp >= 600 ? SIZE_LARGE : SIZE_NORMAL;
    }

    public static int getWidth(int type) {
        return type == SIZE_LARGE ? 480 : 300;
    }

    public static int getHeight(int type) {
        return type == SIZE_LARGE ? 400 : 250;
    }
}
