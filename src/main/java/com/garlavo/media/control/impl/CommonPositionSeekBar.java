/*
 * Extends the popup seek bar so that a text view inside the popup shows the current position
 * string. The view's id comes from the m_popupPositionId attribute, and the view is looked up
 * again whenever the popup content changes. The last position text is kept, so a view found later
 * starts with the current text instead of its layout default.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.assist.StyleableManager;

public class CommonPositionSeekBar extends CommonSeekBar {

    /**
     * Names the styleable that StyleableManager reads. A null manager from create means every
     * attribute is skipped and the defaults stay.
     */
    private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator() {

        @Override
        protected String styleable() {
            return "M_CommonPositionSeekBar";
        }

    };

    private TextView mPosition;

    /**
     * A value of -1 means no id was configured, and then findPosition does no lookup.
     */
    private int mPositionId;

    /**
     * Cached so that a view found after the state arrived, for example when the popup content is
     * swapped, can be filled at once.
     */
    private CharSequence mPositionText;

    public CommonPositionSeekBar(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonPositionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonPositionSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Set before the styleable read because it is also the default returned when the attribute
        // is absent. The explicit lookup that follows covers popup content the superclass
        // constructor already set, since the id is only known after this read.
        mPositionId = -1;
        initStyleable(context, attrs);
        findPosition(getPopupContent());
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            StyleableManager styleableManager = CREATOR.create(context);
            if (styleableManager != null) {
                TypedArray typedArray = context.obtainStyledAttributes(attrs, styleableManager.array, 0, 0);
                int index = styleableManager.getAttributeIndex("m_popupPositionId");
                if (index != StyleableManager.INVALID_INDEX) {
                    mPositionId = typedArray.getResourceId(index, mPositionId);
                }
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onPopupContentChanged(View popup) {
        super.onPopupContentChanged(popup);
        findPosition(popup);
    }

    @Override
    public void onStateChanged(VideoController.SeekState state) {
        // Stored and applied before the superclass repositions the popup, so the popup's text
        // matches the new state when it is shown.
        mPositionText = state.positionString;
        if (mPosition != null) {
            mPosition.setText(mPositionText);
        }
        super.onStateChanged(state);
    }

    private void findPosition(View rootView) {
        if (rootView != null && mPositionId != -1) {
            mPosition = (TextView) rootView.findViewById(mPositionId);
            if (mPosition != null) {
                mPosition.setText(mPositionText);
            }
        }
    }

}
