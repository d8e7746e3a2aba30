/*
 * A FrameLayout that plays video through its own MediaPlayerManager. At construction it adds a
 * SurfaceView and a caption drawer. The surface is handed to the manager when it is created and
 * taken back when it is destroyed, and every MediaControl call is forwarded to the manager. A
 * VideoController added as a child is bound to the view. The full screen flag lives in the
 * manager; changing it posts a runnable that moves the view into the activity's content frame, or
 * back to where it stood. It also recomputes whether the system UI is managed and tells the
 * registered callbacks.
 */
package com.garlavo.media.control;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavo.media.control.compat.SystemUiCompat;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows a video: a FrameLayout holding the video surface, the closed captions and, from XML, its
 * VideoController, which is bound as soon as it is added, while inflating. Every MediaControl
 * call goes to the view's own MediaPlayerManager, which plays on the surface while it exists.
 * The picture keeps the video's aspect ratio. In full screen the view moves over its activity's
 * content, in the full screen orientation and, where supported, with the system UI hidden.
 */
public class VideoView extends FrameLayout implements MediaControl {

    /**
     * Told when the full screen system UI is taken over or given back, and when it shows or hides.
     */
    public interface FullScreenSystemUiCallbacks {

        /**
         * Called from updateFullScreenSystemUi after the full screen flags are applied, when full
         * screen, the supported flag and platform support all hold.
         */
        void onFullScreenSystemUiEnabled();

        /**
         * Called after the system UI flags are reset to visible, once any of those three
         * conditions stops holding.
         */
        void onFullScreenSystemUiDisabled();

        /**
         * Called from the system UI visibility listener, and only while the full screen system UI
         * is enabled.
         */
        void onFullScreenSystemUiShown();

        void onFullScreenSystemUiHidden();
    }

    /**
     * Created once in initialize and never replaced; it also holds the full screen state that
     * isFullScreen reports.
     */
    private MediaPlayerManager mMediaPlayerManager;

    /**
     * Re-measured in onMeasure to the video's aspect ratio, within the view's bounds.
     */
    private SurfaceView mSurfaceView;

    /**
     * Registered with the manager as its closed caption render, so caption samples and positions
     * reach it from there.
     */
    private VideoClosedCaptionDrawer mClosedCaptionDrawer;

    /**
     * Null while no controller child is bound; set and cleared only in onViewAdded and
     * onViewRemoved.
     */
    private VideoController mVideoController;

    /**
     * Insertion order sets the notification order, and adding the same callbacks twice has no
     * effect.
     */
    private final Set<FullScreenSystemUiCallbacks> mFullScreenSystemUiCallbacks = new LinkedHashSet<>();

    /**
     * When false, dispatchTouchEvent stops parents from intercepting gestures that start here.
     */
    private boolean mSupportScrolling = true;

    /**
     * With UNSPECIFIED, entering full screen leaves the activity's requested orientation
     * unchanged.
     */
    private int mFullScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * When true, onConfigurationChanged turns full screen on or off from the new orientation.
     */
    private boolean mFullScreenOnLandscape;

    /**
     * Only the caller's preference; updateFullScreenSystemUi combines it with the full screen
     * state and platform support.
     */
    private boolean mFullScreenSystemUiSupported;

    /**
     * The last computed result, compared with each new one so flags and callbacks change only on a
     * real transition.
     */
    private boolean mFullScreenSystemUiEnabled;

    /**
     * Where the view stood before full screen; null while not moved.
     */
    private ViewGroup mNormalParent;

    /**
     * Restores the view to the same place among its siblings when full screen ends.
     */
    private int mNormalIndex;

    /**
     * Kept because the content frame gets MATCH_PARENT params while in full screen.
     */
    private ViewGroup.LayoutParams mNormalLayoutParams;

    /**
     * Restored on exit even when no full screen orientation was set, in which case the activity
     * gets back the value it already had.
     */
    private int mNormalOrientation;

