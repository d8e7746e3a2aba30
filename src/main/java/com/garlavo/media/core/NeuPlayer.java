/*
 * Wraps a UniformPlayer and passes most calls and listener registrations straight through to it,
 * while keeping its own data source, resolved player type, pending seek, screen-on flags and
 * playback state. The caller runs setDataSource, which creates the underlying player, and then
 * prepareAsync, which hands over the source and display and installs internal listeners. Those
 * listeners route prepared, ID3, unknown-tag and caption events to the app listener, the
 * DoubleClickManager and the ClosedCaptionRender. A seek requested before the first prepared
 * callback is held and applied when that callback arrives. start begins a handler-driven position
 * loop for caption timing, which stop and release remove.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * This class is called by a single thread style. please call it from same thread.
 */
public class NeuPlayer {
    public static final String TAG = "NeuPlayer";
    public static final String VERSION = "4.1105";

    /**
     * Starts as Auto, and setDataSource turns it into Native or GarlaVoAuto. The AbstractPlayer
     * constructor sets it to Extended, which setDataSource leaves unchanged.
     */
    private DataType.PlayerType mPlayerType = DataType.PlayerType.Auto;
    private DataType.SourceType mSourceType = DataType.SourceType.HLS;

    /**
     * Self reference, handed to UniformPlayer at construction and to the app's prepared listener,
     * so the callbacks get this wrapper rather than the underlying player.
     */
    private NeuPlayer mNeuPlayer = null;

    private AbstractPlayer mAbstractPlayer = null;
    private SurfaceHolder mSurfaceHolder = null;
    private UniformPlayer mMediaPlayer = null;
    /**
     * A no-argument Handler is bound to the Looper of the constructing thread, so the
     * mUpdatePosition chain runs on that thread.
     */
    private Handler mHandler = new Handler();
    private OnPreparedListener mPreparedListener = null;
    private OnID3DataStreamListener mID3DataStreamListener = null;
    private DoubleClickManager mDoubleClickManager = new DoubleClickManager();

    /**
     * Empty until setDataSource stores a URL; prepareAsync hands it to the underlying player and
     * getStreamUrl returns it unchanged.
     */
    private String mDataSource = "";
    private Map<String, String> mHeaders = null;
    private ClosedCaptionRender mCCRender = null;

    /**
     * Changed only by start, pause and stop; isPaused and isStopped read it, while isPlaying asks
     * the underlying player instead.
     */
    private DataType.PlayerState mPlayerState = DataType.PlayerState.Stopped;
    /**
     * prepareAsync clears it and the first prepared callback sets it; seekTo reads it to choose
     * between deferring a seek and forwarding it.
     */
    private boolean mIsFirstPrepared = false;

    /**
     * The screen is kept on only when both this flag and mScreenOnWhilePlaying are true;
     * updateSurfaceScreenOn combines the two.
     */
    private boolean mStayAwake = false;
    private boolean mScreenOnWhilePlaying = false;
    /**
     * A value of -1 means no seek is pending. Any other value is a seek requested before
     * preparation, waiting for the first prepared callback.
     */
    private long mSeekPosition = -1;

    private boolean mIsAutoSwitch = true;
    /**
     * Gates only the unknown-tag forwarding to mDoubleClickManager; ID3 forwarding does not read
     * it.
     */
    private boolean mIsEnableADStitcher = true;

    // Feeds the playback position to the closed caption render every 50 ms while an HLS source plays.
    private TimerTask mUpdatePosition = new TimerTask() {
        @Override
        public void run() {
            // The loop reposts itself only for HLS sources, so for other source types the first
            // run does nothing and the chain ends there.
            if (mSourceType == DataType.SourceType.HLS) {
                long position = getCurrentPosition();
                // A position of zero or below, including the -1 from getCurrentPosition when
                // nothing is known, is skipped, but the chain still reposts.
                if(position>0) {
                    if (mCCRender != null) {
                        mCCRender.updatePosition(position);
                    }
                }
                mHandler.postDelayed(mUpdatePosition, 50);
            }
        }
    };

    /**
     * Unlike the other two constructors, this one leaves the NLog level unchanged.
     */
    public NeuPlayer() {
        mNeuPlayer = this;
        mMediaPlayer = new UniformPlayer(mNeuPlayer);
        mPlayerType = DataType.PlayerType.Auto;
    }

