/*
 * Base Android view for a player control layer that attaches to a VideoView and mirrors its
 * playback commands, queries and events. After onBindVideoView has run, the view reports lifecycle
 * events through a Callback, a shared listener object and full-screen system UI callbacks, and
 * posts position ticks at the configured interval. The controller turns these into protected hooks
 * and a four-value controller state (idle, loading, error, playback), then passes listener events
 * on to any outside listeners set on the controller. Until a view is bound, and again after
 * onUnbindVideoView, every forwarding method does nothing or returns a fixed default. The static
 * helpers and nested interfaces let subclasses drive child views, control bars and selectors
 * without checking each view's concrete type.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Only subclasses can create instances, since every constructor is protected. A subclass builds
 * its own UI and reacts by overriding the empty hooks. Commands and queries go to mVideoView.
 */
public class VideoController extends FrameLayout implements MediaControl {

    /**
     * Each controller state is a distinct single bit (1, 2, 4, 8). The state getters below still
     * compare with ==, so only one state is current at a time.
     */
    public static final int CONTROLLER_STATE_IDLE = 1;
    public static final int CONTROLLER_STATE_LOADING = 1 << 1;
    public static final int CONTROLLER_STATE_ERROR = 1 << 2;
    public static final int CONTROLLER_STATE_PLAYBACK = 1 << 3;
    /**
     * Stays null while no view is bound, and every forwarding method checks it first.
     */
    protected VideoView mVideoView;

    /**
     * Starts at the Java default of 0, which is Configuration.ORIENTATION_UNDEFINED, so the first
     * real orientation read in initialize always differs from it and gets stored.
     */
    private int mScreenOrientation;
    /**
     * This is the state to go back to when an advertisement is prepared or stops.
     * setControllerState overwrites it, and onAdvertisementStart is the only place where it is set
     * apart from the current state.
     */
    private int mTargetControllerState;
    private int mCurrentControllerState;

    /**
     * All three constructors finish with the same initialize call, so the states and orientation
     * are set up however the view is inflated.
     */
    protected VideoController(Context context) {
        super(context);
        initialize(context);
    }

    protected VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    protected VideoController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * The orientation is read with initialize set to true, so onScreenOrientationChanged is not
     * called from inside the constructor, before subclass fields are initialized.
     */
    private void initialize(Context context) {
        mTargetControllerState = CONTROLLER_STATE_IDLE;
        mCurrentControllerState = CONTROLLER_STATE_IDLE;

        int orientation = getResources().getConfiguration().orientation;
        setScreenOrientation(orientation, true);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreenOrientation(newConfig.orientation, false);
    }

