/*
 * Stand-in for the Torch ad SDK, written for this project's tests and example.
 * The real network is not rebuilt: loads answer with a placeholder view.
 */
package com.ak.torch.core.loader.view.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;

/**
 * loadAds() answers on the main thread: onAdLoadFailed when the SDK was not initialised, the space
 * id is empty or there is no container; otherwise onAdLoadSuccess, the placeholder goes into the
 * container, then onAdShow. A click reports onAdClick. destroy() removes it and drops pending posts.
 */
public class TorchRenderBannerAdLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String spaceId;
    private final ViewGroup container;
    private final TorchAdViewLoaderListener listener;
    private final boolean initialised;
    private View view;
    private boolean destroyed;

    public TorchRenderBannerAdLoader(Activity activity, TorchAdSpace space, ViewGroup container,
                                     TorchAdViewLoaderListener listener, boolean initialised) {
        this.activity = activity;
        this.spaceId = space == null ? null : space.getSpaceId();
        this.container = container;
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
                return;
            }
            if (TextUtils.isEmpty(spaceId) || container == null) {
                listener.onAdLoadFailed(2, "no ad: empty space id or no container");
                return;
            }
            removeView();
            listener.onAdLoadSuccess(spaceId);
            TextView ad = new TextView(activity != null ? activity : container.getContext());
            ad.setText("Torch ad");
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(0xFFEF6C00);
            ad.setGravity(Gravity.CENTER);
            ad.setOnClickListener(v -> listener.onAdClick());
            int height = (int) (50 * ad.getResources().getDisplayMetrics().density);
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height));
            view = ad;
            listener.onAdShow();
        });
    }

    public void destroy() {
        destroyed = true;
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
