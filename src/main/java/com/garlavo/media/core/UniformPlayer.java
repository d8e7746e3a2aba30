/*
 * Holds at most one decoder at a time, a MediaPlayer in mNativePlayer or an AbstractPlayer in
 * mPlayer, and routes each NeuPlayer call to whichever is set, falling back to neutral values (0,
 * -1, false, empty lists or null) when none applies. createPlayer tears down the previous decoder
 * and wires a single Events object into the new one; Events and the notify methods then turn
 * decoder callbacks into NeuPlayer listener calls. mPrepared, set on the prepared event and
 * cleared by prepareAsync and release, gates the MediaPlayer queries that need a prepared player.
 * Calls made before createPlayer reach no decoder, while the listeners and the cookie manager id
 * are kept and serve later decoders.
 */
package com.garlavo.media.core;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The decoder behind a NeuPlayer: the device's android.media.MediaPlayer (PlayerType.Native), the
 * library decoders (GarlaVoAuto, GarlaVoSoftware) or a given AbstractPlayer (Extended). Events
 * reach the NeuPlayer listeners on the main thread, with the owning NeuPlayer as the source.
 * Bitrates, audio streams, captions, cookies and key redirects exist only in the library; the
 * other decoders ignore them and report none.
 */
class UniformPlayer {

    private final NeuPlayer mOwner;

    /**
     * Set only under PlayerType.Native; then mPlayer and mLibPlayer stay null.
     */
    private MediaPlayer mNativePlayer;

    /**
     * The library or extended player; mLibPlayer is set too when it is the library.
     */
    private AbstractPlayer mPlayer;

    private GarlaVoPlayer mLibPlayer;

    private DataType.PlayerType mPlayerType;

    /**
     * True from the prepared event until the next prepareAsync, release or createPlayer.
     */
    private boolean mPrepared;

    /**
     * -1 means none was set; the id is remembered so a library decoder created later gets it too.
     */
    private int mCookieManagerId = -1;

    /**
     * Reset to 1.0 for each decoder and changed only when setPlaybackSpeed actually applies a
     * speed.
     */
    private double mPlaybackSpeed = 1.0;

    /**
     * Buffering store for the device and extended players; library decoders return their own info
     * instead.
     */
    private final DataType.PlayerInfo mPlayerInfo = new DataType.PlayerInfo();

    /**
     * A LinkedHashMap, so the entries are listed in the order they were put.
     */
    private final Map<String, String> mInformations = new LinkedHashMap<>();

    private final Events mEvents = new Events();

    private NeuPlayer.OnPreparedListener mOnPreparedListener;
    private NeuPlayer.OnCompletionListener mOnCompletionListener;
    private NeuPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private NeuPlayer.OnErrorListener mOnErrorListener;
    private NeuPlayer.OnBitrateChangedListener mOnBitrateChangedListener;
    private NeuPlayer.OnSeekRangeChangedListener mOnSeekRangeChangedListener;
    private NeuPlayer.OnSeekCompletedListener mOnSeekCompletedListener;
    private NeuPlayer.OnClosedCaptionDetectedListener mOnClosedCaptionDetectedListener;
    private NeuPlayer.OnCodecInformationListener mOnCodecInformationListener;
    private NeuPlayer.OnID3DataStreamListener mOnID3DataStreamListener;
    private NeuPlayer.OnUnKnownTagListener mOnUnKnownTagListener;
    private NeuPlayer.OnClosedCaptionTextListener mOnClosedCaptionTextListener;

    UniformPlayer(NeuPlayer owner) {
        mOwner = owner;
    }

    static void releaseCookieManager(int cookieManagerId) {
        LibNeuPlayer.jni_releaseCookieManager(cookieManagerId);
    }

