/*
 * Backs a popup that lists closed-caption channels by name, with one row per name while captions
 * are present and no rows otherwise. By default the position and the channel are the same number,
 * so a name's index is its channel; in the defaults, row 0 is OFF. Player events for reset,
 * detection and switching all go through resetClosedCaption, which updates the presence flag and
 * the channel and refreshes only on a change. Each refresh also sets the button's drawable level
 * to the selected row, and a click reports the row's channel to the listener.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.assist.StyleableManager;

/**
 * 1, 继承自{@link CommonListSelector}
 * 2, OFF/CC/DTV CC等字段的展示，可在xml中安排。可配置的项目包括：
 * 每个流对应的CC字段。
 * <pre><code>
 *  &lt;com.garlavo.media.control.impl.CommonClosedCaptionSelector
 *      android:id="@android:id/m_cc_tracks"
 *      android:layout_width="wrap_content"
 *      android:layout_height="wrap_content"
 *      android:background="@null"
 *      m:m_closedCaptionNames="@array/garlavo_control_bar_cc_names" /&gt;
 *  </code></pre>
 *
 *  <table>
 *      <tr>
 *          <td><b>attr</b></td>
 *          <td><b>description</b></td>
 *      </tr>
 *      <tr>
 *          <td><code>m_closedCaptionNames</code></td>
 *          <td>流的名称。<br /><br />
 *          格式：<code>&lt;array&gt;&lt;item&gt;OFF&lt;/item&gt;&lt;item&gt;...&lt;/item&gt;&lt;/array&gt;</code></td>
 *      </tr>
 *  </table>
 */
public class CommonClosedCaptionSelector extends CommonListSelector
        implements VideoController.ClosedCaptionSelector {

    /**
     * Index equals channel. These names are replaced by an xml string array or by
     * setClosedCaptionNames.
     */
    private static final CharSequence[] DEFAULT_CLOSED_CAPTIONS_NAMES = {
            "OFF",
            "CC1",
            "CC2",
            "DTV CC1",
            "DTV CC2",
    };
    private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator() {
        @Override
        protected String styleable() {
            return "M_CommonClosedCaptionSelector";
        }
    };

    /**
     * Decides whether any rows exist. Detection sets it, and only onReset clears it.
     */
    private boolean mHasClosedCaption;
    private int mChannel;
    private CharSequence[] mClosedCaptionNames;
    private OnClosedCaptionChangeListener mOnClosedCaptionChangeListener;

    public CommonClosedCaptionSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonClosedCaptionSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mClosedCaptionNames = DEFAULT_CLOSED_CAPTIONS_NAMES;

        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            StyleableManager manager = CREATOR.create(context);
            if (manager != null) {
                TypedArray array = context.obtainStyledAttributes(attrs, manager.array, 0, 0);

                int index = manager.getAttributeIndex("m_closedCaptionNames");
                if (index != StyleableManager.INVALID_INDEX) {
                    CharSequence[] names = array.getTextArray(index);
                    if (names != null) {
                        mClosedCaptionNames = names;
                    }
                }

                array.recycle();
            }
        }
    }

    @Override
    public void onReset() {
        // Reset clears presence but keeps the last channel, so getCount returns 0 until the next
        // detection.
        resetClosedCaption(false, mChannel);
    }

    @Override
    public void onClosedCaptionDetected(int channel) {
        resetClosedCaption(true, channel);
    }

    @Override
    public void onClosedCaptionSwitched(int channel) {
        // Switching keeps the current presence flag. A switch before any detection updates the
        // channel while the list stays empty.
        resetClosedCaption(mHasClosedCaption, channel);
    }

    @Override
    public void setOnClosedCaptionChangeListener(OnClosedCaptionChangeListener listener) {
        mOnClosedCaptionChangeListener = listener;
    }

    @Override
    protected void onDataSetChanged() {
        super.onDataSetChanged();
        // The superclass has already clamped the selection, so it is -1 when there are no rows or
        // no selection; it is raised to 0 because a drawable level cannot be -1.
        int level = Math.max(getSelection(), 0);
        VideoController.setDrawableLevel(getButton(), level);
    }

    @Override
    protected int getCount() {
        // The row count comes from the names, not from the channels the player reports, so a
        // channel at or beyond the names' length has no row.
        return mHasClosedCaption ? mClosedCaptionNames.length : 0;
    }

    @Override
    protected CharSequence getTitle(int position) {
        int channel = findChannel(position);
        // The channel is used directly as an index, so it must be below
        // mClosedCaptionNames.length.
        return mClosedCaptionNames[channel];
    }

    @Override
    protected CharSequence getDescription(int position) {
        return null;
    }

    @Override
    protected void onItemClick(int pos) {
        super.onItemClick(pos);

        setSelection(pos);
        notifyDataSetChanged();

        // A click is reported only while captions are present.
        if (mHasClosedCaption && mOnClosedCaptionChangeListener != null) {
            int channel = findChannel(pos);
            mOnClosedCaptionChangeListener.onClosedCaptionSelected(channel);
        }
    }

    /**
     * @param names Each element of names provides the name of a closed caption.
     * @throws NullPointerException If names is null.
     */
    public void setClosedCaptionNames(CharSequence[] names) throws NullPointerException {
        if (names == null) {
            throw new NullPointerException("Names cannot be null.");
        }

        mClosedCaptionNames = names;
        // Refreshing recomputes the row count from the new length and rewrites the selector text
        // with the new name.
        notifyDataSetChanged();
    }

    protected void resetClosedCaption(boolean hasClosedCaption, int channel) {
        boolean changed = false;
        if (mHasClosedCaption != hasClosedCaption) {
            changed = true;
            mHasClosedCaption = hasClosedCaption;
        }

        if (mChannel != channel) {
            changed = true;
            mChannel = channel;
        }

        if (changed) {
            // The selection is set before the refresh, so the clamp and the drawable level use the
            // new channel.
            setSelection(findPosition(channel));
            notifyDataSetChanged();
        }
    }

    /**
     * findPosition and findChannel are inverses of each other; a subclass that changes one must
     * change the other to match.
     */
    protected int findPosition(int channel) {
        return channel;
    }

    protected int findChannel(int position) {
        return position;
    }
}
