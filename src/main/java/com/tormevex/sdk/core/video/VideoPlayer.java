package com.tormevex.sdk.core.video;

/**
 * A player of one video, as its VideoPlayerListener sees it.
 */
public interface VideoPlayer {
    void pause();

    void resume();

    void release();

    int getCurrentPosition();

    int getDuration();
}
