/*
 * Wraps one native player context for UniformPlayer: the constructor opens the context and sets
 * its decode mode, configuration and control calls pass the context handle to the matching
 * natives, and release closes it and zeroes the handle. Core events arrive in onEventHandler,
 * which stores position updates directly and posts every other event to the main looper. There
 * dispatch either calls the AbstractPlayer listeners UniformPlayer registered or, for events only
 * the library has, calls UniformPlayer's notify methods. Playing, paused and stopped are tracked
 * in Java from the control calls and from completion and error events, not queried from the core.
 */
package com.garlavo.media.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The library decoders (PlayerType.GarlaVoAuto and GarlaVoSoftware): one context of the native
 * player core, driven through LibNeuPlayer's natives. The core reports its events on a thread of
 * its own; the position is taken there, every other event is handed to the main thread. Native
 * times are in microseconds. Text and data that may hold the parameters' separators come as hex
 * digits of their bytes.
 */
class GarlaVoPlayer extends LibNeuPlayer implements AbstractPlayer {

    /**
     * Events of the core, with the parameters they carry.
     */
    static final int EVENT_PREPARED = 1;        // duration
    static final int EVENT_POSITION = 2;        // position
    static final int EVENT_COMPLETED = 3;
    static final int EVENT_SEEK_COMPLETED = 4;
    static final int EVENT_BITRATE_CHANGED = 5; // id
    static final int EVENT_ERROR = 6;           // what, extra, message
    static final int EVENT_CLOSED_CAPTION = 7;  // channel, pts, text (hex)
    static final int EVENT_CLOSED_CAPTION_RESET = 8;
    static final int EVENT_ID3_DATA = 9;        // dts, sequence (the frame's pts), data (hex)
    static final int EVENT_UNKNOWN_TAG = 10;    // sequence, tags (hex, one tag a line)

    private static final int DECODE_MODE_AUTO = 0;
    private static final int DECODE_MODE_SOFTWARE = 1;

    /**
     * Bound to the main looper, so every posted event runs its listener on the main thread, where
     * UniformPlayer expects it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UniformPlayer mOwner;
    /**
     * Native context handle; 0 means closed, which both release and the posted runnables test.
     */
    private int mContext;
    /**
     * In milliseconds, -1 until the core reports a position or a seek sets it.
     */
    private volatile long mPosition = -1;
    /**
     * Kept in Java only: set by start, pause and stop, and reset to Stopped by completion, error
     * and release.
     */
    private DataType.PlayerState mState = DataType.PlayerState.Stopped;

    private OnPreparedListener mOnPreparedListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompletedListener mOnSeekCompletedListener;
    private OnErrorListener mOnErrorListener;

    GarlaVoPlayer(UniformPlayer owner, boolean software) {
        mOwner = owner;
        mContext = createContext();
        // The mode is set right after the context opens, before any source: DECODE_MODE_SOFTWARE
        // for GarlaVoSoftware, DECODE_MODE_AUTO otherwise.
        jni_setDecodeMode(mContext, software ? DECODE_MODE_SOFTWARE : DECODE_MODE_AUTO);
    }

