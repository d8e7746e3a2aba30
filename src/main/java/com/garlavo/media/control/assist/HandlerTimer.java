package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onUpdate on the main thread, again after each delay it returns, until it returns a
 * negative delay.
 */
public abstract class HandlerTimer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mUpdating;

    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            final long delay = onUpdate();
            if (delay >= 0) {
                mHandler.postDelayed(this, delay);
            } else {
                mUpdating = false;
            }
        }
    };

    /**
     * @return the delay before the next call in milliseconds, or a negative value to stop.
     */
    protected abstract long onUpdate();

    /**
     * Runs the next update at once. A timer that is already running is restarted, not doubled.
     */
    public void startUpdate() {
        mHandler.removeCallbacks(mUpdate);
        mUpdating = true;
        mHandler.post(mUpdate);
    }

    public boolean isUpdating() {
        return mUpdating;
    }

    /**
     * Folds one more interval into the delay chosen so far (negative for none): the shorter wins.
     */
    protected static long chooseInterval(long current, long interval) {
        return current < 0 ? interval : Math.min(current, interval);
    }
}
