/*
 * Stand-in for the Torch ad SDK, written for this project's tests and example.
 * The real network is not rebuilt: loads answer with a placeholder view.
 */
package com.ak.torch.core.loader.view.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;

/**
 * loadAds() answers on the main thread with onAdLoadSuccess, or onAdLoadFailed when the SDK was not
 * initialised or the space id is empty. isReady() is true once loaded and until shown or
 * destroyed. show() puts a placeholder on the activity and reports onAdShow; a click reports
 * onAdClick; its "Close" part removes it and reports onAdClose.
 */
public class TorchRenderInterstitialAdLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String spaceId;
    private final TorchAdViewLoaderListener listener;
    private final boolean initialised;
    private View view;
    private boolean loaded;
    private boolean destroyed;

    public TorchRenderInterstitialAdLoader(Activity activity, TorchAdSpace space,
                                           TorchAdViewLoaderListener listener, boolean initialised) {
        this.activity = activity;
        this.spaceId = space == null ? null : space.getSpaceId();
        this.listener = listener;
        this.initialised = initialised;
    }

    public void loadAds() {
        if (destroyed || listener == null) {
            return;
        }
        handler.post(() -> {
            if (!initialised) {
                listener.onAdLoadFailed(1, "Torch SDK not initialised");
            } else if (TextUtils.isEmpty(spaceId)) {
                listener.onAdLoadFailed(2, "no ad: empty space id");
            } else {
                loaded = true;
                listener.onAdLoadSuccess(spaceId);
            }
        });
    }

    public boolean isReady() {
        return loaded && !destroyed;
    }

    public void show() {
        if (!isReady() || view != null || activity == null) {
            return;
        }
        loaded = false;
        FrameLayout frame = new FrameLayout(activity);
        TextView ad = new TextView(activity);
        ad.setText("Torch ad");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xFFEF6C00);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(v -> listener.onAdClick());
        frame.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(activity);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setPadding(24, 24, 24, 24);
        close.setOnClickListener(v -> close());
        frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        activity.addContentView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view = frame;
        listener.onAdShow();
    }

    private void close() {
        if (view == null) {
            return;
        }
        removeView();
        listener.onAdClose();
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        handler.removeCallbacksAndMessages(null);
        removeView();
    }

    private void removeView() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