    /**
     * The hook fires only on a real change and never during construction. For example, a rotation
     * from portrait to landscape calls onScreenOrientationChanged(true), while a second
     * configuration change that is still landscape calls nothing.
     */
    private void setScreenOrientation(int orientation, boolean initialize) {
        if (mScreenOrientation != orientation) {
            mScreenOrientation = orientation;
            if (!initialize) {
                onScreenOrientationChanged(orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Registers four channels on the view: the lifecycle callback, the seven event listeners, the
     * system UI callbacks, and the position listener at the current interval. mVideoView is
     * assigned last, so the add call still goes through the view argument directly. This method
     * does not detach a view that was bound earlier, so it is expected to follow onUnbindVideoView
     * when switching views.
     */
    protected void onBindVideoView(VideoView videoView) {
        videoView.setCallback(mCallback);
        bindListener(videoView, mMediaEventsListener);
        videoView.addFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
        videoView.addOnPositionUpdateListener(mOnPositionUpdateListener, getUpdatePositionInterval());
        mVideoView = videoView;
    }

    /**
     * Undoes each registration from onBindVideoView in the same order. Passing null to
     * bindListener clears all seven listener slots. It can be called when nothing is bound.
     */
    protected void onUnbindVideoView() {
        VideoView videoView = mVideoView;
        if (videoView != null) {
            videoView.setCallback(null);
            bindListener(videoView, null);
            videoView.removeFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
            videoView.removeOnPositionUpdateListener(mOnPositionUpdateListener);
        }
        mVideoView = null;
    }

    /**
     * Lifecycle hooks drive the controller state: open sets IDLE, preparing sets LOADING, prepared
     * sets PLAYBACK, error sets ERROR and release sets IDLE. A subclass that overrides any of
     * these must call super, or the state goes stale.
     */
    protected void onOpen(MediaRequest request) {
        setControllerState(CONTROLLER_STATE_IDLE);
    }

    protected void onPreparing(MediaRequest request) {
        setControllerState(CONTROLLER_STATE_LOADING);
    }

    protected void onPrepared() {
        setControllerState(CONTROLLER_STATE_PLAYBACK);
    }

    /**
     * The hooks from here on, apart from error, release and the advertisement ones, are empty by
     * default and exist only to be overridden.
     */
    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onSeek(long seekPosition) {
    }

    protected void onSeekLive() {
    }

    protected void onSeekCompleted() {
    }

    protected void onCompletion() {
    }

    protected void onError(CharSequence errorMessage) {
        setControllerState(CONTROLLER_STATE_ERROR);
    }

    /**
     * A reset leaves the controller state as it is. Only release returns it to IDLE.
     */
    protected void onReset(boolean openingMeida) {
    }

    protected void onRelease(boolean openingMeida) {
        setControllerState(CONTROLLER_STATE_IDLE);
    }

    protected void onID3DataStreamUpdate(long dts, long sequence, byte[] data, int length) {
    }

    protected void onCodecInformationReady(Map<String, String> information) {
    }

    protected void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int bitrateId) {
    }

    protected void onBitrateSwitched(DataType.IdBitrate bitrate) {
    }

    protected void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int streamId) {
    }

    protected void onAudioStreamSwitched(DataType.IdLanguage stream) {
    }

    protected void onClosedCaptionDetected(int channel) {
    }

    protected void onClosedCaptionSwitched(int channel) {
    }

    protected void onDeubgModeChanged(boolean inDebugMode) {
    }

    protected void onBufferStateChanged(boolean buffering, long elapse) {
    }

    protected void onConnectionStatusUpdated() {
    }

    protected void onPositionUpdate(long currentPosition) {
    }

    /**
     * Worked case: in PLAYBACK, the state changes to LOADING and onControllerStateChanged(LOADING)
     * fires. The finally block then puts PLAYBACK back as the target, which
     * onAdvertisementPrepared or onAdvertisementStop later restores. The finally also keeps the
     * target right if the hook throws.
     */
    protected void onAdvertisementStart() {
        int state = mCurrentControllerState;
        try {
            setControllerState(CONTROLLER_STATE_LOADING);
        } finally {
            // restore the state to return to once the advertisement is done
            mTargetControllerState = state;
        }
    }

    /**
     * Switches back to the state saved by onAdvertisementStart. If no advertisement started, the
     * target equals the current state and nothing fires.
     */
    protected void onAdvertisementPrepared() {
        setControllerState(mTargetControllerState);
    }

    /**
     * If onAdvertisementPrepared has already restored the state, current and target are equal
     * here, so no second state change is reported.
     */
    protected void onAdvertisementStop() {
        setControllerState(mTargetControllerState);
    }

    protected void onConnectionChanged(MediaConnection connection, boolean enabled) {
    }

    protected void onFullScreenChanged(boolean fullScreen) {
    }

    protected void onFullScreenSystemUiEnabled() {
    }

    protected void onFullScreenSystemUiDisabled() {
    }

    protected void onFullScreenSystemUiShown() {
    }

    protected void onFullScreenSystemUiHidden() {
    }

    /**
     * Called only when the current state actually changes, with the new value. It is not called on
     * construction.
     */
    protected void onControllerStateChanged(int state) {
    }

    /**
     * Receives true only for ORIENTATION_LANDSCAPE. Portrait and undefined both arrive as false.
     */
    protected void onScreenOrientationChanged(boolean landscape) {
    }

    /**
     * Both string overloads build a MediaRequest and go through openMedia(MediaRequest). With no
     * view bound, the request is dropped without any error.
     */
    public void openMedia(String dataSource) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        openMedia(new MediaRequest(dataSource));
    }

    public void openMedia(String dataSource, int dataSourceType) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        openMedia(new MediaRequest(dataSource, dataSourceType));
    }

    /**
     * Returns null while unbound.
     */
    public VideoClosedCaptionDrawer.CCConfigurator getClosedCaptionConfigurator() {
        return mVideoView != null ? mVideoView.getClosedCaptionConfigurator() : null;
    }

    /**
     * Setters like this one are not stored by the controller. A value set before onBindVideoView
     * is lost and has to be set again after binding.
     */
    public void setSupportScrolling(boolean supportScrolling) {
        if (mVideoView != null) {
            mVideoView.setSupportScrolling(supportScrolling);
        }
    }

    public void setFullScreenOrientation(int orientation) {
        if (mVideoView != null) {
            mVideoView.setFullScreenOrientation(orientation);
        }
    }

    public void setFullScreenOnLandscape(boolean fullScreenOnLandscape) {
        if (mVideoView != null) {
            mVideoView.setFullScreenOnLandscape(fullScreenOnLandscape);
        }
    }

    public void setFullScreenSystemUiSupported(boolean supported) {
        if (mVideoView != null) {
            mVideoView.setFullScreenSystemUiSupported(supported);
        }
    }

    /**
     * Reports false whenever no view is bound.
     */
    public boolean isFullScreenSystemUiEnabled() {
        return mVideoView != null && mVideoView.isFullScreenSystemUiEnabled();
    }

    /**
     * Final so that FullScreenSystemUiControlBar can rely on it. It does nothing while unbound.
     */
    public final void setFullScreenSystemUiShown(boolean shown) {
        VideoView videoView = mVideoView;
        if (videoView != null) {
            videoView.setFullScreenSystemUiShown(shown);
        }
    }

    public final boolean isVideoViewAvailable() {
        return mVideoView != null;
    }

    public final VideoView getVideoView() {
        return mVideoView;
    }

