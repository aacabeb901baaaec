/*
 * Stand-in for the Pangle (ByteDance open ad) SDK, written for this project's tests and example.
 * The real network is not rebuilt: loads answer with a placeholder view.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Loaded banner. getBannerView() is the placeholder; setting the interaction listener posts
 * onAdShow once; a click reports onAdClicked; a long click opens "dislike" and picks its first
 * reason, which reports onSelected to the callback given to setShowDislikeIcon.
 */
public class TTBannerAd {
    private static final int TYPE_BROWSER = 2;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView view;
    private AdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private int slideIntervalTime;
    private boolean shown;

    TTBannerAd(Context context) {
        view = new TextView(context);
        view.setText("Pangle ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF2E7D32);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(view, TYPE_BROWSER);
            }
        });
        view.setOnLongClickListener(v -> {
            if (dislikeCallback == null) {
                return false;
            }
            dislikeCallback.onSelected(0, "not interested");
            return true;
        });
    }

    public View getBannerView() {
        return view;
    }

    /** Stored only; the stand-in has a single slide. */
    public void setSlideIntervalTime(int slideIntervalTime) {
        this.slideIntervalTime = slideIntervalTime;
    }

    public void setBannerInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        if (!shown) {
            shown = true;
            handler.post(() -> {
                if (this.listener != null) {
                    this.listener.onAdShow(view, TYPE_BROWSER);
                }
            });
        }
    }

    public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
