/*
 * Fetches the dynamic configuration feed and parses it with the framework's configuration parser.
 * This is the same type of value that SetConfigurationJob applies so that feed urls can be built.
 */
package com.garlavo.collegesports.assist.job.launch;

import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.framework.application.data.DynamicConfiguration;
import com.garlavo.framework.application.data.impl.DynamicConfigurationImpl;

/**
 * Reads the dynamic configuration from its feed.
 */
public class GetConfigJob extends FeedJob<DynamicConfiguration> {

    public GetConfigJob(String url, HttpDataTask.CacheMode cacheMode) {
        super(url, cacheMode);
    }

    @Override
    protected DynamicConfiguration parse(String feed) throws Exception {
        return DynamicConfigurationImpl.parse(feed);
    }
}
