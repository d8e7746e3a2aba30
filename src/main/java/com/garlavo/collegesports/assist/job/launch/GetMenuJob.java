/*
 * Fetches the menu feed and parses it into the framework's menu tree, which SetContentsJob later
 * hands to the application manager.
 */
package com.garlavo.collegesports.assist.job.launch;

import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.data.impl.DynamicMenuImpl;

/**
 * Reads the menu tree from the menu feed.
 */
public class GetMenuJob extends FeedJob<DynamicMenu> {

    public GetMenuJob(String url, HttpDataTask.CacheMode cacheMode) {
        super(url, cacheMode);
    }

    @Override
    protected DynamicMenu parse(String feed) throws Exception {
        return DynamicMenuImpl.parse(feed);
    }
}
