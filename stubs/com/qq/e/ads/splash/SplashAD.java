/*
 * Stand-in for the Tencent GDT ad SDK, written for this project's tests and example.
 * The real network is not rebuilt: loads answer with a placeholder view.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * Fetches and shows at once: on the main thread it reports onNoAD (empty app id or pos id, or no
 * container), or puts a placeholder into the container and reports onADPresent, onADExposure,
 * then onADTick about every second and, after fetchDelay ms (5000 if 0 or less), removes the
 * placeholder and reports onADDismissed. A click on the placeholder reports onADClicked.
 */
public class SplashAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SplashADListener listener;
    private View view;

    public SplashAD(final Activity activity, final ViewGroup container, final String appId,
                    final String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
        final long duration = fetchDelay > 0 ? fetchDelay : 5000;
        if (listener == null) {
            return;
        }
        handler.post(() -> {
            if (container == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(1, "no ad: empty app id or pos id"));
                return;
            }
            TextView ad = new TextView(container.getContext());
            ad.setText("Tencent ad");
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(0xFF1565C0);
            ad.setGravity(Gravity.CENTER);
            ad.setOnClickListener(v -> listener.onADClicked());
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            view = ad;
            listener.onADPresent();
            listener.onADExposure();
            tick(duration);
        });
    }

    private void tick(final long left) {
        if (left <= 0) {
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view = null;
            listener.onADDismissed();
            return;
        }
        listener.onADTick(left);
        final long step = Math.min(1000, left);
        handler.postDelayed(() -> tick(left - step), step);
    }
}