    @Override
    protected void onEventHandler(final int event, final ArrayList<DataType.KeyValue> params) {
        if (event == EVENT_POSITION) {
            // Microseconds to milliseconds, for example 12500000 becomes 12500. It is stored on
            // the core's thread without posting, so getCurrentPosition never waits on the main
            // queue; the field is volatile for that cross-thread read.
            mPosition = Util.String2long(param(params, "position")) / 1000;
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Events still queued when the context closes are dropped.
                if (mContext != 0) {
                    dispatch(event, params);
                }
            }
        });
    }

    /**
     * Runs on the main thread only; EVENT_POSITION never reaches it, and an unlisted event code
     * falls through with no effect.
     */
    private void dispatch(int event, List<DataType.KeyValue> params) {
        switch (event) {
            case EVENT_PREPARED:
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(this);
                }
                break;
            case EVENT_COMPLETED:
                // The state turns Stopped before the listener runs, so a listener that asks
                // isStopped already gets true; the error case does the same.
                mState = DataType.PlayerState.Stopped;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(this);
                }
                break;
            case EVENT_SEEK_COMPLETED:
                if (mOnSeekCompletedListener != null) {
                    mOnSeekCompletedListener.onSeekCompleted(this);
                }
                break;
            case EVENT_BITRATE_CHANGED:
                // Bitrate, caption, ID3 and tag events have no AbstractPlayer listener, so they go
                // straight to UniformPlayer.
                mOwner.notifyBitrateChanged(Util.String2int(param(params, "id")));
                break;
            case EVENT_ERROR:
                mState = DataType.PlayerState.Stopped;
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, Util.String2int(param(params, "what")),
                            Util.String2int(param(params, "extra")), param(params, "message"));
                }
                break;
            case EVENT_CLOSED_CAPTION:
                // The pts goes from microseconds to milliseconds, for example 3003000 becomes
                // 3003, and the hex bytes are read as UTF-8.
                mOwner.notifyClosedCaptionText(Util.String2int(param(params, "channel")),
                        Util.String2long(param(params, "pts")) / 1000,
                        new String(hex(param(params, "text")), StandardCharsets.UTF_8));
                break;
            case EVENT_CLOSED_CAPTION_RESET:
                mOwner.notifyClosedCaptionReset();
                break;
            case EVENT_ID3_DATA:
                // Only dts is divided down to milliseconds; the sequence value is passed through
                // unchanged.
                mOwner.notifyID3DataStream(Util.String2long(param(params, "dts")) / 1000,
                        Util.String2long(param(params, "sequence")), hex(param(params, "data")));
                break;
            case EVENT_UNKNOWN_TAG:
                final DataType.UnKnownTag tag = new DataType.UnKnownTag();
                tag.sequenceIndex = Util.String2long(param(params, "sequence"));
                // One list entry per line of the decoded text; an absent or empty hex parameter
                // gives an empty string, which split turns into a list holding one empty string.
                tag.tags = Arrays.asList(new String(hex(param(params, "tags")), StandardCharsets.UTF_8).split("\n"));
                mOwner.notifyUnKnownTag(tag);
                break;
        }
    }

    /**
     * Linear scan in which the first entry with the key wins; a missing key gives null, which the
     * callers hand on to the Util converters or the listener.
     */
    private static String param(List<DataType.KeyValue> params, String key) {
        for (DataType.KeyValue kv : params) {
            if (key.equals(kv.key)) {
                return kv.value;
            }
        }
        return null;
    }

    private static byte[] hex(String digits) {
        // Two digits make one byte, so "4869" gives the bytes 0x48 and 0x69; null gives an empty
        // array, and with an odd count the last digit is ignored because the length is halved
        // downwards.
        final byte[] bytes = new byte[digits != null ? digits.length() / 2 : 0];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Headers are set one by one before the source, so they are in place when jni_setDataSource
     * runs. The source type travels as its ordinal, so reordering SourceType changes what the core
     * receives.
     */
    void setDataSource(String url, DataType.SourceType sourceType, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                jni_setHttpHeader(mContext, header.getKey(), header.getValue());
            }
        }
        jni_setDataSource(mContext, url, sourceType.ordinal());
    }

    void setCookieManager(int cookieManagerId) {
        jni_setCookieManager(mContext, cookieManagerId);
    }

    void setKeyRedirect(String url, byte[] key) {
        jni_setKeyRedirect(mContext, url, key);
    }

    void setBandwidthRange(int minBandwidth, int maxBandwidth) {
        jni_setBandwidthRange(mContext, minBandwidth, maxBandwidth);
    }

    void setDefaultBitrate(int bandwidth) {
        jni_setDefaultBitrate(mContext, bandwidth);
    }

    void setDefaultLanguage(String language) {
        jni_setDefaultLanguage(mContext, language);
    }

    void selectClosedCaption(int channel) {
        jni_selectClosedCaption(mContext, channel);
    }

    int closedCaptionChannel() {
        return jni_closedCaptionChannel(mContext);
    }

    boolean hasClosedCaption() {
        return jni_hasClosedCaption(mContext);
    }

    boolean isMbr() {
        return jni_isMbr(mContext);
    }

    List<DataType.IdBitrate> getBitrates() {
        return getBitrates(mContext);
    }

    int getBitrateId() {
        return jni_getBitrateId(mContext);
    }

    void switchBitrate(int id) {
        jni_switchBitrate(mContext, id);
    }

    List<DataType.IdLanguage> getAudioStreams() {
        return getAudioStreams(mContext);
    }

    int getAudioStreamId() {
        return jni_getAudioStreamId(mContext);
    }

    void switchAudioStream(int id) {
        jni_switchAudioStream(mContext, id);
    }

    void getSeekRange(DataType.SeekRange seekRange) {
        getSeekRange(mContext, seekRange);
    }

    DataType.PlayerInfo getPlayerInfo() {
        // A fresh PlayerInfo per call, filled by the native through its field names.
        final DataType.PlayerInfo info = new DataType.PlayerInfo();
        jni_getPlayerInfo(mContext, info);
        return info;
    }

    /**
     * The core fills in the frame's width and height and returns its ARGB pixels, or null.
     */
    Bitmap getDisplayFrame() {
        final int[] size = new int[2];
        final int[] pixels = jni_getDisplayFrame(mContext, size);
        // The core writes the width to size[0] and the height to size[1]; the pixel array becomes
        // an ARGB_8888 bitmap of that size.
        return pixels != null ? Bitmap.createBitmap(pixels, size[0], size[1], Bitmap.Config.ARGB_8888) : null;
    }

    @Override
    public void prepareAsync() {
        jni_prepare(mContext);
    }

    @Override
    public void start() {
        jni_play(mContext);
        // The state changes after the native call whatever the core does with it; only completion
        // and error events correct it later.
        mState = DataType.PlayerState.Playing;
    }

    @Override
    public void pause() {
        jni_pause(mContext);
        mState = DataType.PlayerState.Paused;
    }

    @Override
    public void stop() {
        jni_stop(mContext);
        mState = DataType.PlayerState.Stopped;
    }

    /**
     * Closes the context; the player is unusable afterwards.
     */
    @Override
    public void release() {
        if (mContext != 0) {
            // Zeroing the handle makes any runnable still queued skip its dispatch, and a second
            // release skips closeContext.
            closeContext(mContext);
            mContext = 0;
        }
        // Queued events are dropped as well, so no listener runs for this player after release.
        mHandler.removeCallbacksAndMessages(null);
        mState = DataType.PlayerState.Stopped;
    }

    @Override
    public void seekTo(long position) {
        // Stored at once, so getCurrentPosition reports the target before the core's next position
        // event; the core gets microseconds, so 2000 ms is sent as 2000000.
        mPosition = position;
        jni_seekTo(mContext, position * 1000);
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        // A null holder detaches the surface by passing null to the core.
        jni_setVideoSurface(mContext, surfaceHolder != null ? surfaceHolder.getSurface() : null);
    }

    /**
     * The library takes no volume setting.
     */
    @Override
    public void setVolume(float volumeLeft, float volumeRight) {
    }

    @Override
    public int getVideoWidth() {
        final DataType.VideoSize size = new DataType.VideoSize();
        // Each query asks the core for both dimensions and keeps one of them.
        getVideoSize(mContext, size);
        return size.width;
    }

    @Override
    public int getVideoHeight() {
        final DataType.VideoSize size = new DataType.VideoSize();
        getVideoSize(mContext, size);
        return size.height;
    }

    @Override
    public boolean isLive() {
        return jni_isLive(mContext);
    }

    @Override
    public boolean isPlaying() {
        return mState == DataType.PlayerState.Playing;
    }

    @Override
    public boolean isPaused() {
        return mState == DataType.PlayerState.Paused;
    }

    @Override
    public boolean isStopped() {
        return mState == DataType.PlayerState.Stopped;
    }

    @Override
    public boolean canSeek() {
        // Seekable exactly when the core does not report live media.
        return !isLive();
    }

    @Override
    public long getDuration() {
        final DataType.SeekRange range = new DataType.SeekRange();
        getSeekRange(range);
        // The duration is the width of the seek range: a range of 60000 to 660000 gives 600000,
        // not its end time.
        return range.endTime - range.beginTime;
    }

    @Override
    public long getCurrentPosition() {
        return mPosition;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompletedListener(OnSeekCompletedListener listener) {
        mOnSeekCompletedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }
}
