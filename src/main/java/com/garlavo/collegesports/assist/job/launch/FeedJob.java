package com.garlavo.collegesports.assist.job.launch;

import com.garlavo.common.assist.job.Job;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;

/**
 * A launch job that reads one feed and keeps what it parsed from it as its result.
 */
abstract class FeedJob<R> extends Job<R> {

    private final String mUrl;
    private final HttpDataTask.CacheMode mCacheMode;

    FeedJob(String url, HttpDataTask.CacheMode cacheMode) {
        mUrl = url;
        mCacheMode = cacheMode;
    }

    @Override
    protected void onExecute() throws Exception {
        result = parse(HttpDataService.getRemoteData(mUrl, mCacheMode));
    }

    protected abstract R parse(String feed) throws Exception;
}
