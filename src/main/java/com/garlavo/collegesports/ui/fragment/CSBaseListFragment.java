package com.garlavo.collegesports.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garlavo.framework.ui.util.NLViews;

/**
 * Base of the fragments that show a list: its layout holds the list as {@code android.R.id.list}
 * and the view shown in its place (loading, empty or error) as {@code android.R.id.empty}.
 */
public class CSBaseListFragment<L extends AbsListView, E extends View> extends CSBaseFragment
{

    private L mContent;

    private E mEmpty;

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mContent = (L) view.findViewById(android.R.id.list);
        mEmpty = (E) view.findViewById(android.R.id.empty);
        if (mContent != null)
        {
            mContent.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    onListItemClick(mContent, view, position, id);
                }
            });
        }
    }

    @Override
    public void onDestroyView()
    {
        mContent = null;
        mEmpty = null;
        super.onDestroyView();
    }

    public void setListAdapter(ListAdapter adapter)
    {
        if (mContent != null)
        {
            mContent.setAdapter(adapter);
        }
    }

    /**
     * Shows the list in place of the empty view, or the empty view in place of the list.
     */
    public void setContentShown(boolean shown)
    {
        if (shown)
        {
            NLViews.flip(mContent, mEmpty, false);
        }
        else
        {
            NLViews.flip(mEmpty, mContent, false);
        }
    }

    public L getContent()
    {
        return mContent;
    }

    public E getEmpty()
    {
        return mEmpty;
    }

    protected void onListItemClick(L list, View view, int position, long id)
    {
    }
}
