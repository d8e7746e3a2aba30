package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Looper;

/**
 * Groups clicks that follow each other within a short quiet time into one burst: the first click
 * starts it, every click is reported, and the burst finishes once no click came for the timeout.
 */
public abstract class MultiClickDetector {

    private static final long TIMEOUT = 500L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mClicking;

    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            mClicking = false;
            onFinishMultiClick();
        }
    };

    /**
     * @param num the value of this click, handed to onSingleClick.
     */
    public void onClick(int num) {
        if (!mClicking) {
            mClicking = true;
            onStartMultiClick();
        }
        onSingleClick(num);
        mHandler.removeCallbacks(mFinish);
        mHandler.postDelayed(mFinish, TIMEOUT);
    }

    protected abstract void onStartMultiClick();

    protected abstract void onSingleClick(int num);

    protected abstract void onFinishMultiClick();

    protected abstract void onCancelMultiClick();
}
