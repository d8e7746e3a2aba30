/*
 * Abstract base that turns a subclass's rows into a popup ListView and into the selector's own
 * title and description views. A subclass changes its data and selection, then calls
 * notifyDataSetChanged or notifyDataSetInvalidated. onDataSetChanged caches the count, clamps the
 * selection and writes the selected row's text into the selector, and then the adapter tells the
 * list to rebuild its rows through createItem and updateItem. Rows come either from an xml layout,
 * filled through view ids, or from a built-in TextView. Clicks go from the list listener to
 * onItemClick, which dismisses the popup; subclasses override it and call super. The adapter
 * reports the cached mCount, so new data shows only after a notify call.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.media.control.assist.StyleableManager;

/**
 * Selector showing its items in a popup {@link ListView}. Subclasses provide the data through
 * {@link #getCount()}, {@link #getTitle(int)} and {@link #getDescription(int)}, and refresh it
 * with {@link #notifyDataSetChanged()} or {@link #notifyDataSetInvalidated()}.
 * @see CommonBaseSelector
 */
public abstract class CommonListSelector extends CommonBaseSelector {

    private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator() {
        @Override
        protected String styleable() {
            return "M_CommonListSelector";
        }
    };

    private LayoutInflater mLayoutInflater;
    private OnListItemClickListener mOnListItemClickListener;
    private CommonListAdapter mAdapter;
    /**
     * View ids inside the selector itself that receive the selected row's title and description;
     * -1 turns that target off.
     */
    private int mTitleId;
    private int mDescriptionId;
    /**
     * -1 or 0 means the built-in SimpleItemLayout is used, because createItem accepts only a
     * positive resource id.
     */
    private int mItemsLayout;
    private int mItemsTitleId;
    private int mItemsDescriptionId;
    private int mItemsMaximumVisibleCount;
    /**
     * Snapshot of getCount taken in onDataSetChanged; it is never negative.
     */
    private int mCount;
    /**
     * -1 means no row is selected.
     */
    private int mSelection;
    /**
     * While set, getView builds fresh rows instead of reusing recycled ones, so the new layout is
     * used.
     */
    private boolean mChangingLayout;

    public CommonListSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonListSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mSelection = -1;
        mTitleId = -1;
        mDescriptionId = -1;
        mItemsLayout = -1;
        mItemsTitleId = -1;
        mItemsDescriptionId = -1;
        mItemsMaximumVisibleCount = -1;

