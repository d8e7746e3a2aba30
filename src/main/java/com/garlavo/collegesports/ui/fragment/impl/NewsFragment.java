package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.view.View;

import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.content.Contents;
import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.bean.content.impl.Clip;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.NewsDP;
import com.garlavo.collegesports.ui.fragment.CSBaseConfigurableContentsFragment;
import com.garlavo.collegesports.ui.widget.PagingListView;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.List;

/**
 * The news page: the current sport's articles, clips and photo albums, newest first, a page more
 * each time the list reaches its end. A tapped article goes to the host with the list, so the
 * article's page can step to the previous and next ones; a tapped clip goes to the host to play.
 */
public class NewsFragment extends CSBaseConfigurableContentsFragment
{

    public interface FragmentCallback
    {
        void onArticleSelected(Article article, List<? extends Content> contents);

        void onClipSelected(Video clip, boolean fullScreen);
    }

    private NewsDP mDataProvider;

    private FragmentCallback mFragmentCallback;

    /**
     * The contents loaded so far, and whether more pages may follow.
     */
    private List<Content> mContents;

    private boolean mMore;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(activity, this, NewsDP.class);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mFragmentCallback = null;
        mDataProvider.destroy();
        mDataProvider = null;
    }

    @Override
    protected void loadContents(boolean reset, boolean loadMore, Params params)
    {
        if (reset)
        {
            mNewsCallback.setLoaded(false);
        }
        mDataProvider.loadNews(mNewsCallback, loadMore);
    }

    @Override
    protected void onShowItemImage(Content content, View image)
    {
        // The feed gives image paths, which the configured image path makes urls.
        fetchImage(ConfigurationManager.NLConfigurations.getUrl(CSConstants_Common.NLID_FEED_IMAGE_PATH,
                ConfigurationManager.NLConfigurations.NLParams.put("path", content.getFullImage())), image);
    }

    @Override
    protected void onListItemClick(PagingListView list, View view, int position, long id)
    {
        if (mAdapter != null && mFragmentCallback != null)
        {
            Content content = mAdapter.getItem(position);
            if (content instanceof Article)
            {
                mFragmentCallback.onArticleSelected((Article) content, mContents);
            }
            else if (content instanceof Clip)
            {
                onClipSelected((Clip) content, false);
            }
        }
    }

    @Override
    protected View.OnClickListener createOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v.getTag() instanceof Clip)
                {
                    onClipSelected((Clip) v.getTag(), true);
                }
            }
        };
    }

    /**
     * Plays the clip's stream, as the stadium cameras' clips play; a clip that is not free plays
     * only for a user signed in with the level.
     */
    private void onClipSelected(Clip clip, boolean playFullScreen)
    {
        if ((clip.isFree() || checkPermission(2, true)) && mFragmentCallback != null)
        {
            Video video = new Video();
            // The feed gives the stream's path, which the configured video path makes a url.
            video.setUrl(ConfigurationManager.NLConfigurations.getUrl(CSConstants_Common.NLID_FEED_VIDEO_PATH,
                    ConfigurationManager.NLConfigurations.NLParams.put("path", clip.getVideoUrl())));
            video.setDescription(clip.getTitle());
            video.setLive(false);
            mFragmentCallback.onClipSelected(video, playFullScreen);
        }
    }

    private final CSDataProviderCallback<Contents> mNewsCallback = new CSDataProviderCallback<Contents>()
    {
        @Override
        public void onPreExecute(DataProviderStatus status)
        {
            boolean ui = !status.isRefreshing();
            startRefreshing(ui);
            if (ui && !isLoaded())
            {
                setContentShown(false);
                if (getEmpty() != null)
                {
                    getEmpty().setMessageShown(false);
                }
            }
        }

        @Override
        public void onError(DataProviderStatus status)
        {
            stopRefreshing();
            if (getContent() != null)
            {
                // Ends a failed page load: reaching the end again asks for the page again.
                getContent().setHasMore(mMore);
            }
            if (!status.isRefreshing() && !isLoaded())
            {
                setContentShown(false);
                if (getEmpty() != null)
                {
                    getEmpty().setMessageShown(true);
                }
            }
        }

        @Override
        public void onPostExecute(Contents result, DataProviderStatus status)
        {
            setLoaded(true);
            stopRefreshing();
            setContentShown(true);
            mContents = result.getContents();
            mMore = result.isMore();
            if (mAdapter != null)
            {
                mAdapter.setData(mContents);
                getContent().setHasMore(mMore);
            }
        }
    };
}
