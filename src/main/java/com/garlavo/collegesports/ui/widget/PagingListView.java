package com.garlavo.collegesports.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that pages: when it is scrolled to its last row while more contents may follow, it asks
 * its listener for the next page, once, until setHasMore tells it how that load ended.
 */
public class PagingListView extends ListView
{

    public interface OnLoadMoreListener
    {
        void onLoadMore();
    }

    private OnLoadMoreListener mListener;

    private boolean mHasMore;

    private boolean mLoadingMore;

    /**
     * The row count at which the end was reached and the next page asked for; -1 once the list
     * leaves its end, so a page that failed is asked again only when the end is reached anew.
     */
    private int mAskedAt = -1;

    public PagingListView(Context context)
    {
        this(context, null);
    }

    public PagingListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if (totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount)
                {
                    mAskedAt = -1;
                }
                else if (mHasMore && !mLoadingMore && mListener != null && mAskedAt != totalItemCount)
                {
                    mAskedAt = totalItemCount;
                    mLoadingMore = true;
                    mListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener)
    {
        mListener = listener;
    }

    /**
     * Ends the pending page load, if any; with more, reaching the end asks for the next page.
     */
    public void setHasMore(boolean more)
    {
        mHasMore = more;
        mLoadingMore = false;
    }
}
