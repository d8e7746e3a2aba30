/*
 * Binds a seek bar and two text views, for position and duration, found by id inside this layout
 * to the controller's seek state, and reports the bar's drags as seek state changes. The ids come
 * from attributes and are resolved once the children are inflated. Children that implement the
 * observer or provider interfaces handle themselves: the group does not drive them, and it
 * attaches its drag listener only to bars that do not provide their own state. onStateChanged then
 * pushes text, enabled state and progress to the views it keeps.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.assist.StyleableManager;

/**
 * A controller used to combine the components(such as {@link SeekBar}, {@link TextView}...)
 * including in the sniplet of SeekProvider & SeekObserver
 *
 * This helper class provides a layout relation back-end, next, you can use the default
 * components(such as {@link SeekBar}, {@link TextView}...) from android framework or any
 * extended components which implement the {@link VideoController.SeekStateProvider} or
 * {@link VideoController.SeekStateObserver} interfaces
 *
 * Styleable Attributes:
 *  <br><code>m_seekBarId</code>   ResourceId    The id of the {@link SeekBar} component
 *  <br><code>m_durationId</code>  ResourceId    The id of the {@link TextView} showing the duration
 *  <br><code>m_positionId</code>  ResourceId    The id of the {@link TextView} showing the position
 *
 */

public class CommonSeekGroup extends RelativeLayout
    implements VideoController.SeekStateObserver, VideoController.SeekStateProvider {

    private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator() {

        @Override
        protected String styleable() {
            return "M_CommonSeekGroup";
        }

    };

    /**
     * Forwards drags as modes: 1 on touch start, 2 on user moves and 0 on stop. This group is
     * reported as the source.
     */
    private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(fromUser){
                notifyDraggingStateChanged(2);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            notifyDraggingStateChanged(1);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            notifyDraggingStateChanged(0);
        }

    };

    private SeekBar mSeekBar;

    private TextView mDuration;

    private TextView mPosition;

    private OnSeekStateChangeListener mOnSeekStateChangeListener;

    /**
     * True by default, so the position text always shows the seek position. When false, the text
     * shows the media position during a drag.
     */
    private boolean mUseSeekPosition;

    /**
     * -1 means unset, and onFinishInflate then skips the lookup for that view.
     */
    private int mSeekBarId;

    private int mPositionId;

    private int mDurationId;

    public CommonSeekGroup(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonSeekGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mUseSeekPosition = true;
        mSeekBarId = -1;
        mPositionId = -1;
        mDurationId = -1;
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            StyleableManager styleableManager = CREATOR.create(context);
            if (styleableManager != null) {
                TypedArray typedArray = context.obtainStyledAttributes(attrs, styleableManager.array, 0, 0);
                int index = styleableManager.getAttributeIndex("m_seekBarId");
                if (index != StyleableManager.INVALID_INDEX) {
                    mSeekBarId = typedArray.getResourceId(index, mSeekBarId);
                }
                index = styleableManager.getAttributeIndex("m_durationId");
                if (index != StyleableManager.INVALID_INDEX) {
                    mDurationId = typedArray.getResourceId(index, mDurationId);
                }
                index = styleableManager.getAttributeIndex("m_positionId");
                if (index != StyleableManager.INVALID_INDEX) {
                    mPositionId = typedArray.getResourceId(index, mPositionId);
                }
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups must wait until the children are inflated, since the constructors run before
        // that. The casts require the seek bar id to name a SeekBar and the other two ids to name
        // TextViews.
        if (mSeekBarId != -1) {
            setSeekBar((SeekBar) findViewById(mSeekBarId));
        }
        if (mDurationId != -1) {
            setDuration((TextView) findViewById(mDurationId));
        }
        if (mPositionId != -1) {
            setPosition((TextView) findViewById(mPositionId));
        }
    }

    @Override
    public float getPercent() {
        SeekBar seekBar = mSeekBar;
        // Returns zero when no bar is kept, which includes a bar that both provides and observes
        // its own state.
        return seekBar != null ? (float) seekBar.getProgress() / seekBar.getMax() : 0.0f;
    }

    @Override
    public void setOnSeekStateChangeListener(OnSeekStateChangeListener l) {
        mOnSeekStateChangeListener = l;
    }

    @Override
    public void onStateChanged(VideoController.SeekState state) {
        boolean available = state.available;
        TextView duration = mDuration;
        if (duration != null) {
            duration.setEnabled(available);
            // Each kept view follows availability, so an unavailable state greys out the texts and
            // the bar together.
            duration.setText(state.durationString);
        }
        TextView position = mPosition;
        if (position != null) {
            position.setEnabled(available);
            if(!mUseSeekPosition && state.dragging){
                position.setText(state.mediaPositionString);
            }else{
                position.setText(state.positionString);
            }
        }
        SeekBar seekBar = mSeekBar;
        if (seekBar != null) {
            seekBar.setEnabled(available);
            if (available) {
                // Uses the same scaling as the seek bar. For example, max 100 and percent 0.255
                // give progress 25.
                seekBar.setProgress((int) (seekBar.getMax() * state.percent));
            } else {
                // When seeking is unavailable, the bar is full for live streams and empty
                // otherwise.
                seekBar.setProgress(state.live ? seekBar.getMax() : 0);
            }
        }
    }

    public void setUseSeekPosition(boolean useSeekPosition) {
        mUseSeekPosition = useSeekPosition;
    }

    public void setSeekBar(SeekBar seekBar) {
        SeekBar lastSeekBar = mSeekBar;
        // Setting the same bar again does nothing.
        if(lastSeekBar != seekBar){
            if(lastSeekBar != null){
                // Passes null to the old bar's listener setter, which drops whatever listener it
                // held there.
                lastSeekBar.setOnSeekBarChangeListener(null);
            }
            // A provider reports its own drags, so the group's listener goes only on bars that are
            // not providers.
            if(seekBar != null && !(seekBar instanceof VideoController.SeekStateProvider)){
                seekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
            }
            // An observer that also provides its state updates itself and reports its own drags,
            // so it is not driven from here. An observer alone is kept, since the group reports
            // its drags and reads its percent.
            if(seekBar instanceof VideoController.SeekStateObserver && seekBar instanceof VideoController.SeekStateProvider){
                mSeekBar = null;
            }else{
                mSeekBar = seekBar;
            }
        }
    }

    public void setDuration(TextView duration) {
        // A text view that is an observer updates itself from the state, so the group keeps no
        // reference. Passing null also clears the field.
        if(duration instanceof VideoController.SeekStateObserver){
            mDuration = null;
        }else{
            mDuration = duration;
        }
    }

    public void setPosition(TextView position) {
        if(position instanceof VideoController.SeekStateObserver){
            mPosition = null;
        }else{
            mPosition = position;
        }
    }

    private void notifyDraggingStateChanged(int mode){
        if(mOnSeekStateChangeListener != null){
            mOnSeekStateChangeListener.onSeekStateChanged(this, mode);
        }
    }

}
