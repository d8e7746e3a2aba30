/*
 * Wraps one NeuPlayer, local or driving a remote connection, behind the MediaControl interface,
 * and moves it through preparing, prepared, playing, paused, completed, error and idle states.
 * openMedia goes through innerOpenMedia, which releases the old player, picks a decoder, may stop
 * early to wait for an advertisement or a surface, then builds, configures and asynchronously
 * prepares a new player. Player events return through MediaEventsListener; onPrepared may park the
 * result while an ad plays, and innerOnPrepared then applies the stored target state.
 * mCurrentState, mTargetState, mSeekWhenPrepared and mEnabled are shared by every path, and
 * mEnabled also turns false while an ad runs. The static library-loaded and initialized flags are
 * guarded by the class lock.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.garlavo.media.control.assist.BufferStateMonitor;
import com.garlavo.media.control.assist.ErrorBuilder;
import com.garlavo.media.control.assist.HandlerTimer;
import com.garlavo.media.control.assist.IDGenerator;
import com.garlavo.media.control.util.MediaUtil;
import com.garlavo.media.core.AbstractPlayer;
import com.garlavo.media.core.ClosedCaptionRender;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.LibNeuPlayer;
import com.garlavo.media.core.NLTrace;
import com.garlavo.media.core.NeuPlayer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances come only from the two factories below; the video flag decides whether a surface is
 * required, which default configurator is built, and whether the screen stays on while playing by
 * default.
 */
class MediaPlayerManager implements MediaControl {

    public static final String TAG = "MediaPlayerManager";

    /**
     * Records which step a running advertisement postponed, so onAdvertisementStop knows whether
     * to reopen the stored request (OPEN) or to finish a parked prepare (PREPARE); NONE means
     * nothing is pending.
     */
    private static final int AD_WAITING_STATE_NONE = 0;

    private static final int AD_WAITING_STATE_OPEN = 1;

    private static final int AD_WAITING_STATE_PREPARE = 2;

    /**
     * Shared by all instances; each instance takes one id in its constructor and uses it for the
     * player's cookie manager, which cleanupPlayer releases on a resetting release.
     */
    private static final IDGenerator ID_GENERATOR = new IDGenerator();

    static MediaPlayerManager newVideoInstance(Context context) {
        return new MediaPlayerManager(context, true);
    }

    static MediaPlayerManager newAudioInstance(Context context) {
        return new MediaPlayerManager(context, false);
    }

    /**
     * Set once by initPlayer after the native library loads; setDebugging does nothing until then,
     * and initPlayer applies MediaLog.isDebugging() at load time instead.
     */
    private static boolean sLibraryLoaded;

    /**
     * Kept apart from sLibraryLoaded so a failed NeuPlayer.init() is retried on the next
     * initPlayer call without loading the library again.
     */
    private static boolean sLibraryInitialized;

    private final int mId;
    private final boolean mVideo;

    /**
     * Reused holder that getMediaStrategy refills from the configurator on every call, so callers
     * get the same object back and earlier results are overwritten.
     */
    private final MediaStrategy mMediaStrategy = new MediaStrategy();

    private final Context mApplicationContext;

    private NeuPlayer mMediaPlayer;

    private MediaRequest mMediaRequest;

    /**
     * What the player is doing now; isInPlaybackState treats prepared, playing, paused and
     * completed as usable states.
     */
    private int mCurrentState;

    /**
     * What the caller asked for; innerOnPrepared, bindSurface and innerSetMediaEnabled apply it
     * once the player can act, and errors and completion overwrite it.
     */
    private int mTargetState;

    /**
     * Chosen once per request in innerOpenMedia and reused on internal restarts; reset to
     * unspecified by setMediaStrategy and by a resetting release.
     */
    private int mCurrentDecoder = DECODER_UNSPECIFIED;

    /**
     * Effective flag, recomputed in innerSetMediaEnabled as the requested flag and no running
     * advertisement.
     */
    private boolean mEnabled = true;

    private boolean mRequestedEnabled = true;

    /**
     * Guards onOpen and trackOpen so they fire once per request; only a resetting release clears
     * it, so internal reopens stay silent.
     */
    private boolean mFirstOpened;

    /**
     * Lets onPrepared tell the first prepare from later ones when deciding whether an
     * after-preparing advertisement may run.
     */
    private boolean mFirstPrepared;

    /**
     * True from the onPreparing callback until the next release, so onReset fires only for an open
     * that got that far.
     */
    private boolean mReady;

    /**
     * Set when a non-resetting release follows a ready open; the next resetting release then still
     * fires onRelease and destroys the tracker even though mReady is already false.
     */
    private boolean mWaitingOnReleaseListener;

    /**
     * Pending seek in milliseconds, null for none; applied before prepareAsync in innerOpenMedia
     * or in innerOnPrepared, and cleared once used.
     */
    private Long mSeekWhenPrepared;

    private SurfaceHolder mSurfaceHolder;

    private ClosedCaptionRender mClosedCaptionRender;

    private List<DataType.IdBitrate> mBitrates;

    private List<DataType.IdLanguage> mAudioStreams;

    private boolean mClosedCaptionLoaded;

    private boolean mFullScreen;

    private final MediaError mMediaError = new MediaError();

    /**
     * While true getLastError returns null; only an error reported by the player clears it, and
     * other errors and a resetting release set it again.
     */
    private boolean mMediaErrorDirty = true;

    /**
     * Scratch buffer handed out by getStringBuffer, which empties it, so text built earlier is
     * lost on the next call.
     */
    private StringBuffer mStringBuffer;

    private MediaControl.Callback mCallback;

    private MediaControl.OnPreparedListener mOnPreparedListener;

    private MediaControl.OnCompletionListener mOnCompletionListener;

    private MediaControl.OnErrorListener mOnErrorListener;

    private MediaControl.OnFullScreenChangedListener mOnFullScreenChangedListener;

    private MediaControl.OnID3DataStreamUpdateListener mOnID3DataStreamUpdateListener;

    private MediaControl.OnCodecInformationReadyListener mOnCodecInformationReadyListener;

    private MediaControl.OnRequestRestartListener mOnRequestRestartListener;

    /**
     * Both bounds are stored clamped to BANDWIDTH_NO_LIMIT or more; the maximum is capped by the
     * software threshold only when it is given to a player.
     */
    private int mMinBandwidth = BANDWIDTH_NO_LIMIT;

    private int mMaxBandwidth = BANDWIDTH_NO_LIMIT;

    /**
     * Reset to the configurator's default closed caption channel on every open, and changed by
     * switchClosedCaption.
     */
    private int mClosedCaptionChannel = CLOSED_CAPTION_CHANNEL_OFF;

    private MediaConfigurator mMediaConfigurator;

    private Map<String, String> mRequestHeaders;

    /**
     * Stored normalized by setKeyRedirect and given to each new player before prepareAsync when
     * the URL is not null.
     */
    private String mKeyRedirectUrl;

    private byte[] mKeyRedirectData;

    /**
     * Overwritten in the constructor with the video flag, so audio instances start with false.
     */
    private boolean mScreenOnWhilePlaying = true;

    private NLTrace mTrace;

    private boolean mDebugMode;

    /**
     * Uptime when prepareAsync was called; onPrepared subtracts it to get the prepare delay in
     * milliseconds.
     */
    private Long mStartPreparing;

    /**
     * Holds the prepare delay while an advertisement delays the prepared step, so trackPrepared
     * still gets the real value afterwards.
     */
    private Long mPreparingDelay;

    /**
     * Each tick reads the position once, feeds the buffer monitor and notifies every listener in
     * insertion order, folding their intervals through chooseInterval from a start of -1; it
     * returns -1 when no listener is registered or no player is in a playback state.
     */
    private final HandlerTimer mPositionTimer = new HandlerTimer() {
        @Override
        protected long onUpdate() {
            long nextInterval = -1;
            if (canUpdatePosition()) {
                final long position = getCurrentPosition();
                mBufferStateMonitor.updatePosition(position);
                for (PositionUpdateWrapper wrapper : mPositionUpdateWrappers) {
                    nextInterval = chooseInterval(nextInterval, wrapper.interval);
                    wrapper.listener.onPositionUpdate(position);
                }
            }
            return nextInterval;
        }
    };

    /**
     * Logs each buffering change with the elapsed time reported by the monitor and forwards it to
     * the callback.
     */
    private final BufferStateMonitor mBufferStateMonitor = new BufferStateMonitor() {
        @Override
        public void onBufferStateChanged(boolean buffering, long elapse) {
            if (MediaLog.isLoggingEnabled()) {
                final StringBuffer stringBuffer = getStringBuffer();
                if (buffering) {
                    stringBuffer.append("Start buffering: ");
                } else {
                    stringBuffer.append("Stop buffering: ");
                }
                stringBuffer.append(elapse);
                stringBuffer.append(" milliseconds.");
                MediaLog.i(TAG, stringBuffer);
            }
            if (mCallback != null) {
                mCallback.onBufferStateChanged(buffering, elapse);
            }
        }
    };

    /**
     * Insertion-ordered, and wrappers compare by listener, so adding a listener that is already
     * present keeps its first interval.
     */
    private final Set<PositionUpdateWrapper> mPositionUpdateWrappers = new LinkedHashSet<PositionUpdateWrapper>();

    private MediaConnection mMediaConnection;