    public NeuPlayer(DataType.PlayerType type) {
        mNeuPlayer = this;
        mMediaPlayer = new UniformPlayer(mNeuPlayer);
        mPlayerType = type;
        NLog.setLevel(4);
    }

    /**
     * The given AbstractPlayer is only stored here; setDataSource passes it to createPlayer
     * together with the Extended type.
     */
    public NeuPlayer(AbstractPlayer player) {
        mNeuPlayer = this;
        mMediaPlayer = new UniformPlayer(mNeuPlayer);
        mPlayerType = DataType.PlayerType.Extended;
        mAbstractPlayer = player;
        NLog.setLevel(4);
    }

    public static void test(Context context, int type) {
        LibNeuPlayer.jni_test(type, LibNeuPlayer.getDataPath());
    }

    public static boolean loadLibrary(Context context) {
        return LibNeuPlayer.loadLibrary(context);
    }

    public static boolean init() {
        NLog.d(TAG, "NeuPlayer Version : " + VERSION);
        // Passes the device SDK level and the native library path to the native init and returns
        // its result.
        return LibNeuPlayer.jni_init(android.os.Build.VERSION.SDK_INT, LibNeuPlayer.getLibPath());
    }

    public static void term() {
        LibNeuPlayer.jni_term();
    }

    public static void setLogLevel(int level) {
        LibNeuPlayer.jniSetLogLevel(level);
    }

    public static void clearGlobalCookies() {
        LibNeuPlayer.jni_clearGlobalCookies();
    }

    /**
     * Adds the mp_version key to the map returned by the underlying player; put replaces any value
     * already stored under that key.
     */
    public Map<String, String> getInformations() {
        Map<String, String> jniInfo = mMediaPlayer.getInformations();
        jniInfo.put("mp_version", VERSION);
        return jniInfo;
    }

    /**
     * If you want to share the cookie, the cookieManagerId must be set the same.
     *
     * @param cookieManagerId the cookie manager Id.
     */
    public void setCookieManager(int cookieManagerId) {
        mMediaPlayer.setCookieManager(cookieManagerId);
    }

    public static void releaseCookieManager(int cookieManagerId) {
        UniformPlayer.releaseCookieManager(cookieManagerId);
    }

    /**
     * An Auto type is resolved only once: the first call turns it into Native or GarlaVoAuto, and
     * later calls keep that choice even if the new source type differs. The underlying player is
     * created here, before prepareAsync.
     */
    public void setDataSource(String url, DataType.SourceType sourceType, Map<String, String> headers) {
        // The URL, headers and source type are stored here, but they reach the underlying player
        // only in prepareAsync.
        mDataSource = url;
        mHeaders = headers;
        mSourceType = sourceType;

        String playerInfo = "NeuPlayer Infomation -";
        // Example: Auto with an OTHER source becomes Native, and Auto with an HLS or OFFLINE_MP4
        // source becomes GarlaVoAuto.
        if (mPlayerType == DataType.PlayerType.Auto) {
            if (mSourceType == DataType.SourceType.OTHER) {
                mPlayerType = DataType.PlayerType.Native;
            } else {
                mPlayerType = DataType.PlayerType.GarlaVoAuto;
            }
        }

        playerInfo += " OS Version : " + android.os.Build.VERSION.SDK_INT;
        playerInfo += ", CPU : " + android.os.Build.CPU_ABI;
        playerInfo += ", SourceType : " + mSourceType.toString();
        playerInfo += ", PlayerType : " + mPlayerType.toString();

        // Runs on every call, so each setDataSource asks UniformPlayer to create a player for the
        // type resolved above.
        mMediaPlayer.createPlayer(mPlayerType, mAbstractPlayer);

        NLog.w(TAG, playerInfo);
    }

    public void setDataSource(String url, Map<String, String> headers) {
        // HLS is tested first, and OFFLINE_MP4 is tested only when the URL is not HLS. A URL that
        // matches neither test becomes OTHER and is then resolved to Native when the type is Auto.
        DataType.SourceType sourceType = Util.isHLSDataSource(url) ? DataType.SourceType.HLS : DataType.SourceType.OTHER;
        if (sourceType == DataType.SourceType.OTHER) {
            if (Util.isOfflineMP4DataSource(url)) {
                sourceType = DataType.SourceType.OFFLINE_MP4;
            }
        }

        setDataSource(url, sourceType, headers);
    }

