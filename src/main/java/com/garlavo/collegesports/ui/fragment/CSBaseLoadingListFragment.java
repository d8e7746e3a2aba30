package com.garlavo.collegesports.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.garlavo.collegesports.ui.widget.LoadingLayout;
import com.garlavo.collegesports.ui.widget.SwipeRefreshLayout;

/**
 * A list fragment whose empty view is a LoadingLayout. Pulling the loading panel, or the list when
 * its parent is a SwipeRefreshLayout, calls onRefresh.
 */
public class CSBaseLoadingListFragment<L extends AbsListView> extends CSBaseListFragment<L, LoadingLayout>
{

    private SwipeRefreshLayout mContentRefreshLayout;

    private boolean mRefreshing;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (getEmpty() != null)
        {
            getEmpty().setOnRefreshListener(mOnRefreshListener);
        }
        // A layout whose list is not android.R.id.list may give its pull layout as android.R.id.content.
        Object parent = getContent() != null ? getContent().getParent() : view.findViewById(android.R.id.content);
        if (parent instanceof SwipeRefreshLayout)
        {
            mContentRefreshLayout = (SwipeRefreshLayout) parent;
            mContentRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        }
    }

    @Override
    public void onDestroyView()
    {
        mContentRefreshLayout = null;
        super.onDestroyView();
    }

    /**
     * With fullUi the loading panel shows that it refreshes; a pulled list shows it itself.
     */
    public void startRefreshing(boolean fullUi)
    {
        mRefreshing = true;
        if (getEmpty() != null)
        {
            getEmpty().setRefreshing(fullUi);
        }
    }

    public void stopRefreshing()
    {
        mRefreshing = false;
        if (getEmpty() != null)
        {
            getEmpty().setRefreshing(false);
        }
        if (mContentRefreshLayout != null)
        {
            mContentRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Called when the user pulls to refresh; force is true when no load is in progress.
     */
    protected void onRefresh(boolean force)
    {
    }

    private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            CSBaseLoadingListFragment.this.onRefresh(!mRefreshing);
        }
    };
}
