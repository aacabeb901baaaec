/*
 * Stand-in for the Tencent GDT ad SDK, written for this project's tests and example.
 * The real network is not rebuilt: loads answer with a placeholder view.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * The banner is itself a FrameLayout the host adds to its container. loadAD() answers on the main
 * thread: onNoAD for an empty app id or pos id, otherwise onADReceiv, the placeholder goes inside
 * this view, then onADExposure. A click on the placeholder reports onADClicked.
 */
public class BannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String appId;
    private final String posId;
    private BannerADListener listener;
    private int refresh;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
    }

    /** Stored only; the stand-in never refreshes by itself. */
    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(1, "no ad: empty app id or pos id"));
                return;
            }
            listener.onADReceiv();
            TextView ad = new TextView(getContext());
            ad.setText("Tencent ad");
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(0xFF1565C0);
            ad.setGravity(Gravity.CENTER);
            ad.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onADClicked();
                }
            });
            removeAllViews();
            int height = (int) (50 * getResources().getDisplayMetrics().density);
            addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            listener.onADExposure();
        });
    }

    /** Drops what is queued and the listener; the view stays where the host put it. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
