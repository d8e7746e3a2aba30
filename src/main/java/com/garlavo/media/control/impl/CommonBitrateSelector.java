/*
 * Backs a popup that lists the loaded bitrates below one leading auto row, so position 0 means
 * auto and position n means list entry n - 1. onBitrateLoaded stores the list and the current id,
 * turns the id back into a position with findPosition, and refreshes only when one of them
 * changed. Row text is the bitrate scaled down by 1000 with a suffix, or the auto title with its
 * own suffix; the auto title and both suffixes can be set from xml. A click selects the row,
 * refreshes it and passes the matching entry, or the auto constant for row 0, to the listener.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.assist.StyleableManager;
import com.garlavo.media.core.DataType;

import java.util.List;

/**
 * 1, 继承自{@link CommonListSelector}
 * 2, 码率展示支持从xml指定，可配置的项目包括：自动选择文本、自动选择后缀、码率后缀。
 * <pre><code>
 *  &lt;com.garlavo.media.control.impl.CommonBitrateSelector
 *      android:id="@android:id/m_bitrate_tracks"
 *      android:layout_width="wrap_content"
 *      android:layout_height="wrap_content"
 *      android:background="@null"
 *      m:m_autoTitle="Auto"
 *      m:m_autoSuffix="(1080p)"
 *      m:m_suffix="kbps" /&gt;
 *  </code></pre>
 *
 *  <table>
 *      <tr>
 *          <td><b>attr</b></td>
 *          <td><b>description</b></td>
 *      </tr>
 *      <tr>
 *          <td><code>m_autoTitle</code></td>
 *          <td>自动码率的文本，默认值为#Auto。</td>
 *      </tr>
 *      <tr>
 *          <td><code>m_autoSuffix</code></td>
 *          <td>自动码率的后缀，默认为null。</td>
 *      </tr>
 *      <tr>
 *          <td><code>m_suffix</code></td>
 *          <td>码率的后缀，默认为#kbps。</td>
 *      </tr>
 *  </table>
 */
public class CommonBitrateSelector extends CommonListSelector implements VideoController.BitrateSelector {

    /**
     * Row of the auto entry; real bitrates take rows 1 to size, so every mapping adds or removes
     * this offset of one.
     */
    private static final int AUTO_POSITION = 0;
    private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator() {
        @Override
        protected String styleable() {
            return "M_CommonBitrateSelector";
        }
    };

    /**
     * Compared by reference in onBitrateLoaded, so a new list with the same contents still counts
     * as a change.
     */
    private List<DataType.IdBitrate> mBitrates;
    /**
     * Starts at 0, so a first onBitrateLoaded(null, 0) changes nothing and triggers no refresh.
     */
    private int mId;
    private CharSequence mAutoSuffix;
    private CharSequence mAutoTitle;
    private CharSequence mSuffix;
    private OnBitrateChangeListener mOnBitrateChangeListener;

    public CommonBitrateSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonBitrateSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Defaults are set before the xml is read, so an attribute that is missing or holds null
        // text keeps the default.
        mAutoTitle = "Auto";
        mAutoSuffix = null;
        mSuffix = "kbps";

        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            StyleableManager manager = CREATOR.create(context);
            if (manager != null) {
                // The typed array is read by the indices the manager gives and is recycled once
                // all three attributes are read.
                TypedArray array = context.obtainStyledAttributes(
                        attrs, manager.array, 0, 0);

                int index = manager.getAttributeIndex("m_autoTitle");
                if (index != StyleableManager.INVALID_INDEX) {
                    CharSequence autoTitle = array.getText(index);
                    if (autoTitle != null) {
                        mAutoTitle = autoTitle;
                    }
                }

                index = manager.getAttributeIndex("m_autoSuffix");
                if (index != StyleableManager.INVALID_INDEX) {
                    CharSequence autoSuffix = array.getText(index);
                    if (autoSuffix != null) {
                        mAutoSuffix = autoSuffix;
                    }
                }

                index = manager.getAttributeIndex("m_suffix");
                if (index != StyleableManager.INVALID_INDEX) {
                    CharSequence suffix = array.getText(index);
                    if (suffix != null) {
                        mSuffix = suffix;
                    }
                }

                array.recycle();
            }
        }
    }

    @Override
    public void onReset() {
        // Passing null empties the list but keeps the last id, so getCount drops to 0. If the list
        // was already null and the id is the same, nothing refreshes.
        onBitrateLoaded(null, mId);
    }

    @Override
    public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int curBitrateId) {
        boolean changed = false;
        if (mBitrates != bitrates) {
            changed = true;
            mBitrates = bitrates;
        }

        if (mId != curBitrateId) {
            changed = true;
            mId = curBitrateId;
        }

        if (changed) {
            // The selection must be set before notifyDataSetChanged, which clamps it to the new
            // row count and writes the selected row's text into the selector. An id that is not in
            // the list falls back to the auto row.
            setSelection(findPosition(curBitrateId));
            notifyDataSetChanged();
        }
    }

    @Override
    public void setOnBitrateChangeListener(OnBitrateChangeListener listener) {
        mOnBitrateChangeListener = listener;
    }

    @Override
    protected int getCount() {
        // One extra row for auto. For example, three bitrates give four rows, and a null list
        // gives none, so the popup is empty.
        return mBitrates != null ? (mBitrates.size() + 1) : 0;
    }

    @Override
    protected CharSequence getTitle(int position) {
        // The bitrate is divided by 1000 to match the default kbps suffix.
        return isAuto(position) ? mAutoTitle : String.valueOf(findBitrate(position).bitrate / 1000);
    }

    @Override
    protected CharSequence getDescription(int position) {
        // The auto suffix is null unless xml sets it, so the auto row then shows only its title.
        return isAuto(position) ? mAutoSuffix : mSuffix;
    }

    @Override
    protected void onItemClick(int pos) {
        // The superclass call dismisses the popup.
        super.onItemClick(pos);

        setSelection(pos);
        notifyDataSetChanged();

        if (mOnBitrateChangeListener != null) {
            // This changes only the local selection; mId stays as it was until the player reports
            // back through onBitrateLoaded. The entry is null only when no list is loaded.
            DataType.IdBitrate idBitrate = findBitrate(pos);
            if (idBitrate != null) {
                mOnBitrateChangeListener.onBitrateSelected(idBitrate);
            }
        }
    }

    /**
     * An id of -1, no list, or an id not in the list maps to the auto position. Otherwise each
     * entry advances the position by one, so the first entry lands at 1.
     */
    protected int findPosition(int bitrateId) {
        // Counting starts at the auto row, so the first entry matches at 1, the second at 2, and
        // so on.
        int position = AUTO_POSITION;
        if (bitrateId != BITRATE_ID_AUTO && mBitrates != null) {
            for (DataType.IdBitrate idBitrate : mBitrates) {
                position++;
                if (idBitrate.id == bitrateId) {
                    return position;
                }
            }
        }
        return AUTO_POSITION;
    }

    protected DataType.IdBitrate findBitrate(int position) {
        // Subtracting 1 undoes the auto offset, so position 3 reads list index 2. A position past
        // the list size makes List.get throw.
        return mBitrates == null ? null :
                (position == AUTO_POSITION ? BITRATE_AUTO : mBitrates.get(position - 1));
    }

    protected static final boolean isAuto(int position) {
        return position == AUTO_POSITION;
    }
}
