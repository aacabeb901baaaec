/*
 * Wraps a VideoView in a FrameLayout, starts playback as soon as a uri or path is set, and turns
 * VideoView callbacks into VideoPlayerListener events. Two flags hold the state: playing is true
 * while the progress loop is scheduled, and paused is true after pause() until resume(). A
 * main-looper Handler posts progressTask to report position and duration; completion, error,
 * pause, release and detaching stop that loop.
 */
package com.tormevex.sdk.core.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays a file or URL in a VideoView and reports its events to a VideoPlayerListener.
 */
public class VideoPlayerView extends FrameLayout implements VideoPlayer {
    /**
     * The first progress tick comes 500 ms after start, not at once.
     */
    private static final long PROGRESS_INTERVAL_MILLIS = 500;

    private final VideoView videoView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoPlayerListener listener;
    private boolean playing;
    private boolean paused;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Ends the loop if playing was cleared after this run was already posted.
            if (!playing) {
                return;
            }
            if (listener != null) {
                listener.onVideoProgress(VideoPlayerView.this, getCurrentPosition(), getDuration());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MILLIS);
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            stopProgress();
            // Clearing paused here means a later resume() does not restart a finished video.
            paused = false;
            if (listener != null) {
                listener.onVideoComplete(VideoPlayerView.this);
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            stopProgress();
            paused = false;
            if (listener != null) {
                listener.onVideoError(VideoPlayerView.this);
            }
            // handled: no dialog from the VideoView
            return true;
        }
    };

    public VideoPlayerView(Context context) {
        super(context);
        videoView = new VideoView(context);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnErrorListener(errorListener);
        addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Starts playing uri.
     */
    public void setVideoUri(Uri uri) {
        videoView.setVideoURI(uri);
        start();
    }

    /**
     * Starts playing a file path or URL.
     */
    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
        start();
    }

    /**
     * VideoView holds the start request until the media is prepared, so starting right after
     * setting the source is allowed. onVideoPlay is sent at once, before the first frame.
     */
    private void start() {
        videoView.start();
        paused = false;
        startProgress();
        if (listener != null) {
            listener.onVideoPlay(this);
        }
    }

    @Override
    public void pause() {
        // After completion or an error, playing is false, so pause does nothing and sends no
        // onVideoPause.
        if (playing) {
            videoView.pause();
            stopProgress();
            paused = true;
            if (listener != null) {
                listener.onVideoPause(this);
            }
        }
    }

    @Override
    public void resume() {
        // Acts only after pause(); a video stopped by completion, an error or release has paused
        // false and stays stopped.
        if (paused) {
            videoView.start();
            paused = false;
            startProgress();
            if (listener != null) {
                listener.onVideoResume(this);
            }
        }
    }

    @Override
    public void release() {
        stopProgress();
        paused = false;
        // The listener and the view are kept; to play again, a new setVideoUri or setVideoPath is
        // needed.
        videoView.stopPlayback();
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow removed the task but left playing true, so reattaching restarts
        // progress only for a video that was still playing.
        if (playing) {
            startProgress();
        }
    }

    /**
     * A detached view reports no progress until it is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(progressTask);
    }

    private void startProgress() {
        playing = true;
        // Removing before posting keeps a single progress loop queued even if startProgress runs
        // twice.
        handler.removeCallbacks(progressTask);
        handler.postDelayed(progressTask, PROGRESS_INTERVAL_MILLIS);
    }

    private void stopProgress() {
        playing = false;
        handler.removeCallbacks(progressTask);
    }
}