    /**
     * Relays the manager's events to the callback set with setCallback, and lays the surface out
     * again when the video size changes.
     */
    private final WrappedCallback mCallback = new WrappedCallback() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            // The wrapped callback relays the event first; requestLayout then makes onMeasure fit
            // the surface to the new size.
            super.onVideoSizeChanged(width, height);
            requestLayout();
        }
    };

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The manager only gets a holder once the surface exists, so playback renders to a
            // live surface.
            mMediaPlayerManager.bindSurface(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The manager is told before the surface goes away; a later surfaceCreated binds the
            // new holder again.
            mMediaPlayerManager.unbindSurface();
        }
    };

    private final SystemUiCompat.OnSystemUiVisibilityChangeListenerCompat mSystemUiListener =
            new SystemUiCompat.OnSystemUiVisibilityChangeListenerCompat() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Changes seen outside the enabled mode, such as in the normal layout, are not
                    // reported.
                    if (mFullScreenSystemUiEnabled) {
                        final boolean shown = SystemUiCompat.isSystemUIShown(visibility);
                        // Iterating a copy lets a callback add or remove callbacks during dispatch
                        // without a ConcurrentModificationException.
                        for (FullScreenSystemUiCallbacks callbacks : new ArrayList<>(mFullScreenSystemUiCallbacks)) {
                            if (shown) {
                                callbacks.onFullScreenSystemUiShown();
                            } else {
                                callbacks.onFullScreenSystemUiHidden();
                            }
                        }
                    }
                }
            };

    /**
     * Moves the view over the activity's content for full screen and back afterwards. It runs
     * posted, so a change made while the view is being attached does not edit the hierarchy
     * mid-way.
     */
    private final Runnable mFullScreenLayout = new Runnable() {
        @Override
        public void run() {
            final Activity activity = findActivity();
            final ViewGroup parent = (ViewGroup) getParent();
            final boolean fullScreen = isFullScreen();
            // mNormalParent is non-null exactly while the view sits in the content frame. A run
            // whose target state is already in place does nothing, so extra posted runs are
            // harmless. For example, full screen on and off again before the first run leaves the
            // view where it was. With no activity or no parent, nothing moves either.
            if (activity == null || parent == null || fullScreen == (mNormalParent != null)) {
                return;
            }
            if (fullScreen) {
                mNormalParent = parent;
                // Index, params and orientation are recorded before the view is removed, because
                // afterwards it no longer has an index in the parent.
                mNormalIndex = parent.indexOfChild(VideoView.this);
                mNormalLayoutParams = getLayoutParams();
                mNormalOrientation = activity.getRequestedOrientation();
                // The view must leave its parent first, since a view can have only one parent.
                parent.removeView(VideoView.this);
                final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                // Appended last to the activity's content frame, so it is drawn over the rest of
                // the content.
                content.addView(VideoView.this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (mFullScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    activity.setRequestedOrientation(mFullScreenOrientation);
                }
            } else {
                // Here the parent is the content frame the view was moved into.
                parent.removeView(VideoView.this);
                mNormalParent.addView(VideoView.this, mNormalIndex, mNormalLayoutParams);
                // Cleared so the next entry into full screen records the position afresh.
                mNormalParent = null;
                activity.setRequestedOrientation(mNormalOrientation);
            }
        }
    };

    public VideoView(Context context) {
        super(context);
        // All three constructors share initialize, so the manager, surface and caption drawer
        // exist whichever one inflation uses.
        initialize(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        mMediaPlayerManager = MediaPlayerManager.newVideoInstance(context);
        // The callback is set before any surface or caption render is attached.
        mMediaPlayerManager.setCallback(mCallback);

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(mSurfaceCallback);
        // Centred, so when onMeasure shrinks the surface to the video's aspect ratio the spare
        // space is split evenly on both sides.
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mClosedCaptionDrawer = new VideoClosedCaptionDrawer(context);
        // Added after the surface, so the captions draw on top of it, at the bottom centre.
        addView(mClosedCaptionDrawer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mMediaPlayerManager.setClosedCaptionRender(mClosedCaptionDrawer);

        SystemUiCompat.setOnSystemUiVisibilityChangeListener(this, mSystemUiListener);
    }

    /**
     * The first VideoController added becomes this view's controller.
     */
    @Override
    public void onViewAdded(View child) {
        // This also runs for the surface and caption drawer added in initialize; they are not
        // controllers and are skipped.
        super.onViewAdded(child);
        // While a controller is bound, any further controller child is ignored.
        if (mVideoController == null && child instanceof VideoController) {
            mVideoController = (VideoController) child;
            mVideoController.onBindVideoView(this);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Only removing the bound controller unbinds it; afterwards the next controller added can
        // bind.
        if (child == mVideoController) {
            mVideoController.onUnbindVideoView();
            mVideoController = null;
        }
    }

    /**
     * Fits the surface to the video's aspect ratio within the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures every child, the surface included, to the full view size; the surface
        // alone is then measured again smaller. The view's own measured size stays as super set
        // it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final long videoWidth = getVideoWidth();
        final long videoHeight = getVideoHeight();
        // While the video size is unknown, reported as zero, the surface keeps the full view size.
        if (videoWidth > 0 && videoHeight > 0) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Compares the aspect ratios by cross-multiplying in long arithmetic. Example: a
            // 1920x1200 view and a 1280x720 video give 1280*1200 = 1536000 > 1920*720 = 1382400,
            // so the height becomes 1920*720/1280 = 1080 and the width stays 1920.
            if (videoWidth * height > width * videoHeight) {
                height = (int) (width * videoHeight / videoWidth);
            } else {
                width = (int) (height * videoWidth / videoHeight);
            }
            mSurfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Without scrolling support, a parent may not take over a gesture that starts on this view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The request is made at the start of each gesture, on ACTION_DOWN, because the disallow
        // flag lasts only one gesture.
        if (!mSupportScrolling && event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mFullScreenOnLandscape) {
            // setFullScreen ignores a state that is already in effect, so repeated configuration
            // changes are harmless.
            setFullScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    private Activity findActivity() {
        Context context = getContext();
        // The view's context may wrap the activity, so the chain of base contexts is walked until
        // an Activity appears. null means no activity, and then the full screen move is skipped.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setCallback(Callback callback) {
        // The wrapper stays registered with the manager, so a new callback replaces the old one
        // without touching the manager.
        mCallback.setCallback(callback);
    }

    public VideoClosedCaptionDrawer.CCConfigurator getClosedCaptionConfigurator() {
        return mClosedCaptionDrawer.getConfigurator();
    }

    /**
     * Does nothing while no controller is bound; the same holds for hideVideoController.
     */
    public void showVideoController() {
        if (mVideoController != null) {
            mVideoController.setVisibility(VISIBLE);
        }
    }

    public void hideVideoController() {
        if (mVideoController != null) {
            mVideoController.setVisibility(GONE);
        }
    }

    /**
     * Scrolling is supported by default: a scrolling parent may take over a drag over this view.
     */
    public void setSupportScrolling(boolean supportScrolling) {
        // Read on each ACTION_DOWN, so a change applies from the next gesture.
        mSupportScrolling = supportScrolling;
    }

    /**
     * @param orientation an ActivityInfo.SCREEN_ORIENTATION_* value; UNSPECIFIED keeps the
     *                    activity's own orientation in full screen.
     */
    public void setFullScreenOrientation(int orientation) {
        mFullScreenOrientation = orientation;
    }

    /**
     * When set, turning to landscape enters full screen and turning back leaves it.
     */
    public void setFullScreenOnLandscape(boolean fullScreenOnLandscape) {
        mFullScreenOnLandscape = fullScreenOnLandscape;
    }

    public void setFullScreenSystemUiSupported(boolean supported) {
        mFullScreenSystemUiSupported = supported;
        // Recomputed at once, so toggling support while already in full screen takes effect
        // immediately.
        updateFullScreenSystemUi();
    }

    /**
     * True while in full screen with the system UI supported, on a platform that can hide it.
     */
    public boolean isFullScreenSystemUiEnabled() {
        return mFullScreenSystemUiEnabled;
    }

    /**
     * Shows or hides the system UI; only while the full screen system UI is enabled.
     */
    public void setFullScreenSystemUiShown(boolean shown) {
        // Ignored unless enabled, so the system UI is never hidden outside full screen through
        // this call.
        if (mFullScreenSystemUiEnabled) {
            SystemUiCompat.setSystemUiVisibility(this,
                    shown ? SystemUiCompat.SYSTEM_UI_SHOW_FULL_SCREEN : SystemUiCompat.SYSTEM_UI_HIDE_FULL_SCREEN);
        }
    }

    public void addFullScreenSystemUiCallbacks(FullScreenSystemUiCallbacks callbacks) {
        mFullScreenSystemUiCallbacks.add(callbacks);
    }

    public void removeFullScreenSystemUiCallbacks(FullScreenSystemUiCallbacks callbacks) {
        mFullScreenSystemUiCallbacks.remove(callbacks);
    }

    private void updateFullScreenSystemUi() {
        // Enabled only when the caller supports it, the view is in full screen and the platform
        // can hide the system UI.
        final boolean enabled = mFullScreenSystemUiSupported && isFullScreen() && SystemUiCompat.isSystemUiSupported();
        if (mFullScreenSystemUiEnabled != enabled) {
            mFullScreenSystemUiEnabled = enabled;
            // Entering applies the full screen flags with the UI shown; leaving resets them to
            // plain visible.
            SystemUiCompat.setSystemUiVisibility(this,
                    enabled ? SystemUiCompat.SYSTEM_UI_SHOW_FULL_SCREEN : SystemUiCompat.SYSTEM_UI_FLAG_VISIBLE);
            // A copy is iterated for the same reason as in the visibility listener.
            for (FullScreenSystemUiCallbacks callbacks : new ArrayList<>(mFullScreenSystemUiCallbacks)) {
                if (enabled) {
                    callbacks.onFullScreenSystemUiEnabled();
                } else {
                    callbacks.onFullScreenSystemUiDisabled();
                }
            }
        }
    }

    @Override
    public boolean isFullScreen() {
        // The state is kept by the manager, so the view and the manager cannot disagree.
        return mMediaPlayerManager.isFullScreen();
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // A call with the current state does nothing, so the move, the system UI update and
        // onFullScreenChanged happen only on a real change.
        if (fullScreen != isFullScreen()) {
            // The manager is updated first, so the posted move and updateFullScreenSystemUi both
            // read the new state through isFullScreen.
            mMediaPlayerManager.setFullScreen(fullScreen);
            // The move runs later on the UI thread and reads isFullScreen when it runs, not the
            // value passed here.
            post(mFullScreenLayout);
            updateFullScreenSystemUi();
            onFullScreenChanged(fullScreen);
        }
    }

    /**
     * Called on every full screen change, after the listeners.
     */
    protected void onFullScreenChanged(boolean fullScreen) {
    }

    @Override
    public boolean isBuffering() {
        return mMediaPlayerManager.isBuffering();
    }

    @Override
    public long getBytesLoaded() {
        return mMediaPlayerManager.getBytesLoaded();
    }

    @Override
    public void setMediaStrategy(MediaStrategy strategy) {
        mMediaPlayerManager.setMediaStrategy(strategy);
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        return mMediaPlayerManager.getMediaStrategy();
    }

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        mMediaPlayerManager.setConfigurator(configurator);
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mMediaPlayerManager.getConfigurator();
    }

    @Override
    public MediaConnection getMediaConnection() {
        return mMediaPlayerManager.getMediaConnection();
    }

    @Override
    public void setMediaConnection(MediaConnection connection) {
        mMediaPlayerManager.setMediaConnection(connection);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener l) {
        mMediaPlayerManager.addOnPositionUpdateListener(l);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener l, long interval) {
        mMediaPlayerManager.addOnPositionUpdateListener(l, interval);
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener l) {
        mMediaPlayerManager.removeOnPositionUpdateListener(l);
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener l) {
        mMediaPlayerManager.setOnRequestRestartListener(l);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        mMediaPlayerManager.setOnPreparedListener(l);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        mMediaPlayerManager.setOnCompletionListener(l);
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        mMediaPlayerManager.setOnErrorListener(l);
    }

    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener l) {
        mMediaPlayerManager.setOnFullScreenChangedListener(l);
    }

    @Override
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener l) {
        mMediaPlayerManager.setOnID3DataStreamUpdateListener(l);
    }

    @Override
    public int getCurrentDecoder() {
        return mMediaPlayerManager.getCurrentDecoder();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayerManager.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setBandwidthRange(int backupBandwidth, int highestBandwidth) {
        mMediaPlayerManager.setBandwidthRange(backupBandwidth, highestBandwidth);
    }

    @Override
    public void setDefaultBandwidth(int bandwidth) {
        mMediaPlayerManager.setDefaultBandwidth(bandwidth);
    }

    @Override
    public void setDefaultClosedCaption(int closedCaption) {
        mMediaPlayerManager.setDefaultClosedCaption(closedCaption);
    }

    @Override
    public void setDefaultLanguage(String language) {
        mMediaPlayerManager.setDefaultLanguage(language);
    }

    @Override
    public void setRequestHeaders(Map<String, String> requestHeaders) {
        mMediaPlayerManager.setRequestHeaders(requestHeaders);
    }

    @Override
    public void setKeyRedirect(String oldUrl, String newUrl) {
        mMediaPlayerManager.setKeyRedirect(oldUrl, newUrl);
    }

    @Override
    public void setKeyRedirect(String oldUrl, byte[] decryptedKey) {
        mMediaPlayerManager.setKeyRedirect(oldUrl, decryptedKey);
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mMediaPlayerManager.getCodecInformation();
    }

    @Override
    public int getDropFrameCount() {
        return mMediaPlayerManager.getDropFrameCount();
    }

    @Override
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener l) {
        mMediaPlayerManager.setOnCodecInformationReadyListener(l);
    }

    @Override
    public String getDeubgInformation() {
        return mMediaPlayerManager.getDeubgInformation();
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mMediaPlayerManager.getAdvertisement();
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        mMediaPlayerManager.setAdvertisement(advertisement);
    }

    @Override
    public void setAdvertisementMode(int adMode) {
        mMediaPlayerManager.setAdvertisementMode(adMode);
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics mediaAnalytics) {
        mMediaPlayerManager.setMediaAnalytics(mediaAnalytics);
    }

    @Override
    public boolean isMediaEnabled() {
        return mMediaPlayerManager.isMediaEnabled();
    }

    @Override
    public void setMediaEnabled(boolean enabled) {
        mMediaPlayerManager.setMediaEnabled(enabled);
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return mMediaPlayerManager.isMediaConnectionEnabled();
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mMediaPlayerManager.getRawPlayer();
    }

    @Override
    public boolean isLive() {
        return mMediaPlayerManager.isLive();
    }

    @Override
    public int getSuggestedDataSourceType() {
        return mMediaPlayerManager.getSuggestedDataSourceType();
    }

    @Override
    public int getDataSourceType() {
        return mMediaPlayerManager.getDataSourceType();
    }

    @Override
    public boolean isMbr() {
        return mMediaPlayerManager.isMbr();
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mMediaPlayerManager.getAudioStreams();
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mMediaPlayerManager.isMultiAudioStreams();
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        return mMediaPlayerManager.getCurrentAudioStream();
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mMediaPlayerManager.getBitrates();
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return mMediaPlayerManager.getCurrentBitrate();
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayerManager.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayerManager.getDuration();
    }

    @Override
    public boolean hasClosedCaption() {
        return mMediaPlayerManager.hasClosedCaption();
    }

    @Override
    public int getCurrentClosedCaption() {
        return mMediaPlayerManager.getCurrentClosedCaption();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mMediaPlayerManager.getMediaRequest();
    }

    @Override
    public MediaError getLastError() {
        return mMediaPlayerManager.getLastError();
    }

    @Override
    public void releaseMedia() {
        mMediaPlayerManager.releaseMedia();
    }

    @Override
    public void resumeMedia() {
        mMediaPlayerManager.resumeMedia();
    }

    @Override
    public void pauseMedia() {
        mMediaPlayerManager.pauseMedia();
    }

    @Override
    public void pauseAdvertisement() {
        mMediaPlayerManager.pauseAdvertisement();
    }

    @Override
    public void resumeAdvertisement() {
        mMediaPlayerManager.resumeAdvertisement();
    }

    @Override
    public void restartMedia() {
        mMediaPlayerManager.restartMedia();
    }

    @Override
    public void seekTo(long position) {
        mMediaPlayerManager.seekTo(position);
    }

    @Override
    public void toLive() {
        mMediaPlayerManager.toLive();
    }

    /**
     * onMeasure reads this together with getVideoHeight; while either is zero, the surface keeps
     * the full view size.
     */
    @Override
    public int getVideoWidth() {
        return mMediaPlayerManager.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayerManager.getVideoHeight();
    }

    @Override
    public boolean openAdvertisement(Runnable runnable) {
        return mMediaPlayerManager.openAdvertisement(runnable);
    }

    @Override
    public boolean isCompleted() {
        return mMediaPlayerManager.isCompleted();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayerManager.isPlaying();
    }

    @Override
    public boolean isAdvertisementCompleted() {
        return mMediaPlayerManager.isAdvertisementCompleted();
    }

    @Override
    public void openMedia(MediaRequest request) {
        mMediaPlayerManager.openMedia(request);
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage language) {
        mMediaPlayerManager.switchAudioStream(language);
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        mMediaPlayerManager.switchBitrate(bitrate);
    }

    @Override
    public void switchClosedCaption(int channel) {
        mMediaPlayerManager.switchClosedCaption(channel);
    }

    @Override
    public void switchDebugMode(boolean enable) {
        mMediaPlayerManager.switchDebugMode(enable);
    }

    @Override
    public boolean isInDebugMode() {
        return mMediaPlayerManager.isInDebugMode();
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mMediaPlayerManager.getSeekRange();
    }
}
