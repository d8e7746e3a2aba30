/*
 * Drives a player control overlay. On each refresh it rebuilds a mask of player state flags and
 * pushes only the changed bits to child views whose tags bind visibility, checked and enabled
 * state to flag expressions. A hierarchy listener discovers child views as they come and go, and
 * registers control bars, selectors, seek providers and observers, debug renders, click functions
 * and text keys. Touches pass through a gesture detector that toggles the bars, pauses, switches
 * full screen or changes volume, while a handler hides the bars after an idle delay and merges
 * posted refreshes into one. Seek views share one seek state, recomputed from the seek range on
 * every position tick or drag and broadcast to each observer.
 */
package com.garlavo.media.control.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.media.control.MediaConnection;
import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.assist.FlagsManager;
import com.garlavo.media.control.assist.HandlerTimer;
import com.garlavo.media.control.assist.HierarchyScanner;
import com.garlavo.media.control.assist.MediaGestureDetector;
import com.garlavo.media.control.assist.MediaVolumeManager;
import com.garlavo.media.control.assist.MultiClickDetector;
import com.garlavo.media.control.assist.StyleableManager;
import com.garlavo.media.control.assist.TagsConfiguration;
import com.garlavo.media.control.assist.TagsParser;
import com.garlavo.media.core.DataType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * All three constructors end in initialize, so defaults, styled attributes and the hierarchy
 * listener are in place before inflation adds any child view.
 */
public class CommonVideoController extends VideoController {

    public static final String TAG = "CommonVideoController";

    /**
     * Gesture bits for setSupportedGestures, combined with bitwise or; for example 1 | 8 enables
     * double click pause and vertical volume only.
     */
    public static final int GESTURE_NONE = 0;
    public static final int GESTURE_DOUBLE_CLICK_PAUSE = 1;
    public static final int GESTURE_PINCH_FULL_SCREEN = 1 << 1;
    public static final int GESTURE_SCROLL_HORIZONTAL_SEEK = 1 << 2;
    public static final int GESTURE_SCROLL_VERTICAL_VOLUME = 1 << 3;

    /**
     * 255 sets the low eight bits and so covers all four gesture constants; removing pinch (2)
     * from it leaves 253.
     */
    public static final int GESTURE_ALL = 255;

    /**
     * Consulted by retry(); returning true means the listener handled the retry and resumeMedia is
     * skipped.
     */
    public interface OnRetryListener {

        boolean onRetry(CommonVideoController controller);

    }

    /**
     * Click listener made for an onclick tag: it looks up a public no-argument method, named by
     * the tag value, on the target and invokes it by reflection on every click.
     */
    public static class OnFunctionClickListener implements View.OnClickListener {

        private final Object mTarget;

        private final String mFunction;

        public OnFunctionClickListener(Object target, String function) {
            mTarget = target;
            mFunction = function;
        }

        @Override
        public void onClick(View view) {
            Object target = mTarget;
            // The argument list is stripped, so "retry()" and "retry" both resolve to the method
            // retry.
            String func = generateFunction(mFunction);
            try {
                Class<?> clazz = target.getClass();
                // getMethod finds only public methods, inherited ones included, that take no
                // parameters; a name that matches nothing throws and lands in the catch below.
                Method method = clazz.getMethod(func);
                method.invoke(target);
            } catch (Exception e) {
                if (MediaLog.isLoggingEnabled()) {
                    MediaLog.e(TAG, "Failed to execute function: " + func);
                }
            }
        }

        /**
         * Cuts at the last opening parenthesis and trims, so " toggleFullscreen ( ) " becomes
         * "toggleFullscreen"; a value without a parenthesis is only trimmed.
         */
        private static String generateFunction(String function) {
            int index = function.lastIndexOf('(');
            String func = index != -1 ? function.substring(0, index) : function;
            return func.trim();
        }
    }

    /**
     * Key to text store whose writes reach views in batches. It is an inner class so that commit
     * can read the controller's map of keys to bound views. Writes are only allowed between edit()
     * and commit().
     */
    public class CommonTextsEditor {

        /**
         * Keys are compared verbatim with the trimmed value of a view's text tag, so a view tagged
         * ${titleText} receives whatever setTitleText stores.
         */
        public static final String KEY_TITLE_TEXT = "${titleText}";

        public static final String KEY_DESCRIPTION_TEXT = "${descriptionText}";

        public static final String KEY_ERROR_TEXT = "${errorText}";

        public static final String KEY_LOADING_TEXT = "${loadingText}";

        public static final String KEY_MESSAGE_TEXT = "${messageText}";

        public static final String KEY_CONNECTION_TEXT = "${connectionText}";

        /**
         * Stored in place of a null value, so clearing a text still counts as a change and empties
         * the bound views.
         */
        private static final String NONE = "";

        /**
         * Latest value for each key; it survives commits, so a view bound later can still be
         * filled from it.
         */
        private final Map<String, CharSequence> mMap = new HashMap<String, CharSequence>();

        /**
         * Keys written since the last commit; only these are pushed to views.
         */
        private final Set<String> mChanges = new HashSet<String>();

        private boolean mEditing = false;

        protected CommonTextsEditor() {
        }

        /**
         * Only raises the editing flag; calling it again is harmless and keeps pending changes
         * pending.
         */
        @SuppressWarnings("UnusedReturnValue")
        public CommonTextsEditor edit() {
            mEditing = true;
            return this;
        }

        /**
         * Lowers the editing flag first, then writes each changed key's value to every view bound
         * to it right now, and finally empties the change set.
         */
        public void commit() {
            mEditing = false;

            Set<String> changes = mChanges;
            if (!changes.isEmpty()) {
                Map<String, CharSequence> map = mMap;
                Map<String, Set<View>> texts = mTexts;
                String key;
                CharSequence text;
                Set<View> views;
                for (Iterator<String> iterator = changes.iterator(); iterator.hasNext(); ) {
                    key = iterator.next();
                    text = map.get(key);
                    if (text != null) {
                        // A changed key with no bound view is dropped from the change set here,
                        // but its value stays in the map for bindText to apply later.
                        views = texts.get(key);
                        if (views != null) {
                            for (View view : views) {
                                CommonVideoController.setText(view, text);
                            }
                        }
                    }
                }
                changes.clear();
            }
        }

        /**
         * Throws IllegalStateException unless edit() came first. A null or blank key is ignored
         * silently, and keys are trimmed, so " ${errorText} " and "${errorText}" are the same key.
         */
        @SuppressWarnings("UnusedReturnValue")
        public CommonTextsEditor setText(String key, CharSequence value) {
            if (!mEditing) {
                throw new IllegalStateException("Please call edit() first.");
            }

            if (key != null) {
                key = key.trim();
                if (key.length() != 0) {
                    if (value == null) {
                        value = NONE;
                    }
                    Map<String, CharSequence> map = mMap;
                    // put returns the old value, which is compared by reference. Storing the same
                    // instance again marks nothing, while an equal but distinct string still
                    // counts as a change.
                    if (map.put(key, value) != value) {
                        mChanges.add(key);
                    }
                }
            }
            return this;
        }

        /**
         * Returns null for a key never set, which bindText takes as nothing to apply yet.
         */
        public CharSequence getText(String key) {
            return mMap.get(key);
        }

        /**
         * Each of these convenience setters goes through setText, so each one also requires edit()
         * first and returns the editor for chaining.
         */
        public CommonTextsEditor setTitleText(CharSequence value) {
            return setText(KEY_TITLE_TEXT, value);
        }

        public CommonTextsEditor setDescriptionText(CharSequence value) {
            return setText(KEY_DESCRIPTION_TEXT, value);
        }

        public CommonTextsEditor setErrorText(CharSequence value) {
            return setText(KEY_ERROR_TEXT, value);
        }

        public CommonTextsEditor setLoadingText(CharSequence value) {
            return setText(KEY_LOADING_TEXT, value);
        }

        public CommonTextsEditor setMessageText(CharSequence value) {
            return setText(KEY_MESSAGE_TEXT, value);
        }

