package com.garlavo.collegesports.dp.impl;

import android.text.TextUtils;

import com.garlavo.collegesports.bean.stadium.Criteria;
import com.garlavo.collegesports.bean.stadium.Episode;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.common.assist.job.Job;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.parser.CommonParser;

/**
 * Parses the stadium's replay timeline into an Episode: the criteria's data-channel payload when
 * it has one, else the timeline fetched from its URL. A new load drops the one pending.
 */
public class StadiumVideoDP extends CSDataProvider
{

    public void loadStadiumVideo(Criteria criteria, CSDataProviderCallback<Episode> callback)
    {
        final String content = criteria.getDataContent();
        final String url = criteria.getDataUrl();
        // Drops the pending load, so the latest request sets the list whichever ends first.
        destroy();
        load(callback, new Job<Episode>()
        {
            @Override
            protected void onExecute() throws Exception
            {
                String timeline = !TextUtils.isEmpty(content) ? content : HttpDataService.getRemoteData(url, null);
                result = CommonParser.parseFromString(timeline, new Episode());
            }
        });
    }
}
