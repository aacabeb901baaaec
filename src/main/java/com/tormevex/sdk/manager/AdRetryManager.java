package com.tormevex.sdk.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tormevex.sdk.base.AdStateListener;
import com.tormevex.sdk.controller.AdController;

import java.util.ArrayList;
import java.util.List;

/**
 * The providers whose load is under way, by ad type, and the host activity's lifecycle that
 * AdController passes on to them.
 */
public class AdRetryManager {
    private static AdRetryManager instance;

    private final List<Entry> entries = new ArrayList<Entry>();
    private final List<AdStateListener> startListeners = new ArrayList<AdStateListener>();
    private final List<AdStateListener> resumeListeners = new ArrayList<AdStateListener>();
    private final List<AdController> showing = new ArrayList<AdController>();
    private Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Tells the start listeners that no provider is left; a provider that registers before it runs
     * (the chain's next try) cancels it, so a chain tells them once, when it has ended.
     */
    private final Runnable allEnded = new Runnable() {
        @Override
        public void run() {
            notifyListeners(startListeners);
        }
    };

    private static class Entry {
        final AdController controller;
        final int adType;

        Entry(AdController controller, int adType) {
            this.controller = controller;
            this.adType = adType;
        }
    }

    public static synchronized AdRetryManager getInstance() {
        if (instance == null) {
            instance = new AdRetryManager();
        }
        return instance;
    }

    public synchronized void register(AdController controller, int adType) {
        handler.removeCallbacks(allEnded);
        if (find(controller, adType) == null) {
            entries.add(new Entry(controller, adType));
        }
    }

    /**
     * The provider's attempt ended; when none is left, the start listeners hear of it.
     */
    public synchronized void unregister(AdController controller, int adType) {
        Entry entry = find(controller, adType);
        if (entry == null) {
            return;
        }
        entries.remove(entry);
        showing.remove(controller);
        if (entries.isEmpty()) {
            handler.removeCallbacks(allEnded);
            handler.postDelayed(allEnded, 100);
        }
    }

    private Entry find(AdController controller, int adType) {
        for (Entry entry : entries) {
            if (entry.controller == controller && entry.adType == adType) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The host activity resumed: a ready interstitial or video is shown, one not loaded yet is
     * asked for, and the resume listeners hear of it.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        for (Entry entry : snapshot()) {
            AdController controller = entry.controller;
            if (entry.adType == 3) {
                if (controller.isVideoReady()) {
                    controller.resumeVideo(activity);
                    showing.add(controller);
                } else {
                    controller.playVideo();
                }
            } else if (entry.adType == 2) {
                if (controller.isInterstitialReady()) {
                    controller.onActivityResume(activity);
                    showing.add(controller);
                } else {
                    controller.reloadInterstitial();
                }
            }
            controller.onResume();
        }
        notifyListeners(resumeListeners);
    }

    public void detach(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
        onPause();
    }

    public void onPause() {
        for (Entry entry : snapshot()) {
            entry.controller.onPause();
        }
    }

    public void onDestroy() {
        for (Entry entry : snapshot()) {
            entry.controller.destroy();
        }
        synchronized (this) {
            entries.clear();
            showing.clear();
            startListeners.clear();
            resumeListeners.clear();
        }
        activity = null;
    }

    public void release(int adType) {
        for (Entry entry : snapshot()) {
            if (entry.adType == adType) {
                entry.controller.destroy();
                unregister(entry.controller, adType);
            }
        }
    }

    public synchronized void addStartListener(AdStateListener listener) {
        startListeners.add(listener);
    }

    public synchronized void addResumeListener(AdStateListener listener) {
        resumeListeners.add(listener);
    }

    /**
     * How many providers are still loading; 0 when every chain has ended.
     */
    public synchronized int startCount() {
        return entries.size();
    }

    /**
     * How many providers wait for the host activity's resume.
     */
    public synchronized int resumeCount() {
        int count = 0;
        for (Entry entry : entries) {
            if (!showing.contains(entry.controller)) {
                count++;
            }
        }
        return count;
    }

    public boolean isAdLoaded() {
        for (Entry entry : snapshot()) {
            if (entry.controller.isInterstitialReady() || entry.controller.isVideoReady()) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isAdShowing() {
        return activity != null && !showing.isEmpty();
    }

    private synchronized List<Entry> snapshot() {
        return new ArrayList<Entry>(entries);
    }

    private void notifyListeners(List<AdStateListener> listeners) {
        List<AdStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<AdStateListener>(listeners);
        }
        for (AdStateListener listener : copy) {
            listener.onStateChanged();
        }
    }
}
