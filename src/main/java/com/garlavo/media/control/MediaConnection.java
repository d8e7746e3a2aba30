/*
 * Describes a connection that can be switched on and off and that hands out RemoteControl objects
 * to drive playback for a MediaControl and a MediaRequest. AbstractMediaConnection keeps the
 * enabled flag and a lazily created, insertion-ordered listener set. Its setEnabled notifies every
 * listener only when the flag actually flips. RemoteControl is a player-like interface that
 * reports its events to one Callback. AbstractRemoteControl stores that callback and gives
 * subclasses protected on* methods that forward each event when a callback is set. SimpleCallback
 * has empty bodies, so callers override only the events they need.
 */
package com.garlavo.media.control;

import java.util.LinkedHashSet;
import java.util.Set;

public interface MediaConnection {

    /**
     * Interface definition for a callback to be invoked when the connection changed.
     */
    public interface OnConnectionChangedListener {
        /**
         * Called when the state of this connection is changed.
         */
        public void onConnectionChanged(final MediaConnection connection);
    }

    public boolean isEnabled();

    public void addOnConnectionChangedListener(OnConnectionChangedListener listener);

    public void removeOnConnectionChangedListener(OnConnectionChangedListener listener);

    public RemoteControl getRemoteControl(final MediaControl mediaControl, final MediaRequest mediaRequest);

    abstract class AbstractMediaConnection implements MediaConnection {

        /**
         * Starts false, so a new connection reports disabled until setEnabled(true) is called.
         */
        private boolean mEnabled;

        /**
         * Null until the first add. LinkedHashSet notifies in registration order and ignores a
         * listener that is added twice.
         */
        private Set<OnConnectionChangedListener> mOnConnectionChangedListeners;

        public void setEnabled(boolean enabled) {
            // Repeating a value does nothing: setEnabled(true) twice produces one notification.
            if (mEnabled != enabled) {
                mEnabled = enabled;
                onConnectionChanged();
            }
        }

        protected void onConnectionChanged() {
            if (mOnConnectionChangedListeners != null) {
                // The live set is iterated directly, so a listener must not add or remove
                // listeners from inside onConnectionChanged; the fail-fast iterator would throw
                // ConcurrentModificationException.
                for (OnConnectionChangedListener l: mOnConnectionChangedListeners) {
                    l.onConnectionChanged(this);
                }
            }
        }

        /**
         * Returns the live set itself, or null when nothing was ever added, so subclasses must
         * check for null.
         */
        protected Set<OnConnectionChangedListener> getOnConnectionChangedListeners() {
            return mOnConnectionChangedListeners;
        }

        @Override
        public boolean isEnabled() {
            return mEnabled;
        }

        @Override
        public void addOnConnectionChangedListener(MediaConnection.OnConnectionChangedListener listener) {
            // A null listener is ignored rather than stored, so onConnectionChanged never meets a
            // null element.
            if (listener != null) {
                if (mOnConnectionChangedListeners == null)
                    mOnConnectionChangedListeners = new LinkedHashSet<OnConnectionChangedListener>();
                mOnConnectionChangedListeners.add(listener);
            }
        }

        @Override
        public void removeOnConnectionChangedListener(MediaConnection.OnConnectionChangedListener listener) {
            // Removing before any add, or removing null, is a no-op.
            if (listener != null && mOnConnectionChangedListeners != null) {
                mOnConnectionChangedListeners.remove(listener);
            }
        }
    }

    public static interface RemoteControl {

        public static interface Callback {

            public void onPrepared(final RemoteControl remoteControl);

            public void onVideoSizeChanged(final RemoteControl remoteControl, int width, int height);

            public void onCompletion(final RemoteControl remoteControl);

            public void onBufferingUpdate(final RemoteControl remoteControl, final int percent);

            public void onSeekCompleted(final RemoteControl remoteControl);

            public void onError(final RemoteControl remoteControl, int what, int extra, final String error);

            public void onStatusUpdated(final RemoteControl remoteControl);
        }

        /**
         * Empty implementations of every Callback method; subclass it and override only the events
         * you need.
         */
        public static class SimpleCallback implements RemoteControl.Callback {

            @Override
            public void onPrepared(RemoteControl remoteControl) {

            }

            @Override
            public void onVideoSizeChanged(RemoteControl remoteControl, int width, int height) {

            }

            @Override
            public void onCompletion(RemoteControl remoteControl) {

            }

            @Override
            public void onBufferingUpdate(RemoteControl remoteControl, int percent) {

            }

            @Override
            public void onSeekCompleted(RemoteControl remoteControl) {

            }

            @Override
            public void onError(RemoteControl remoteControl, int what, int extra, String error) {

            }

            @Override
            public void onStatusUpdated(RemoteControl remoteControl) {

            }
        }

        public void setCallback(RemoteControl.Callback callback);

        public void prepareAsync();

        public void start();

        public void pause();

        public void stop();

        public boolean isLive();

        public boolean isPlaying();

        public boolean isPaused();

        public boolean isStopped();

        public int getVideoWidth();

        public int getVideoHeight();

        public long getCurrentPosition();

        public long getDuration();

        public void seekTo(long position);

        public void setVolume(float leftVolume, float rightVolume);

        public void release();
    }

    /**
     * Concrete subclasses call the protected on* methods from their own player events. Each method
     * passes this as the remoteControl argument and does nothing while no callback is set.
     */
    public abstract static class AbstractRemoteControl implements RemoteControl {

        /**
         * Holds one callback only: setCallback replaces the previous one, and null silences all
         * events.
         */
        private RemoteControl.Callback mCallback;

        protected void onPrepared() {
            if (mCallback != null)
                mCallback.onPrepared(this);
        }

        protected void onVideoSizeChanged(int width, int height) {
            if (mCallback != null)
                mCallback.onVideoSizeChanged(this, width, height);
        }

        protected void onCompletion() {
            if (mCallback != null)
                mCallback.onCompletion(this);
        }

        protected void onBufferingUpdate(int percent) {
            if (mCallback != null)
                mCallback.onBufferingUpdate(this, percent);
        }

        protected void onSeekCompleted() {
            if (mCallback != null)
                mCallback.onSeekCompleted(this);
        }

        protected void onError(int what, int extra, String error) {
            if (mCallback != null)
                mCallback.onError(this, what, extra, error);
        }

        protected void onStatusUpdated() {
            if (mCallback != null)
                mCallback.onStatusUpdated(this);
        }

        protected RemoteControl.Callback getCallback() {
            return mCallback;
        }

        @Override
        public void setCallback(RemoteControl.Callback callback) {
            mCallback = callback;
        }
    }
}