        public CommonTextsEditor setConnectionText(CharSequence value) {
            return setText(KEY_CONNECTION_TEXT, value);
        }
    }

    /**
     * One manager shared by all controllers. Each next call below yields the mask for one state,
     * and the name passed with it is the word FlagsPair resolves tag expressions against.
     */
    protected static final FlagsManager FLAGS = new FlagsManager();

    /**
     * Unnamed and set on every refresh. Its first appearance in the changed mask forces a full
     * re-apply of every tagged view.
     */
    protected static final int FLAG_INITIALIZED = FLAGS.next();

    /**
     * Constant flags: onUpdateFlags always sets true and always clears false.
     */
    protected static final int FLAG_TRUE = FLAGS.next("true");

    protected static final int FLAG_FALSE = FLAGS.next("false");

    protected static final int FLAG_IN_DEBUG_MODE = FLAGS.next("debug");

    protected static final int FLAG_IN_IDLE_STATE = FLAGS.next("idle");

    protected static final int FLAG_IN_LOADING_STATE = FLAGS.next("loading");

    protected static final int FLAG_IN_ERROR_STATE = FLAGS.next("error");

    protected static final int FLAG_IN_PLAYBACK_STATE = FLAGS.next("playback");

    protected static final int FLAG_IS_PLAYING = FLAGS.next("playing");

    protected static final int FLAG_IS_BUFFERING = FLAGS.next("buffering");

    protected static final int FLAG_IS_COMPLETED = FLAGS.next("completed");

    protected static final int FLAG_IS_LIVE = FLAGS.next("live");

    protected static final int FLAG_IS_MBR = FLAGS.next("multi_bitrate");

    protected static final int FLAG_IS_CC_DETECTED = FLAGS.next("has_cc");

    protected static final int FLAG_IS_MULTI_AUDIO = FLAGS.next("multi_audio");

    protected static final int FLAG_IS_FULLSCREEN = FLAGS.next("full");

    protected static final int FLAG_IS_SUPPORT_FULLSCREEN_CONTROLS = FLAGS.next("support_full");

    protected static final int FLAG_IS_LANDSCAPE = FLAGS.next("land");

    protected static final int FLAG_IS_EXPANDED = FLAGS.next("expanded");

    protected static final int FLAG_IS_CONNECTION_ENABLED = FLAGS.next("connection");

    /**
     * Milliseconds, because setHideControlBarLater passes this value to sendMessageDelayed; a
     * delay of 0 or less disables auto-hide.
     */
    protected static final int DEFAULT_HIDE_CONTROL_BARS_DELAY = 3 * 1000;

    /**
     * Step used by rewind and forward, added to an offset measured in the units of
     * getCurrentPosition.
     */
    protected static final int DEFAULT_FAST_FORWARD_REWIND_OFFSET = 10 * 1000;

    /**
     * Builds the styleable lookup for the attributes declared under M_CommonVideoController.
     */
    private static final StyleableManager.StyleableCreator CREATOR =
            new StyleableManager.StyleableCreator() {
                @Override
                protected String styleable() {
                    return "M_" + CommonVideoController.class.getSimpleName();
                }
            };

    private VideoController.MediaTimeFormat mMediaTimeFormat;

    /**
     * Gesture mask last passed to setSupportedGestures, kept so the add and remove helpers can
     * combine with it.
     */
    private int mSupportedGestures;

    private MediaGestureDetector mMediaGestureDetector;

