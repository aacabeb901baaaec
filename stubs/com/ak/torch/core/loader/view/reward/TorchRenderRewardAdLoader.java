/*
 * Stand-in for the Torch ad SDK, written for this project's tests and example.
 * The real network is not rebuilt: loads answer with a placeholder view.
 */
package com.ak.torch.core.loader.view.reward;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;

/**
 * loadAds() answers on the main thread with onAdLoadSuccess, or onAdLoadFailed when the SDK was not
 * initialised or the space id is empty. isReady() is true once loaded and until shown or
 * destroyed. show() puts a placeholder on the activity and reports onAdShow, onAdVideoPlay; after
 * VIDEO_MS it removes it and reports onAdVideoStop, onAdClose(true). A click reports onAdClick.
 */
public class TorchRenderRewardAdLoader {
    private static final long VIDEO_MS = 2000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String spaceId;
    private final TorchAdRewordLoaderListener listener;
    private final boolean initialised;
    private View view;
    private boolean loaded;
    private boolean destroyed;

    public TorchRenderRewardAdLoader(Activity activity, TorchAdSpace space,
                                     TorchAdRewordLoaderListener listener, boolean initialised) {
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
        TextView ad = new TextView(activity);
        ad.setText("Torch ad");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xFFEF6C00);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(v -> listener.onAdClick());
        activity.addContentView(ad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view = ad;
        listener.onAdShow();
        listener.onAdVideoPlay();
        handler.postDelayed(() -> {
            listener.onAdVideoStop();
            removeView();
            listener.onAdClose(true);
        }, VIDEO_MS);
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
