/*
 * A TextView painted on one GradientDrawable it owns, so the colour and corner setters reshape
 * that drawable in place. The other setters forward to TextView.
 */
package com.tormevex.sdk.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The small "广告" label put on the networks' ads.
 */
public class AdHintView extends TextView {
    private final GradientDrawable background = new GradientDrawable();

    public AdHintView(Context context) {
        super(context);
        setBackground(background);
    }

    public void setTitleText(String text) {
        setText(text);
    }

    public void setTextBackground(int color) {
        background.setColor(color);
    }

    public void setTextCorner(float radius) {
        background.setCornerRadius(radius);
    }

    /**
     * @param px the text size in pixels
     */
    public void setTextSize(int px) {
        // Takes an int, so it overloads TextView's float setTextSize (which reads sp) instead of
        // overriding it. A call with a float argument still goes to the sp version.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTitleTextColor(int color) {
        setTextColor(color);
    }
}
