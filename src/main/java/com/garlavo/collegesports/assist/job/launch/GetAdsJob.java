/*
 * Fetches the ads feed through the shared feed job. The XML is mapped into a fresh Advertisements
 * bean, guided by the bean's field annotations.
 */
package com.garlavo.collegesports.assist.job.launch;

import com.garlavo.collegesports.bean.Advertisements;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.parser.CommonParser;

/**
 * Reads the advertisements from the ads feed.
 */
public class GetAdsJob extends FeedJob<Advertisements> {

    public GetAdsJob(String url, HttpDataTask.CacheMode cacheMode) {
        super(url, cacheMode);
    }

    @Override
    protected Advertisements parse(String feed) throws Exception {
        return CommonParser.parseFromString(feed, new Advertisements());
    }
}
