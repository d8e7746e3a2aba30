package com.garlavo.media.core;

/**
 * Shows closed caption text in step with playback. Samples arrive ahead of their time and are
 * shown once the position reaches them.
 */
public interface ClosedCaptionRender {

    /**
     * @param position the playback position, in milliseconds.
     */
    void updatePosition(long position);

    /**
     * @param pts when the text is due, in milliseconds.
     */
    void postSample(long pts, String text);

    /**
     * Drops the shown text and every pending sample.
     */
    void reset();
}