    public void setDataSource(String url) {
        setDataSource(url, null);
    }

    public void setDisplay(SurfaceHolder sh) {
        if (sh == null) {
            // stayAwake(false) runs while the old holder is still stored, so that surface gets
            // setKeepScreenOn(false) before it is dropped.
            stayAwake(false);
            mSurfaceHolder = sh;
        } else {
            // The new holder immediately gets the current screen-on state. The underlying player
            // receives the holder only in prepareAsync.
            mSurfaceHolder = sh;
            updateSurfaceScreenOn();
        }
    }

    public void setClosedCaptionRender(ClosedCaptionRender ccRender) {
        mCCRender = ccRender;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        // The surface and the player are updated only when the value actually changes.
        if (mScreenOnWhilePlaying != screenOn) {
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }

    private void stayAwake(boolean awake) {
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }

    private void updateSurfaceScreenOn() {
        // Both the surface holder, when one is set, and the underlying player receive the combined
        // value.
        final boolean screenOn = mScreenOnWhilePlaying && mStayAwake;
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(screenOn);
        }
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener onComplete) {
        mMediaPlayer.setOnCompletionListener(onComplete);
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mMediaPlayer.setOnVideoSizeChangedListener(listener);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mMediaPlayer.setOnErrorListener(listener);
    }

    public void setOnBitrateChangedListener(OnBitrateChangedListener listener) {
        mMediaPlayer.setOnBitrateChangedListener(listener);
    }

    public void setOnSeekRangeChangedListener(OnSeekRangeChangedListener listener) {
        mMediaPlayer.setOnSeekRangeChangedListener(listener);
    }

    public void setOnSeekCompletedListener(OnSeekCompletedListener listener) {
        mMediaPlayer.setOnSeekCompletedListener(listener);
    }