    /**
     * Replaces the current decoder with a new one of the given type.
     */
    void createPlayer(DataType.PlayerType type, AbstractPlayer player) {
        // The old decoder is released first, so only one decoder exists at a time and the old one
        // is gone before the new one opens.
        release();
        mPlayerType = type;
        mPlaybackSpeed = 1.0;
        // Per-media values are reset so nothing from the previous decoder carries over.
        mPlayerInfo.bufferingPercent = 0;
        mInformations.clear();
        if (type == DataType.PlayerType.Native) {
            final MediaPlayer mediaPlayer = new MediaPlayer();
            // The same Events object takes all six callbacks, in this branch and in the one below.
            mediaPlayer.setOnPreparedListener(mEvents);
            mediaPlayer.setOnCompletionListener(mEvents);
            mediaPlayer.setOnVideoSizeChangedListener(mEvents);
            mediaPlayer.setOnBufferingUpdateListener(mEvents);
            mediaPlayer.setOnSeekCompleteListener(mEvents);
            mediaPlayer.setOnErrorListener(mEvents);
            mNativePlayer = mediaPlayer;
        } else {
            if (type == DataType.PlayerType.Extended) {
                // The given player is used as is; it must not be null, since its listener setters
                // are called below.
                mPlayer = player;
            } else {
                // GarlaVoSoftware selects software decoding, GarlaVoAuto the automatic mode; a
                // remembered cookie manager is applied to the new context at once.
                mLibPlayer = new GarlaVoPlayer(this, type == DataType.PlayerType.GarlaVoSoftware);
                if (mCookieManagerId != -1) {
                    mLibPlayer.setCookieManager(mCookieManagerId);
                }
                mPlayer = mLibPlayer;
            }
            mPlayer.setOnPreparedListener(mEvents);
            mPlayer.setOnCompletionListener(mEvents);
            mPlayer.setOnVideoSizeChangedListener(mEvents);
            mPlayer.setOnBufferingUpdateListener(mEvents);
            mPlayer.setOnSeekCompletedListener(mEvents);
            mPlayer.setOnErrorListener(mEvents);
        }
    }

    /**
     * A source the device player cannot open is thrown as an IllegalArgumentException.
     */
    void setDataSource(String url, DataType.SourceType sourceType, Map<String, String> headers) {
        if (mNativePlayer != null) {
            try {
                // The headers go to MediaPlayer.setDataSource, and the source type is unused here;
                // an Extended player gets no source through this method.
                mNativePlayer.setDataSource(url, headers);
            } catch (IOException e) {
                // The IOException is rethrown unchecked, with the url in the message.
                throw new IllegalArgumentException("Unable to open " + url, e);
            }
        } else if (mLibPlayer != null) {
            mLibPlayer.setDataSource(url, sourceType, headers);
        }
    }

    void setCookieManager(int cookieManagerId) {
        mCookieManagerId = cookieManagerId;
        if (mLibPlayer != null) {
            mLibPlayer.setCookieManager(cookieManagerId);
        }
    }

    void setDisplay(SurfaceHolder surfaceHolder) {
        if (mNativePlayer != null) {
            mNativePlayer.setDisplay(surfaceHolder);
        } else if (mPlayer != null) {
            mPlayer.setDisplay(surfaceHolder);
        }
    }

