package com.tormevex.sdk.core.video;

/**
 * Events of a VideoPlayer.
 */
public interface VideoPlayerListener {
    void onVideoPlay(VideoPlayer player);

    void onVideoPause(VideoPlayer player);

    /**
     * Reported periodically while playing; position and duration in ms.
     */
    void onVideoProgress(VideoPlayer player, int position, int duration);

    void onVideoComplete(VideoPlayer player);

    void onVideoError(VideoPlayer player);

    void onVideoResume(VideoPlayer player);
}
