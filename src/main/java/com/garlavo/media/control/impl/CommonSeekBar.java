/*
 * A SeekBar that takes seek state from a controller and shows a floating popup beside the thumb
 * while dragging. Touch callbacks go through an internal listener, which reports drag modes to the
 * seek state listener and then forwards each event to any listener the app set. onStateChanged
 * sets the enabled state, the progress and the dragging flag. That flag, the popup content and the
 * bar's visibility decide in updatePopupState whether the popup is placed or dismissed, and
 * layout, configuration and visibility changes run that check again.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.assist.StyleableManager;

/**
 * An enhancement to SeekBar that enables support for XML Styleable & XML LayoutRes
 * and provides another SeekStateObserver & SeekStateProvider interface except the
 * original SeekBar functionality
 *
 * Styleable Attributes:
 *  <br><code>m_popupContentLayout</code>   LayoutRes    Defines the content that display in the popup window
 *  <br><code>m_popupOffsetX</code>         Dimension    Defines the x-axis offset of the popup window
 *  <br><code>m_popupOffsetY</code>         Dimension    Defines the y-axis offset of the popup window
 *
 */

public class CommonSeekBar extends android.widget.SeekBar
    implements VideoController.SeekStateObserver, VideoController.SeekStateProvider {

    /**
     * Scratch buffers shared by all instances. They are filled and read within a single
     * updatePopup call on the UI thread.
     */
    private static final int[] TEMP_LOCATION = new int[2];

    private static final Rect TEMP_RECT = new Rect();

    /**
     * An unspecified spec lets the popup content measure its natural width before the popup has
     * been shown.
     */
    private static final int MEASURE_SPEC = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator() {

        @Override
        protected String styleable() {
            return "M_CommonSeekBar";
        }

    };

    /**
     * Installed once on the base class. It runs updatePopupState on every progress change so the
     * popup follows the thumb, then passes the event on.
     */
    private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updatePopupState();
            if(fromUser){
                notifyDraggingStateChanged(2);
            }
            if (mOnSeekBarChangeListener_Stub != null) {
                mOnSeekBarChangeListener_Stub.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            notifyDraggingStateChanged(1);
            if (mOnSeekBarChangeListener_Stub != null) {
                mOnSeekBarChangeListener_Stub.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            notifyDraggingStateChanged(0);
            if (mOnSeekBarChangeListener_Stub != null) {
                mOnSeekBarChangeListener_Stub.onStopTrackingTouch(seekBar);
            }
        }

    };

    /**
     * The app's listener, called after the internal handling. It is stored by the overridden
     * setter instead of replacing the internal listener.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener_Stub;

    private VideoController.SeekStateProvider.OnSeekStateChangeListener mOnSeekStateChangeListener;

    /**
     * Copied from the incoming seek state, not from touch events. The popup therefore appears only
     * once the controller echoes the drag back through onStateChanged.
     */
    private boolean mDragging;

    private int mOffsetX;

    private int mOffsetY;

    private PopupWindow mPopup;

    private View mPopupContent;

    private int mPopupContentResource;

    /**
     * Kept so that getAvailableWidth can subtract the thumb's intrinsic width. It is null until a
     * thumb passes through this override.
     */
    private Drawable mThumb;

    public CommonSeekBar(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // The popup must exist before initStyleable runs, because setPopupContent there calls
        // setContentView on it.
        mPopup = createPopup(context);
        mOffsetX = 0;
        mOffsetY = 0;
        initStyleable(context, attrs);
        /**
         * initialize the original seek bar after styled
         */
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            StyleableManager styleableManager = CREATOR.create(context);
            if (styleableManager != null) {
                TypedArray typedArray = context.obtainStyledAttributes(attrs, styleableManager.array, 0, 0);
                int index = styleableManager.getAttributeIndex("m_popupOffsetX");
                if (index != StyleableManager.INVALID_INDEX) {
                    mOffsetX = typedArray.getDimensionPixelSize(index, mOffsetX);
                }
                index = styleableManager.getAttributeIndex("m_popupOffsetY");
                if (index != StyleableManager.INVALID_INDEX) {
                    mOffsetY = typedArray.getDimensionPixelSize(index, mOffsetY);
                }
                index = styleableManager.getAttributeIndex("m_popupContentLayout");
                if (index != StyleableManager.INVALID_INDEX) {
                    // -1 marks a missing or unset attribute, and in that case the popup content is
                    // left as it is.
                    int popupContentResource = typedArray.getResourceId(index, -1);
                    if (popupContentResource != -1) {
                        setPopupContent(popupContentResource);
                    }
                }
                typedArray.recycle();
            }
        }
    }

    @Override
    public void setThumb(Drawable thumb) {
        mThumb = thumb;
        super.setThumb(thumb);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        // Only stores the app listener. The base class keeps the internal one, so drag reporting
        // and popup updates keep working.
        mOnSeekBarChangeListener_Stub = l;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a changed frame can move the thumb on screen, so unchanged layouts skip the popup
        // work.
        if (changed) {
            updatePopupState();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The popup's window does not outlive the one holding this bar. Attached again, the bar's
        // visibility change shows it again while dragging.
        mPopup.dismiss();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePopupState();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updatePopupState();
    }

    @Override
    public float getPercent() {
        // Progress as a fraction of max. For example, 250 of 1000 gives 0.25.
        return (float) getProgress() / getMax();
    }

    @Override
    public void setOnSeekStateChangeListener(VideoController.SeekStateProvider.OnSeekStateChangeListener l) {
        mOnSeekStateChangeListener = l;
    }

    @Override
    public void onStateChanged(VideoController.SeekState state) {
        boolean available = state.available;
        mDragging = state.dragging;
        setEnabled(available);
        if (available) {
            // The percent is scaled to the bar's range and truncated. For example, max 1000 and
            // percent 0.4567 give progress 456.
            setProgress((int) (getMax() * state.percent));
        } else {
            // When seeking is unavailable, the bar is pinned full for live streams and empty
            // otherwise.
            setProgress(state.live ? getMax() : 0);
        }
        // Runs after the progress is set, so the popup is placed at the new thumb position, or
        // dismissed if dragging has ended.
        updatePopupState();
    }

    public boolean isPopupShowable() {
        // isShown requires this view and all of its ancestors to be visible and attached, so a
        // hidden bar never opens the popup.
        return mDragging && mPopupContent != null && isShown();
    }

    public void setPopupOffset(int offsetX, int offsetY) {
        // Unchanged offsets skip the repositioning.
        if (mOffsetX != offsetX || mOffsetY != offsetY) {
            mOffsetX = offsetX;
            mOffsetY = offsetY;
            updatePopupState();
        }
    }

    public void setPopupContent(int layoutResource) {
        // Passing the same resource again does nothing and avoids a re-inflate. Passing 0 clears
        // the content.
        if (mPopupContentResource != layoutResource) {
            mPopupContentResource = layoutResource;
            if (layoutResource != 0) {
                // Inflated with no parent, so the root layout params of the resource are not
                // applied. The size comes from the popup's wrap-content width and height.
                View popupContent = LayoutInflater.from(getContext()).inflate(layoutResource, null);
                onPopupContentChanged(popupContent);
            } else {
                onPopupContentChanged(null);
            }
        }
    }

    public void setPopupContent(View view) {
        if (mPopupContent != view) {
            // Clearing the resource id lets a later setPopupContent call with the earlier id
            // inflate it again.
            mPopupContentResource = 0;
            onPopupContentChanged(view);
        }
    }

    public View getPopupContent() {
        return mPopupContent;
    }

    /**
     * Subclasses override this to find views inside the new content. They must call super so that
     * the field and the popup window stay in step.
     */
    protected void onPopupContentChanged(View popup) {
        mPopupContent = popup;
        mPopup.setContentView(mPopupContent);
    }

    protected PopupWindow createPopup(Context context) {
        PopupWindow popup = new PopupWindow(context);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background leaves only the content visible. Being non-focusable, the
        // popup does not take input focus from the window that holds the bar.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setFocusable(false);
        return popup;
    }

    /**
     * Called only when isPopupShowable is true, so mPopupContent is non-null here.
     */
    protected void updatePopup() {
        getLocationOnScreen(TEMP_LOCATION);
        getWindowVisibleDisplayFrame(TEMP_RECT);
        // Distance from the root view's bottom to the bar's top, plus the Y offset, used with
        // BOTTOM gravity. For example, root height 1920, bar top at 1700 and offset 20 give 240.
        int bottom = getRootView().getHeight() - TEMP_LOCATION[1] + mOffsetY;
        // Screen x of the thumb: the bar's screen left plus the thumb's position inside the bar.
        int x = TEMP_LOCATION[0] + getProgressX();
        View popup = mPopupContent;
        int offsetX;
        // place the popup on the side of the thumb that has more room
        if (x > (TEMP_RECT.left + TEMP_RECT.right) / 2) {
            // When the thumb is right of the visible frame's centre, the content is measured and
            // shifted left by its width plus the X offset. For example, x 900, width 200 and
            // offset 10 give 690. setChecked gets false here and true on the other branch.
            VideoController.setChecked(popup, false);
            popup.measure(MEASURE_SPEC, MEASURE_SPEC);
            offsetX = -(popup.getMeasuredWidth() + mOffsetX);
        } else {
            VideoController.setChecked(popup, true);
            // On the left half, the content starts at the thumb plus the X offset, so no measuring
            // is needed.
            offsetX = mOffsetX;
        }
        x += offsetX;

        // A popup that is already open is moved in place and keeps its size. Otherwise it is shown
        // at the bottom-left position of this bar's window.
        if (mPopup.isShowing()) {
            mPopup.update(x, bottom, mPopup.getWidth(), mPopup.getHeight());
        } else {
            mPopup.showAtLocation(this, Gravity.BOTTOM | Gravity.LEFT, x, bottom);
        }
    }

    protected final void updatePopupState() {
        // The single place that decides between show and hide. Every state, layout, visibility and
        // offset change goes through here.
        if (isPopupShowable()) {
            updatePopup();
        } else if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }
    
    private int getProgressX() {
        // Left padding plus the fraction of the usable track. For example, padding 16, percent 0.5
        // and width 400 give 216.
        return getAvailableLeft() + (int) (getPercent() * getAvailableWidth());
    }

    private int getAvailableLeft() {
        return getPaddingLeft();
    }

    /**
     * Track width is the view width plus twice the thumb offset, minus the horizontal padding and
     * the thumb width. For example, 500 + 16 − 32 − 32 = 452.
     */
    private int getAvailableWidth() {
        int w = getWidth();
        w += (getThumbOffset() * 2);
        w -= (getPaddingLeft() + getPaddingRight());
        if (mThumb != null) {
            w -= mThumb.getIntrinsicWidth();
        }
        return w;
    }

    /**
     * The internal listener sends mode 1 on touch start, 2 on each user-driven progress change and
     * 0 on stop.
     */
    private void notifyDraggingStateChanged(int mode){
        if(mOnSeekStateChangeListener != null){
            mOnSeekStateChangeListener.onSeekStateChanged(this, mode);
        }
    }

}
