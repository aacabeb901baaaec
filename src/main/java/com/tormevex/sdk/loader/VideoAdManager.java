/*
 * Loads one full-screen video ad and plays it, through a single shared instance. load asks
 * AdRequest for the ad, takes the ad's app name as the video URL and downloads it on a background
 * thread; the result is posted to the main thread, which sets the ready flag and calls onAdReady.
 * play builds a black container around a VideoPlayerView, shows it in a window or else in the
 * Activity's content, then reports exposure. PlayerListener forwards progress and adds a close
 * button on completion or error, and close tears the views down. All steps share the fields of the
 * most recent load, so load must come before play.
 */
package com.tormevex.sdk.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormevex.sdk.ad2.AdInfo;
import com.tormevex.sdk.ad2.AdOverlay;
import com.tormevex.sdk.ad2.FileUriHelper;
import com.tormevex.sdk.callback.VideoAdCallback;
import com.tormevex.sdk.core.video.VideoPlayerListener;
import com.tormevex.sdk.core.video.VideoPlayer;
import com.tormevex.sdk.core.video.VideoPlayerView;
import com.tormevex.sdk.log.AdEventReporter;
import com.tormevex.sdk.log.Logger;
import com.tormevex.sdk.util.FileDownloader;
import com.tormevex.sdk.util.Md5Utils;

import java.io.File;

/**
 * The SDK's own video ad: load asks the ad server for the key's video ad and downloads its video;
 * play shows it full screen.
 */
public class VideoAdManager {
    /**
     * Sent with every ad request this class makes.
     */
    private static final int AD_TYPE_VIDEO = 6;
    private static VideoAdManager instance;

    /**
     * Posts download results to the main thread, so the flags change and the callbacks run there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by each load; play builds its views from it and picks the window type by whether it is
     * an Activity.
     */
    private Context context;
    private String adKey;
    /**
     * Read when a result arrives, not when the load started, so a download finishing after a newer
     * load reports through the newer callback.
     */
    private VideoAdCallback callback;
    /**
     * The ad server's answer; play reads its exposure URLs and completion reads its close URLs.
     */
    private AdInfo ad;
    /**
     * Set only when the download step finds the file on disk.
     */
    private File videoFile;
    /** A request or download is under way. */
    private boolean loading;
    /** The video is downloaded and not yet played. */
    private boolean ready;
    /**
     * Non-null from a successful play until close; resume uses it to tell a paused video from one
     * not yet played.
     */
    private VideoPlayerView player;
    /**
     * The black root view; whether it has a ViewGroup parent decides how close removes it.
     */
    private FrameLayout videoContainer;

    public static synchronized VideoAdManager getInstance() {
        if (instance == null) {
            instance = new VideoAdManager();
        }
        return instance;
    }

    /**
     * Clears the previous ad and marks loading before the request goes out, so isLoaded is true at
     * once; a second call starts another request and overwrites the first call's context, key and
     * callback.
     */
    public void load(Context context, String adKey, VideoAdCallback callback) {
        this.context = context;
        this.adKey = adKey;
        this.callback = callback;
        ad = null;
        ready = false;
        loading = true;
        new AdRequest() {
            @Override
            void onAd(AdInfo data) {
                // The ad's app name field carries the video URL; an empty one leaves nothing to
                // download, so the load fails.
                if (TextUtils.isEmpty(data.getAppName())) {
                    fail("video url error");
                } else {
                    ad = data;
                    download(ad.getAppName());
                }
            }

            @Override
            void onError(String message) {
                fail(message);
            }
        }.send(adKey, AD_TYPE_VIDEO);
    }

