/*
 * Backs an Android list view with a list that can be replaced at any time. getCount and getItem
 * read the current list, and each row's position serves as its id. Subclasses build the rows with
 * the shared inflater.
 */
package com.garlavo.collegesports.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a replaceable list of items; subclasses build the rows.
 */
public abstract class CommonAdapter<T> extends BaseAdapter
{

    private final LayoutInflater mInflater;

    /**
     * Null until setData is first called, and getCount counts that as zero rows. The list is kept
     * as given, not copied, so later changes to it show only after a notify.
     */
    private List<? extends T> mData;

    public CommonAdapter(Context context)
    {
        mInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater()
    {
        return mInflater;
    }

    public void setData(List<? extends T> data)
    {
        setData(data, true);
    }

    /**
     * Replaces the items; with notify the attached list redraws.
     */
    public void setData(List<? extends T> data, boolean notify)
    {
        mData = data;
        if (notify)
        {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position)
    {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Using the position as the id means ids follow the rows' order and do not follow an item
        // when the data changes.
        return position;
    }
}