    void setScreenOnWhilePlaying(boolean screenOn) {
        if (mNativePlayer != null) {
            mNativePlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    void prepareAsync() {
        mPrepared = false;
        if (mNativePlayer != null) {
            mNativePlayer.prepareAsync();
        } else if (mPlayer != null) {
            mPlayer.prepareAsync();
        }
    }

    void start() {
        if (mNativePlayer != null) {
            mNativePlayer.start();
        } else if (mPlayer != null) {
            mPlayer.start();
        }
    }

    void pause() {
        if (mNativePlayer != null) {
            mNativePlayer.pause();
        } else if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * The device player is stopped only once prepared, the one state it accepts stop in from here.
     */
    void stop() {
        if (mNativePlayer != null) {
            if (mPrepared) {
                mNativePlayer.stop();
            }
        } else if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    /**
     * Safe to call again: a released decoder is dropped, and later calls find none.
     */
    void release() {
        if (mNativePlayer != null) {
            // The device and the other decoder are checked separately; mLibPlayer is cleared
            // together with mPlayer because under the library both hold the same object.
            mNativePlayer.release();
            mNativePlayer = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mLibPlayer = null;
        }
        mPrepared = false;
    }

    /**
     * The device player takes an int position, so larger ones (such as the live edge) are capped.
     */
    void seekTo(long position) {
        if (mNativePlayer != null) {
            // For example, Long.MAX_VALUE is sent as 2147483647.
            mNativePlayer.seekTo((int) Math.min(position, Integer.MAX_VALUE));
        } else if (mPlayer != null) {
            mPlayer.seekTo(position);
        }
    }

    void setVolume(float left, float right) {
        if (mNativePlayer != null) {
            mNativePlayer.setVolume(left, right);
        } else if (mPlayer != null) {
            mPlayer.setVolume(left, right);
        }
    }

    void setKeyRedirect(String url, byte[] key) {
        if (mLibPlayer != null) {
            mLibPlayer.setKeyRedirect(url, key);
        }
    }

    /**
     * Only the device player (API 23 and up) changes speed, and only once prepared.
     */
    void setPlaybackSpeed(double speed) {
        if (mNativePlayer != null && mPrepared && Build.VERSION.SDK_INT >= 23) {
            mNativePlayer.setPlaybackParams(new PlaybackParams().setSpeed((float) speed));
            // Stored only once applied, so getPlaybackSpeed reports the speed actually set on the
            // device player.
            mPlaybackSpeed = speed;
        }
    }

    double getPlaybackSpeed() {
        return mPlaybackSpeed;
    }

    /**
     * Negative until the decoder knows its position.
     */
    long getCurrentPosition() {
        if (mNativePlayer != null) {
            // The device player is asked only once prepared; before that the answer is -1.
            return mPrepared ? mNativePlayer.getCurrentPosition() : -1;
        }
        return mPlayer != null ? mPlayer.getCurrentPosition() : -1;
    }

    private long getDuration() {
        if (mNativePlayer != null) {
            // 0 before preparation or with no decoder.
            return mPrepared ? mNativePlayer.getDuration() : 0;
        }
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    /**
     * Without the library the range runs from 0 to the duration, or is empty for live media.
     */
    DataType.SeekRange getSeekRange() {
        final DataType.SeekRange range = new DataType.SeekRange();
        if (mLibPlayer != null) {
            mLibPlayer.getSeekRange(range);
        } else {
            // For example, a duration of 90000 gives 0 to 90000, and a negative one gives 0 to 0.
            range.setSeekRange(0, Math.max(getDuration(), 0));
        }
        return range;
    }

    int getVideoWidth() {
        if (mNativePlayer != null) {
            return mPrepared ? mNativePlayer.getVideoWidth() : 0;
        }
        return mPlayer != null ? mPlayer.getVideoWidth() : 0;
    }

    int getVideoHeight() {
        if (mNativePlayer != null) {
            return mPrepared ? mNativePlayer.getVideoHeight() : 0;
        }
        return mPlayer != null ? mPlayer.getVideoHeight() : 0;
    }

    /**
     * The device player reports no duration for live media.
     */
    boolean isLive() {
        if (mNativePlayer != null) {
            // Before preparation this is false, so unprepared media never counts as live.
            return mPrepared && mNativePlayer.getDuration() <= 0;
        }
        return mPlayer != null && mPlayer.isLive();
    }

    boolean isMbr() {
        return mLibPlayer != null && mLibPlayer.isMbr();
    }

    boolean canSeek() {
        if (mNativePlayer != null) {
            return mPrepared && !isLive();
        }
        return mPlayer != null && mPlayer.canSeek();
    }

    boolean isPlaying() {
        if (mNativePlayer != null) {
            return mNativePlayer.isPlaying();
        }
        return mPlayer != null && mPlayer.isPlaying();
    }

    boolean hasClosedCaption() {
        return mLibPlayer != null && mLibPlayer.hasClosedCaption();
    }

    /**
     * The other decoders report only the buffered percentage.
     */
    DataType.PlayerInfo getPlayerInfo() {
        // The same object is returned each time, so a caller holding it sees later buffering
        // updates.
        return mLibPlayer != null ? mLibPlayer.getPlayerInfo() : mPlayerInfo;
    }

    Bitmap getDisplayFrame() {
        return mLibPlayer != null ? mLibPlayer.getDisplayFrame() : null;
    }

    /**
     * Filled when the media is prepared. The map is the player's own, and callers may add to it.
     */
    Map<String, String> getInformations() {
        return mInformations;
    }

    void setBandwidthRange(int minBandwidth, int maxBandwidth) {
        if (mLibPlayer != null) {
            mLibPlayer.setBandwidthRange(minBandwidth, maxBandwidth);
        }
    }

    void setDefaultBitrate(int bandwidth) {
        if (mLibPlayer != null) {
            mLibPlayer.setDefaultBitrate(bandwidth);
        }
    }

    void setDefaultLanguage(String language) {
        if (mLibPlayer != null) {
            mLibPlayer.setDefaultLanguage(language);
        }
    }

    void selectClosedCaption(int channel) {
        if (mLibPlayer != null) {
            mLibPlayer.selectClosedCaption(channel);
        }
    }

    int closedCaptionChannel() {
        return mLibPlayer != null ? mLibPlayer.closedCaptionChannel() : 0;
    }

    List<DataType.IdBitrate> getBitrates() {
        // A fresh empty list per call when there is no library decoder.
        return mLibPlayer != null ? mLibPlayer.getBitrates() : new ArrayList<DataType.IdBitrate>();
    }

    int getBitrateId() {
        // -1 when there is no library decoder.
        return mLibPlayer != null ? mLibPlayer.getBitrateId() : -1;
    }

    void switchBitrate(int id) {
        if (mLibPlayer != null) {
            mLibPlayer.switchBitrate(id);
        }
    }

    List<DataType.IdLanguage> getAudioStreams() {
        return mLibPlayer != null ? mLibPlayer.getAudioStreams() : new ArrayList<DataType.IdLanguage>();
    }

    int getAudioStreamId() {
        return mLibPlayer != null ? mLibPlayer.getAudioStreamId() : -1;
    }

    void switchAudioStream(int id) {
        if (mLibPlayer != null) {
            mLibPlayer.switchAudioStream(id);
        }
    }

    void setOnPreparedListener(NeuPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    void setOnCompletionListener(NeuPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    void setOnVideoSizeChangedListener(NeuPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    void setOnErrorListener(NeuPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    void setOnBitrateChangedListener(NeuPlayer.OnBitrateChangedListener listener) {
        mOnBitrateChangedListener = listener;
    }

    void setOnSeekRangeChangedListener(NeuPlayer.OnSeekRangeChangedListener listener) {
        mOnSeekRangeChangedListener = listener;
    }

    void setOnSeekCompletedListener(NeuPlayer.OnSeekCompletedListener listener) {
        mOnSeekCompletedListener = listener;
    }

    void setOnClosedCaptionDetectedListener(NeuPlayer.OnClosedCaptionDetectedListener listener) {
        mOnClosedCaptionDetectedListener = listener;
    }

    void setOnCodecInformationListener(NeuPlayer.OnCodecInformationListener listener) {
        mOnCodecInformationListener = listener;
    }

    void setOnID3DataStreamListener(NeuPlayer.OnID3DataStreamListener listener) {
        mOnID3DataStreamListener = listener;
    }

    void setOnUnKnownTagListener(NeuPlayer.OnUnKnownTagListener listener) {
        mOnUnKnownTagListener = listener;
    }

    void setOnClosedCaptionTextListener(NeuPlayer.OnClosedCaptionTextListener listener) {
        mOnClosedCaptionTextListener = listener;
    }

    void notifyBitrateChanged(int id) {
        if (mOnBitrateChangedListener != null) {
            mOnBitrateChangedListener.onBitrateChanged(mOwner, id);
        }
    }

    void notifyClosedCaptionText(int channel, long pts, String text) {
        if (mOnClosedCaptionTextListener != null) {
            mOnClosedCaptionTextListener.onClosedCaptionText(mOwner, channel, pts, text);
        }
    }

    void notifyClosedCaptionReset() {
        if (mOnClosedCaptionTextListener != null) {
            mOnClosedCaptionTextListener.onClosedCaptionReset(mOwner);
        }
    }

    void notifyID3DataStream(long dts, long pts, byte[] data) {
        if (mOnID3DataStreamListener != null) {
            // The length goes along with the array; the library path always supplies a non-null
            // array, possibly empty.
            mOnID3DataStreamListener.onID3DataStream(mOwner, dts, pts, data, data.length);
        }
    }

    void notifyUnKnownTag(DataType.UnKnownTag tag) {
        if (mOnUnKnownTagListener != null) {
            // Unlike the other notify methods, this listener gets no NeuPlayer argument.
            mOnUnKnownTagListener.onUnknownTag(tag);
        }
    }

    /**
     * Captions are announced before prepared, as MediaPlayerManager expects them then; the seek
     * range and the codec information follow it.
     */
    private void notifyPrepared() {
        // Set first, so the device player's duration, size and seek queries made inside the
        // listeners below already return real values.
        mPrepared = true;
        if (hasClosedCaption() && mOnClosedCaptionDetectedListener != null) {
            mOnClosedCaptionDetectedListener.onClosedCaptionDetected(mOwner, true);
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mOwner);
        }
        if (mOnSeekRangeChangedListener != null) {
            // Each call builds a fresh range from the decoder now prepared.
            mOnSeekRangeChangedListener.onSeekRangeChanged(mOwner, getSeekRange());
        }
        // Filled after the prepared and seek range listeners, just before the codec listener; each
        // prepare overwrites these keys, for example "video_size" becomes "1280x720", and
        // createPlayer clears the map.
        mInformations.put("decoder", String.valueOf(mPlayerType));
        mInformations.put("duration", String.valueOf(getDuration()));
        mInformations.put("video_size", getVideoWidth() + "x" + getVideoHeight());
        if (mOnCodecInformationListener != null) {
            mOnCodecInformationListener.onCodecInformationReady(mOwner);
        }
    }

    private void notifyCompletion() {
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mOwner);
        }
    }

    private void notifyVideoSizeChanged(int width, int height) {
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(mOwner, width, height);
        }
    }

    private void notifySeekCompleted() {
        if (mOnSeekCompletedListener != null) {
            mOnSeekCompletedListener.onSeekCompleted(mOwner);
        }
    }

    private void notifyError(int what, int extra, String message) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mOwner, what, extra, message);
        }
    }

    /**
     * Turns the events of every kind of decoder into NeuPlayer events.
     */
    private final class Events implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener,
            AbstractPlayer.OnPreparedListener, AbstractPlayer.OnCompletionListener,
            AbstractPlayer.OnVideoSizeChangedListener, AbstractPlayer.OnBufferingUpdateListener,
            AbstractPlayer.OnSeekCompletedListener, AbstractPlayer.OnErrorListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            notifyPrepared();
        }

        @Override
        public void onPrepared(AbstractPlayer player) {
            notifyPrepared();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            notifyCompletion();
        }

        @Override
        public void onCompletion(AbstractPlayer player) {
            notifyCompletion();
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            notifyVideoSizeChanged(width, height);
        }

        @Override
        public void onVideoSizeChanged(AbstractPlayer player, int width, int height) {
            notifyVideoSizeChanged(width, height);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Only stored, for getPlayerInfo to return; no listener is called for buffering.
            mPlayerInfo.bufferingPercent = percent;
        }

        @Override
        public void onBufferingUpdate(AbstractPlayer player, int percent) {
            mPlayerInfo.bufferingPercent = percent;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            notifySeekCompleted();
        }

        @Override
        public void onSeekCompleted(AbstractPlayer player) {
            notifySeekCompleted();
        }

        /**
         * Handled here, so the device player does not report completion after it.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // The device player gives no message, so null is passed.
            notifyError(what, extra, null);
            return true;
        }

        @Override
        public void onError(AbstractPlayer player, int what, int extra, String message) {
            notifyError(what, extra, message);
        }
    }
}