    /**
     * Downloads url on a background thread into FileDownloader.DOWNLOAD_DIR, unless the file is
     * there already, then reports on the main thread.
     */
    private void download(final String url) {
        final File dir = new File(FileDownloader.DOWNLOAD_DIR);
        // The name is the MD5 of the URL, so a later load of the same URL finds the file and skips
        // the download.
        final File file = new File(dir, Md5Utils.md5(url) + ".mp4");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    if (!file.exists()) {
                        FileDownloader.downloadFile(file, url);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The file's existence is the only test of success, whether it was just
                        // downloaded or was already cached.
                        if (file.exists()) {
                            videoFile = file;
                            loading = false;
                            ready = true;
                            if (callback != null) {
                                callback.onAdReady();
                            }
                        } else {
                            fail("video download failed");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Clears loading but leaves ready as it was.
     */
    private void fail(String message) {
        loading = false;
        if (callback != null) {
            callback.onAdFailed(message);
        }
    }

    /**
     * True while a load is under way or done and not yet played.
     */
    public boolean isLoaded() {
        return loading || ready;
    }

    /**
     * True once the video is downloaded and not yet played.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Shows the ready video full screen, in a window or else in the Activity's content.
     */
    public void play() {
        // Does nothing until a download has succeeded; ready is cleared first, so a second call
        // cannot play the same video again.
        if (!ready || context == null) {
            return;
        }
        ready = false;
        try {
            player = new VideoPlayerView(context);
            player.setVideoListener(new PlayerListener());
            videoContainer = new FrameLayout(context);
            videoContainer.setBackgroundColor(Color.BLACK);
            videoContainer.addView(player, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The overlay window comes first; an Activity's content view is the fallback, and any
            // other context gets onAdError with the views dropped.
            if (!showInWindow()) {
                if (!(context instanceof Activity)) {
                    player = null;
                    videoContainer = null;
                    if (callback != null) {
                        callback.onAdError("no window to show the video");
                    }
                    return;
                }
                ((Activity) context).addContentView(videoContainer, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            player.setVideoUri(FileUriHelper.getUri(context, videoFile));
            // Exposure URLs go out once per play, then a SHOW event with source 0 and type 3, the
            // video type.
            AdRequest.reportUrls(ad.getExposureUrls());
            AdEventReporter.report(context, AdEventReporter.SHOW, 0, adKey, 3);
        } catch (Exception e) {
            Logger.logException(e);
            if (callback != null) {
                callback.onAdError(e.getMessage());
            }
        }
    }

    private boolean showInWindow() {
        // An Activity context gets an application panel; any other context gets a toast-type
        // window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                context instanceof Activity ? WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
                        : WindowManager.LayoutParams.TYPE_TOAST);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        // AdOverlay.reset runs whether or not the window was shown.
        boolean shown = AdOverlay.show(context, videoContainer, params, null);
        AdOverlay.reset();
        return shown;
    }

    /**
     * Resumes a paused video; when none was played yet and the video is ready, plays it.
     */
    public void resume() {
        if (player != null) {
            player.resume();
        } else if (ready) {
            play();
        }
    }

    /**
     * Removes the video and reports onAdClose.
     */
    private void close() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (videoContainer != null) {
            // A ViewGroup parent means the Activity content path; otherwise the container is in
            // the overlay window.
            if (videoContainer.getParent() instanceof ViewGroup) {
                ((ViewGroup) videoContainer.getParent()).removeView(videoContainer);
            } else {
                // takes the window off screen
                AdOverlay.setBlocked(true);
            }
            videoContainer = null;
        }
        if (callback != null) {
            callback.onAdClose();
        }
    }

    private void showCloseButton() {
        if (videoContainer == null) {
            return;
        }
        ImageView closeButton = new ImageView(context);
        // Looked up by name in the host app's resources; when the drawable is missing the id is 0,
        // and the button has no image but still closes the video.
        int resId = context.getResources().getIdentifier("tormevex_close", "drawable",
                context.getPackageName());
        if (resId != 0) {
            closeButton.setImageResource(resId);
        }
        float density = context.getResources().getDisplayMetrics().density;
        // A 33 dp square with 13 dp margins: at density 2.0 that is 66 px, 26 px from the top and
        // from the right.
        int size = (int) (33 * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
                Gravity.TOP | Gravity.RIGHT);
        params.setMargins(0, (int) (13 * density), (int) (13 * density), 0);
        videoContainer.addView(closeButton, params);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }

    /**
     * Only progress, completion and error act; play, pause and resume events are ignored.
     */
    private class PlayerListener implements VideoPlayerListener {
        @Override
        public void onVideoPlay(VideoPlayer p) {
        }

        @Override
        public void onVideoPause(VideoPlayer p) {
        }

        @Override
        public void onVideoProgress(VideoPlayer p, int position, int duration) {
            if (callback != null) {
                callback.onAdProgress(position, duration);
            }
        }

        @Override
        public void onVideoComplete(VideoPlayer p) {
            // The close URLs are reported when the video ends, not when the user closes it.
            AdRequest.reportUrls(ad.getCloseUrls());
            AdEventReporter.report(context, AdEventReporter.VIDEO_COMPLETE, 0, adKey, 3);
            if (callback != null) {
                callback.onPlayComplete();
            }
            // The close button appears only here and on error, so the video cannot be dismissed
            // while it plays.
            showCloseButton();
        }

        /**
         * Reports the error and offers the close button, so the video can still be dismissed.
         */
        @Override
        public void onVideoError(VideoPlayer p) {
            if (callback != null) {
                callback.onAdError("video play error");
            }
            showCloseButton();
        }

        @Override
        public void onVideoResume(VideoPlayer p) {
        }
    }
}
