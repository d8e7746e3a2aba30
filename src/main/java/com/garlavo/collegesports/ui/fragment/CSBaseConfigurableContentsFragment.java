package com.garlavo.collegesports.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.application.manager.impl.AuthenticationManager;
import com.garlavo.collegesports.application.manager.impl.TimeManager;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.ui.widget.PagingListView;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.framework.application.data.impl.DefaultParams;
import com.garlavo.framework.ui.assist.AlertDialogHelper;

/**
 * A page of contents (articles, clips, channels...) in a paging list, one item a row with its
 * image, title and date, and a play button for videos. The subclass loads the contents in
 * loadContents, which this base calls for the first load, for a pull to refresh and for the next
 * page once the list reaches its end; it may replace the layout, the images, the clicks on the
 * rows' buttons and each row once built.
 */
public abstract class CSBaseConfigurableContentsFragment extends CSBaseLoadingListFragment<PagingListView>
{

    /**
     * Values for the {placeholders} of the feed a load reads; the base's own loads pass none.
     */
    public static class Params extends DefaultParams
    {
    }

    /**
     * One item a row.
     */
    private static final int COLUMNS = 1;

    /**
     * The rows of the list while the view exists; null otherwise.
     */
    protected ContentsAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return onInflateContentsView(inflater, container, savedInstanceState);
    }

    protected View onInflateContentsView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_contents, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(mAdapter = new ContentsAdapter(getActivity(), createOnClickListener()));
        getContent().setOnLoadMoreListener(new PagingListView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                loadContents(false, true, null);
            }
        });
        loadContents(true, false, null);
    }

    @Override
    public void onDestroyView()
    {
        mAdapter = null;
        super.onDestroyView();
    }

    @Override
    protected void onRefresh(boolean force)
    {
        loadContents(false, false, null);
    }

    /**
     * Loads the contents into mAdapter: with reset as a first load that shows the loading panel,
     * with loadMore the next page after those shown, else the first page again.
     */
    protected abstract void loadContents(boolean reset, boolean loadMore, Params params);

    protected void onShowItemImage(Content content, View image)
    {
        fetchImage(content.getFullImage(), image);
    }

    /**
     * Gets the clicks on the rows' play buttons, which carry their item as tag; null leaves the
     * buttons to the row.
     */
    protected View.OnClickListener createOnClickListener()
    {
        return null;
    }

    /**
     * Called for each row built, with the number of items a row.
     */
    protected void onPostGetContentView(View contentView, int columns)
    {
    }

    public void fetchImage(String uri, View view)
    {
        ImageTask task = ImageTask.obtain(getImageTaskContext());
        task.uri = uri;
        task.view = view;
        fetchImage(task);
    }

    /**
     * Whether the signed-in user has the level; if not and prompt is set, tells the user to sign
     * in.
     */
    public boolean checkPermission(int level, boolean prompt)
    {
        if (AuthenticationManager.getDefault().getLevel() >= level)
        {
            return true;
        }
        if (prompt && getActivity() != null)
        {
            AlertDialogHelper.show(new AlertDialogHelper(getActivity(), getString(R.string.CONTENTS_SIGN_IN_TITLE),
                    getString(R.string.CONTENTS_SIGN_IN_MESSAGE))
            {
                @Override
                public String getPositiveButton(Resources resources)
                {
                    return resources.getString(R.string.APP_DIALOG_BUTTON_OK);
                }
            });
        }
        return false;
    }

    private static final class ContentsHolder
    {
        ImageView image;

        View play;

        TextView title;

        TextView date;
    }

    protected class ContentsAdapter extends CommonAdapter<Content>
    {
        private final View.OnClickListener mOnClickListener;

        ContentsAdapter(Context context, View.OnClickListener onClickListener)
        {
            super(context);
            mOnClickListener = onClickListener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Content content = getItem(position);
            ContentsHolder holder;
            if (convertView == null)
            {
                holder = new ContentsHolder();
                convertView = getInflater().inflate(R.layout.item_contents, parent, false);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.play = convertView.findViewById(R.id.play);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                if (mOnClickListener != null)
                {
                    holder.play.setOnClickListener(mOnClickListener);
                }
                convertView.setTag(holder);
            }
            else
            {
                holder = (ContentsHolder) convertView.getTag();
            }

            holder.title.setText(content.getTitle());
            long start = content.getComputedValues().startDateTimeMillis;
            holder.date.setText(start >= 0 ? TimeManager.getDefault().getHumanizedOffset(start) : null);
            holder.play.setTag(content);
            holder.play.setVisibility(content.getType() == Content.TYPE_VIDEO ? View.VISIBLE : View.GONE);
            onShowItemImage(content, holder.image);
            onPostGetContentView(convertView, COLUMNS);
            return convertView;
        }
    }
}