    /**
     * Ignores events from a connection that is no longer current. It restarts with the position
     * kept whenever the connection is enabled, and also when it turns disabled unless playback had
     * completed; for example, a remote session ending after completion causes no local restart.
     */
    private final MediaConnection.OnConnectionChangedListener mOnConnectionChangedListener = new MediaConnection.OnConnectionChangedListener() {
        @Override
        public void onConnectionChanged(MediaConnection connection) {
            if (mMediaConnection == connection) {
                final boolean currEnabled = connection.isEnabled();

                if (mCallback != null) {
                    mCallback.onConnectionChanged(connection, currEnabled);
                }

                if (currEnabled || mCurrentState != STATE_COMPLETED) {
                    innerRestartMedia(true, true);
                }
            }
        }
    };

    private MediaAdvertisement mAdvertisement;

    /**
     * Bit flags tested with AD_MODE_BEFORE_PREPARING in innerOpenMedia and AD_MODE_AFTER_PREPARING
     * in onPrepared.
     */
    private int mAdvertisementMode = AD_MODE_AFTER_PREPARING;

    /**
     * True only while releaseAdvertisement calls onMediaRelease, so a stop callback raised by that
     * release does not resume postponed work.
     */
    private boolean mAdvertisementReleasing;

    /**
     * Set when an advertisement stops outside a release; non-public opens and later prepares then
     * skip advertisements until a resetting release clears it.
     */
    private boolean mAdvertisementFirstCompleted;

    private boolean mAdvertisementStarted;

    /**
     * Completion action given to openAdvertisement; stopAdvertisement runs it once when the
     * advertisement stops and always clears it.
     */
    private Runnable mAdvertisementRunnable;

    /**
     * Set when a live stream is sent to the live edge after an ad; the next onSeekCompleted
     * finishes the prepared step instead of reporting a seek.
     */
    private boolean mAdvertisementWaitingLiveSeekCompletion;

    private int mAdvertisementWaitingState = AD_WAITING_STATE_NONE;

    /**
     * Start marks the ad as running, which turns mEnabled false and pauses main playback through
     * innerSetMediaEnabled. Stop resumes whatever step the ad postponed.
     */
    private final MediaAdvertisement.Callback mAdvertisementCallback = new MediaAdvertisement.Callback() {
        @Override
        public void onAdvertisementStart(MediaAdvertisement ad) {
            setAdvertisementStarted(true);
            if (mCallback != null) {
                mCallback.onAdvertisementStart(ad);
            }
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement ad) {
            if (mCallback != null) {
                mCallback.onAdvertisementPrepared(ad);
            }
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement ad) {
            if (!mAdvertisementReleasing) {
                mAdvertisementFirstCompleted = true;

                // Read before stopAdvertisement because setAdvertisementStarted(false) resets the
                // waiting state to NONE.
                final int waitingState = mAdvertisementWaitingState;
                stopAdvertisement(ad);
                switch (waitingState) {
                    case AD_WAITING_STATE_OPEN: {
                        // Open.
                        final MediaRequest request = mMediaRequest;
                        if (request != null) {
                            // Reopened as a non-public open, so the pending seek is not fetched
                            // again and isAdvertisementAvailable(false) now fails because the
                            // first-completed flag is set, so the ad does not play again.
                            innerOpenMedia(request, false);
                        }
                        break;
                    }
                    case AD_WAITING_STATE_PREPARE: {
                        // Prepare.
                        final NeuPlayer mediaPlayer = mMediaPlayer;
                        if (mediaPlayer != null) {
                            // A live stream is first moved to the live edge; onSeekCompleted sees
                            // the waiting flag and calls innerOnPrepared with the saved delay.
                            if (mediaPlayer.isLive()) {
                                mAdvertisementWaitingLiveSeekCompletion = true;
                                mediaPlayer.goLive();
                            } else {
                                final Long delay = mPreparingDelay;
                                // A null saved delay is passed as -1.
                                innerOnPrepared(mediaPlayer, delay != null ? delay.longValue() : -1);
                            }
                        }
                        break;
                    }
                }
            }
        }
    };

    private MediaAnalytics mMediaAnalytics;

    private MediaAnalytics.MediaTracker mMediaTracker;

    private boolean mTrackerCreated;

    private final MediaEventsListener mMediaEventsListener = new MediaEventsListener();


    private MediaPlayerManager(Context context, boolean video) {

        // Only the application context is kept; it is used for library loading, the default
        // configurator and pausing audio.
        final Context applicationContext = context.getApplicationContext();

        mId = ID_GENERATOR.next();
        mVideo = video;
        mScreenOnWhilePlaying = video;
        mApplicationContext = applicationContext;
    }

