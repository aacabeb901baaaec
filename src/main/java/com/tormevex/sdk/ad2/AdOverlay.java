package com.tormevex.sdk.ad2;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.tormevex.sdk.callback.InterstitialAdCallback;
import com.tormevex.sdk.listener.ShowCompleteListener;
import com.tormevex.sdk.log.Logger;

/**
 * The window an ad's container is shown in, added to the WindowManager. One container at a time;
 * the state is static.
 */
public class AdOverlay {
    private static WindowManager windowManager;
    private static View shownView;
    private static InterstitialAdCallback adListener;
    private static ShowCompleteListener completeListener;
    /** True from a show until reset(); a second show in between does nothing. */
    private static boolean pending;

    /**
     * Adds container to the WindowManager with params and reports onAdShow to listener, which may
     * be null. Returns false when the show was refused or the window could not be added.
     */
    public static boolean show(Context context, View container, WindowManager.LayoutParams params,
                               InterstitialAdCallback listener) {
        if (pending || context == null || container == null) {
            return false;
        }
        try {
            removeShown();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            container.setVisibility(View.VISIBLE);
            wm.addView(container, params);
            windowManager = wm;
            shownView = container;
            adListener = listener;
            pending = true;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
        if (listener != null) {
            listener.onAdShow();
        }
        return true;
    }

    /**
     * true takes the shown container off screen and reports onComplete and onAdClose; false does
     * nothing.
     */
    public static void setBlocked(boolean block) {
        if (block && shownView != null) {
            InterstitialAdCallback listener = adListener;
            removeShown();
            if (completeListener != null) {
                completeListener.onComplete();
            }
            if (listener != null) {
                listener.onAdClose();
            }
        }
    }

    public static void setVisible(boolean visible) {
        if (shownView != null) {
            shownView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Forgets the pending state of the last show.
     */
    public static void reset() {
        pending = false;
    }

    public static void setCompleteListener(ShowCompleteListener listener) {
        completeListener = listener;
    }

    private static void removeShown() {
        try {
            if (shownView != null && windowManager != null) {
                windowManager.removeView(shownView);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        shownView = null;
        windowManager = null;
        adListener = null;
    }
}
