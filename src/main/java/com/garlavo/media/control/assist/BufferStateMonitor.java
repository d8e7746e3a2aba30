package com.garlavo.media.control.assist;

import android.os.SystemClock;

/**
 * Detects buffering from the position updates of a playing media: when the position stands still
 * for STALL_TIME while playing, buffering starts, and it stops once the position moves again or
 * playback pauses. The elapse reported on start is how long the position stood still, on stop how
 * long the buffering lasted.
 */
public abstract class BufferStateMonitor {

    private static final long STALL_TIME = 1000L;

    private boolean mRunning;

    private boolean mBuffering;

    private long mLastPosition = -1;

    /**
     * When the position last moved, or when buffering started while buffering.
     */
    private long mLastTime;

    public abstract void onBufferStateChanged(boolean buffering, long elapse);

    public boolean isBuffering() {
        return mBuffering;
    }

    public void resume() {
        mRunning = true;
        mLastPosition = -1;
        mLastTime = SystemClock.uptimeMillis();
    }

    public void pause() {
        mRunning = false;
        setBuffering(false, SystemClock.uptimeMillis());
    }

    public void release() {
        pause();
        mLastPosition = -1;
    }

    public void updatePosition(long position) {
        if (mRunning) {
            final long now = SystemClock.uptimeMillis();
            if (position != mLastPosition) {
                mLastPosition = position;
                setBuffering(false, now);
                mLastTime = now;
            } else if (!mBuffering && now - mLastTime >= STALL_TIME) {
                setBuffering(true, now);
            }
        }
    }

    private void setBuffering(boolean buffering, long now) {
        if (mBuffering != buffering) {
            mBuffering = buffering;
            final long elapse = now - mLastTime;
            mLastTime = now;
            onBufferStateChanged(buffering, elapse);
        }
    }
}
