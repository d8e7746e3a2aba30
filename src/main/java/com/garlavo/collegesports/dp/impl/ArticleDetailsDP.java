/*
 * Each load runs in a background Job that CSDataProvider.load starts. The job builds the feed url
 * by giving the configured url the id as its "articleId" param, then fetches and parses it, and
 * passes the outcome through checked. Article details come through HttpDataService and
 * ArticleDetailsDAO.parse. Related contents are parsed from the url by CommonParser, then split
 * into typed groups. getRelatedArticles runs no job and answers on the caller's thread.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.dao.ArticleDetailsDAO;
import com.garlavo.collegesports.dao.RelatedContentsDAO;
import com.garlavo.collegesports.dao.impl.ArticleDetailsDAOImpl;
import com.garlavo.collegesports.dao.impl.RelatedContentsDAOImpl;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.common.assist.job.Job;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.util.List;

/**
 * Loads an article's details by id and its related links and PDFs, each by the article id
 * ({articleId} of the feed's url); a feed without an article, or without related contents, gives
 * the callback onError. Finds an article's neighbours in a list.
 */
public class ArticleDetailsDP extends CSDataProvider
{

    /**
     * The details of the news feed's articles.
     */
    private static final String NLID_FEED_NEWS_DETAILS = "nl.college.feed.news.details";

    private final ArticleDetailsDAO mArticleDetailsDAO = new ArticleDetailsDAOImpl();

    private final RelatedContentsDAO mRelatedContentsDAO = new RelatedContentsDAOImpl();

    public void loadArticleDetails(CSDataProviderCallback<Article> callback, final String articleId)
    {
        load(callback, new Job<Article>()
        {
            @Override
            protected void onExecute() throws Exception
            {
                // READ_CACHE_IF_NEEDED lets HttpDataService answer from its cache. A null parse
                // result is turned into an exception by checked, so the callback never gets a null
                // article.
                result = checked(mArticleDetailsDAO.parse(HttpDataService.getRemoteData(getUrl(NLID_FEED_NEWS_DETAILS, articleId),
                        HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED)));
            }
        });
    }

    public void loadRelatedContents(CSDataProviderCallback<List<TypedGroup<RelatedContents.RelatedContent>>> callback, final String contentId)
    {
        load(callback, new Job<List<TypedGroup<RelatedContents.RelatedContent>>>()
        {
            @Override
            protected void onExecute() throws Exception
            {
                // The related contents feed takes the same "articleId" param, filled here with
                // contentId. Both a null parse and a null split end in onError.
                result = checked(mRelatedContentsDAO.splitRelatedContents(CommonParser.parse(
                        getUrl(CSConstants_Common.NLID_FEED_RELATED_CONTENTS, contentId), new RelatedContents())));
            }
        });
    }

    public Article.RelatedArticles getRelatedArticles(Article current, List<Article> origin)
    {
        // Works only on the two arguments, so it can be called before or without any load.
        return mArticleDetailsDAO.getRelatedArticles(current, origin);
    }

    private static String getUrl(String nlid, String articleId)
    {
        // The same builder serves both feeds; only the nlid differs.
        return ConfigurationManager.NLConfigurations.getUrl(nlid, ConfigurationManager.NLConfigurations.NLParams.put("articleId", articleId));
    }

    private static <T> T checked(T result)
    {
        // Throwing inside onExecute makes the job fail. The class comment says such a failure
        // reaches the callback as onError, not as onPostExecute with null.
        if (result == null)
        {
            throw new IllegalStateException("the feed has nothing for the article");
        }
        return result;
    }
}