    public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener) {
        mMediaPlayer.setOnClosedCaptionDetectedListener(listener);
    }

    public void setOnID3DataStreamListener(OnID3DataStreamListener listener) {
        mID3DataStreamListener = listener;
    }

    public void setOnCodecInformationListener(final OnCodecInformationListener listener) {
        mMediaPlayer.setOnCodecInformationListener(listener);
    }

    public void setEnableOrDisableADStitcher(boolean flag) {
        mIsEnableADStitcher = flag;
    }

    private void notifyPrepared() {
        // The listener is read when the callback fires, so a listener set after prepareAsync still
        // receives the next prepared event.
        if (mPreparedListener != null) {
            mPreparedListener.onPrepared(mNeuPlayer);
        }
    }

    public void prepareAsync() {
        // Cleared so that the first prepared callback of this preparation applies any pending
        // seek.
        mIsFirstPrepared = false;
        mMediaPlayer.setDataSource(mDataSource, mSourceType, mHeaders);
        mMediaPlayer.setDisplay(mSurfaceHolder);
        mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(NeuPlayer mp) {
                // Example: seekTo(30000) before preparation stores 30000. The first onPrepared
                // seeks there and resets the pending value to -1, and later callbacks only notify.
                if (!mIsFirstPrepared) {
                    mIsFirstPrepared = true;
                    if (mSeekPosition != -1) {
                        mMediaPlayer.seekTo(mSeekPosition);
                        mSeekPosition = -1;
                    }
                }
                notifyPrepared();
            }
        });

        mMediaPlayer.setOnID3DataStreamListener(new OnID3DataStreamListener() {
            @Override
            public void onID3DataStream(NeuPlayer mp, long dts, long pts, byte[] data, int size) {
                // mDoubleClickManager receives ID3 data only while an app ID3 listener is set,
                // since both calls sit inside this check.
                if (mID3DataStreamListener != null) {
                    mID3DataStreamListener.onID3DataStream(mp, dts, pts, data, size);
                    mDoubleClickManager.onID3DataStream(data, size, pts);
                }
            }
        });

        mMediaPlayer.setOnUnKnownTagListener(new OnUnKnownTagListener() {
            @Override
            public void onUnknownTag(DataType.UnKnownTag unKnownTag) {
                // Unknown tags reach mDoubleClickManager only while the stitcher flag set by
                // setEnableOrDisableADStitcher is true.
                if (mDoubleClickManager != null && mIsEnableADStitcher) {
                    mDoubleClickManager.onUnknownTag(unKnownTag);
                }
            }
        });

        mMediaPlayer.setOnClosedCaptionTextListener(new OnClosedCaptionTextListener() {
            @Override
            public void onClosedCaptionText(NeuPlayer mp, int format, long pts, String text) {
                if(mCCRender != null) {
                    // Caption text is posted to the render with its presentation timestamp, and
                    // onClosedCaptionReset clears the render.
                    mCCRender.postSample(pts, text);
                }
            }

            @Override
            public void onClosedCaptionReset(NeuPlayer mp) {
                if(mCCRender != null) {
                    mCCRender.reset();
                }
            }
        });

        // All listeners are installed before preparation begins, so callbacks raised during
        // preparation find them in place.
        mMediaPlayer.prepareAsync();
        // Re-applies the combined screen-on value once preparation has started.
        updateSurfaceScreenOn();
    }

    public long getCurrentPosition() {
        long currentPosition = mMediaPlayer.getCurrentPosition();
        // A negative position from the underlying player is replaced by the pending seek if there
        // is one, and otherwise by -1. Example: with seekTo(5000) pending before preparation, this
        // returns 5000.
        if (currentPosition < 0) {
            if (mSeekPosition != -1) {
                currentPosition = mSeekPosition;
            } else {
                currentPosition = -1;
            }
        }
        return currentPosition;
    }

    public int getDuration() {
        DataType.SeekRange seekRange = getSeekRange();
        // Duration is the width of the seek range. Example: a begin of 10000 and an end of 70000
        // give 60000.
        long duration = seekRange.endTime - seekRange.beginTime;
        return (int)duration;
    }

    public DataType.SeekRange getSeekRange() {
        return mMediaPlayer.getSeekRange();
    }

    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    public boolean isLive() {
        return mMediaPlayer.isLive();
    }

    public boolean isMbr() {
        return mMediaPlayer.isMbr();
    }

    public boolean canSeek() {
        return mMediaPlayer.canSeek();
    }

    public boolean isAutoSwitch() {
        return mIsAutoSwitch;
    }

    public void setBandwidthRange(int minBandwidth, int maxBandwidth) {
        mMediaPlayer.setBandwidthRange(minBandwidth, maxBandwidth);
    }

    public void setDefaultBitrate(int defaultBitrate) {
        mMediaPlayer.setDefaultBitrate(defaultBitrate);
    }

    public void setDefaultLanguage(String language) {
        mMediaPlayer.setDefaultLanguage(language);
    }

    public boolean hasClosedCaption() {
        return mMediaPlayer.hasClosedCaption();
    }

    public void selectClosedCaption(int format) {
        mMediaPlayer.selectClosedCaption(format);
        // The render is reset so that text from the previously selected caption format is not
        // shown after the switch.
        if(mCCRender != null) {
            mCCRender.reset();
        }
    }

    public int closedCaptionChannel() {
        return mMediaPlayer.closedCaptionChannel();
    }

    public List<DataType.IdBitrate> getBitrates() {
        return mMediaPlayer.getBitrates();
    }

    public int getBitrateId() {
        return mMediaPlayer.getBitrateId();
    }

    public void switchBitrate(int id) {
        mMediaPlayer.switchBitrate(id);
    }

    public List<DataType.IdLanguage> getAudioStreams() {
        return mMediaPlayer.getAudioStreams();
    }

    public int getAudioStreamId() {
        return mMediaPlayer.getAudioStreamId();
    }

    public void switchAudioStream(int index) {
        mMediaPlayer.switchAudioStream(index);
    }

    public void setVolume(float left, float right) {
        mMediaPlayer.setVolume(left, right);
    }

    public void setKeyRedirect(String url, byte[] key) {
        mMediaPlayer.setKeyRedirect(url, key);
    }

    public boolean start() {
        // The state is set and the screen-on flag raised before the underlying player starts.
        mPlayerState = DataType.PlayerState.Playing;
        stayAwake(true);
        mMediaPlayer.start();
        // Starts the caption position updates; stop() removes them, and pause() leaves them
        // running, so a chain still running is removed first instead of doubled.
        mHandler.removeCallbacks(mUpdatePosition);
        mHandler.post(mUpdatePosition);

        if(mDoubleClickManager != null) {
            mDoubleClickManager.start();
        }

        return true;
    }

    public void goLive() {
        // Goes through seekTo, so before the first prepared callback this target is stored as a
        // pending seek like any other.
        seekTo(9223372036854775L);
    }

    private void stopPlayer() {
        // The underlying player is stopped and then released, and captions and the
        // DoubleClickManager are cleared with it.
        stayAwake(false);
        mMediaPlayer.stop();
        mMediaPlayer.release();

        if(mCCRender != null) {
            mCCRender.reset();
        }

        if(mDoubleClickManager != null) {
            mDoubleClickManager.stop();
        }
    }

    public void stop() {
        stopPlayer();
        // The position loop is removed here, after stopPlayer, and the state becomes Stopped.
        mHandler.removeCallbacks(mUpdatePosition);

        mPlayerState = DataType.PlayerState.Stopped;
    }

    public void pause() {
        // Lowers the screen-on flag and marks the state Paused; the underlying player keeps its
        // prepared state.
        stayAwake(false);
        mMediaPlayer.pause();
        mPlayerState = DataType.PlayerState.Paused;
    }

    public void seekTo(long msec) {
        // Before the first prepared callback the seek is only stored, and a later call replaces an
        // earlier one. After that callback, any pending value is cleared and the seek is forwarded
        // directly.
        if (!mIsFirstPrepared) {
            mSeekPosition = msec;
        } else {
            mSeekPosition = -1;
            mMediaPlayer.seekTo(msec);
        }
    }

    public void setPlaybackSpeed(double speed) {
        mMediaPlayer.setPlaybackSpeed(speed);
    }

    public double getPlaybackSpeed() {
        return mMediaPlayer.getPlaybackSpeed();
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mPlayerState == DataType.PlayerState.Paused;
    }

    public boolean isStopped() {
        return mPlayerState == DataType.PlayerState.Stopped;
    }

    public DataType.PlayerInfo getPlayerInfo() {
        return mMediaPlayer.getPlayerInfo();
    }

    public int getDownloadSpeed() {
        // Each statistics getter fetches a fresh PlayerInfo from the underlying player rather than
        // caching one.
        DataType.PlayerInfo stats = mMediaPlayer.getPlayerInfo();
        return stats.downloadSpeed;
    }

    public int getDropFrameCount() {
        DataType.PlayerInfo stats = mMediaPlayer.getPlayerInfo();
        return stats.dropFrameCount;
    }

    public long getBytesLoaded() {
        DataType.PlayerInfo stats = mMediaPlayer.getPlayerInfo();
        return stats.bytesLoaded;
    }

    public int getBufferingPercent() {
        // Live streams report -1 instead of a buffering percentage.
        return isLive() ? -1 : mMediaPlayer.getPlayerInfo().bufferingPercent;
    }

    public Bitmap getDisplayFrame() {
        return mMediaPlayer.getDisplayFrame();
    }

    public void release() {
        // The pending seek is cleared so it does not carry over into the next preparation, and the
        // caption position updates end with the player.
        mHandler.removeCallbacks(mUpdatePosition);
        mMediaPlayer.release();
        mSeekPosition = -1;
    }

    public String getStreamUrl() {
        return mDataSource;
    }

    public DataType.PlayerType getPlayerType() {
        return mPlayerType;
    }

    public DataType.SourceType getSourceType() {
        return mSourceType;
    }

    public interface OnCreateSurfaceViewListener {
        void onCreateSurfaceView(NeuPlayer mp);
    }

    public interface OnBufferingUpdateListener {

        void onBufferingUpdate(NeuPlayer mp, int percentage);
    }

    public interface OnCompletionListener {
        void onCompletion(NeuPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(NeuPlayer mp, int widthpx, int heightpx);
    }

    public interface OnPreparedListener {
        void onPrepared(NeuPlayer mp);
    }

    public interface OnErrorListener {
        void onError(NeuPlayer mp, int errorCode, int extendCode, String msg);
        boolean onDownloadError(NeuPlayer mp, DataType.DownloadError error);
    }

    public interface OnReadyToPlayListener {
        boolean onReadyToPlay(NeuPlayer mp);
    }

    public interface OnBitrateChangedListener {
        void onBitrateChanged(NeuPlayer mp, int targetBitrate);
    }

    public interface OnCodecInformationListener {
        void onCodecInformationReady(NeuPlayer mp);
    }

    public interface OnSeekRangeChangedListener {
        void onSeekRangeChanged(NeuPlayer mp, DataType.SeekRange seekRange);
    }

    public interface OnSeekCompletedListener {
        void onSeekCompleted(NeuPlayer mp);
    }

    public interface OnClosedCaptionDetectedListener {
        void onClosedCaptionDetected(NeuPlayer mp, boolean hasClosedCaption);
        void onClosedCaptionDetected(NeuPlayer mp, int format, boolean hasClosedCaption);
    }

    public interface OnID3DataStreamListener {
        void onID3DataStream(NeuPlayer mp, long dts, long pts, byte[] data, int size);
    }

    public interface OnClosedCaptionTextListener {
        void onClosedCaptionText(NeuPlayer mp, int format /*ClosedCaptionChannel*/, long pts, String text);
        void onClosedCaptionReset(NeuPlayer mp);
    }

    // On API 17 and lower with HLS, plays muted until the position advances, then pauses and reports prepared.
    private static class NativePlayerHacker {
        /**
         * The underlying player is taken from the NeuPlayer at construction, so the helper acts on
         * the player that existed at that moment.
         */
        private final NeuPlayer mPlayer;
        private final UniformPlayer mMediaPlayer;
        /**
         * Volatile because the worker thread polls it while another thread may set it through
         * release.
         */
        private volatile boolean mReleased;

        private NativePlayerHacker(NeuPlayer player) {
            mPlayer = player;
            mMediaPlayer = player.mMediaPlayer;
            mReleased = false;
        }

        void release() {
            mReleased = true;
        }

        /**
         * Returns null when the device is above API 17, when there is no underlying player or when
         * the source is not HLS, so callers must check for null.
         */
        static NativePlayerHacker create(NeuPlayer player, DataType.SourceType sourceType) {
            if(Build.VERSION.SDK_INT <= 17 && player.mMediaPlayer != null && sourceType == DataType.SourceType.HLS) {
                return new NativePlayerHacker(player);
            }
            return null;
        }

        void checkPrepared() {
            // When already released, the prepared notification goes out at once, without the muted
            // start.
            if (mReleased) {
                notifyCompletelyPrepared();
            } else {
                mMediaPlayer.setVolume(0, 0);
                mMediaPlayer.start();
                new StartPlayingThread(0).start();
            }
        }

        private void notifyCompletelyPrepared() {
            mPlayer.notifyPrepared();
        }

        private class StartPlayingThread extends Thread {
            private final int mMillsec;
            private final Handler mHandler;

            /**
             * The Handler is created in the constructor, so it is bound to the Looper of the
             * thread that builds this object, and handleMessage runs there rather than on the
             * worker.
             */
            public StartPlayingThread(int millsec) {
                mMillsec = millsec;
                mHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // If release happened before the message arrived, nothing is paused or
                        // notified and false is returned.
                        if (!mReleased) {
                            mMediaPlayer.pause();
                            mMediaPlayer.setVolume(1, 1);
                            notifyCompletelyPrepared();
                            return true;
                        }
                        return false;
                    }
                });
            }

            @Override
            public void run() {
                // An exception from start ends the thread without sending any message, so no
                // prepared notification follows.
                if (!mReleased) {
                    try {
                        mMediaPlayer.start();
                    } catch (Exception e) {
                        return;
                    }
                }

                // Polls the position every 200 ms until release; interrupts are ignored and
                // polling simply continues.
                while (!mReleased) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ignored) {
                    }

                    long position;
                    try {
                        position = mMediaPlayer.getCurrentPosition();
                    } catch (Exception e) {
                        // An exception while reading the position ends polling without a
                        // notification.
                        break;
                    }
                    if (position > 0) {
                        // Once the position is positive, at most one message is sent, carrying
                        // mMillsec as arg1, and the loop ends even if the helper was released in
                        // the meantime.
                        synchronized (NativePlayerHacker.this) {
                            if (!mReleased) {
                                mHandler.sendMessage(mHandler.obtainMessage(1, mMillsec, 0));
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    public interface OnUnKnownTagListener {
        void onUnknownTag(DataType.UnKnownTag unKnownTag);
    }

    public interface OnDoubleClickManagerListener {
        void onUnknownTag(DataType.UnKnownTag unKnownTag);
        void onID3DataStream(byte[] tagValue, int tagSize, long pts);
    }
}