    /**
     * Returns the current state, not the advertisement return target.
     */
    public final int getControllerState() {
        return mCurrentControllerState;
    }

    public final boolean isInPlaybackState() {
        return mCurrentControllerState == CONTROLLER_STATE_PLAYBACK;
    }

    public final boolean isInLoadingState() {
        return mCurrentControllerState == CONTROLLER_STATE_LOADING;
    }

    public final boolean isInErrorState() {
        return mCurrentControllerState == CONTROLLER_STATE_ERROR;
    }

    public final boolean isInIdleState() {
        return mCurrentControllerState == CONTROLLER_STATE_IDLE;
    }

    public final boolean isLandscape() {
        return mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The target is updated even when the state is unchanged, which cancels any pending return
     * from an advertisement. The hook fires only on a real change. For example, calling LOADING
     * twice fires once.
     */
    protected final void setControllerState(int state) {
        mTargetControllerState = state;
        if (mCurrentControllerState != state) {
            mCurrentControllerState = state;
            onControllerStateChanged(state);
        }
    }

    /**
     * Asks the bound view to show or hide this controller. Both calls are ignored while unbound.
     */
    protected final void showFromVideoView() {
        VideoView videoView = mVideoView;
        if (videoView != null) {
            videoView.showVideoController();
        }
    }

    protected final void hideFromVideoView() {
        VideoView videoView = mVideoView;
        if (videoView != null) {
            videoView.hideVideoController();
        }
    }

    /**
     * One listener instance is created with the controller and installed in every listener slot of
     * the bound view. The outside listeners below get their events through it.
     */
    private final MediaEventsListener mMediaEventsListener = new MediaEventsListener();
    /**
     * These slots hold the caller's listeners and are null when none is set.
     */
    private OnPreparedListener mOnPreparedListener;
    private OnID3DataStreamUpdateListener mOnID3DataStreamUpdateListener;
    private OnCodecInformationReadyListener mOnCodecInformationReadyListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnRequestRestartListener mOnRequestRestartListener;
    private OnFullScreenChangedListener mOnFullScreenChangedListener;

    /**
     * These setters only store the listener and never touch the view, so a listener set before
     * binding, or across a rebind, still receives events.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    @Override
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener l) {
        mOnID3DataStreamUpdateListener = l;
    }

    @Override
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener l) {
        mOnCodecInformationReadyListener = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener l) {
        mOnRequestRestartListener = l;
    }

    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener l) {
        mOnFullScreenChangedListener = l;
    }

    /**
     * Sets all seven listener slots on the control at once, and passing null clears them. It
     * accepts any MediaControl, and the bound VideoView is passed here.
     */
    private static void bindListener(MediaControl control, MediaEventsListener l) {
        control.setOnPreparedListener(l);
        control.setOnID3DataStreamUpdateListener(l);
        control.setOnCodecInformationReadyListener(l);
        control.setOnCompletionListener(l);
        control.setOnErrorListener(l);
        control.setOnRequestRestartListener(l);
        control.setOnFullScreenChangedListener(l);
    }

    /**
     * Adapts the view's callback to the protected hooks. Advertisement arguments and the
     * fromPublic flags are dropped.
     */
    private final Callback mCallback = new Callback() {
        @Override
        public void onOpen(MediaRequest request) {
            VideoController.this.onOpen(request);
        }

        @Override
        public void onPreparing(MediaRequest request) {
            VideoController.this.onPreparing(request);
        }

        // The fromPublic flags are dropped. Subclasses get a plain onResume and
        // onPause.
        @Override
        public void onResume(boolean fromPublic) {
            VideoController.this.onResume();
        }

        @Override
        public void onPause(boolean fromPublic) {
            VideoController.this.onPause();
        }

        @Override
        public void onSeek(long seekPosition) {
            VideoController.this.onSeek(seekPosition);
        }

        @Override
        public void onSeekLive() {
            VideoController.this.onSeekLive();
        }

        @Override
        public void onSeekCompleted() {
            VideoController.this.onSeekCompleted();
        }

        // onSeekRangeChanged, onBitrateChanged, onDecoderChanged and onVideoSizeChanged end here
        // with empty bodies, so subclasses cannot observe them through this class.
        @Override
        @Deprecated
        public void onSeekRangeChanged(DataType.SeekRange seekRange) {
        }

        @Override
        public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int bitrateId) {
            VideoController.this.onBitrateLoaded(bitrates, bitrateId);
        }

        @Override
        @Deprecated
        public void onBitrateChanged(int bitrateId) {
        }

        @Override
        public void onBitrateSwitched(DataType.IdBitrate bitrate) {
            VideoController.this.onBitrateSwitched(bitrate);
        }


        @Override
        public void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int streamId) {
            VideoController.this.onAudioStreamLoaded(streams, streamId);
        }

        @Override
        public void onAudioStreamSwitched(DataType.IdLanguage stream) {
            VideoController.this.onAudioStreamSwitched(stream);
        }

        @Override
        public void onClosedCaptionDetected(int channel) {
            VideoController.this.onClosedCaptionDetected(channel);
        }

