/*
 * Runs LiveEventDAO.loadLiveEvents in a background job and hands the list to the callback. A null
 * list from the DAO throws, so the callback gets onError, while an empty list is delivered as a
 * normal result.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.LiveEvent;
import com.garlavo.collegesports.dao.LiveEventDAO;
import com.garlavo.collegesports.dao.impl.LiveEventDAOImpl;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.common.assist.job.Job;

import java.util.List;

/**
 * Loads the live events of a linear channel from the live feed.
 */
public class LiveEventDP extends CSDataProvider
{

    private final LiveEventDAO mLiveEventDAO = new LiveEventDAOImpl();

    public void loadLiveEvents(final LiveEvent.SearchCriteria criteria, CSDataProviderCallback<List<LiveEvent>> callback)
    {
        load(callback, new Job<List<LiveEvent>>()
        {
            @Override
            protected void onExecute()
            {
                // criteria is read on the background thread, so changing it before the load ends
                // changes what is fetched.
                result = mLiveEventDAO.loadLiveEvents(criteria);
                if (result == null)
                {
                    // The message names the linear channel, so criteria must not be null here.
                    throw new IllegalStateException("no live events for " + criteria.getLinearChannel());
                }
            }
        });
    }
}
