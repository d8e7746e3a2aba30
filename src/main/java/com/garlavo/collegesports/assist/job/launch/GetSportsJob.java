/*
 * Fetches the sports feed and maps its sport elements into a new Sports bean through the common
 * annotation-driven parser.
 */
package com.garlavo.collegesports.assist.job.launch;

import com.garlavo.collegesports.bean.Sports;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.parser.CommonParser;

/**
 * Reads the sports from the sports feed.
 */
public class GetSportsJob extends FeedJob<Sports> {

    public GetSportsJob(String url, HttpDataTask.CacheMode cacheMode) {
        super(url, cacheMode);
    }

    @Override
    protected Sports parse(String feed) throws Exception {
        return CommonParser.parseFromString(feed, new Sports());
    }
}
