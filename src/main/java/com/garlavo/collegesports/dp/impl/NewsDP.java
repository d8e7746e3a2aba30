package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.content.Contents;
import com.garlavo.collegesports.dao.ContentsDAO;
import com.garlavo.collegesports.dao.impl.ContentsDAOImpl;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.common.assist.job.Job;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.util.List;

/**
 * Loads the news feed of the current sport (the configuration's "sportId" param) page by page:
 * each page is merged, newest first, into the pages loaded before it.
 */
public class NewsDP extends CSDataProvider
{

    /**
     * The items of a full page of the feed: a page with fewer is the last one.
     */
    private static final int PAGE_SIZE = 5;

    private final ContentsDAO mContentsDAO = new ContentsDAOImpl();

    private volatile List<Content> mContents;

    private volatile int mPage;

    /**
     * With loadMore the page after the last one loaded, added to those; else the first page alone.
     */
    public void loadNews(CSDataProviderCallback<Contents> callback, final boolean loadMore)
    {
        final List<Content> last = loadMore ? mContents : null;
        final int page = loadMore ? mPage + 1 : 1;
        load(callback, new Job<Contents>()
        {
            @Override
            protected void onExecute() throws Exception
            {
                String url = ConfigurationManager.NLConfigurations.getUrl(CSConstants_Common.NLID_FEED_NEWS,
                        ConfigurationManager.NLConfigurations.NLParams.put("page", String.valueOf(page)));
                List<Content> contents = mContentsDAO.parse(HttpDataService.getRemoteData(url, HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED));
                result = mContentsDAO.merge(last, contents, new Content.ContentDateComparator(), PAGE_SIZE);
                if (result == null)
                {
                    result = new Contents();
                }
                mContents = result.getContents();
                mPage = page;
            }
        });
    }
}