    void setCallback(final Callback callback) {
        mCallback = callback;
    }

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        mMediaConfigurator = configurator;
    }

    @Override
    public MediaConfigurator getConfigurator() {
        // Built lazily on first use when no configurator was set, using the video or audio default
        // for this instance.
        MediaConfigurator configurator = mMediaConfigurator;
        if (configurator == null) {
            final Context context = mApplicationContext;
            if (mVideo) {
                configurator = MediaConfigurator.DefaultMediaConfigurator.newVideoInstance(context);
            } else {
                configurator = MediaConfigurator.DefaultMediaConfigurator.newAudioInstance(context);
            }
            mMediaConfigurator = configurator;
        }
        return configurator;
    }

    @Override
    public void setMediaStrategy(final MediaStrategy strategy) {
        // The decoder is reset so the restart picks one under the new strategy; the restart keeps
        // the position and, as a non-public call, skips the restart listener.
        getConfigurator().setMediaStrategy(strategy);

        mCurrentDecoder = DECODER_UNSPECIFIED;
        innerRestartMedia(true, false);
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        final MediaStrategy strategy = mMediaStrategy;
        // Refreshes the shared holder from the configurator on each call.
        strategy.from(getConfigurator().getMediaStrategy());
        return strategy;
    }


    @Override
    public int getCurrentDecoder() {
        return mCurrentDecoder;
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mMediaPlayer;
    }

    @Override
    public boolean isMediaEnabled() {
        return mEnabled;
    }

    @Override
    public void setMediaEnabled(boolean enable) {
        // Stored separately because an advertisement can hold playback disabled;
        // innerSetMediaEnabled combines both.
        mRequestedEnabled = enable;
        innerSetMediaEnabled();
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        mRequestHeaders = headers;
    }

    @Override
    public void setKeyRedirect(String url, String content) {
        // A string body is turned into bytes with the platform default charset.
        setKeyRedirect(url, content != null ? content.getBytes() : null);
    }

    @Override
    public void setKeyRedirect(String url, byte[] content) {
        // Normalizes: an empty URL becomes null, and data is dropped when there is no URL or it is
        // empty; for example ("", data) stores (null, null) and (url, empty) stores (url, null).
        if (url != null && url.length() == 0) {
            url = null;
        }
        if (content != null && (url == null || content.length == 0)) {
            content = null;
        }

        mKeyRedirectUrl = url;
        mKeyRedirectData = content;

        // The current player gets the change at once; a later open applies the stored values
        // before preparing.
        if (mMediaPlayer != null) {
            mMediaPlayer.setKeyRedirect(url, content);
        }
    }

    @Override
    public void openMedia(MediaRequest request) throws NullPointerException {
        // Target is set first so the player starts on its own once prepared, unless a pause is
        // requested before then.
        mTargetState = STATE_PLAYING;
        innerOpenMedia(request, true);
    }

    @Override
    public void restartMedia() {
        // Restarts without keeping the position, so a restart listener is asked with null and a
        // reopen starts from the request's default.
        if (mMediaRequest != null) {
            innerRestartMedia(false, true);
        }
    }

    /**
     * The target is stored even when disabled or without a surface, so prepare, bindSurface or
     * re-enabling applies it later. Preparing and playing need nothing. Idle, completed and
     * error states, or a prepared or paused state with no player, restart while keeping the
     * position.
     */
    @Override
    public void resumeMedia() {
        mTargetState = STATE_PLAYING;
        if (mEnabled && isSurfaceEnabled()) {
            switch (mCurrentState) {
                case STATE_PREPARED:
                case STATE_PAUSED: {
                    final NeuPlayer mediaPlayer = mMediaPlayer;
                    if (mediaPlayer != null) {
                        innerResumeMedia(mediaPlayer, true, true);
                        return;
                    }
                    break;
                }
                case STATE_PREPARING:
                case STATE_PLAYING:
                    return;
            }
            innerRestartMedia(true, true);
        }
    }

    @Override
    public void pauseMedia() {
        // The target is stored even when nothing can be paused now, so a later prepare or resume
        // honours it.
        mTargetState = STATE_PAUSED;

        if (mEnabled && isSurfaceEnabled()) {
            final NeuPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null) {
                switch (mCurrentState) {
                    case STATE_PREPARED:
                    case STATE_PLAYING:
                        // Only prepared or playing media is paused here; a preparing player gets
                        // the pause from innerOnPrepared through the target.
                        innerPauseMedia(mediaPlayer, true, true);
                        return;
                }
            }
        }
    }

    @Override
    public void releaseMedia() {
        // The resetting release sets the state to idle and clears the request; the target is set
        // afterwards so nothing resumes later.
        innerReleaseMedia(true, false);
        mTargetState = STATE_IDLE;
    }

    @Override
    public void seekTo(long position) {
        // With a usable player the seek runs now and any pending seek is dropped; otherwise the
        // position waits in mSeekWhenPrepared with no onSeek callback.
        if (isInPlaybackState()) {
            mSeekWhenPrepared = null;

            mMediaPlayer.seekTo(position);

            if (mCallback != null) {
                mCallback.onSeek(position);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackSeek(position);
            }
        } else {
            mSeekWhenPrepared = position;
        }
    }

    @Override
    public void toLive() {
        // Paused media is resumed before goLive; onSeekLive is reported only for a live player in
        // a playback state.
        if (isLive()) {
            if (mMediaPlayer != null) {
                if (mCurrentState == STATE_PAUSED) {
                    resumeMedia();
                }

                mMediaPlayer.goLive();
            }
            if (mCallback != null) {
                mCallback.onSeekLive();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return isInPlaybackState() && mBufferStateMonitor.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return mCurrentState == STATE_COMPLETED;
    }

    @Override
    public boolean isLive() {
        return isInPlaybackState() && mMediaPlayer.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mMediaRequest;
    }

    @Override
    public int getDataSourceType() {
        // Comes from the player itself, while getSuggestedDataSourceType reports what the request
        // declared.
        return mMediaPlayer != null ? (mMediaPlayer.isLive() ? DATA_SOURCE_TYPE_LIVE : DATA_SOURCE_TYPE_ARCHIVE) : DATA_SOURCE_TYPE_UNKNOWN;
    }

    @Override
    public int getSuggestedDataSourceType() {
        return mMediaRequest != null ? mMediaRequest.getDataSourceType() : DATA_SOURCE_TYPE_UNKNOWN;
    }

    @Override
    public long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mMediaPlayer != null ? mMediaPlayer.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount() {
        return mMediaPlayer != null ? mMediaPlayer.getDropFrameCount() : 0;
    }

    @Override
    public long getBytesLoaded() {
        return mMediaPlayer != null ? mMediaPlayer.getBytesLoaded() : 0;
    }

    @Override
    public MediaError getLastError() {
        // Returns the last player-reported error, or null after a non-player error or a resetting
        // release.
        return !mMediaErrorDirty ? mMediaError : null;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mMediaPlayer != null ? mMediaPlayer.getInformations() : null;
    }

    @Override
    public boolean isMbr() {
        // Counts the list after software filtering, so one remaining bitrate is not multi-bitrate.
        return mBitrates != null && mBitrates.size() > 1;
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mBitrates;
    }

    /**
     * Looks up the player's bitrate id in the stored list; null when there is no list, no player,
     * or the id was filtered out.
     */
    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        final List<DataType.IdBitrate> bitrates = mBitrates;

        if (bitrates != null && mMediaPlayer != null) {
            final int currentId = mMediaPlayer.getBitrateId();
            for (DataType.IdBitrate bitrate : bitrates) {
                if (bitrate.id == currentId) {
                    return bitrate;
                }
            }
        }

        return null;
    }

    @Override
    public void setDefaultBandwidth(int bandwidth) {
        // Clamped to BANDWIDTH_AUTO or more and stored only in the configurator; the running
        // player is not changed and the value is used at the next open through fixBandwidth.
        bandwidth = Math.max(bandwidth, BANDWIDTH_AUTO);

        getConfigurator().setDefaultBandwidth(bandwidth);
    }

    @Override
    public void setBandwidthRange(int minBandwidth, int maxBandwidth) {
        // Both bounds are clamped and stored, and a running player gets them at once with the
        // maximum capped for the software decoder.
        minBandwidth = Math.max(minBandwidth, BANDWIDTH_NO_LIMIT);
        maxBandwidth = Math.max(maxBandwidth, BANDWIDTH_NO_LIMIT);

        mMinBandwidth = minBandwidth;
        mMaxBandwidth = maxBandwidth;

        final NeuPlayer mediaPlayer = mMediaPlayer;
        if (mediaPlayer != null) {
            maxBandwidth = fixThreshold(getMediaStrategy(), mCurrentDecoder, maxBandwidth);
            mediaPlayer.setBandwidthRange(minBandwidth, maxBandwidth);
        }
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        if (bitrate != null) {
            // Bandwidth is kept at one thousandth of the bitrate value; a bitrate of 1500000
            // becomes a default bandwidth of 1500.
            setDefaultBandwidth(bitrate.bitrate / 1000);
            if (mCallback != null) {
                mCallback.onBitrateSwitched(bitrate);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackBitrateSwitched(bitrate);
            }

            final NeuPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.switchBitrate(bitrate.id);
            } else {
                // With no player, a restart keeping the position lets the next open pick up the
                // new default.
                innerRestartMedia(true, false);
            }
        }
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mAudioStreams != null && mAudioStreams.size() > 1;
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mAudioStreams;
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        final List<DataType.IdLanguage> streams = mAudioStreams;

        if (streams != null && mMediaPlayer != null) {
            final int currentId = mMediaPlayer.getAudioStreamId();
            for (DataType.IdLanguage stream : streams) {
                if (stream.id == currentId) {
                    return stream;
                }
            }
        }

        return null;
    }

    @Override
    public void setDefaultLanguage(String language) {
        // Whitespace is trimmed and a blank result becomes null; the player receives an empty
        // string for null.
        if (language != null) {
            final String newLanguage = language.trim();
            language = newLanguage.length() == 0 ? null : newLanguage;
        }

        getConfigurator().setDefaultLanguage(language);
        if (mMediaPlayer != null) {
            mMediaPlayer.setDefaultLanguage(language != null ? language : "");
        }
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage stream) {
        if (stream != null) {
            // The language is stored as the default first, so a restart or reopen keeps the chosen
            // stream.
            setDefaultLanguage(stream.language);
            if (mCallback != null) {
                mCallback.onAudioStreamSwitched(stream);
            }

            final NeuPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.switchAudioStream(stream.id);
            } else {
                innerRestartMedia(true, false);
            }
        }
    }

    @Override
    public boolean isInDebugMode() {
        return mDebugMode;
    }

    @Override
    public String getDeubgInformation() {
        // Null when no trace exists (before an open or after a release) or the trace returns
        // nothing.
        if (mTrace != null) {
            final String information = mTrace.getCurrentDeubgInfo();
            if (information != null && !information.isEmpty()) {
                return information;
            }
        }
        return null;
    }

    @Override
    public void switchDebugMode(final boolean debug) {
        // Acts only on a change; without a trace the flag is kept and innerOpenMedia turns debug
        // info on for the next trace.
        if (mDebugMode != debug) {
            mDebugMode = debug;

            final NLTrace trace = mTrace;
            if (trace != null) {
                if (debug) {
                    trace.switchDebugInfoOn();
                } else {
                    trace.switchDebugInfoOff();
                }
            }

            if (mCallback != null) {
                mCallback.onDeubgModeChanged(debug);
            }
        }
    }

    @Override
    public boolean hasClosedCaption() {
        return mClosedCaptionLoaded;
    }

    @Override
    public int getCurrentClosedCaption() {
        // Reports the off channel until the player has detected captions.
        return mClosedCaptionLoaded ? mClosedCaptionChannel : CLOSED_CAPTION_CHANNEL_OFF;
    }

    @Override
    public void setDefaultClosedCaption(int channel) {
        // Channels below the off channel are raised to it.
        channel = Math.max(channel, CLOSED_CAPTION_CHANNEL_OFF);

        getConfigurator().setDefaultClosedCaption(channel);
    }

    /**
     * Stores the default, remembers the channel, notifies, then tells any current player to select
     * it.
     */
    @Override
    public void switchClosedCaption(int channel) {
        channel = Math.max(channel, CLOSED_CAPTION_CHANNEL_OFF);
        setDefaultClosedCaption(channel);
        mClosedCaptionChannel = channel;
        if (mCallback != null) {
            mCallback.onClosedCaptionSwitched(channel);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.selectClosedCaption(channel);
        }
    }

    @Override
    public boolean isFullScreen() {
        return mFullScreen;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // The listener hears only real changes.
        if (mFullScreen != fullScreen) {
            mFullScreen = fullScreen;
            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged(fullScreen);
            }
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
        if (mMediaPlayer != null) {
            mMediaPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : 0;
    }

    /**
     * Synchronized with initPlayer so the log level is not changed while the library is loading.
     */
    synchronized static void setDebugging(boolean debugging) {
        if (sLibraryLoaded) {
            innerSetDebugging(debugging);
        }
    }

    private static void innerSetDebugging(boolean debugging) {
        if (debugging) {
            // ALL
            NeuPlayer.setLogLevel(0xFF);
        } else {
            // ERROR
            NeuPlayer.setLogLevel(6);
        }
    }

    /**
     * With a player, the new surface becomes the display and playback resumes if the target is
     * playing. Without one, the stored request is reopened as non-public so its pending seek and
     * decoder are kept.
     */
    void bindSurface(SurfaceHolder holder) throws UnsupportedOperationException, NullPointerException {
        if (!mVideo) {
            throw new UnsupportedOperationException("Method bindSurface(...) is not supported for audio.");
        }

        mSurfaceHolder = holder;

        final NeuPlayer mediaPlayer = mMediaPlayer;
        if (mediaPlayer != null) {
            if (mVideo) {
                mediaPlayer.setDisplay(mSurfaceHolder);
            }
            if (mTargetState == STATE_PLAYING) {
                innerResumeMedia(mediaPlayer, true, true);
            }
        } else {
            final MediaRequest request = mMediaRequest;
            if (request != null) {
                innerOpenMedia(request, false);
            }
        }
    }

    /**
     * Surface state is read before the holder is cleared. If media could run and no remote
     * connection carries it, the position is saved and the player is released without reset so
     * bindSurface can reopen it; a remote connection keeps playing. Otherwise a playing player is
     * only paused.
     */
    void unbindSurface() throws UnsupportedOperationException {
        if (!mVideo) {
            throw new UnsupportedOperationException("Method unbindSurface() is not supported for audio.");
        }

        final boolean enabled = isSurfaceEnabled();
        mSurfaceHolder = null;
        if (enabled) {
            if (!isMediaConnectionEnabled()) {
                mSeekWhenPrepared = getSeekPositionAfterRestarted();
                innerReleaseMedia(false, false);
            }
        } else if (mCurrentState == STATE_PLAYING) {
            innerPauseMedia(mMediaPlayer, true, true);
        }
    }

    void setClosedCaptionRender(ClosedCaptionRender closedCaptionRender) {
        mClosedCaptionRender = closedCaptionRender;
        if (mMediaPlayer != null) {
            mMediaPlayer.setClosedCaptionRender(closedCaptionRender);
        }
    }

    /**
     * Reports a null or unparsable source through the error path only after the release, decoder
     * bookkeeping and preparing callbacks, so listeners see the usual sequence.
     */
    private void innerOpenMedia(MediaRequest request, boolean fromPublic) throws NullPointerException {

        if (request == null) {
            throw new NullPointerException("Media request cannot be null.");
        }

        ErrorBuilder errorBuilder = null;
        final String dataSource = request.getDataSource();
        if (dataSource == null) {
            errorBuilder = new ErrorBuilder();
            errorBuilder.set("Data source cannot be null.");
        }

        // A public open releases with reset, clearing the old request, decoder, first flags and
        // tracker; an internal reopen keeps them.
        innerReleaseMedia(fromPublic, true);

        MediaUtil.pauseAudio(mApplicationContext);

        mMediaRequest = request;

        // Set before any early return, so a wait for an advertisement or a surface reads as
        // preparing.
        mCurrentState = STATE_PREPARING;

        // Seek position, fetch only when open.
        if (fromPublic) {
            mSeekWhenPrepared = request.getSeekWhenPrepared();
        }

        // Start advertisement.
        if (((mAdvertisementMode & AD_MODE_BEFORE_PREPARING) != 0)
                && isAdvertisementAvailable(fromPublic)) {
            final MediaAdvertisement advertisement = mAdvertisement;
            if (advertisement != null) {
                advertisement.onMediaOpen(request);
                // If onMediaOpen has the ad running, opening stops here and onAdvertisementStop
                // reopens the request later.
                if (mAdvertisementStarted) {
                    mAdvertisementWaitingState = AD_WAITING_STATE_OPEN;
                    return;
                }
            }
        }

        // Create decoder.
        final MediaStrategy strategy = getMediaStrategy();
        // The decoder is chosen only when none is set, so restarts reuse it. setMediaStrategy and
        // a resetting release put it back to DECODER_UNSPECIFIED to force a new choice. When the
        // source is null or unparsable the decoder stays unspecified, and the log shows it as unknown.
        int decoder = mCurrentDecoder;
        if (decoder == DECODER_UNSPECIFIED) {
            if (errorBuilder == null) {
                try {
                    decoder = computeDecoder(strategy, dataSource, request.getContentType());
                } catch (URISyntaxException e) {
                    // Error in decode data source.
                    errorBuilder = new ErrorBuilder();
                    errorBuilder.set("Illegal data source: " + dataSource);
                }
            }
            // The callback fires only when the decoder actually changes.
            setCurrentDecoder(decoder);
        }

        // First open.
        if (!mFirstOpened) {
            mFirstOpened = true;

            // The tracker is created before onOpen so trackOpen and the following tracking calls
            // have a tracker.
            createTracker();

            if (mCallback != null) {
                mCallback.onOpen(request);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackOpen();
            }
        }

        // Without a surface (video, no remote connection) opening stops in STATE_PREPARING with the
        // request stored, and bindSurface finishes it later. When there is an error, it continues
        // so the error is still reported.
        if (errorBuilder == null && !isSurfaceEnabled()) {
            return;
        }

        // Log.
        log(request, strategy, decoder);

        // Preparing.
        mReady = true;
        if (mCallback != null) {
            mCallback.onPreparing(request);
        }
        if (isTrackingEnabled()) {
            mMediaTracker.trackPreparing();
        }

        // Switch to error if error builder exists.
        if (errorBuilder != null) {
            innerOnError(errorBuilder.getMessage(), false);
            return;
        }

        // Create media player.
        final NeuPlayer mediaPlayer;
        try {
            // A library load or init failure surfaces here as an exception and becomes an error.
            mediaPlayer = createMediaPlayer(decoder);
        } catch (Exception e) {
            // Failed to create player, switch to error state.
            final StringBuffer stringBuffer = getStringBuffer();
            stringBuffer.append("Failed to create media player:\n");
            stringBuffer.append(e.getMessage());
            innerOnError(stringBuffer, false);
            return;
        }

        // A new trace is made for each player and takes the current debug mode.
        mTrace = new NLTrace(mediaPlayer);
        if (mDebugMode) {
            mTrace.switchDebugInfoOn();
        }

        // Stored and bound before configuration, so events raised during setup or prepareAsync
        // reach MediaEventsListener and a failure below can release this player.
        mMediaPlayer = mediaPlayer;
        bindListener(mediaPlayer, mMediaEventsListener);

        // Bind parameter.
        final MediaConfigurator configurator = getConfigurator();
        final int minBandwidth = mMinBandwidth;
        // The maximum bound and the default bandwidth are capped by the software threshold when
        // the software decoder was chosen.
        final int maxBandwidth = fixThreshold(strategy, decoder, mMaxBandwidth);
        final int defaultBandwidth = fixBandwidth(strategy, configurator, decoder);
        final int defaultClosedCaptionChannel = configurator.getDefaultClosedCaption();
        final String defaultLanguage = configurator.getDefaultLanguage();
        final String keyRedirectUrl = mKeyRedirectUrl;
        final byte[] keyRedirectData = mKeyRedirectData;
        mClosedCaptionChannel = defaultClosedCaptionChannel;

        mediaPlayer.setScreenOnWhilePlaying(mScreenOnWhilePlaying);

        mediaPlayer.setClosedCaptionRender(mClosedCaptionRender);

        if (mVideo && mSurfaceHolder != null) {
            mediaPlayer.setDisplay(mSurfaceHolder);
        }

        // Any exception from configuration or prepareAsync becomes an unable-to-connect error,
        // which also releases the player set above.
        try {
            mediaPlayer.setDataSource(dataSource, mRequestHeaders);

            // Force seeking before prepare.
            if (mSeekWhenPrepared != null) {
                // Cleared after use so innerOnPrepared does not seek a second time.
                mediaPlayer.seekTo(mSeekWhenPrepared);

                mSeekWhenPrepared = null;
            }

            if (keyRedirectUrl != null) {
                mediaPlayer.setKeyRedirect(keyRedirectUrl, keyRedirectData);
            }

            // The range is set only when either bound is above BANDWIDTH_NO_LIMIT; with both at
            // the floor the player keeps its own defaults.
            if (minBandwidth > BANDWIDTH_NO_LIMIT || maxBandwidth > BANDWIDTH_NO_LIMIT) {
                mediaPlayer.setBandwidthRange(minBandwidth, maxBandwidth);
            }

            // An automatic default leaves bitrate choice to the player.
            if (defaultBandwidth > BANDWIDTH_AUTO) {
                mediaPlayer.setDefaultBitrate(defaultBandwidth);
            }

            if (defaultClosedCaptionChannel > CLOSED_CAPTION_CHANNEL_OFF) {
                mediaPlayer.selectClosedCaption(defaultClosedCaptionChannel);
            }

            if (defaultLanguage != null) {
                mediaPlayer.setDefaultLanguage(defaultLanguage);
            }

            // Start preparing.
            mStartPreparing = SystemClock.uptimeMillis();
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Failed to set data source, switch to error state.
            final StringBuffer stringBuffer = getStringBuffer();
            stringBuffer.append("Unable to connect: ");
            stringBuffer.append(dataSource);
            innerOnError(stringBuffer, false);
        }
    }

    /**
     * Builds one multi-line log entry with the request, player id, every request header with its
     * value, strategy, decoder and both versions, only when logging is on.
     */
    private void log(MediaRequest request, MediaStrategy strategy, int decoder) {
        if (MediaLog.isLoggingEnabled()) {
            final StringBuffer stringBuffer = getStringBuffer();
            stringBuffer.append("Open media request:\n");
            request.toString(stringBuffer, "    ");
            stringBuffer.append("\n \nPlayer information:\n");
            stringBuffer.append("    ");
            stringBuffer.append("id: '");
            stringBuffer.append(mId);
            stringBuffer.append("'\n");
            stringBuffer.append("    ");
            stringBuffer.append("headers: {");

            final Map<String, String> headers = mRequestHeaders;
            if (headers != null && !headers.isEmpty()) {
                final String prefix = "\n        ";

                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    stringBuffer.append(prefix);
                    stringBuffer.append(entry.getKey());
                    stringBuffer.append(": ");
                    stringBuffer.append(entry.getValue());
                }
            }

            stringBuffer.append("}\n");
            stringBuffer.append("    ");
            stringBuffer.append("strategy: '");
            strategy.toString(stringBuffer);
            stringBuffer.append("'\n");

            stringBuffer.append("    ");
            stringBuffer.append("decoder: '");
            switch (decoder) {
                case DECODER_NATIVE_HARDWARE:
                    stringBuffer.append("native_hardware");
                    break;
                case DECODER_GARLAVO_HARDWARE:
                    stringBuffer.append("garlavo_hardware");
                    break;
                case DECODER_GARLAVO_SOFTWARE:
                    stringBuffer.append("garlavo_software");
                    break;
                case DECODER_CONNECTION:
                    stringBuffer.append("remote_connection");
                    break;
                // An unspecified decoder is printed as unknown, which happens when the source was
                // null or unparsable.
                default:
                    stringBuffer.append("unknown (illegal data source)");
                    break;
            }
            stringBuffer.append("'\n");

            stringBuffer.append("    ");
            stringBuffer.append("version: '");
            stringBuffer.append(VERSION);
            stringBuffer.append("'\n");

            stringBuffer.append("    ");
            stringBuffer.append("core_version: '");
            stringBuffer.append(NeuPlayer.VERSION);
            stringBuffer.append("'");

            MediaLog.i(TAG, stringBuffer);
        }
    }

    /**
     * Public restarts first offer the saved position to the restart listener; if it handles the
     * restart nothing else happens. Otherwise the stored request is reopened as non-public with
     * the position as pending seek.
     */
    private void innerRestartMedia(boolean keepSeek, boolean fromPublic) {
        final Long seekPosition = keepSeek ? getSeekPositionAfterRestarted() : null;
        boolean handled = false;
        if (fromPublic && mOnRequestRestartListener != null) {
            handled = mOnRequestRestartListener.onRequestRestart(seekPosition);
        }

        if (!handled && mMediaRequest != null) {
            mSeekWhenPrepared = seekPosition;

            innerOpenMedia(mMediaRequest, false);
        }
    }

    /**
     * The state changes first because the position timer starts only in a playback state. The
     * player is started only when it is not already playing, and doPlayer false just updates
     * bookkeeping for a remote that is already playing.
     */
    private void innerResumeMedia(NeuPlayer mediaPlayer, boolean fromPublic, boolean doPlayer) {
        mCurrentState = STATE_PLAYING;
        startUpdatePosition();

        if (!mediaPlayer.isPlaying()) {
            mBufferStateMonitor.resume();

            if (doPlayer) {
                mediaPlayer.start();
            }
        }

        if (mCallback != null) {
            mCallback.onResume(fromPublic);
        }
        if (isTrackingEnabled()) {
            mMediaTracker.trackResume(fromPublic);
        }
    }

    /**
     * Mirrors innerResumeMedia; the buffer monitor and player are paused only when the player is
     * still playing.
     */
    private void innerPauseMedia(NeuPlayer mediaPlayer, boolean fromPublic, boolean doPlayer) {
        mCurrentState = STATE_PAUSED;
        startUpdatePosition();

        if (mediaPlayer.isPlaying()) {
            mBufferStateMonitor.pause();

            if (doPlayer) {
                mediaPlayer.pause();
            }
        }

        if (mCallback != null) {
            mCallback.onPause(fromPublic);
        }
        if (isTrackingEnabled()) {
            mMediaTracker.trackPause(fromPublic);
        }
    }

    /**
     * Without reset the request, decoder and first flags survive for a reopen, and onRelease is
     * deferred through mWaitingOnReleaseListener. With reset everything is cleared; for example a
     * public open over a ready player fires onReset(true), onRelease(true), destroys the tracker,
     * then frees the cookie manager.
     */
    private void innerReleaseMedia(boolean reset, boolean fromOpen) {
        final boolean ready = mReady;
        final NeuPlayer mediaPlayer = mMediaPlayer;
        if (ready) {
            mReady = false;

            if (mCallback != null) {
                mCallback.onReset(fromOpen);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackReset(fromOpen);
            }
        }

        if (reset) {
            if (ready || mWaitingOnReleaseListener) {
                mWaitingOnReleaseListener = false;

                if (mCallback != null) {
                    mCallback.onRelease(fromOpen);
                }
                if (isTrackingEnabled()) {
                    mMediaTracker.trackRelease(fromOpen);
                }

                destroyTracker();
            }
        } else if (ready) {
            mWaitingOnReleaseListener = true;
        }

        mCurrentState = STATE_IDLE;

        // Listeners are detached after release so late events from the old player are not handled.
        if (mediaPlayer != null) {
            mBufferStateMonitor.release();

            // Clean player.
            mediaPlayer.stop();
            mediaPlayer.release();

            bindListener(mediaPlayer, null);
            mMediaPlayer = null;
        }

        mAdvertisementWaitingLiveSeekCompletion = false;
        final MediaAdvertisement advertisement = mAdvertisement;
        // Stopping the advertisement also runs any stored completion action before the
        // advertisement is told about the release.
        if (advertisement != null) {
            releaseAdvertisement(advertisement);
        }

        final NLTrace trace = mTrace;
        if (trace != null) {
            trace.switchDebugInfoOff();
            mTrace = null;
        }

        // Per-player data is cleared on every release so getters report nothing until the next
        // prepare.
        mClosedCaptionLoaded = false;
        mStartPreparing = null;
        mPreparingDelay = null;
        mBitrates = null;
        mAudioStreams = null;
        if (reset) {
            // Frees the cookie manager that createMediaPlayer set under this instance's id.
            cleanupPlayer(mId);
            mFirstOpened = false;
            mFirstPrepared = false;
            setCurrentDecoder(DECODER_UNSPECIFIED);
            mSeekWhenPrepared = null;
            mMediaRequest = null;

            mMediaErrorDirty = true;

            mAdvertisementFirstCompleted = false;
        }

        System.gc();
    }

    /**
     * The player flag decides whether getLastError exposes the shared error. The release keeps the
     * request so a restart can reopen it, and the error states are set last because the release
     * leaves the state idle.
     */
    private void innerOnError(CharSequence message, boolean player) {
        mMediaErrorDirty = !player;
        if (message != null && MediaLog.isLoggingEnabled()) {
            MediaLog.e(TAG, message);
        }

        if (mOnErrorListener != null) {
            mOnErrorListener.onError(message);
        }
        if (isTrackingEnabled()) {
            mMediaTracker.trackError(player);
        }

        innerReleaseMedia(false, false);

        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;
    }

    /**
     * Reports prepared, applies a pending seek, announces bitrates, captions and audio streams,
     * then applies the target. Bitrates report BITRATE_ID_AUTO as current when the configured
     * default is automatic. While disabled the state stays prepared and innerSetMediaEnabled
     * resumes it later.
     */
    private void innerOnPrepared(NeuPlayer mediaPlayer, long delay) {
        mCurrentState = STATE_PREPARED;
        startUpdatePosition();

        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared();
        }
        if (isTrackingEnabled()) {
            mMediaTracker.trackPrepared(delay);
        }

        if (mSeekWhenPrepared != null) {
            mediaPlayer.seekTo(mSeekWhenPrepared);

            mSeekWhenPrepared = null;
        }

        final List<DataType.IdBitrate> bitrates = mBitrates;
        if (bitrates != null && mCallback != null) {
            final int current = getConfigurator().getDefaultBandwidth() == BANDWIDTH_AUTO ? BITRATE_ID_AUTO : mediaPlayer.getBitrateId();
            mCallback.onBitrateLoaded(mBitrates, current);
        }

        if (mClosedCaptionLoaded) {
            innerOnClosedCaptionDetected();
        }

        final List<DataType.IdLanguage> streams = mAudioStreams;
        if (streams != null && mCallback != null) {
            final int currentId = mediaPlayer.getAudioStreamId();
            mCallback.onAudioStreamLoaded(streams, currentId);
        }

        if (mEnabled) {
            switch (mTargetState) {
                case STATE_PLAYING:
                    innerResumeMedia(mediaPlayer, false, true);
                    break;
                case STATE_PAUSED:
                    innerPauseMedia(mediaPlayer, false, true);
                    break;
            }
        }
    }

    private void innerOnClosedCaptionDetected() {
        if (mCallback != null) {
            mCallback.onClosedCaptionDetected(mClosedCaptionChannel);
        }
    }

    /**
     * Acts only on a change and only with a usable player; for example an ad starting during
     * playback pauses it, and the ad stopping resumes it if the target is still playing.
     */
    private void innerSetMediaEnabled() {
        final boolean enabled = mRequestedEnabled && !mAdvertisementStarted;
        if (mEnabled != enabled) {
            mEnabled = enabled;
            if (isInPlaybackState()) {
                if (enabled) {
                    if (mTargetState == STATE_PLAYING) {
                        innerResumeMedia(mMediaPlayer, true, true);
                    }
                } else {
                    if (mCurrentState == STATE_PLAYING) {
                        innerPauseMedia(mMediaPlayer, true, true);
                    }
                }
            }
        }
    }

    /**
     * Example: software decoder, default 1500, threshold 800 gives 800; an automatic default,
     * another decoder, or a threshold of -1 or less leaves the default unchanged.
     */
    private int fixBandwidth(MediaStrategy strategy, MediaConfigurator configurator, int decoder) {
        int bandwidth = configurator.getDefaultBandwidth();
        if (decoder == DECODER_GARLAVO_SOFTWARE && bandwidth != BANDWIDTH_AUTO) {
            final int threshold = strategy.softwareBandwidthThreshold;
            if (threshold > -1 && bandwidth > threshold) {
                bandwidth = threshold;
            }
        }
        return bandwidth;
    }

    /**
     * Example: software decoder with threshold 800; a maximum of 2000 gives 800, a maximum of -1
     * or less gives 800, and a threshold of -1 or less leaves the maximum unchanged.
     */
    private int fixThreshold(MediaStrategy strategy, int decoder, int threshold) {
        if (decoder == DECODER_GARLAVO_SOFTWARE) {
            final int softwareThreshold = strategy.softwareBandwidthThreshold;
            if (softwareThreshold > -1) {
                if (threshold <= -1) {
                    threshold = softwareThreshold;
                } else {
                    threshold = Math.min(threshold, softwareThreshold);
                }
            }
        }
        return threshold;
    }

    /**
     * Audio never needs a surface, and video also counts as ready while a remote connection is
     * enabled.
     */
    private boolean isSurfaceEnabled() {
        return !mVideo || mSurfaceHolder != null || isMediaConnectionEnabled();
    }

    /**
     * An enabled connection wraps its remote control in WrappedAbstractPlayer whatever the
     * decoder. Locally, native and GarlaVo hardware map to their player types and every other
     * value, unspecified included, gets the software player.
     */
    private NeuPlayer createMediaPlayer(final int decoder) throws IllegalStateException, NullPointerException, URISyntaxException {
        if (!initPlayer(mApplicationContext)) {
            throw new IllegalStateException("Failed to init player library.");
        }

        final NeuPlayer player;
        if (!isMediaConnectionEnabled()) {
            switch (decoder) {
                case DECODER_NATIVE_HARDWARE:
                    player = new NeuPlayer(DataType.PlayerType.Native);
                    break;
                case DECODER_GARLAVO_HARDWARE:
                    player = new NeuPlayer(DataType.PlayerType.GarlaVoAuto);
                    break;
                default:
                    player = new NeuPlayer(DataType.PlayerType.GarlaVoSoftware);
            }
        } else {
            player = new NeuPlayer(new WrappedAbstractPlayer(mMediaConnection.getRemoteControl(this, mMediaRequest)));
        }

        player.setCookieManager(mId);
        return player;
    }

    /**
     * Native is the default. A GarlaVo decoder is a candidate when preferred, or when the SDK is
     * outside the strategy's hardware range, but only HLS content keeps it: an exact content type
     * match, or an m3u8 check on the parsed URI when no type is given. Example: native preferred
     * on an unsupported SDK with an MP4 source stays native.
     */
    private int computeDecoder(MediaStrategy mediaStrategy, final String dataSource, final String contentType) throws URISyntaxException {
        int decoder = DECODER_NATIVE_HARDWARE;
        if (isMediaConnectionEnabled()) {
            decoder = DECODER_CONNECTION;
        } else {
            final int preferredDecoder = mediaStrategy.preferredDecoder;
            boolean garlaVoDecoder = preferredDecoder != DECODER_NATIVE_HARDWARE;
            if (!garlaVoDecoder) {
                final int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt > mediaStrategy.maxHardwareDecoderSDK || sdkInt < mediaStrategy.minHardwareDecoderSDK) {
                    garlaVoDecoder = true;
                }
            }
            if (garlaVoDecoder) {
                if (contentType != null) {
                    garlaVoDecoder = "application/x-mpegURL".equals(contentType);
                } else {
                    final URI uri = new URI(dataSource);
                    garlaVoDecoder = MediaUtil.isM3u8DataSource(uri);
                }
            }
            if (garlaVoDecoder) {
                // Software is used only when preferred; otherwise, including native preferred on
                // an unsupported SDK, the GarlaVo hardware decoder is used.
                decoder = preferredDecoder == DECODER_GARLAVO_SOFTWARE ? DECODER_GARLAVO_SOFTWARE : DECODER_GARLAVO_HARDWARE;
            }
        }
        return decoder;
    }

    private void setCurrentDecoder(int decoder) {
        if (mCurrentDecoder != decoder) {
            mCurrentDecoder = decoder;
            if (mCallback != null) {
                mCallback.onDecoderChanged(decoder);
            }
        }
    }

    /**
     * Each stage is recorded only after it succeeds, so a failure returns false and the next call
     * retries.
     */
    private synchronized static boolean initPlayer(Context applicationContext) {
        if (!sLibraryLoaded) {
            if (!LibNeuPlayer.loadLibrary(applicationContext)) {
                return false;
            }

            innerSetDebugging(MediaLog.isDebugging());

            sLibraryLoaded = true;
        }
        if (!sLibraryInitialized) {
            if (!NeuPlayer.init()) {
                return false;
            }

            sLibraryInitialized = true;
        }
        return true;
    }

    /**
     * Skipped when the library never initialized, since no cookie manager could have been set.
     */
    private synchronized static void cleanupPlayer(final int id) {
        if (sLibraryLoaded && sLibraryInitialized) {
            NeuPlayer.releaseCookieManager(id);
        }
    }

    /**
     * True only with a player prepared, playing, paused or completed.
     */
    private boolean isInPlaybackState() {
        if (mMediaPlayer != null) {
            switch (mCurrentState) {
                case STATE_IDLE:
                case STATE_PREPARING:
                case STATE_ERROR:
                    break;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * A pending seek wins; otherwise the live position of a usable player, except after
     * completion, where null lets a restart begin from the request's default.
     */
    private Long getSeekPositionAfterRestarted() {
        return mSeekWhenPrepared != null ? mSeekWhenPrepared :
                isInPlaybackState() && mCurrentState != STATE_COMPLETED ?
                        mMediaPlayer.getCurrentPosition() : null;
    }

    private final StringBuffer getStringBuffer() {
        if (mStringBuffer == null) {
            mStringBuffer = new StringBuffer();
        } else {
            mStringBuffer.setLength(0);
        }
        return mStringBuffer;
    }

    private void startUpdatePosition() {
        if (canUpdatePosition()) {
            mPositionTimer.startUpdate();
        }
    }

    /**
     * Needs at least one listener and a player in a playback state, completed included.
     */
    private boolean canUpdatePosition() {
        return mPositionUpdateWrappers.size() > 0 && isInPlaybackState();
    }

    @Override
    public void setOnPreparedListener(MediaControl.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnID3DataStreamUpdateListener(MediaControl.OnID3DataStreamUpdateListener listener) {
        mOnID3DataStreamUpdateListener = listener;
    }

    @Override
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener listener) {
        mOnCodecInformationReadyListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaControl.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaControl.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnRequestRestartListener(MediaControl.OnRequestRestartListener listener) {
        mOnRequestRestartListener = listener;
    }

    @Override
    public void setOnFullScreenChangedListener(MediaControl.OnFullScreenChangedListener listener) {
        mOnFullScreenChangedListener = listener;
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener) throws NullPointerException, IllegalArgumentException {
        // Uses DEFAULT_UPDATE_POSITION_INTERVAL.
        addOnPositionUpdateListener(listener, DEFAULT_UPDATE_POSITION_INTERVAL);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener, long interval) throws NullPointerException, IllegalArgumentException {
        if (listener == null) {
            throw new NullPointerException("Listener must NOT be null.");
        }
        if (interval <= 0) {
            throw new IllegalArgumentException("Interval must greater than 0.");
        }

        // A listener already present keeps its first interval because the set does not replace
        // equal entries; the timer starts at once if a player is usable.
        mPositionUpdateWrappers.add(new PositionUpdateWrapper(listener, interval));

        startUpdatePosition();
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
        if (listener != null) {
            PositionUpdateWrapper wrapper = null;
            final Set<PositionUpdateWrapper> wrappers = mPositionUpdateWrappers;
            // Matches by identity, while the set itself compares listeners with equals.
            for (PositionUpdateWrapper entry : wrappers) {
                if (entry == null) {
                    continue;
                }

                if (entry.listener == listener) {
                    wrapper = entry;
                    break;
                }
            }
            if (wrapper != null) {
                wrappers.remove(wrapper);
            }
        }
    }

    /**
     * Moves the change listener to the new connection, then restarts keeping the position when the
     * new one is enabled or when enabled state differs; for example going from an enabled
     * connection to null restarts locally, and going from null to a disabled connection does
     * nothing.
     */
    @Override
    public void setMediaConnection(final MediaConnection connection) {
        if (mMediaConnection != connection) {
            final boolean lastEnabled = isMediaConnectionEnabled(mMediaConnection);
            final boolean currEnabled = isMediaConnectionEnabled(connection);
            if (mMediaConnection != null) {
                mMediaConnection.removeOnConnectionChangedListener(mOnConnectionChangedListener);
            }
            if (connection != null) {
                connection.addOnConnectionChangedListener(mOnConnectionChangedListener);
            }

            mMediaConnection = connection;

            if (currEnabled || lastEnabled != currEnabled) {

                if (mCallback != null) {
                    mCallback.onConnectionChanged(connection, currEnabled);
                }

                innerRestartMedia(true, true);
            }
        }
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return isMediaConnectionEnabled(mMediaConnection);
    }

    @Override
    public MediaConnection getMediaConnection() {
        return mMediaConnection;
    }

    private static boolean isMediaConnectionEnabled(final MediaConnection connection) {
        return connection != null && connection.isEnabled();
    }

    @Override
    public void setAdvertisementMode(int mode) {
        mAdvertisementMode = mode;
    }

    @Override
    public boolean isAdvertisementCompleted() {
        return mAdvertisementFirstCompleted;
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mAdvertisement;
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        final MediaAdvertisement lastAdvertisement = mAdvertisement;
        if (advertisement != lastAdvertisement) {
            mAdvertisement = advertisement;

            if (lastAdvertisement != null) {
                releaseAdvertisement(lastAdvertisement);

                lastAdvertisement.unregisterCallback();
            }

            if (advertisement != null) {
                advertisement.registerCallback(mAdvertisementCallback);
            }
        }
    }

    /**
     * Runs a standalone advertisement with no request. If none starts, the completion action runs
     * at once and false is returned; otherwise it runs when the ad stops.
     */
    @Override
    public boolean openAdvertisement(Runnable allCompletedRunnable) {
        boolean available = false;
        final MediaAdvertisement advertisement = mAdvertisement;
        if (advertisement != null) {
            advertisement.onMediaOpen(null);

            if (mAdvertisementStarted) {
                available = true;
            }
        }

        if (!available) {
            mAdvertisementRunnable = null;
            if (allCompletedRunnable != null) {
                allCompletedRunnable.run();
            }
        } else {
            mAdvertisementRunnable = allCompletedRunnable;
        }

        return available;
    }

    @Override
    public void resumeAdvertisement() {
        if (mAdvertisementStarted) {
            final MediaAdvertisement advertisement = mAdvertisement;
            if (advertisement != null) {
                advertisement.resumeAdvertisement();
            }
        }
    }

    @Override
    public void pauseAdvertisement() {
        if (mAdvertisementStarted) {
            final MediaAdvertisement advertisement = mAdvertisement;
            if (advertisement != null) {
                advertisement.pauseAdvertisement();
            }
        }
    }

    /**
     * Needs no request or one with ads enabled, no active remote connection, and either a first
     * opportunity or no advertisement completed yet.
     */
    private boolean isAdvertisementAvailable(boolean first) {
        return (mMediaRequest == null || mMediaRequest.isAdvertisementEnabled())
                && !isMediaConnectionEnabled() && (first || !mAdvertisementFirstCompleted);
    }

    /**
     * The waiting state is cleared on any stop request even without a change; mEnabled is
     * recomputed only on a change, which is returned.
     */
    private boolean setAdvertisementStarted(boolean started) {
        boolean changed = false;
        if (!started) {
            mAdvertisementWaitingState = AD_WAITING_STATE_NONE;
        }
        if (mAdvertisementStarted != started) {
            mAdvertisementStarted = started;
            changed = true;
        }
        if (changed) {
            innerSetMediaEnabled();
        }
        return changed;
    }

    private void stopAdvertisement(MediaAdvertisement advertisement) {
        // Callback and completion action run only if an advertisement was actually running.
        if (setAdvertisementStarted(false)) {
            if (mCallback != null) {
                mCallback.onAdvertisementStop(advertisement);
            }

            if (mAdvertisementRunnable != null) {
                mAdvertisementRunnable.run();
            }

        }

        mAdvertisementRunnable = null;
    }

    private void releaseAdvertisement(MediaAdvertisement advertisement) {
        stopAdvertisement(advertisement);

        // The flag makes onAdvertisementStop ignore stops raised during onMediaRelease, and
        // finally clears it even if that call throws.
        mAdvertisementReleasing = true;
        try {
            advertisement.onMediaRelease();
        } finally {
            mAdvertisementReleasing = false;
        }
    }


    @Override
    public void setMediaAnalytics(MediaAnalytics analytics) {
        // The old analytics' tracker is destroyed first; the next first open creates one from the
        // new analytics.
        destroyTracker();

        mMediaAnalytics = analytics;
    }

    private void createTracker() {
        if (mMediaAnalytics != null) {
            mTrackerCreated = true;
            mMediaTracker = mMediaAnalytics.createTracker(this);
        }
    }

    /**
     * The tracker reference is dropped even when no analytics is set.
     */
    private void destroyTracker() {
        if (mMediaAnalytics != null && mTrackerCreated) {
            mMediaAnalytics.destroyTracker(mMediaTracker);
        }
        mTrackerCreated = false;
        mMediaTracker = null;
    }

    private boolean isTrackingEnabled() {
        // Tracking is suppressed while a remote connection is enabled.
        return mMediaTracker != null && !isMediaConnectionEnabled();
    }

    /**
     * Passing null detaches every listener from the player.
     */
    private static void bindListener(NeuPlayer player, MediaEventsListener listener) {
        player.setOnPreparedListener(listener);
        player.setOnBitrateChangedListener(listener);
        player.setOnClosedCaptionDetectedListener(listener);
        player.setOnCodecInformationListener(listener);
        player.setOnID3DataStreamListener(listener);
        player.setOnSeekCompletedListener(listener);
        player.setOnSeekRangeChangedListener(listener);
        player.setOnVideoSizeChangedListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
    }

    /**
     * Sorts ascending by bitrate, with null entries ranked lowest; for example 1200000, 500000 and
     * null sort as null, 500000, 1200000.
     */
    private final static Comparator<DataType.IdBitrate> BITRATE_COMPARATOR =
            new Comparator<DataType.IdBitrate>() {
                @Override
                public int compare(DataType.IdBitrate lhs, DataType.IdBitrate rhs) {
                    final int b1 = lhs != null ? lhs.bitrate : Integer.MIN_VALUE;
                    final int b2 = rhs != null ? rhs.bitrate : Integer.MIN_VALUE;
                    return b1 < b2 ? -1 : b1 == b2 ? 0 : 1;
                }
            };

    /**
     * Hashing and equality use only the listener, so the interval does not make entries distinct.
     */
    private static final class PositionUpdateWrapper {

        final long interval;

        final OnPositionUpdateListener listener;

        PositionUpdateWrapper(OnPositionUpdateListener listener, long interval) {
            this.interval = interval;
            this.listener = listener;
        }

        @Override
        public int hashCode() {
            return this.listener.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            final OnPositionUpdateListener other;
            if (o instanceof PositionUpdateWrapper) {
                other = ((PositionUpdateWrapper) o).listener;
            } else if (o instanceof OnPositionUpdateListener) {
                other = (OnPositionUpdateListener) o;
            } else {
                other = null;
            }

            return other != null && this.listener.equals(other);
        }
    }

    private class MediaEventsListener implements NeuPlayer.OnPreparedListener,
            NeuPlayer.OnBitrateChangedListener, NeuPlayer.OnClosedCaptionDetectedListener,
            NeuPlayer.OnID3DataStreamListener, NeuPlayer.OnCodecInformationListener,
            NeuPlayer.OnSeekCompletedListener, NeuPlayer.OnSeekRangeChangedListener,
            NeuPlayer.OnVideoSizeChangedListener, NeuPlayer.OnCompletionListener, NeuPlayer.OnErrorListener {

        /**
         * Measures the prepare delay, refreshes the bitrate and audio stream lists, and may hand
         * control to an after-preparing advertisement before the prepared step. The first prepare
         * counts as a first opportunity for isAdvertisementAvailable; a live stream reports a
         * duration of -1.
         */
        @Override
        public void onPrepared(NeuPlayer player) {
            long delay = -1;
            final Long startPreparing = mStartPreparing;
            if (startPreparing != null) {
                delay = SystemClock.uptimeMillis() - startPreparing;
            }

            if (MediaLog.isLoggingEnabled()) {
                final StringBuffer stringBuffer = getStringBuffer();
                stringBuffer.append("Media prepared in ");
                stringBuffer.append(delay);
                stringBuffer.append(" milliseconds.");
                MediaLog.i(TAG, stringBuffer);
            }

            final boolean first = mFirstPrepared;

            mFirstPrepared = true;

            resetCurrentBitrates(player);
            resetCurrentAudioStreams(player);

            // Start advertisement.
            if (((mAdvertisementMode & AD_MODE_AFTER_PREPARING) != 0)
                    && isAdvertisementAvailable(!first)) {
                final MediaAdvertisement advertisement = mAdvertisement;
                if (advertisement != null) {
                    long duration = -1;
                    if (!player.isLive()) {
                        duration = player.getDuration();
                    }
                    advertisement.onMediaPrepared(mMediaRequest, duration);
                    // While the ad plays, the prepare result is parked: the delay is kept and
                    // state stays STATE_PREPARING until onAdvertisementStop finishes it.
                    if (mAdvertisementStarted) {
                        mPreparingDelay = delay;
                        mAdvertisementWaitingState = AD_WAITING_STATE_PREPARE;
                        return;
                    }
                }
            }

            innerOnPrepared(player, delay);
        }

        /**
         * With the software decoder the threshold is scaled by 1000 to filter: threshold 800 gives
         * 800000, so from 500000 and 1200000 only 500000 stays. A threshold of -1 gives -1000 and
         * no filtering. An empty result is stored as null, a non-empty one sorted and read-only.
         */
        private void resetCurrentBitrates(NeuPlayer player) {
            List<DataType.IdBitrate> bitrates = player.getBitrates();
            if (bitrates != null && !bitrates.isEmpty()) {

                if (mCurrentDecoder == DECODER_GARLAVO_SOFTWARE) {
                    final MediaStrategy strategy = getMediaStrategy();

                    // Software codec.
                    final int maxBitrate = strategy.softwareBandwidthThreshold * 1000;
                    // Filter.
                    if (maxBitrate > -1) {
                        List<DataType.IdBitrate> fits = null;
                        for (DataType.IdBitrate bitrate : bitrates) {
                            if (bitrate != null && bitrate.bitrate <= maxBitrate) {
                                if (fits == null) {
                                    fits = new ArrayList<DataType.IdBitrate>();
                                }
                                fits.add(bitrate);
                            }
                        }
                        bitrates = fits;
                    }
                }

                if (bitrates != null && !bitrates.isEmpty()) {
                    Collections.sort(bitrates, BITRATE_COMPARATOR);
                    bitrates = Collections.unmodifiableList(bitrates);
                } else {
                    bitrates = null;
                }
            } else {
                bitrates = null;
            }

            mBitrates = bitrates;
        }

        private void resetCurrentAudioStreams(NeuPlayer player) {
            List<DataType.IdLanguage> streams = player.getAudioStreams();
            // Empty lists are stored as null, so isMultiAudioStreams and the prepared callback
            // treat them as absent.
            if (streams != null && !streams.isEmpty()) {
                streams = Collections.unmodifiableList(streams);
            } else {
                streams = null;
            }
            mAudioStreams = streams;
        }

        @Override
        public void onBitrateChanged(NeuPlayer player, int id) {
            if (mCallback != null) {
                mCallback.onBitrateChanged(id);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackBitrateChanged(id);
            }
        }

        @Override
        public void onClosedCaptionDetected(NeuPlayer player, int index, boolean init) {

        }

        @Override
        public void onClosedCaptionDetected(NeuPlayer player, boolean available) {
            // Reacts only to the first detection per player; before prepared, innerOnPrepared
            // reports it instead.
            if (available && !mClosedCaptionLoaded) {
                mClosedCaptionLoaded = true;

                if (isInPlaybackState()) {
                    innerOnClosedCaptionDetected();
                }
            }
        }

        @Override
        public void onID3DataStream(NeuPlayer player, long dts, long sequence, byte[] data, int length) {
            if (mOnID3DataStreamUpdateListener != null) {
                mOnID3DataStreamUpdateListener.onID3DataStreamUpdate(dts, sequence, data, length);
            }
        }

        @Override
        public void onCodecInformationReady(NeuPlayer player) {
            // Read from the player even when no listener is set, so tracking still gets the map.
            final Map<String, String> map = player.getInformations();
            if (mOnCodecInformationReadyListener != null) {
                mOnCodecInformationReadyListener.onCodecInformationReady(map);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackCodecInformationReady(map);
            }
        }

        @Override
        public void onSeekCompleted(NeuPlayer player) {
            // The flag is consumed first, so only the seek caused by goLive after an advertisement
            // finishes the prepare.
            final boolean waitingLiveSeek = mAdvertisementWaitingLiveSeekCompletion;
            mAdvertisementWaitingLiveSeekCompletion = false;

            if (waitingLiveSeek) {
                final Long delay = mPreparingDelay;
                innerOnPrepared(player, delay != null ? delay : -1);

            } else {
                if (mCallback != null) {
                    mCallback.onSeekCompleted();
                }
                if (isTrackingEnabled()) {
                    mMediaTracker.trackSeekCompleted();
                }
            }
        }

        @Override
        public void onSeekRangeChanged(NeuPlayer player, DataType.SeekRange range) {
            if (mCallback != null) {
                mCallback.onSeekRangeChanged(range);
            }
        }

        @Override
        public void onVideoSizeChanged(NeuPlayer player, int width, int height) {
            if (MediaLog.isLoggingEnabled()) {
                final StringBuffer stringBuffer = getStringBuffer();
                stringBuffer.append("Video size changed: ");
                stringBuffer.append(width);
                stringBuffer.append(" * ");
                stringBuffer.append(height);
                MediaLog.d(TAG, stringBuffer);
            }

            // Zero sizes are logged but not forwarded.
            if (width != 0 && height != 0 && mCallback != null) {
                mCallback.onVideoSizeChanged(width, height);
            }
        }

        /**
         * STATE_COMPLETED still counts as a playback state, so position listeners get the final
         * position.
         */
        @Override
        public void onCompletion(NeuPlayer player) {
            // Both states are set so a later resume restarts and getSeekPositionAfterRestarted
            // returns null.
            mCurrentState = STATE_COMPLETED;
            mTargetState = STATE_COMPLETED;
            mBufferStateMonitor.pause();
            startUpdatePosition();

            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackCompletion();
            }
        }

        @Override
        public void onError(NeuPlayer player, int what, int extra, String message) {
            // Fills the shared error object and formats it into the scratch buffer; player true
            // lets getLastError return it.
            final MediaError error = mMediaError;
            error.what = what;
            error.extra = extra;
            error.message = message;

            innerOnError(error.append(getStringBuffer()), true);
        }

        @Override
        public boolean onDownloadError(NeuPlayer player, DataType.DownloadError e) {
            // Logs the failure counts and description when logging is on, and returns false.
            if (e != null && MediaLog.isLoggingEnabled()) {
                final StringBuffer stringBuffer = getStringBuffer();
                stringBuffer.append("Download Error:");
                stringBuffer.append("\n    ");
                stringBuffer.append("m3u8 count: ");
                stringBuffer.append(e.m3u8Count);
                stringBuffer.append("\n    ");
                stringBuffer.append("ts count: ");
                stringBuffer.append(e.tsCount);
                stringBuffer.append("\n    ");
                stringBuffer.append("key count: ");
                stringBuffer.append(e.keyCount);
                stringBuffer.append("\n    ");
                stringBuffer.append("description: ");
                stringBuffer.append(e.description);
                MediaLog.e(TAG, stringBuffer);
            }
            return false;
        }
    }

    /**
     * Adapts a connection's remote control to AbstractPlayer so NeuPlayer drives the remote like a
     * local player; remote events are forwarded to whichever listeners NeuPlayer set.
     */
    private class WrappedAbstractPlayer implements AbstractPlayer {

        private OnPreparedListener mOnPreparedListener;

        private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

        private OnCompletionListener mOnCompletionListener;

        private OnBufferingUpdateListener mOnBufferingUpdateListener;

        private OnSeekCompletedListener mOnSeekCompletedListener;

        private OnErrorListener mOnErrorListener;

        private final MediaConnection.RemoteControl mRemoteControl;

        private final MediaConnection.RemoteControl.Callback mRemotePlayerCallback = new MediaConnection.RemoteControl.Callback() {
            @Override
            public void onPrepared(MediaConnection.RemoteControl remoteControl) {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(WrappedAbstractPlayer.this);
                }
            }

            @Override
            public void onVideoSizeChanged(MediaConnection.RemoteControl remoteControl, int width, int height) {
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(
                            WrappedAbstractPlayer.this, width, height);
                }
            }

            @Override
            public void onCompletion(MediaConnection.RemoteControl remoteControl) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(WrappedAbstractPlayer.this);
                }
            }

            @Override
            public void onBufferingUpdate(MediaConnection.RemoteControl remoteControl, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(
                            WrappedAbstractPlayer.this, percent);
                }
            }

            @Override
            public void onSeekCompleted(MediaConnection.RemoteControl remoteControl) {
                if (mOnSeekCompletedListener != null) {
                    mOnSeekCompletedListener.onSeekCompleted(WrappedAbstractPlayer.this);
                }
            }

            @Override
            public void onError(MediaConnection.RemoteControl remoteControl, int what, int extra, String message) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(WrappedAbstractPlayer.this, what, extra, message);
                }
            }

            // Brings local state in line with the remote: a remote pause while playing, or a
            // remote play while paused, updates the target and, if enabled, the state, with
            // doPlayer false so no command is sent back. Any other update is only reported.
            @Override
            public void onStatusUpdated(MediaConnection.RemoteControl remoteControl) {
                final NeuPlayer mediaPlayer = mMediaPlayer;
                if (mediaPlayer == null || mediaPlayer.isStopped()) {
                    if (mCallback != null) {
                        mCallback.onConnectionStatusUpdated();
                    }
                    return;
                }

                boolean callInnerPause = false;
                boolean callInnerResume = false;
                switch (mCurrentState) {
                    case STATE_PLAYING:
                        if (remoteControl.isPaused()) {
                            mTargetState = STATE_PAUSED;
                            if (mEnabled) {
                                callInnerPause = true;
                            }
                        }
                        break;
                    case STATE_PAUSED:
                        if (remoteControl.isPlaying()) {
                            mTargetState = STATE_PLAYING;
                            if (mEnabled) {
                                callInnerResume = true;
                            }
                        }
                        break;
                }
                if (callInnerPause) {
                    innerPauseMedia(mediaPlayer, true, false);
                    return;
                }
                if (callInnerResume) {
                    innerResumeMedia(mediaPlayer, true, false);
                    return;
                }

                if (mCallback != null) {
                    mCallback.onConnectionStatusUpdated();
                }
            }
        };


        WrappedAbstractPlayer(final MediaConnection.RemoteControl remoteControl) {
            mRemoteControl = remoteControl;
            // The remote's events go to this wrapper from construction on.
            remoteControl.setCallback(mRemotePlayerCallback);
        }

        @Override
        public void prepareAsync() {
            mRemoteControl.prepareAsync();
        }

        @Override
        public void start() {
            mRemoteControl.start();
        }

        @Override
        public void pause() {
            mRemoteControl.pause();
        }

        @Override
        public void stop() {
            mRemoteControl.stop();
        }

        @Override
        public void release() {
            mRemoteControl.release();
        }

        @Override
        public void seekTo(long position) {
            mRemoteControl.seekTo(position);
        }

        @Override
        public void setDisplay(SurfaceHolder surfaceHolder) {

        }

        @Override
        public void setVolume(float volumeLeft, float volumeRight) {
            mRemoteControl.setVolume(volumeLeft, volumeRight);
        }

        @Override
        public int getVideoWidth() {
            return mRemoteControl.getVideoWidth();
        }

        @Override
        public int getVideoHeight() {
            return mRemoteControl.getVideoHeight();
        }

        @Override
        public boolean isLive() {
            return mRemoteControl.isLive();
        }

        @Override
        public boolean isPlaying() {
            return mRemoteControl.isPlaying();
        }

        @Override
        public boolean isPaused() {
            return mRemoteControl.isPaused();
        }

        @Override
        public boolean isStopped() {
            return mRemoteControl.isStopped();
        }

        @Override
        public boolean canSeek() {
            return true;
        }

        @Override
        public long getDuration() {
            return mRemoteControl.getDuration();
        }

        @Override
        public long getCurrentPosition() {
            return mRemoteControl.getCurrentPosition();
        }

        @Override
        public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
            mOnPreparedListener = onPreparedListener;
        }

        @Override
        public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
            mOnVideoSizeChangedListener = onVideoSizeChangedListener;
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
            mOnCompletionListener = onCompletionListener;
        }

        @Override
        public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
            mOnBufferingUpdateListener = onBufferingUpdateListener;
        }

        @Override
        public void setOnSeekCompletedListener(OnSeekCompletedListener onSeekCompletedListener) {
            mOnSeekCompletedListener = onSeekCompletedListener;
        }

        @Override
        public void setOnErrorListener(OnErrorListener onErrorListener) {
            mOnErrorListener = onErrorListener;
        }
    }
}
