/*
 * Contract for a decoder that UniformPlayer drives; GarlaVoPlayer fulfils it for the library, and
 * under PlayerType.Extended a caller supplies its own. Control calls go in, and events come back
 * through the six listener setters, each listener taking the player itself as its first argument.
 * UniformPlayer registers one object for all six right when it creates the player.
 */
package com.garlavo.media.core;

import android.view.SurfaceHolder;

/**
 * A player that NeuPlayer drives in place of a decoder of its own (PlayerType.Extended), such as
 * a remote device. It reports its events through the listeners below, with itself as the source.
 */
public interface AbstractPlayer {

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void release();

    /**
     * Position in milliseconds; GarlaVoPlayer turns it into microseconds for the core.
     */
    void seekTo(long position);

    void setDisplay(SurfaceHolder surfaceHolder);

    void setVolume(float volumeLeft, float volumeRight);

    int getVideoWidth();

    int getVideoHeight();

    boolean isLive();

    boolean isPlaying();

    boolean isPaused();

    boolean isStopped();

    boolean canSeek();

    /**
     * For a player that is not the library, UniformPlayer builds the seek range as 0 to this
     * value, with a negative value raised to 0.
     */
    long getDuration();

    /**
     * UniformPlayer passes a negative value on unchanged, as a position not yet known.
     */
    long getCurrentPosition();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompletedListener(OnSeekCompletedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    interface OnPreparedListener {
        void onPrepared(AbstractPlayer player);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(AbstractPlayer player, int width, int height);
    }

    interface OnCompletionListener {
        void onCompletion(AbstractPlayer player);
    }

    interface OnBufferingUpdateListener {
        /**
         * UniformPlayer stores the percent as PlayerInfo.bufferingPercent for getPlayerInfo.
         */
        void onBufferingUpdate(AbstractPlayer player, int percent);
    }

    interface OnSeekCompletedListener {
        void onSeekCompleted(AbstractPlayer player);
    }

    interface OnErrorListener {
        void onError(AbstractPlayer player, int what, int extra, String message);
    }
}
