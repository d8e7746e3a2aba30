package com.garlavo.media.control;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavo.media.control.assist.HandlerTimer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays advertisements for another media: set as that media's MediaAdvertisement, it plays its
 * list of advertisements one after the other in its own VideoView, shown over the media while they
 * last, and hands the media back when the last one ends, fails to play or its media is released.
 * While one plays, subclasses get its state periodically.
 */
public abstract class AdvertisementController extends VideoController implements MediaAdvertisement {

    /**
     * Texts of an advertisement state.
     */
    public interface AdvertisementFormat {

        /**
         * @param index the one-based index of the advertisement playing.
         */
        CharSequence formatCounter(int index, int count);

        CharSequence formatRemaining(long milliseconds);
    }

    public static class AdvertisementState {

        private final int mCurrentIndex;

        private final int mCount;

        private final long mRemaining;

        private final long mCurrentRemaining;

        AdvertisementState(int currentIndex, int count, long remaining, long currentRemaining) {
            mCurrentIndex = currentIndex;
            mCount = count;
            mRemaining = remaining;
            mCurrentRemaining = currentRemaining;
        }

        /**
         * Zero-based.
         */
        public int getCurrentIndex() {
            return mCurrentIndex;
        }

        public int getCount() {
            return mCount;
        }

        /**
         * Milliseconds left in the current advertisement and the later ones whose durations are
         * known.
         */
        public long getRemaining() {
            return mRemaining;
        }

        public long getCurrentRemaining() {
            return mCurrentRemaining;
        }
    }

    private static final long UPDATE_INTERVAL = 500L;

    private List<String> mAdvertisements = Collections.emptyList();

    /**
     * The durations of the advertisements prepared so far, 0 for the others.
     */
    private long[] mDurations;

    /**
     * -1 while no advertisement plays.
     */
    private int mCurrentIndex = -1;

    private MediaAdvertisement.Callback mCallback;

    private final HandlerTimer mUpdateTimer = new HandlerTimer() {
        @Override
        protected long onUpdate() {
            if (!canUpdateAdvertisement()) {
                return -1L;
            }
            long remaining = Math.max(getDuration() - Math.max(getCurrentPosition(), 0L), 0L);
            final long currentRemaining = remaining;
            for (int i = mCurrentIndex + 1; i < mDurations.length; i++) {
                remaining += mDurations[i];
            }
            onAdvertisementStateChanged(new AdvertisementState(mCurrentIndex, mDurations.length, remaining, currentRemaining));
            return UPDATE_INTERVAL;
        }
    };

    /**
     * Plays the next advertisement, or ends them after the last; posted, as it follows a playback
     * event.
     */
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (mCurrentIndex != -1 && mCurrentIndex + 1 < mAdvertisements.size()) {
                openMedia(mAdvertisements.get(++mCurrentIndex));
            } else {
                releaseMedia();
            }
        }
    };

    protected AdvertisementController(Context context) {
        super(context);
    }

    protected AdvertisementController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected AdvertisementController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param dataSources the advertisements played before the media, in order.
     */
    public void setAdvertisements(List<String> dataSources) {
        mAdvertisements = new ArrayList<String>(dataSources);
    }

    /**
     * Called with each new state while an advertisement plays.
     */
    protected abstract void onAdvertisementStateChanged(AdvertisementState state);

    /**
     * True while an advertisement plays.
     */
    protected boolean canUpdateAdvertisement() {
        return mCurrentIndex != -1;
    }

    /**
     * Starts the periodic state updates, at once, if they can run.
     */
    protected void startUpdateAdvertisement() {
        if (canUpdateAdvertisement()) {
            mUpdateTimer.startUpdate();
        }
    }

    private void startAdvertisement() {
        if (mCurrentIndex == -1 && !mAdvertisements.isEmpty() && isVideoViewAvailable()) {
            mDurations = new long[mAdvertisements.size()];
            mCurrentIndex = 0;
            if (mCallback != null) {
                mCallback.onAdvertisementStart(this);
            }
            getVideoView().setVisibility(VISIBLE);
            openMedia(mAdvertisements.get(0));
            startUpdateAdvertisement();
        }
    }

    @Override
    public void onMediaOpen(MediaRequest request) {
        startAdvertisement();
    }

    @Override
    public void onMediaPrepared(MediaRequest request, long duration) {
        startAdvertisement();
    }

    @Override
    public void onMediaRelease() {
        releaseMedia();
    }

    @Override
    public void registerCallback(MediaAdvertisement.Callback callback) {
        mCallback = callback;
    }

    @Override
    public void unregisterCallback() {
        mCallback = null;
    }

    @Override
    public void pauseAdvertisement() {
        pauseMedia();
    }

    @Override
    public void resumeAdvertisement() {
        resumeMedia();
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        if (mCurrentIndex != -1) {
            mDurations[mCurrentIndex] = getDuration();
            if (mCallback != null) {
                mCallback.onAdvertisementPrepared(this);
            }
            startUpdateAdvertisement();
        }
    }

    @Override
    protected void onCompletion() {
        super.onCompletion();
        post(mNext);
    }

    @Override
    protected void onError(CharSequence errorMessage) {
        super.onError(errorMessage);
        post(mNext);
    }

    /**
     * Releasing the advertisement's media ends the advertisements.
     */
    @Override
    public void releaseMedia() {
        super.releaseMedia();
        if (mCurrentIndex != -1) {
            mCurrentIndex = -1;
            if (isVideoViewAvailable()) {
                getVideoView().setVisibility(GONE);
            }
            if (mCallback != null) {
                mCallback.onAdvertisementStop(this);
            }
        }
    }
}