        @Override
        public void onClosedCaptionSwitched(int channel) {
            VideoController.this.onClosedCaptionSwitched(channel);
        }

        @Override
        public void onDecoderChanged(int decoder) {
        }

        @Override
        public void onDeubgModeChanged(boolean inDebugMode) {
            VideoController.this.onDeubgModeChanged(inDebugMode);
        }

        @Override
        public void onBufferStateChanged(boolean buffering, long elapse) {
            VideoController.this.onBufferStateChanged(buffering, elapse);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
        }

        @Override
        public void onConnectionChanged(MediaConnection connection, boolean enabled) {
            VideoController.this.onConnectionChanged(connection, enabled);
        }

        @Override
        public void onConnectionStatusUpdated() {
            VideoController.this.onConnectionStatusUpdated();
        }

        // The MediaAdvertisement argument is not passed on. The advertisement hooks take no
        // parameters.
        @Override
        public void onAdvertisementStart(MediaAdvertisement ad) {
            VideoController.this.onAdvertisementStart();
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement ad) {
            VideoController.this.onAdvertisementPrepared();
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement ad) {
            VideoController.this.onAdvertisementStop();
        }

        @Override
        public void onReset(boolean openingMeida) {
            VideoController.this.onReset(openingMeida);
        }

        @Override
        public void onRelease(boolean openingMeida) {
            VideoController.this.onRelease(openingMeida);
        }
    };

    /**
     * For each event, the controller's own hook runs first and the outside listener second. The
     * outside listener therefore sees the controller state after it has been updated, for example
     * ERROR inside onError.
     */
    private class MediaEventsListener implements OnPreparedListener, OnID3DataStreamUpdateListener,
            OnCodecInformationReadyListener, OnCompletionListener, OnErrorListener, OnRequestRestartListener,
            OnFullScreenChangedListener {

        @Override
        public void onPrepared() {
            VideoController.this.onPrepared();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            }
        }

        @Override
        public void onID3DataStreamUpdate(long dts, long sequence, byte[] data, int length) {
            VideoController.this.onID3DataStreamUpdate(dts, sequence, data, length);
            if (mOnID3DataStreamUpdateListener != null) {
                mOnID3DataStreamUpdateListener.onID3DataStreamUpdate(dts, sequence, data, length);
            }
        }

        @Override
        public void onCodecInformationReady(Map<String, String> information) {
            VideoController.this.onCodecInformationReady(information);
            if (mOnCodecInformationReadyListener != null) {
                mOnCodecInformationReadyListener.onCodecInformationReady(information);
            }
        }

        @Override
        public void onCompletion() {
            VideoController.this.onCompletion();
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }

        @Override
        public void onError(CharSequence errorMessage) {
            VideoController.this.onError(errorMessage);
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(errorMessage);
            }
        }

        /**
         * There is no controller hook for this event. The answer comes only from the outside
         * listener and is false when none is set, and it is returned to the view.
         */
        @Override
        public boolean onRequestRestart(Long seekPosition) {
            return mOnRequestRestartListener != null && mOnRequestRestartListener.onRequestRestart(seekPosition);
        }

        @Override
        public void onFullScreenChanged(boolean fullScreen) {
            VideoController.this.onFullScreenChanged(fullScreen);
            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged(fullScreen);
            }
        }
    }

    /**
     * Starts at DEFAULT_UPDATE_POSITION_INTERVAL, and onBindVideoView reads it through
     * getUpdatePositionInterval.
     */
    private long mUpdatePositionInterval = DEFAULT_UPDATE_POSITION_INTERVAL;

    public long getUpdatePositionInterval() {
        return mUpdatePositionInterval;
    }

    /**
     * The int argument is widened to long. While unbound, the remove and add calls do nothing, so
     * the new value only takes effect at the next onBindVideoView.
     */
    public void setUpdatePositionInterval(int interval) {
        mUpdatePositionInterval = interval;
        // The view keeps the interval a listener was first added with, so that entry goes first.
        removeOnPositionUpdateListener(mOnPositionUpdateListener);
        addOnPositionUpdateListener(mOnPositionUpdateListener, interval);
    }

    /**
     * A single final instance, so the remove calls in setUpdatePositionInterval and
     * onUnbindVideoView match the object that was added.
     */
    private final OnPositionUpdateListener mOnPositionUpdateListener = new OnPositionUpdateListener() {
        @Override
        public void onPositionUpdate(long currentPosition) {
            VideoController.this.onPositionUpdate(currentPosition);
        }
    };

    /**
     * Outside position listeners go straight to the view and are not remembered. They are lost if
     * added while unbound and are not restored on a rebind.
     */
    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener l) throws NullPointerException, IllegalArgumentException {
        if (mVideoView != null) {
            mVideoView.addOnPositionUpdateListener(l);
        }
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener l, long fixedInterval) throws NullPointerException, IllegalArgumentException {
        if (mVideoView != null) {
            mVideoView.addOnPositionUpdateListener(l, fixedInterval);
        }
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener l) {
        if (mVideoView != null) {
            mVideoView.removeOnPositionUpdateListener(l);
        }
    }

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        if (mVideoView != null) {
            mVideoView.setConfigurator(configurator);
        }
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mVideoView != null ? mVideoView.getConfigurator() : null;
    }

    @Override
    public void setMediaConnection(MediaConnection connection) {
        if (mVideoView != null) {
            mVideoView.setMediaConnection(connection);
        }
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return mVideoView != null && mVideoView.isMediaConnectionEnabled();
    }

    @Override
    public MediaConnection getMediaConnection() {
        return mVideoView != null ? mVideoView.getMediaConnection() : null;
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics analytics) {
        if (mVideoView != null) {
            mVideoView.setMediaAnalytics(analytics);
        }
    }

    @Override
    public void setMediaStrategy(MediaStrategy strategy) {
        if (mVideoView != null) {
            mVideoView.setMediaStrategy(strategy);
        }
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        return mVideoView != null ? mVideoView.getMediaStrategy() : null;
    }

    /**
     * Each unbound query returns a fixed default: null for objects, false for flags, 0 for counts
     * and positions, DECODER_UNSPECIFIED here, DATA_SOURCE_TYPE_UNKNOWN for source types and
     * CLOSED_CAPTION_CHANNEL_OFF for captions.
     */
    @Override
    public int getCurrentDecoder() {
        return mVideoView != null ? mVideoView.getCurrentDecoder() : DECODER_UNSPECIFIED;
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mVideoView != null ? mVideoView.getRawPlayer() : null;
    }

    @Override
    public boolean isMediaEnabled() {
        return mVideoView != null && mVideoView.isMediaEnabled();
    }

    @Override
    public void setMediaEnabled(boolean enable) {
        if (mVideoView != null) {
            mVideoView.setMediaEnabled(enable);
        }
    }

    @Override
    public void setRequestHeaders(Map<String, String> requestHeaders) {
        if (mVideoView != null) {
            mVideoView.setRequestHeaders(requestHeaders);
        }
    }

    @Override
    public void setKeyRedirect(String key, String value) {
        if (mVideoView != null) {
            mVideoView.setKeyRedirect(key, value);
        }
    }

    @Override
    public void setKeyRedirect(String key, byte[] token) {
        if (mVideoView != null) {
            mVideoView.setKeyRedirect(key, token);
        }
    }

    /**
     * Returns false while unbound, and this class never runs the runnable itself.
     */
    @Override
    public boolean openAdvertisement(Runnable runnable) {
        if (mVideoView != null) {
            return mVideoView.openAdvertisement(runnable);
        }
        return false;
    }

    @Override
    public void resumeAdvertisement() {
        if (mVideoView != null) {
            mVideoView.resumeAdvertisement();
        }
    }

    @Override
    public void pauseAdvertisement() {
        if (mVideoView != null) {
            mVideoView.pauseAdvertisement();
        }
    }

    @Override
    public void setAdvertisement(MediaAdvertisement ad) {
        if (mVideoView != null) {
            mVideoView.setAdvertisement(ad);
        }
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mVideoView != null ? mVideoView.getAdvertisement() : null;
    }

    @Override
    public boolean isAdvertisementCompleted() {
        if (mVideoView != null) {
            return mVideoView.isAdvertisementCompleted();
        }
        return false;
    }

    @Override
    public void setAdvertisementMode(int mode) {
        if (mVideoView != null) {
            mVideoView.setAdvertisementMode(mode);
        }
    }

    /**
     * Every media command below is ignored while no view is bound. Callers that need to know
     * should check isVideoViewAvailable first.
     */
    @Override
    public void openMedia(MediaRequest request) throws IllegalStateException, NullPointerException, IllegalArgumentException {
        if (mVideoView != null) {
            mVideoView.openMedia(request);
        }
    }

    @Override
    public void restartMedia() {
        if (mVideoView != null) {
            mVideoView.restartMedia();
        }
    }

    @Override
    public void resumeMedia() {
        if (mVideoView != null) {
            mVideoView.resumeMedia();
        }
    }

    @Override
    public void pauseMedia() {
        if (mVideoView != null) {
            mVideoView.pauseMedia();
        }
    }

    @Override
    public void releaseMedia() {
        if (mVideoView != null) {
            mVideoView.releaseMedia();
        }
    }

    @Override
    public void seekTo(long position) {
        if (mVideoView != null) {
            mVideoView.seekTo(position);
        }
    }

    @Override
    public void toLive() {
        if (mVideoView != null) {
            mVideoView.toLive();
        }
    }

    @Override
    public boolean isPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mVideoView != null && mVideoView.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return mVideoView != null && mVideoView.isCompleted();
    }

    @Override
    public boolean isLive() {
        return mVideoView != null && mVideoView.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mVideoView != null ? mVideoView.getMediaRequest() : null;
    }

    @Override
    public int getDataSourceType() {
        return mVideoView != null ? mVideoView.getDataSourceType() : DATA_SOURCE_TYPE_UNKNOWN;
    }

    @Override
    public int getSuggestedDataSourceType() {
        return mVideoView != null ? mVideoView.getSuggestedDataSourceType() : DATA_SOURCE_TYPE_UNKNOWN;
    }

    @Override
    public long getCurrentPosition() {
        return mVideoView != null ? mVideoView.getCurrentPosition() : 0L;
    }

    @Override
    public int getDuration() {
        return mVideoView != null ? mVideoView.getDuration() : 0;
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mVideoView != null ? mVideoView.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount() {
        return mVideoView != null ? mVideoView.getDropFrameCount() : 0;
    }

    @Override
    public long getBytesLoaded() {
        return mVideoView != null ? mVideoView.getBytesLoaded() : 0;
    }

    @Override
    public MediaError getLastError() {
        return mVideoView != null ? mVideoView.getLastError() : null;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mVideoView != null ? mVideoView.getCodecInformation() : null;
    }

    @Override
    public boolean isMbr() {
        return mVideoView != null && mVideoView.isMbr();
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mVideoView != null ? mVideoView.getBitrates() : null;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return mVideoView != null ? mVideoView.getCurrentBitrate() : null;
    }

    @Override
    public void setDefaultBandwidth(int bandwidth) {
        if (mVideoView != null) {
            mVideoView.setDefaultBandwidth(bandwidth);
        }
    }

    @Override
    public void setBandwidthRange(int bandwidthMin, int bandwidthMax) {
        if (mVideoView != null) {
            mVideoView.setBandwidthRange(bandwidthMin, bandwidthMax);
        }
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        if (mVideoView != null) {
            mVideoView.switchBitrate(bitrate);
        }
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mVideoView != null && mVideoView.isMultiAudioStreams();
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mVideoView != null ? mVideoView.getAudioStreams() : null;
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        return mVideoView != null ? mVideoView.getCurrentAudioStream() : null;
    }

    @Override
    public void setDefaultLanguage(String language) {
        if (mVideoView != null) {
            mVideoView.setDefaultLanguage(language);
        }
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage audioStream) {
        if (mVideoView != null) {
            mVideoView.switchAudioStream(audioStream);
        }
    }

    @Override
    public boolean isInDebugMode() {
        return mVideoView != null && mVideoView.isInDebugMode();
    }

    @Override
    public String getDeubgInformation() {
        return mVideoView != null ? mVideoView.getDeubgInformation() : null;
    }

    @Override
    public void switchDebugMode(boolean on) {
        if (mVideoView != null) {
            mVideoView.switchDebugMode(on);
        }
    }

    @Override
    public boolean hasClosedCaption() {
        return mVideoView != null && mVideoView.hasClosedCaption();
    }

    @Override
    public int getCurrentClosedCaption() {
        return mVideoView != null ? mVideoView.getCurrentClosedCaption() : CLOSED_CAPTION_CHANNEL_OFF;
    }

    @Override
    public void setDefaultClosedCaption(int channel) {
        if (mVideoView != null) {
            mVideoView.setDefaultClosedCaption(channel);
        }
    }

    @Override
    public void switchClosedCaption(int channel) {
        if (mVideoView != null) {
            mVideoView.switchClosedCaption(channel);
        }
    }

    @Override
    public boolean isFullScreen() {
        return mVideoView != null && mVideoView.isFullScreen();
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        if (mVideoView != null) {
            mVideoView.setFullScreen(fullScreen);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mVideoView != null) {
            mVideoView.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public int getVideoWidth() {
        return mVideoView.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mVideoView.getVideoHeight();
    }

    /**
     * Forwards each of the four system UI events to its hook of the same name. It is registered
     * and removed together with the view binding.
     */
    private final VideoView.FullScreenSystemUiCallbacks mFullScreenSystemUiCallbacks = new VideoView.FullScreenSystemUiCallbacks() {
        @Override
        public void onFullScreenSystemUiEnabled() {
            VideoController.this.onFullScreenSystemUiEnabled();
        }

        @Override
        public void onFullScreenSystemUiDisabled() {
            VideoController.this.onFullScreenSystemUiDisabled();
        }

        @Override
        public void onFullScreenSystemUiShown() {
            VideoController.this.onFullScreenSystemUiShown();
        }

        @Override
        public void onFullScreenSystemUiHidden() {
            VideoController.this.onFullScreenSystemUiHidden();
        }
    };

    /**
     * Returns null for a null root, and also when nothing matches, never an empty list. Views are
     * collected depth first with each parent before its children. For example, a root with id 5
     * holding a child with id 5 yields [root, child].
     */
    public static final List<View> findViews(View root, int id) {
        return root != null ? findViews(root, id, null) : null;
    }

    /**
     * The list is created only at the first match and passed back up through each call, so every
     * recursion level must keep the returned reference.
     */
    private static List<View> findViews(View view, int id, List<View> list) {
        if (view.getId() == id) {
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, c = group.getChildCount(); i < c; i++) {
                list = findViews(group.getChildAt(i), id, list);
            }
        }
        return list;
    }

    /**
     * A VisibleDecider receives the request instead of having its visibility set. A hidden view
     * becomes GONE rather than INVISIBLE, so it gives up its layout space. A null view passes
     * through to setVisibility, which ignores it.
     */
    public static final void setVisible(View view, boolean visible) {
        if (view instanceof VisibleDecider) {
            ((VisibleDecider) view).setRequestedVisible(visible);
        } else {
            setVisibility(view, visible ? View.VISIBLE : View.GONE);
        }
    }

    public static final void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The first matching case wins: CheckedDecider, then Checkable, then the drawable level (1 for
     * checked, 0 for not), so a plain ImageView with a level-list drawable can still show the
     * state.
     */
    public static final void setChecked(View view, boolean checked) {
        if (view != null) {
            if (view instanceof CheckedDecider) {
                ((CheckedDecider) view).setRequestedChecked(checked);
            } else if (view instanceof Checkable) {
                ((Checkable) view).setChecked(checked);
            } else {
                setDrawableLevel(view, checked);
            }
        }
    }

    /**
     * An EnabledDecider receives the request instead of the direct setEnabled call. Null views are
     * ignored.
     */
    public static final void setEnabled(View view, boolean enabled) {
        if (view != null) {
            if (view instanceof EnabledDecider) {
                ((EnabledDecider) view).setRequestedEnabled(enabled);
            } else {
                view.setEnabled(enabled);
            }
        }
    }

    public static void setDrawableLevel(View view, boolean checked) {
        setDrawableLevel(view, checked ? 1 : 0);
    }

    /**
     * An ImageView uses its content drawable, and any other view uses its background. If neither
     * is present, the call has no effect.
     */
    public static void setDrawableLevel(View view, int level) {
        if (view != null) {
            Drawable drawable;
            if (view instanceof ImageView) {
                drawable = ((ImageView) view).getDrawable();
            } else {
                drawable = view.getBackground();
            }
            if (drawable != null) {
                drawable.setLevel(level);
            }
        }
    }

    /**
     * A TextDecider is checked before TextView, so a text view implementing both receives the
     * request. Other view types are ignored.
     */
    public static final void setText(View view, CharSequence text) {
        if (view != null) {
            if (view instanceof TextDecider) {
                ((TextDecider) view).setRequestedText(text);
            } else if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
    }

    /**
     * A plain mutable holder with public fields and no logic. Whoever fills it is responsible for
     * keeping the fields consistent with each other.
     */
    public static class SeekState {
        public boolean available;
        public boolean live;
        public boolean completed;
        public boolean dragging;
        public long beginTime;
        public long endTime;
        public long duration;
        public long position;
        public long offset;
        public float percent;
        public float mediaPercent;
        public long mediaPosition;
        public long mediaOffset;
        public CharSequence durationString;
        public CharSequence positionString;
        public CharSequence mediaPositionString;
        public SeekStateProvider draggedFrom;
    }

    public interface SeekStateObserver {

        void onStateChanged(SeekState state);
    }

    /**
     * formatNone supplies the text to show when there is no value. The live flag lets an
     * implementation format live times differently.
     */
    public interface MediaTimeFormat {

        CharSequence formatNone();

        CharSequence formatDuration(long duration, boolean live);

        CharSequence formatPosition(long position, boolean live);
    }

    /**
     * The STATE_ constants are the values passed as the state argument of onSeekStateChanged.
     */
    public interface SeekStateProvider {

        int STATE_UP = 0;
        int STATE_DOWN = 1;
        int STATE_MOVE = 2;

        float getPercent();

        void setOnSeekStateChangeListener(OnSeekStateChangeListener l);

        interface OnSeekStateChangeListener {

            void onSeekStateChanged(SeekStateProvider provider, int state);
        }
    }

    /**
     * A view implementing one of these Decider interfaces receives the requested value from the
     * static helpers instead of having the property applied directly, so the final result is up to
     * the view.
     */
    public interface VisibleDecider {

        void setRequestedVisible(boolean visible);
    }

    public interface CheckedDecider {

        void setRequestedChecked(boolean checked);
    }

    public interface EnabledDecider {

        void setRequestedEnabled(boolean enabled);
    }

    public interface TextDecider {

        void setRequestedText(CharSequence text);
    }

    /**
     * A bar is showable only when it is both supported and requested visible. show and hide record
     * whether it should display.
     */
    public interface ControlBar extends VisibleDecider {

        void setSupported(boolean supported);

        boolean isSupported();

        boolean isShowable();

        void show(boolean animation);

        void hide(boolean animation);
    }

    /**
     * Keeps the displayed state separate from showability. show can be called while the bar is not
     * showable, and it then appears once it becomes showable.
     */
    public static abstract class VirtualControlBar implements ControlBar {

        private boolean mSupported;
        private boolean mRequestedVisible;

        /**
         * While mFirst is true, the first show or hide always acts, whatever mShowing says, and
         * showability changes are not reported.
         */
        private boolean mFirst = true;
        private boolean mShowing;
        /**
         * Remembers the animation flag of the last show call, so a later return to showable
         * replays it.
         */
        private boolean mShowingAnimation;

        /**
         * Starts supported and requested visible. Because mFirst is still true, the updateState
         * call reports nothing.
         */
        public VirtualControlBar() {
            updateState(true, true);
        }

        @Override
        public boolean isSupported() {
            return mSupported;
        }

        @Override
        public boolean isShowable() {
            return mSupported && mRequestedVisible;
        }

        /**
         * Both setters skip updateState when the value is unchanged, so repeated calls never fire
         * onShowableChanged.
         */
        @Override
        public void setSupported(boolean supported) {
            if (mSupported != supported) {
                updateState(supported, mRequestedVisible);
            }
        }

        @Override
        public void setRequestedVisible(boolean visible) {
            if (mRequestedVisible != visible) {
                updateState(mSupported, visible);
            }
        }

        /**
         * The animation flag is recorded even when the bar is already showing. onShow runs only if
         * the bar is showable, but mShowing becomes true either way.
         */
        @Override
        public void show(boolean animation) {
            mShowingAnimation = animation;
            if (mFirst || !mShowing) {
                mFirst = false;
                mShowing = true;
                if (isShowable()) {
                    onShow(animation);
                }
            }
        }

        /**
         * The first call never animates, because animation is ANDed with !first. onHide runs even
         * when the bar is not showable, as long as it counts as showing.
         */
        @Override
        public void hide(boolean animation) {
            if (mFirst || mShowing) {
                final boolean first = mFirst;
                mFirst = false;
                mShowing = false;
                onHide(animation && !first);
            }
        }

        protected void onShow(boolean animation) {
        }

        protected void onHide(boolean animation) {
        }

        /**
         * Trace: after show(true), setSupported(false) calls onHide(false) and setSupported(true)
         * calls onShow(true). The hide path leaves mShowing unchanged, so the bar can come back.
         */
        protected void onShowableChanged(boolean showable) {
            if (showable) {
                if (mShowing) {
                    onShow(mShowingAnimation);
                }
            } else {
                onHide(false);
            }
        }

        /**
         * Compares showability before and after the update and reports only a real flip, and only
         * after the first show or hide.
         */
        private void updateState(boolean supported, boolean visible) {
            final boolean lastShowable = isShowable();
            mSupported = supported;
            mRequestedVisible = visible;
            final boolean currShowable = isShowable();
            if (currShowable != lastShowable && !mFirst) {
                onShowableChanged(currShowable);
            }
        }
    }

    /**
     * These constants repeat the MediaControl values, so selector code can use them without
     * referring to MediaControl.
     */
    public interface BitrateSelector extends Selector {

        int BANDWIDTH_AUTO = MediaControl.BANDWIDTH_AUTO;
        int BANDWIDTH_NO_LIMIT = MediaControl.BANDWIDTH_NO_LIMIT;

        int BITRATE_ID_AUTO = MediaControl.BITRATE_ID_AUTO;

        DataType.IdBitrate BITRATE_AUTO = MediaControl.BITRATE_AUTO;

        void setOnBitrateChangeListener(OnBitrateChangeListener l);

        void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int bitrateId);

        interface OnBitrateChangeListener {

            void onBitrateSelected(DataType.IdBitrate bitrate);

            void onBandwidthRangeSelected(int bandwidthMin, int bandwidthMax);
        }
    }

    public interface ClosedCaptionSelector extends Selector {

        void setOnClosedCaptionChangeListener(OnClosedCaptionChangeListener l);

        void onClosedCaptionDetected(int channel);

        void onClosedCaptionSwitched(int channel);

        interface OnClosedCaptionChangeListener {

            void onClosedCaptionSelected(int channel);

        }
    }

    public interface AudioStreamSelector extends Selector {

        void setOnAudioStreamChangeListener(OnAudioStreamChangeListener l);

        void onAudioStreamsLoaded(List<DataType.IdLanguage> allStreams, int streamId);

        interface OnAudioStreamChangeListener {

            void onAudioStreamSelected(DataType.IdLanguage audioStream);
        }
    }

    /**
     * onStartSelecting and onFinishSelecting pass in the selector that fired them, so one listener
     * can serve several selectors. onReset has no arguments.
     */
    public interface Selector {

        void setOnSelectorChangeListener(OnSelectorChangeListener l);

        void onReset();

        interface OnSelectorChangeListener {

            void onStartSelecting(Selector sender);

            void onFinishSelecting(Selector sender);
        }
    }

    /**
     * Receives the debug text as one string, as returned by getDeubgInformation.
     */
    public interface DebugRender {

        void setDebugInformation(String info);
    }

    /**
     * Maps the bar's show and hide to the controller's system UI visibility. The animation flag is
     * ignored, and nothing happens while the controller has no view bound.
     */
    public static class FullScreenSystemUiControlBar extends VirtualControlBar {

        private final VideoController mController;

        public FullScreenSystemUiControlBar(VideoController controller) {
            mController = controller;
        }

        @Override
        public void onShow(boolean animation) {
            mController.setFullScreenSystemUiShown(true);
        }

        @Override
        public void onHide(boolean animation) {
            mController.setFullScreenSystemUiShown(false);
        }
    }
}