    /**
     * Installed on the bound video view, so touches on the video surface reach the same gesture
     * detector as touches on the controller itself.
     */
    private final View.OnTouchListener mOnTouchListener =
            new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mMediaGestureDetector.onContainerTouchEvent(v, event);
                }
            };

    /**
     * Maps detected gestures to player actions: a tap toggles the bars, a double tap pauses or
     * resumes, a pinch changes full screen and a vertical scroll sets the volume.
     */
    private final MediaGestureDetector.OnMediaGestureListener mOnMediaGestureListener =
            new MediaGestureDetector.OnMediaGestureListener() {

                // Scale for vertical scrolling; together with the division by height in
                // onScrollVertically it makes half the view height span a full volume range.
                private static final float FACTOR_SCROLL_VOLUME = 2.0f;

                private final MediaGestureDetector.ScrollHelper mScrollHelper =
                        new MediaGestureDetector.ScrollHelper();

                // Flips debug mode each time the detector reports its debug gesture.
                @Override
                public void onDebug() {
                    CommonVideoController.this.switchDebugMode(
                            !CommonVideoController.this.isInDebugMode());
                }

                // Returns true in both branches, so a tap always counts as handled.
                @Override
                public boolean onClick() {
                    if (mShowingControlBar) {
                        hideControlBar();
                    } else {
                        showControlBar();
                    }
                    return true;
                }

                // Outside playback state the double tap is still consumed but does nothing. Inside
                // it, showing the bars also restarts their hide timer.
                @Override
                public boolean onDoubleClick() {
                    if (isInPlaybackState()) {
                        togglePauseResume();
                        showControlBar();
                    }
                    return true;
                }

                // Pinching in leaves full screen and pinching out enters it.
                @Override
                public boolean onPinch(boolean in) {
                    setFullScreen(!in);
                    return true;
                }

                @Override
                public void onScrollHorizontally(int x, int y) {
                }

                @Override
                public void onFinishScrollHorizontally(int x) {
                }

                @Override
                public void onScrollVertically(int x, int y) {
                    // A zero height before layout would divide by zero, so vertical scrolling is
                    // ignored until the view has a size.
                    int height = getHeight();
                    if (height > 0) {
                        MediaVolumeManager manager = MediaVolumeManager.getInstance();
                        float percent = manager.getVolumePercent();
                        // The scroll distance becomes a fraction of the view height times two;
                        // with height 500 and y of -125 the offset is 250 / 500 = 0.5.
                        float offset = (-y * FACTOR_SCROLL_VOLUME) / height;
                        // The helper combines the volume read at this point, the offset and the
                        // negated x, and its result becomes the new volume percent.
                        mScrollHelper.scroll(-x, percent, offset);
                        percent = mScrollHelper.getScrollPercent();
                        manager.setVolumePercent(percent, true);
                    }
                }

                @Override
                public void onFinishScrollVertically(int y) {
                    // Resets the helper, so the next vertical scroll starts from whatever the
                    // volume is at that time.
                    mScrollHelper.reset();
                }
            };

    /**
     * Bars that are shown and hidden together; filled by the hierarchy scanner and by the full
     * screen system UI bar.
     */
    private final ArrayList<ControlBar> mControlBars = new ArrayList<ControlBar>();

    /**
     * Becomes true only after a show finds at least one showable bar; the tap gesture reads it to
     * choose between show and hide.
     */
    protected boolean mShowingControlBar;

    /**
     * Effective keep value worked out by setKeepControlBar; while it is true, hideControlBar does
     * nothing.
     */
    private boolean mComputedKeepControlBar;

    /**
     * Last value passed to setKeepControlBar, replayed whenever the selecting or connection state
     * changes.
     */
    private boolean mRequestedKeepControlBar;

    /**
     * Mirrors whether a hide message is pending, so repeated requests with the same value neither
     * cancel nor restart the timer.
     */
    private boolean mHideControlBarLater = false;

    private int mHideControlBarsDelay;

    private boolean mKeepControlBarsWhenMediaConnectionEnabled;

    private boolean mSupportFullscreenControls;

    /**
     * The single seek state shared by every seek provider and observer.
     */
    private final SeekState mSeekState = new SeekState();

    private final ArrayList<SeekStateObserver> mSeekStateObservers =
            new ArrayList<SeekStateObserver>();

    /**
     * Provider state 0 ends a drag and seeks; states 1 and 2 both update the drag preview; any
     * other value is ignored.
     */
    private final SeekStateProvider.OnSeekStateChangeListener mOnSeekStateChangeListener =
            new SeekStateProvider.OnSeekStateChangeListener() {
                @Override
                public void onSeekStateChanged(SeekStateProvider provider, int state) {
                    float percent = provider.getPercent();
                    switch (state) {
                        case 0:
                            finishSeekGroupDragging(percent);
                            break;
                        case 1:
                        case 2:
                            trackSeekGroupDragging(provider, percent);
                            break;
                    }
                }
            };

    /**
     * Selectors found in the hierarchy; reset together and fed loaded bitrates, audio streams and
     * caption channels.
     */
    private final ArrayList<Selector> mSelectors = new ArrayList<Selector>();

    /**
     * True from a selector's start to its finish, and while true it keeps the control bars up.
     */
    private boolean mSelecting;

    /**
     * Both callbacks replay the last requested keep value, so that setKeepControlBar folds the new
     * selecting state into its result.
     */
    private final Selector.OnSelectorChangeListener mOnSelectorChangeListener =
            new Selector.OnSelectorChangeListener() {
                @Override
                public void onStartSelecting(Selector selector) {
                    mSelecting = true;
                    setKeepControlBar(mRequestedKeepControlBar);
                }

                @Override
                public void onFinishSelecting(Selector selector) {
                    mSelecting = false;
                    setKeepControlBar(mRequestedKeepControlBar);
                }
            };

    /**
     * Forwards a chosen bitrate or bandwidth range from a bitrate selector to the base controller.
     */
    private final BitrateSelector.OnBitrateChangeListener mOnBitrateChangeListener =
            new BitrateSelector.OnBitrateChangeListener() {
                @Override
                public void onBitrateSelected(DataType.IdBitrate bitrate) {
                    switchBitrate(bitrate);
                }

                @Override
                public void onBandwidthRangeSelected(int min, int max) {
                    setBandwidthRange(min, max);
                }
            };

    /**
     * Forwards a chosen caption channel to the base controller.
     */
    private final ClosedCaptionSelector.OnClosedCaptionChangeListener mOnClosedCaptionChangeListener =
            new ClosedCaptionSelector.OnClosedCaptionChangeListener() {
                @Override
                public void onClosedCaptionSelected(int channel) {
                    switchClosedCaption(channel);
                }
            };

    /**
     * Forwards a chosen audio stream to the base controller.
     */
    private final AudioStreamSelector.OnAudioStreamChangeListener mOnAudioStreamChangeListener =
            new AudioStreamSelector.OnAudioStreamChangeListener() {
                @Override
                public void onAudioStreamSelected(DataType.IdLanguage stream) {
                    switchAudioStream(stream);
                }
            };

    private final ArrayList<DebugRender> mDebugRenders = new ArrayList<DebugRender>();

    /**
     * Refreshes every debug render once per interval while debug mode is on and at least one
     * render is registered. onUpdate returns -1 instead of an interval as soon as either condition
     * fails.
     */
    private final HandlerTimer mDebugTimer = new HandlerTimer() {

        private static final long INTERVAL_DEBUG = 1000L; // 1s

        @Override
        protected long onUpdate() {
            if (!canUpdateDebugRenders()) {
                return -1L;
            }

            // The debug string is built once per tick and shared by all renders.
            String debugInfo = getDeubgInformation();
            for (DebugRender render : mDebugRenders) {
                render.setDebugInformation(debugInfo);
            }

            return INTERVAL_DEBUG;
        }

    };

    /**
     * Groups rapid rewind and forward clicks into one seek. The clicks move a preview offset
     * inside the seek range, and only the final offset is seeked to.
     */
    private final MultiClickDetector mFRMultiClickDetector = new MultiClickDetector() {

        private long mOffset;

        private long mDuration;

        private boolean mStarted;

        @Override
        protected void onStartMultiClick() {
            // The do-while(false) works as a breakable block: any failed check leaves mStarted
            // false, and later clicks in the group are then ignored.
            boolean started = false;
            do {
                if (!isInPlaybackState()) {
                    break;
                }

                DataType.SeekRange range = getSeekRange();
                if (range == null) {
                    break;
                }

                // A range without a positive length cannot be turned into a percent, so the group
                // does not start.
                long duration = range.endTime - range.beginTime;
                if (duration <= 0L) {
                    break;
                }

                started = true;
                // The offset is measured from the range start; for example, position 25000 with a
                // begin time of 5000 gives 20000.
                mOffset = getCurrentPosition() - range.beginTime;
                mDuration = duration;
            } while (false);
            mStarted = started;
        }

        @Override
        protected void onSingleClick(int num) {
            if (mStarted) {
                // Each click adds its signed amount and the result is clamped to [0, duration];
                // from 5000, a step of -10000 gives 0, not -5000.
                mOffset = Math.min(Math.max(mOffset + num, 0L), mDuration);
                // The percent of the range drives the same drag preview that a seek bar uses.
                float percent = (float) mOffset / mDuration;
                trackSeekGroupDragging(null, percent);
            }
        }

        @Override
        protected void onFinishMultiClick() {
            if (mStarted) {
                // mStarted is cleared before seeking, so a click arriving after the finish cannot
                // extend a group that is already done.
                onCancelMultiClick();
                float percent = (float) mOffset / mDuration;
                finishSeekGroupDragging(percent);
            }
        }

        @Override
        protected void onCancelMultiClick() {
            mStarted = false;
        }

    };

    /**
     * Shared listener set by bindOnClickListener; it routes clicks to onClickBoundView so
     * subclasses can react.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickBoundView(v);
        }
    };

    /**
     * Delayed message that hides the control bars once the idle delay runs out.
     */
    private static final int MSG_HIDE_CONTROL_BAR = 1;

    /**
     * Posted refresh, merged into one by postRefreshComponents.
     */
    private static final int MSG_REFRESH_COMPONENTS = 2;

    /**
     * Built without a looper argument, so it runs on the looper of the thread that constructs the
     * view.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = true;
            switch (msg.what) {
                case MSG_HIDE_CONTROL_BAR: {
                    hideControlBar();
                    break;
                }
                case MSG_REFRESH_COMPONENTS: {
                    refreshComponents();
                    break;
                }
                default: {
                    handled = false;
                    break;
                }
            }
            return handled;
        }
    });

    /**
     * Flag mask from the latest refresh; XOR with the previous one finds which tag bindings need
     * re-applying.
     */
    private int mCurrentFlags;

    /**
     * Label used to read each view's own tag string; null until a tags configuration supplies one.
     */
    private String mViewTagsLabel;

    /**
     * View id to tag string, filled from the configuration or by addBuiltInTag. A configuration
     * may set it to null, and both accessors allow for that.
     */
    private SparseArray<String> mBuiltInTags = new SparseArray<String>();

    /**
     * Position update interval, from the default or the styled attribute.
     */
    private int mUpdatePositionInterval;

    /**
     * Created on first use by editTexts; bindText reads it to fill newly bound views.
     */
    private CommonTextsEditor mTextsEditor;

    private int mFastForwardRewindOffset;

    /**
     * Listener set from outside through setOnHierarchyChangeListener; it receives each event after
     * the scanner has handled it.
     */
    private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener_Stub;

    /**
     * Installed once through super in initialize, so an outside caller cannot replace it and child
     * tracking keeps working.
     */
    private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener =
            new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    mHierarchyScanner.onChildViewAdded(parent, child);
                    ViewGroup.OnHierarchyChangeListener listener =
                            mOnHierarchyChangeListener_Stub;
                    if (listener != null) {
                        listener.onChildViewAdded(parent, child);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                    mHierarchyScanner.onChildViewRemoved(parent, child);
                    ViewGroup.OnHierarchyChangeListener listener =
                            mOnHierarchyChangeListener_Stub;
                    if (listener != null) {
                        listener.onChildViewRemoved(parent, child);
                    }
                }
            };

    /**
     * Registers each added descendant under every role it implements, so one view can be a control
     * bar, a selector and a seek provider at the same time.
     */
    private final HierarchyScanner mHierarchyScanner =
            new HierarchyScanner() {

                @Override
                public void onDescendantViewAdded(View view) {
                    if (view instanceof ControlBar) {
                        addControlBar((ControlBar) view);
                    }

                    if (view instanceof Selector) {
                        addSelector((Selector) view);
                    }

                    if (view instanceof SeekStateObserver) {
                        addSeekStateObserver((SeekStateObserver) view);
                    }

                    if (view instanceof SeekStateProvider) {
                        addSeekStateProvider((SeekStateProvider) view);
                    }

                    if (view instanceof DebugRender) {
                        addDebugRender((DebugRender) view);
                    }

                    // Built-in tags keyed by view id are parsed first, then the view's own tag
                    // string, so both sources add bindings.
                    String tags = getBuiltInTag(view.getId());
                    TagsParser.parse(view, tags, mTagsCallback);

                    tags = TagsParser.getViewTag(view, mViewTagsLabel);
                    TagsParser.parse(view, tags, mTagsCallback);

                    // A refresh pushes only changed bits, so a view added after the first refresh
                    // would otherwise miss the current state; passing -1 marks every bit as
                    // changed.
                    if (getFlags(FLAG_INITIALIZED)) {
                        // update view states
                        TagProperties tagProperties = getTagProperties(view);
                        if (tagProperties != null) {
                            tagProperties.setFlags(view, mCurrentFlags, -1);
                        }
                    }
                }

                // Mirrors the add path and also drops the view's text and flag bindings, so
                // removed views stop being updated.
                @Override
                public void onDescendantViewRemoved(View view) {
                    if (view instanceof ControlBar) {
                        removeControlBar((ControlBar) view);
                    }

                    if (view instanceof Selector) {
                        removeSelector((Selector) view);
                    }

                    if (view instanceof SeekStateObserver) {
                        removeSeekStateObserver((SeekStateObserver) view);
                    }

                    if (view instanceof SeekStateProvider) {
                        removeSeekStateProvider((SeekStateProvider) view);
                    }

                    if (view instanceof DebugRender) {
                        removeDebugRender((DebugRender) view);
                    }

                    unbindText(view);
                    removeTagProperties(view);
                }
            };

    /**
     * The string tags onclick and text bind a method call or a text key; visible, checked and
     * enabled become flag expressions; any other tag name is ignored.
     */
    private final TagsParser.Callback mTagsCallback =
            new TagsParser.Callback() {
                @Override
                public void onDetected(View view, String tag, String value) {
                    if ("onclick".equals(tag)) {
                        bindClickFunction(view, value);
                    } else if ("text".equals(tag)) {
                        bindText(view, value);
                    }
                }

                @Override
                public void onDetected(View view, String tag, TagsParser.TagsValue value) {
                    if ("visible".equals(tag)) {
                        TagProperties tagProperties = getTagProperties(view);
                        // A later tag of the same kind replaces the earlier pair, so a view's own
                        // visible tag overrides a built-in one parsed before it.
                        tagProperties.visible =
                                new FlagsManager.FlagsPair(FLAGS, value);
                    } else if ("checked".equals(tag)) {
                        TagProperties tagProperties = getTagProperties(view);
                        tagProperties.checked =
                                new FlagsManager.FlagsPair(FLAGS, value);
                    } else if ("enabled".equals(tag)) {
                        TagProperties tagProperties = getTagProperties(view);
                        tagProperties.enabled =
                                new FlagsManager.FlagsPair(FLAGS, value);
                    }
                }

                @Override
                public void onParseFailed(String type, String message, String tags) {
                    if (MediaLog.isLoggingEnabled()) {
                        MediaLog.e(TAG, String.format(
                                "Failed to parse %s '%s' in tag '%s'", type, message, tags));
                    }
                }
            };

    /**
     * Text key to the views bound to it; one view can sit under several keys.
     */
    private final Map<String, Set<View>> mTexts = new HashMap<String, Set<View>>();

    /**
     * Weak keys, so a view dropped without a removal callback is not kept alive by this map.
     */
    private final Map<View, TagProperties> mTagProperties = new WeakHashMap<View, TagProperties>();

    /**
     * Created on the first system UI enable and reused after that.
     */
    private FullScreenSystemUiControlBar mFullScreenSystemUiControlBar;

    private OnRetryListener mOnRetryListener;

    public CommonVideoController(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * The order matters here. The volume manager is created first because vertical scrolling calls
     * getInstance. Defaults are then overridden by styled attributes. The detector must exist
     * before setSupportedGestures touches it. Finally the hierarchy listener is installed before
     * any child arrives.
     */
    private void initialize(Context context, AttributeSet attrs) {
        // make sure MediaVolumeManager was initialized
        MediaVolumeManager.createInstance(context);

        mSupportFullscreenControls = true;
        mKeepControlBarsWhenMediaConnectionEnabled = true;

        mHideControlBarsDelay = DEFAULT_HIDE_CONTROL_BARS_DELAY;
        mUpdatePositionInterval = DEFAULT_UPDATE_POSITION_INTERVAL;
        mFastForwardRewindOffset = DEFAULT_FAST_FORWARD_REWIND_OFFSET;

        mSupportedGestures = GESTURE_ALL;

        initStyleable(context, attrs);

        mMediaGestureDetector = new MediaGestureDetector(context);
        mMediaGestureDetector.setOnGestureListener(mOnMediaGestureListener);

        setSupportedGestures(mSupportedGestures);
        // This goes through super because this class's own override only stores an outside
        // listener.
        super.setOnHierarchyChangeListener(mOnHierarchyChangeListener);
    }

    /**
     * Without attributes, or without a styleable the manager can resolve, every default set by
     * initialize stays in place.
     */
    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        StyleableManager manager = CREATOR.create(context);
        if (manager == null) {
            return;
        }

        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, manager.array, 0, 0);

        int index = manager.getAttributeIndex("m_hideControlBarsDelay");
        if (index != StyleableManager.INVALID_INDEX) {
            mHideControlBarsDelay =
                    typedArray.getInt(index, mHideControlBarsDelay);
        }

        index = manager.getAttributeIndex("m_updatePositionInterval");
        if (index != StyleableManager.INVALID_INDEX) {
            mUpdatePositionInterval =
                    typedArray.getInt(index, mUpdatePositionInterval);
            // Also applied through setUpdatePositionInterval, not only stored here.
            setUpdatePositionInterval(mUpdatePositionInterval);
        }

        index = manager.getAttributeIndex("m_fastForwardRewindOffset");
        if (index != StyleableManager.INVALID_INDEX) {
            mFastForwardRewindOffset =
                    typedArray.getInt(index, mFastForwardRewindOffset);
        }

        index = manager.getAttributeIndex("m_supportedGestures");
        if (index != StyleableManager.INVALID_INDEX) {
            mSupportedGestures =
                    typedArray.getInt(index, mSupportedGestures);
        }

        // Read before the tags configuration, so the cache mode is known when it is loaded.
        boolean cacheConfig = false;
        index = manager.getAttributeIndex("m_cacheTagsConfig");
        if (index != StyleableManager.INVALID_INDEX) {
            cacheConfig = typedArray.getBoolean(index, cacheConfig);
        }

        index = manager.getAttributeIndex("m_tagsConfig");
        if (index != StyleableManager.INVALID_INDEX) {
            // -1 means the attribute holds no resource, and in that case no tags configuration is
            // loaded.
            int resId = typedArray.getResourceId(index, -1);
            if (resId != -1) {

                int cacheMode = TagsConfiguration.CACHE_MODE_NONE;
                if (cacheConfig) {
                    cacheMode = TagsConfiguration.CACHE_MODE_CACHE;
                }

                initTags(context, resId, cacheMode);
            }
        }

        // Recycled after every attribute has been read.
        typedArray.recycle();
    }

    /**
     * A null configuration leaves the current label and built-in tags as they were.
     */
    private void initTags(Context context, int resId, int cacheMode) {
        TagsConfiguration configuration =
                TagsConfiguration.load(context, resId, cacheMode);
        if (configuration != null) {
            mViewTagsLabel = configuration.getViewTagsLabel();
            mBuiltInTags = configuration.getTags();
        }
    }

    /**
     * First refresh after the inflated children are attached; it sets FLAG_INITIALIZED and pushes
     * the full state to every tagged view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshComponents();
    }

    /**
     * Runs at once and cancels any posted refresh, since this call already covers it.
     */
    public void refreshComponents() {
        mHandler.removeMessages(MSG_REFRESH_COMPONENTS);
        onRefreshComponents();
    }

    /**
     * Merges calls: a burst of calls made in one pass leaves exactly one queued refresh.
     */
    public void postRefreshComponents() {
        Handler handler = mHandler;
        handler.removeMessages(MSG_REFRESH_COMPONENTS);
        handler.sendEmptyMessage(MSG_REFRESH_COMPONENTS);
    }

    /**
     * Searches the window's decor view; returns null for a null activity or when no controller is
     * found.
     */
    public static CommonVideoController find(Activity activity) {
        if (activity == null) {
            return null;
        }

        View root = activity.getWindow().getDecorView();
        return find(root);
    }

    /**
     * Depth-first with children in index order; returns the first controller met, the root itself
     * included.
     */
    public static CommonVideoController find(View root) {
        if (root == null) {
            return null;
        }

        if (root instanceof CommonVideoController) {
            return (CommonVideoController) root;
        }

        if (root instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) root;
            int childCount = viewGroup.getChildCount();
            View child;
            for (int i = 0; i < childCount; i++) {
                child = viewGroup.getChildAt(i);
                CommonVideoController controller = find(child);
                if (controller != null) {
                    return controller;
                }
            }
        }

        return null;
    }

    /**
     * Refreshes only on a real change, so the new support flag reaches the tag bindings.
     */
    public void setSupportFullScreenControls(boolean support) {
        if (mSupportFullscreenControls != support) {
            mSupportFullscreenControls = support;
            refreshComponents();
        }
    }

    /**
     * Replays the last keep request, so the connection rule takes effect at once.
     */
    public void setKeepControlBarsWhenMediaConnectionEnabled(boolean keep) {
        if (mKeepControlBarsWhenMediaConnectionEnabled != keep) {
            mKeepControlBarsWhenMediaConnectionEnabled = keep;
            setKeepControlBar(mRequestedKeepControlBar);
        }
    }

    /**
     * Throws IllegalArgumentException for a zero or negative offset.
     */
    public void setFastForwardRewindOffset(int offset) {
        if (offset <= 0) {
            throw new IllegalArgumentException("Offset must greater than 0.");
        }
        mFastForwardRewindOffset = offset;
    }

    /**
     * Sends each of the four gesture bits to the detector. Other bits stay in the mask but do not
     * reach the detector. This must not run before the detector exists.
     */
    public void setSupportedGestures(int gestures) {
        mSupportedGestures = gestures;

        MediaGestureDetector detector = mMediaGestureDetector;
        detector.setDoubleClickSupported((gestures & GESTURE_DOUBLE_CLICK_PAUSE) != 0);
        detector.setPinchSupported((gestures & GESTURE_PINCH_FULL_SCREEN) != 0);
        detector.setScrollHorizontallySupported((gestures & GESTURE_SCROLL_HORIZONTAL_SEEK) != 0);
        detector.setScrollVerticallySupported((gestures & GESTURE_SCROLL_VERTICAL_VOLUME) != 0);
    }

    /**
     * For example, starting from 0, adding 1 | 4 gives 5.
     */
    public void addSupportedGestures(int gestures) {
        setSupportedGestures(mSupportedGestures | gestures);
    }

    /**
     * For example, removing 4 from 5 leaves 1.
     */
    public void removeSupportedGestures(int gestures) {
        setSupportedGestures(mSupportedGestures & ~gestures);
    }

    /**
     * Throws NullPointerException for null, so getTimeFormat never returns null.
     */
    public void setTimeFormat(VideoController.MediaTimeFormat format) throws NullPointerException {
        if (format == null) {
            throw new NullPointerException("Format must not be null.");
        }
        mMediaTimeFormat = format;
    }

    /**
     * Creates a CommonMediaTimeFormat lazily when none has been set.
     */
    public VideoController.MediaTimeFormat getTimeFormat() {
        if (mMediaTimeFormat == null) {
            mMediaTimeFormat = new CommonMediaTimeFormat();
        }
        return mMediaTimeFormat;
    }

    public void showLoading() {
        setControllerState(CONTROLLER_STATE_LOADING);
    }

    /**
     * Commits the text first, which updates the bound views, then switches to the loading state.
     */
    public void showLoading(CharSequence loadingText) {
        editTexts().setLoadingText(loadingText).commit();
        showLoading();
    }

    public void showMessage() {
        setControllerState(CONTROLLER_STATE_IDLE);
    }

    /**
     * Commits the message text first, then switches to the idle state.
     */
    public void showMessage(CharSequence messageText) {
        editTexts().setMessageText(messageText).commit();
        showMessage();
    }

    /**
     * While the bars are visible, a touch in progress cancels the auto-hide and lifting the finger
     * restarts it, so the bars stay up during interaction. It always returns true, so the
     * controller keeps receiving the whole gesture stream whatever its children return.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Lets the detector check every event for its debug gesture before children see it.
        mMediaGestureDetector.testDebug(this, event);
        if (mShowingControlBar) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    setHideControlBarLater(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setHideControlBarLater(true);
                    break;
            }
        }
        super.dispatchTouchEvent(event);
        return true;
    }

    /**
     * Touches that no child consumed fall through to the detector.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mMediaGestureDetector.onTouchEvent(this, event);
    }

    /**
     * Touches on the video view are routed to the detector as container touches.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onBindVideoView(VideoView videoView) {
        super.onBindVideoView(videoView);
        videoView.setOnTouchListener(mOnTouchListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onUnbindVideoView() {
        // The listener is removed before the base class unbinds, while mVideoView is still set.
        VideoView videoView = mVideoView;
        if (videoView != null) {
            videoView.setOnTouchListener(null);
        }
        super.onUnbindVideoView();
    }

    /**
     * Like the playback callbacks below, it refreshes after the base class has updated its state,
     * so the flags read the new values.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshComponents();
    }

    @Override
    protected void onPause() {
        super.onPause();
        refreshComponents();
    }

    @Override
    protected void onSeek(long position) {
        super.onSeek(position);
        refreshComponents();
    }

    @Override
    protected void onSeekLive() {
        super.onSeekLive();
        refreshComponents();
    }

    @Override
    protected void onSeekCompleted() {
        super.onSeekCompleted();
        refreshComponents();
    }

    @Override
    protected void onCompletion() {
        super.onCompletion();
        refreshComponents();
    }

    /**
     * Tells every selector to reset; no refresh runs here.
     */
    @Override
    protected void onReset(boolean resetFromOpen) {
        super.onReset(resetFromOpen);
        for (Selector selector : mSelectors) {
            selector.onReset();
        }
    }

    /**
     * Position ticks update only the seek state and its texts, not the tag flags.
     */
    @Override
    protected void onPositionUpdate(long position) {
        updateSeekState(position);
    }

    /**
     * Selectors receive the list first; the refresh is posted rather than run, so loads that
     * arrive together share one refresh.
     */
    @Override
    protected void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int bitrateId) {
        super.onBitrateLoaded(bitrates, bitrateId);
        for (Selector selector : mSelectors) {
            if (selector instanceof BitrateSelector) {
                BitrateSelector bitrateSelector = (BitrateSelector) selector;
                bitrateSelector.onBitrateLoaded(bitrates, bitrateId);
            }
        }
        postRefreshComponents();
    }

    /**
     * Same pattern as bitrates: the audio selectors are fed first, then one refresh is posted.
     */
    @Override
    protected void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int streamId) {
        super.onAudioStreamLoaded(streams, streamId);
        for (Selector selector : mSelectors) {
            if (selector instanceof AudioStreamSelector) {
                AudioStreamSelector audioStreamSelector = (AudioStreamSelector) selector;
                audioStreamSelector.onAudioStreamsLoaded(streams, streamId);
            }
        }
        postRefreshComponents();
    }

    /**
     * Caption selectors learn of the new channel first, then one refresh is posted.
     */
    @Override
    protected void onClosedCaptionDetected(int channel) {
        super.onClosedCaptionDetected(channel);
        for (Selector selector : mSelectors) {
            if (selector instanceof ClosedCaptionSelector) {
                ClosedCaptionSelector closedCaptionSelector = (ClosedCaptionSelector) selector;
                closedCaptionSelector.onClosedCaptionDetected(channel);
            }
        }
        postRefreshComponents();
    }

    /**
     * Forwards the switched channel to each closed caption selector.
     */
    @Override
    protected void onClosedCaptionSwitched(int channel) {
        super.onClosedCaptionSwitched(channel);
        for (Selector selector : mSelectors) {
            if (selector instanceof ClosedCaptionSelector) {
                ClosedCaptionSelector closedCaptionSelector = (ClosedCaptionSelector) selector;
                closedCaptionSelector.onClosedCaptionSwitched(channel);
            }
        }
    }

    /**
     * Debug renders start updating when debug mode turns on; when it turns off, the timer's next
     * tick returns -1.
     */
    @Override
    protected void onDeubgModeChanged(boolean debugMode) {
        super.onDeubgModeChanged(debugMode);
        refreshComponents();
        if (debugMode) {
            startUpdateDebugRenders();
        }
    }

    /**
     * The keep rule depends on the connection, so the last request is replayed before the refresh.
     */
    @Override
    protected void onConnectionChanged(MediaConnection connection, boolean enabled) {
        super.onConnectionChanged(connection, enabled);
        setKeepControlBar(mRequestedKeepControlBar);
        refreshComponents();
    }

    @Override
    protected void onConnectionStatusUpdated() {
        super.onConnectionStatusUpdated();
        refreshComponents();
    }

    @Override
    protected void onFullScreenChanged(boolean fullscreen) {
        super.onFullScreenChanged(fullscreen);
        refreshComponents();
    }

    /**
     * Creates the system UI bar once and registers it like any other bar; later calls only switch
     * its support back on.
     */
    @Override
    protected void onFullScreenSystemUiEnabled() {
        super.onFullScreenSystemUiEnabled();
        FullScreenSystemUiControlBar controlBar = mFullScreenSystemUiControlBar;
        if (controlBar == null) {
            controlBar = new FullScreenSystemUiControlBar(this);
            controlBar.setSupported(true);

            addControlBar(controlBar);
            mFullScreenSystemUiControlBar = controlBar;
        } else {
            controlBar.setSupported(true);
        }
    }

    @Override
    protected void onFullScreenSystemUiDisabled() {
        super.onFullScreenSystemUiDisabled();
        FullScreenSystemUiControlBar controlBar = mFullScreenSystemUiControlBar;
        if (controlBar != null) {
            controlBar.setSupported(false);
        }
    }

    /**
     * Showing the system UI also shows the bars, with the usual hide timer.
     */
    @Override
    protected void onFullScreenSystemUiShown() {
        super.onFullScreenSystemUiShown();
        showControlBar();
    }

    @Override
    protected void onControllerStateChanged(int state) {
        super.onControllerStateChanged(state);
        refreshComponents();
    }

    @Override
    protected void onScreenOrientationChanged(boolean landscape) {
        super.onScreenOrientationChanged(landscape);
        refreshComponents();
    }

    /**
     * Hook for views bound through bindOnClickListener; empty here.
     */
    protected void onClickBoundView(View view) {
        // Do nothing.
    }

    /**
     * Rebuilds the flag mask from zero and XORs it with the previous mask to get the changed bits;
     * only bindings that depend on those bits are re-applied. If only playing turns off, for
     * example, changed holds that one bit.
     */
    protected void onRefreshComponents() {
        int last = mCurrentFlags;
        mCurrentFlags = 0;
        onUpdateFlags();
        int want = mCurrentFlags;
        int changed = want ^ last;
        // On the first refresh FLAG_INITIALIZED goes from clear to set, so -1, with all bits set,
        // makes every binding apply in full.
        if ((FLAG_INITIALIZED & changed) != 0) {
            changed = -1;
        }

        if (changed != 0) {
            TagProperties properties;
            for (Map.Entry<View, TagProperties> entry : mTagProperties.entrySet()) {
                View view = entry.getKey();
                properties = entry.getValue();
                properties.setFlags(view, want, changed);
            }
        }

        // Seek availability follows the new flags, and then the seek texts are recomputed.
        SeekState state = mSeekState;
        state.available = getFlags(FLAG_IN_PLAYBACK_STATE);
        state.completed = getFlags(FLAG_IS_COMPLETED);
        state.live = getFlags(FLAG_IS_LIVE);
        updateSeekState(getCurrentPosition());
    }

    /**
     * A new bar is shown or hidden at once to match the current state, using the animated path.
     */
    public void addControlBar(ControlBar controlBar) {
        if (controlBar != null) {
            mControlBars.add(controlBar);
            if (!mShowingControlBar) {
                controlBar.hide(true);
            } else {
                controlBar.show(true);
            }
        }
    }

    public void removeControlBar(ControlBar controlBar) {
        if (controlBar != null) {
            mControlBars.remove(controlBar);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ControlBar> getControlBars() {
        return mControlBars;
    }

    /**
     * Keep holds when requested, while a selector is open, or while a media connection is enabled
     * and that rule is on. Keeping shows the bars without a hide timer; releasing schedules a hide
     * only if the bars are showing.
     */
    public void setKeepControlBar(boolean keep) {
        mRequestedKeepControlBar = keep;

        boolean computed = keep;
        if (!computed) {
            computed = mSelecting;
        }
        if (!computed) {
            computed =
                    mKeepControlBarsWhenMediaConnectionEnabled &&
                            isMediaConnectionEnabled();
        }

        mComputedKeepControlBar = computed;
        if (computed) {
            showControlBar(false, true);
        } else {
            if (mShowingControlBar) {
                setHideControlBarLater(true);
            }
        }
    }

    public void showControlBar() {
        showControlBar(true, true);
    }

    /**
     * The hide timer is set first, even if the bars are already up. If no bar is showable, nothing
     * is shown and mShowingControlBar stays false.
     */
    protected void showControlBar(boolean hideLater, boolean animation) {
        setHideControlBarLater(hideLater);

        if (!mShowingControlBar) {
            showFromVideoView();

            boolean showable = false;
            for (ControlBar controlBar : mControlBars) {
                if (controlBar.isShowable()) {
                    showable = true;
                    break;
                }
            }

            if (showable) {
                mShowingControlBar = true;
                for (ControlBar controlBar : mControlBars) {
                    controlBar.show(animation);
                }
            }
        }
    }

    public void hideControlBar() {
        hideControlBar(true);
    }

    /**
     * Cancels the timer and then hides only when keep is not in force; a kept bar stays up and no
     * new timer is set.
     */
    protected void hideControlBar(boolean animation) {
        setHideControlBarLater(false);

        if (mShowingControlBar) {
            if (!mComputedKeepControlBar) {
                mShowingControlBar = false;

                for (ControlBar controlBar : mControlBars) {
                    controlBar.hide(animation);
                }
            }
        }
    }

    /**
     * True only when no direct child is visible, which includes having no children at all.
     */
    protected boolean canHideController() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Acts only when the boolean changes: it cancels any pending hide and, for true with a
     * positive delay, queues a new one. With 3000 ms, lifting a finger at time t hides the bars at
     * t + 3000 unless a new touch cancels it.
     */
    protected void setHideControlBarLater(boolean later) {
        if (mHideControlBarLater != later) {
            mHideControlBarLater = later;
            Handler handler = mHandler;
            handler.removeMessages(MSG_HIDE_CONTROL_BAR);
            if (later) {
                int delay = mHideControlBarsDelay;
                if (delay > 0) {
                    Message msg = handler.obtainMessage(MSG_HIDE_CONTROL_BAR);
                    handler.sendMessageDelayed(msg, delay);
                }
            }
        }
    }

    /**
     * Hands the current state to a new observer at once, so it starts in sync without waiting for
     * a position tick.
     */
    public void addSeekStateObserver(SeekStateObserver observer) {
        if (observer != null) {
            observer.onStateChanged(mSeekState);
            mSeekStateObservers.add(observer);
        }
    }

    public void removeSeekStateObserver(SeekStateObserver observer) {
        if (observer != null) {
            mSeekStateObservers.remove(observer);
        }
    }

    /**
     * Providers report drags through the shared listener, which routes them to the tracking and
     * finishing methods; removal sets the listener to null.
     */
    public void addSeekStateProvider(SeekStateProvider provider) {
        if (provider != null) {
            provider.setOnSeekStateChangeListener(mOnSeekStateChangeListener);
        }
    }

    public void removeSeekStateProvider(SeekStateProvider provider) {
        if (provider != null) {
            provider.setOnSeekStateChangeListener(null);
        }
    }

    /**
     * Every observer receives the same shared state object.
     */
    public void notifySeekStateChanged() {
        SeekState state = mSeekState;
        for (SeekStateObserver observer : mSeekStateObservers) {
            observer.onStateChanged(state);
        }
    }

    /**
     * Fills the shared seek state from the seek range. The media fields follow playback, while
     * position, offset and percent follow an active drag.
     */
    private void updateSeekState(long position) {
        VideoController.MediaTimeFormat format = getTimeFormat();
        SeekState state = mSeekState;
        // Unavailable means the flags did not show playback state. The texts take the format's
        // none value, the numbers keep their old values, and observers are still told.
        if (!state.available) {
            CharSequence none = format.formatNone();
            state.durationString = none;
            state.positionString = none;
            state.mediaPositionString = none;
            notifySeekStateChanged();
            return;
        }

        DataType.SeekRange range = getSeekRange();
        boolean live = state.live;

        long beginTime = range != null ? range.beginTime : 0L;
        long endTime = range != null ? range.endTime : 0L;
        long duration = endTime - beginTime;
        // With no range or an empty one, the state is left untouched and no notification is sent.
        if (duration <= 0L) {
            return;
        }

        long mediaPosition;
        long mediaOffset;
        float mediaPercent;
        if (!state.completed) {
            mediaPosition = position;
            // Live offsets count back from the end: a range of 0 to 60000 at position 45000 gives
            // offset -15000 and percent 1 + -15000/60000 = 0.75. On demand, the same numbers give
            // offset 45000 and percent 0.75.
            if (live) {
                mediaOffset = mediaPosition - endTime;
                mediaPercent = 1.0f + ((float) mediaOffset) / duration;
            } else {
                mediaOffset = mediaPosition - beginTime;
                mediaPercent = (float) mediaOffset / duration;
            }
        } else {
            // A completed stream pins to the end: percent 1, with offset 0 for live or the full
            // duration otherwise.
            mediaPosition = endTime;
            mediaOffset = live ? 0L : duration;
            mediaPercent = 1.0f;
        }

        CharSequence mediaPositionString = format.formatPosition(mediaOffset, live);

        state.beginTime = beginTime;
        state.endTime = endTime;
        state.duration = duration;
        state.durationString = format.formatDuration(duration, live);
        state.mediaPosition = mediaPosition;
        state.mediaOffset = mediaOffset;
        state.mediaPercent = mediaPercent;
        state.mediaPositionString = mediaPositionString;

        long statePosition;
        long stateOffset;
        CharSequence statePositionString;
        // While dragging, the preview comes from state.percent. Otherwise the percent follows the
        // media, so a later drag starts from the current spot.
        if (state.dragging) {
            float percent = state.percent;
            // The cast truncates, so 0.5 of 60001 gives 30000.
            long target = (long) (duration * percent);
            statePosition = beginTime + target;
            // A live offset counts back from the end: 0.75 of 60000 gives -15000.
            stateOffset = live ? target - duration : target;
            statePositionString = format.formatPosition(stateOffset, live);
        } else {
            statePosition = mediaPosition;
            stateOffset = mediaOffset;
            statePositionString = mediaPositionString;
            state.percent = mediaPercent;
        }

        state.position = statePosition;
        state.offset = stateOffset;
        state.positionString = statePositionString;
        notifySeekStateChanged();
    }

    /**
     * Records the drag and refreshes the preview. The provider may be null, as with rewind and
     * forward clicks. Nothing seeks until finishSeekGroupDragging.
     */
    public void trackSeekGroupDragging(SeekStateProvider provider, float target) {
        SeekState state = mSeekState;
        state.percent = target;
        state.dragging = true;
        state.draggedFrom = provider;
        updateSeekState(getCurrentPosition());
    }

    /**
     * Ends the drag and seeks to begin plus the fraction, so a range of 1000 to 61000 at 0.5 seeks
     * to 31000. Without a range the drag still ends, but there is no seek and observers are not
     * told here.
     */
    public void finishSeekGroupDragging(float target) {
        SeekState state = mSeekState;
        state.percent = target;
        state.dragging = false;
        state.draggedFrom = null;

        DataType.SeekRange range = getSeekRange();
        if (range != null) {
            long beginTime = range.beginTime;
            long duration = range.endTime - beginTime;
            if (duration > 0L) {
                seekTo(beginTime + (long) (duration * target));
            }
            updateSeekState(getCurrentPosition());
        }
    }

    /**
     * A selector gets every listener its types call for, so one object can act as several kinds of
     * selector.
     */
    public void addSelector(Selector selector) {
        if (selector != null) {

            selector.setOnSelectorChangeListener(mOnSelectorChangeListener);
            if (selector instanceof BitrateSelector) {
                ((BitrateSelector) selector).setOnBitrateChangeListener(mOnBitrateChangeListener);
            }

            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector) selector).setOnClosedCaptionChangeListener(mOnClosedCaptionChangeListener);
            }

            if (selector instanceof AudioStreamSelector) {
                ((AudioStreamSelector) selector).setOnAudioStreamChangeListener(mOnAudioStreamChangeListener);
            }

            mSelectors.add(selector);
        }
    }

    /**
     * Clears each listener that addSelector set, for the same types.
     */
    public void removeSelector(Selector selector) {
        if (selector != null) {

            selector.setOnSelectorChangeListener(null);
            if (selector instanceof BitrateSelector) {
                ((BitrateSelector) selector).setOnBitrateChangeListener(null);
            }

            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector) selector).setOnClosedCaptionChangeListener(null);
            }

            if (selector instanceof AudioStreamSelector) {
                ((AudioStreamSelector) selector).setOnAudioStreamChangeListener(null);
            }

            mSelectors.remove(selector);
        }
    }

    /**
     * Also starts the debug timer if debug mode is already on.
     */
    public void addDebugRender(DebugRender render) {
        if (render != null) {
            mDebugRenders.add(render);
            startUpdateDebugRenders();
        }
    }

    public void removeDebugRender(DebugRender render) {
        if (render != null) {
            mDebugRenders.remove(render);
        }
    }

    /**
     * The isUpdating check prevents a second start while the timer is active.
     */
    private void startUpdateDebugRenders() {
        if (canUpdateDebugRenders() && !mDebugTimer.isUpdating()) {
            mDebugTimer.startUpdate();
        }
    }

    private boolean canUpdateDebugRenders() {
        return isInDebugMode() && !mDebugRenders.isEmpty();
    }

    public void togglePauseResume() {
        if (isPlaying()) {
            pauseMedia();
        } else {
            resumeMedia();
        }
    }

    public void toggleFullscreen() {
        setFullScreen(!isFullScreen());
    }

    /**
     * Returns true only when it left full screen, so the caller can skip its own back handling.
     */
    public boolean back() {
        boolean handled = isFullScreen();
        if (handled) {
            setFullScreen(false);
        }
        return handled;
    }

    /**
     * Resumes playback unless a listener exists and reports that it handled the retry.
     */
    public void retry() {
        OnRetryListener retryListener = mOnRetryListener;
        if (retryListener == null || !retryListener.onRetry(this)) {
            resumeMedia();
        }
    }

    /**
     * Steps are signed, and the multi-click detector groups rapid calls into one seek.
     */
    public void rewind() {
        mFRMultiClickDetector.onClick(-mFastForwardRewindOffset);
    }

    public void forward() {
        mFRMultiClickDetector.onClick(mFastForwardRewindOffset);
    }

    protected final void bindOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Recreates the array if a configuration left it null; a later call with the same id replaces
     * the tags. It only affects views added after the call.
     */
    protected final void addBuiltInTag(int viewId, String tags) {
        SparseArray<String> array = mBuiltInTags;
        if (array == null) {
            array = new SparseArray<String>();
            mBuiltInTags = array;
        }
        array.put(viewId, tags);
    }

    /**
     * Views with View.NO_ID never get built-in tags.
     */
    protected final String getBuiltInTag(int viewId) {
        SparseArray<String> array = mBuiltInTags;
        return viewId != View.NO_ID && array != null ? array.get(viewId) : null;
    }

    /**
     * Stores the listener instead of installing it, so the internal hierarchy listener stays in
     * place and forwards events to this one.
     */
    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        mOnHierarchyChangeListener_Stub = listener;
    }

    /**
     * Returns the shared editor already in editing mode; views update only when the caller
     * finishes with commit().
     */
    public CommonTextsEditor editTexts() {
        CommonTextsEditor editor = mTextsEditor;
        if (editor == null) {
            editor = createTextsEditor();
            mTextsEditor = editor;
        }
        return editor.edit();
    }

    /**
     * Hook for subclasses to supply their own editor; called once, on first use.
     */
    protected CommonTextsEditor createTextsEditor() {
        return new CommonTextsEditor();
    }

    /**
     * Adds the view under the trimmed key and applies any value the editor already holds, so
     * binding a view and setting its text can happen in either order.
     */
    protected void bindText(View view, String text) {
        if (text != null) {
            text = text.trim();
            if (text.length() != 0) {
                Map<String, Set<View>> map = mTexts;
                Set<View> set = map.get(text);
                if (set == null) {
                    set = new HashSet<View>();
                    map.put(text, set);
                }
                set.add(view);

                CommonTextsEditor editor = mTextsEditor;
                if (editor != null) {
                    CharSequence value = editor.getText(text);
                    if (value != null) {
                        setText(view, value);
                    }
                }
            }
        }
    }

    /**
     * Removes the view from the key sets, so later commits no longer write to it.
     */
    protected void unbindText(View view) {
        if (view != null) {
            Map<String, Set<View>> map = mTexts;
            String target = null;
            for (Map.Entry<String, Set<View>> entry : map.entrySet()) {
                Set<View> set = entry.getValue();
                if (set.remove(view)) {
                    if (set.isEmpty()) {
                        target = entry.getKey();
                    }
                }
            }
            if (target != null) {
                map.remove(target);
            }
        }
    }

    /**
     * Replaces any click listener the view had; the named function runs on this controller.
     */
    protected void bindClickFunction(View view, String function) {
        if (view != null) {
            view.setOnClickListener(new OnFunctionClickListener(this, function));
        }
    }

    /**
     * Sets or clears the given bits in the mask being built during a refresh.
     */
    protected void setFlags(int flag, boolean set) {
        mCurrentFlags = set ? mCurrentFlags | flag : mCurrentFlags & ~flag;
    }

    protected boolean getFlags(int flag) {
        return (mCurrentFlags & flag) != 0;
    }

    /**
     * Runs with mCurrentFlags cleared, so any bit not set here reads as off after the refresh.
     */
    protected void onUpdateFlags() {
        int controllerState = getControllerState();
        boolean inDebugMode = isInDebugMode();

        boolean inIdleState = controllerState == CONTROLLER_STATE_IDLE;
        boolean inLoadingState = controllerState == CONTROLLER_STATE_LOADING;
        boolean inErrorState = controllerState == CONTROLLER_STATE_ERROR;
        boolean inPlaybackState = controllerState == CONTROLLER_STATE_PLAYBACK;

        boolean playing = isPlaying();
        boolean buffering = isBuffering();
        boolean completed = isCompleted();
        boolean live = isLive();
        boolean mbr = isMbr();
        boolean hasCC = hasClosedCaption();
        boolean multiAudioStreams = isMultiAudioStreams();
        boolean fullscreen = isFullScreen();
        boolean fullscreenSupport = mSupportFullscreenControls;
        boolean landscape = isLandscape();
        // Expanded means full screen in landscape only.
        boolean expanded = fullscreen && landscape;
        boolean connectionEnabled = isMediaConnectionEnabled();

        setFlags(FLAG_INITIALIZED, true);
        setFlags(FLAG_TRUE, true);
        setFlags(FLAG_FALSE, false);
        setFlags(FLAG_IN_DEBUG_MODE, inDebugMode);

        setFlags(FLAG_IN_IDLE_STATE, inIdleState);
        setFlags(FLAG_IN_LOADING_STATE, inLoadingState);
        setFlags(FLAG_IN_ERROR_STATE, inErrorState);
        setFlags(FLAG_IN_PLAYBACK_STATE, inPlaybackState);

        setFlags(FLAG_IS_PLAYING, playing);
        setFlags(FLAG_IS_BUFFERING, buffering);
        setFlags(FLAG_IS_COMPLETED, completed);
        setFlags(FLAG_IS_LIVE, live);
        setFlags(FLAG_IS_MBR, mbr);
        setFlags(FLAG_IS_CC_DETECTED, hasCC);
        setFlags(FLAG_IS_MULTI_AUDIO, multiAudioStreams);
        setFlags(FLAG_IS_FULLSCREEN, fullscreen);
        setFlags(FLAG_IS_SUPPORT_FULLSCREEN_CONTROLS, fullscreenSupport);
        setFlags(FLAG_IS_LANDSCAPE, landscape);
        setFlags(FLAG_IS_EXPANDED, expanded);
        setFlags(FLAG_IS_CONNECTION_ENABLED, connectionEnabled);
    }

    /**
     * Creates an empty entry on first use, so tag parsing has something to fill.
     */
    private TagProperties getTagProperties(View view) {
        return getTagProperties(view, true);
    }

    /**
     * With create false, a view without bindings yields null instead of a new entry.
     */
    private TagProperties getTagProperties(View view, boolean create) {
        TagProperties properties = mTagProperties.get(view);
        if (create) {
            if (properties == null) {
                properties = new TagProperties();
                mTagProperties.put(view, properties);
            }
        }
        return properties;
    }

    private void removeTagProperties(View view) {
        if (mTagProperties != null) {
            mTagProperties.remove(view);
        }
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mOnRetryListener = listener;
    }

    /**
     * Flag expressions bound to one view's visibility, checked state and enabled state; a null
     * pair leaves that property alone.
     */
    private static class TagProperties {

        FlagsManager.FlagsPair visible;

        FlagsManager.FlagsPair checked;

        FlagsManager.FlagsPair enabled;

        /**
         * changed is the XOR mask from a refresh, or -1 for full application. Each pair decides
         * from it whether to re-apply, and matches against the full current flags to get the new
         * value.
         */
        void setFlags(View view, int flags, int changed) {
            if (visible != null) {
                if (visible.changed(changed)) {
                    setVisible(view, visible.matches(flags));
                }
            }
            if (checked != null) {
                if (checked.changed(changed)) {
                    setChecked(view, checked.matches(flags));
                }
            }
            if (enabled != null) {
                if (enabled.changed(changed)) {
                    setEnabled(view, enabled.matches(flags));
                }
            }
        }
    }

}
