package com.tormevex.sdk.core.video;

/**
 * A player of one video, as its VideoListener2 sees it.
 */
public interface VideoPlayer {
    void pause();

    void resume();

    void release();

    int getCurrentPosition();

    int getDuration();
}