        mLayoutInflater = LayoutInflater.from(context);

        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            StyleableManager manager = CREATOR.create(context);
            if (manager != null) {
                TypedArray array = context.obtainStyledAttributes(
                        attrs, manager.array, 0, 0);

                int index = manager.getAttributeIndex("m_titleId");
                if (index != StyleableManager.INVALID_INDEX) {
                    mTitleId = array.getResourceId(index, mTitleId);
                }

                index = manager.getAttributeIndex("m_descriptionId");
                if (index != StyleableManager.INVALID_INDEX) {
                    mDescriptionId = array.getResourceId(index, mDescriptionId);
                }

                index = manager.getAttributeIndex("m_itemsLayout");
                if (index != StyleableManager.INVALID_INDEX) {
                    mItemsLayout = array.getResourceId(index, mItemsLayout);
                }

                index = manager.getAttributeIndex("m_itemsTitleId");
                if (index != StyleableManager.INVALID_INDEX) {
                    mItemsTitleId = array.getResourceId(index, mItemsTitleId);
                }

                index = manager.getAttributeIndex("m_itemsDescriptionId");
                if (index != StyleableManager.INVALID_INDEX) {
                    mItemsDescriptionId = array.getResourceId(index, mItemsDescriptionId);
                }

                index = manager.getAttributeIndex("m_itemsMaximumVisibleCount");
                if (index != StyleableManager.INVALID_INDEX) {
                    // A plain integer, or a reference to an integer resource.
                    mItemsMaximumVisibleCount = array.getInt(
                            index, mItemsMaximumVisibleCount);
                }

                array.recycle();

                // Row ids fall back to the selector's ids, so a row layout that uses the same ids
                // needs no extra attributes. This fallback happens only when attrs are given.
                if (mItemsTitleId == -1) {
                    mItemsTitleId = mTitleId;
                }

                if (mItemsDescriptionId == -1) {
                    mItemsDescriptionId = mDescriptionId;
                }
            }
        }
    }

    @Override
    protected View createPopupContent() {
        // A subclass that overrides this must return a ListView, or onPopupContentChanged throws.
        return new ListView(getContext());
    }

    @Override
    protected void onPopupContentChanged(View content) {
        super.onPopupContentChanged(content);

        if (!(content instanceof ListView)) {
            throw new IllegalStateException("Content must extents list view.");
        }

        ListView list = (ListView) content;
        // The adapter and the click listener are created lazily and reused every time the popup
        // content changes.
        list.setAdapter(getAdapter());
        list.setOnItemClickListener(getOnItemClickListener());
    }


    public void setItemsLayout(int layout) {
        mItemsLayout = layout;

        mChangingLayout = true;
        // The flag is reset in finally, so an exception cannot leave every later row being
        // rebuilt.
        try {
            getAdapter().notifyDataSetChanged();
        } finally {
            mChangingLayout = false;
        }
        // The list lays out later; given the adapter again, it drops the views it keeps for reuse.
        if (getPopupContent() instanceof ListView) {
            ((ListView) getPopupContent()).setAdapter(getAdapter());
        }
    }

    public void setIds(int titleId, int descriptionId) {
        mTitleId = titleId;
        mDescriptionId = descriptionId;
        // The selector text is rewritten through the new ids only when the current selection is a
        // valid row.
        updateSelector();
    }

    public void setItemsIds(int titleId, int descriptionId) {
        mItemsTitleId = titleId;
        mItemsDescriptionId = descriptionId;
        // Invalidating makes the list rebuild its rows so they are filled through the new ids.
        getAdapter().notifyDataSetInvalidated();
    }

    public void setItemsMaximumVisibleCount(int maximum) {
        mItemsMaximumVisibleCount = maximum;
    }

    public void setSelection(int position) {
        // The position is not range-checked here; the next onDataSetChanged clamps it, so
        // subclasses set it before notifying.
        mSelection = position;
    }

    public int getSelection() {
        return mSelection;
    }

    public void notifyDataSetChanged() {
        // The count and selection are updated before the adapter is notified, so the list reads
        // the new mCount.
        onDataSetChanged();
        getAdapter().notifyDataSetChanged();
    }

    public void notifyDataSetInvalidated() {
        onDataSetChanged();
        getAdapter().notifyDataSetInvalidated();
    }

    protected void onItemClick(int pos) {
        dismissPopup();
    }

    protected void onDataSetChanged() {
        mCount = Math.max(getCount(), 0);
        // Only the upper bound is clamped. With 3 rows a selection of 5 becomes 2, and with 0 rows
        // any selection becomes -1.
        mSelection = Math.min(mSelection, mCount - 1);
        updateSelector();
    }

    protected View createItem(ViewGroup parent) {
        return mItemsLayout > 0 ?
                mLayoutInflater.inflate(mItemsLayout, parent, false) :
                new SimpleItemLayout(getContext());
    }

    protected void updateSelector(int position) {
        update(this, mTitleId, mDescriptionId, position);
    }

    protected void updateItem(View item, int position) {
        // Built-in rows show title and description as one text and do not show the checked state.
        if (item instanceof SimpleItemLayout) {
            CharSequence title = getTitle(position);
            CharSequence description = getDescription(position);

            ((SimpleItemLayout) item).update(title, description);
        } else {
            // Checkable rows show as checked only when they are the selected row.
            if (item instanceof Checkable) {
                ((Checkable) item).setChecked(position == getSelection());
            }

            update(item, mItemsTitleId, mItemsDescriptionId, position);
        }
    }

    protected abstract int getCount();

    protected abstract CharSequence getTitle(int position);

    protected abstract CharSequence getDescription(int position);

    private void updateSelector() {
        int selection = getSelection();
        // An out-of-range selection leaves the selector's current text as it is.
        if (selection >= 0 && selection < mCount) {
            updateSelector(selection);
        }
    }

    private void update(View item, int titleId, int descriptionId, int position) {
        // An id of -1, a view that is not found, or a view that is not a TextView is skipped
        // without error.
        if (titleId != -1) {
            View title = item.findViewById(titleId);
            if (title instanceof TextView) {
                ((TextView) title).setText(getTitle(position));
            }
        }

        if (descriptionId != -1) {
            View description = item.findViewById(descriptionId);
            if (description instanceof TextView) {
                ((TextView) description).setText(getDescription(position));
            }
        }
    }

    private CommonListAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new CommonListAdapter();
        }

        return mAdapter;
    }

    private OnListItemClickListener getOnItemClickListener() {
        if (mOnListItemClickListener == null) {
            mOnListItemClickListener = new OnListItemClickListener();
        }

        return mOnListItemClickListener;
    }

    private class CommonListAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when no layout change is in progress.
            if (convertView == null || mChangingLayout) {
                convertView = createItem(parent);
            }

            updateItem(convertView, position);

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Rows are identified by position alone; getItem returns null, so subclasses map
            // positions to their own data.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return mCount;
        }
    }

    private static class SimpleItemLayout extends TextView {

        SimpleItemLayout(Context context) {
            super(context);
        }

        void update(CharSequence title, CharSequence description) {
            // The title and description are joined with a space, e.g. 2500 and kbps become 2500
            // kbps; with a null title only the description is shown.
            if (title != null) {
                setText(title);
                if (description != null) {
                    append(" ");
                    append(description);
                }
            } else {
                setText(description);
            }
        }
    }

    private class OnListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonListSelector.this.onItemClick(position);
        }
    }
}
