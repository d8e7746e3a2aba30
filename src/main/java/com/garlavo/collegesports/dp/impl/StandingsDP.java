package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.bean.Standings;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.common.assist.job.Job;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.util.Arrays;
import java.util.List;

/**
 * Gives the conference standings of the current sport from the standings feed, whose url takes
 * the sport from the "sportId" param that SportsManager keeps.
 */
public class StandingsDP extends CSDataProvider
{

    /**
     * A feed that fails or holds no team gives onError.
     */
    public void loadHeadLines(CSDataProviderCallback<List<Standings>> callback)
    {
        load(callback, new Job<List<Standings>>()
        {
            @Override
            protected void onExecute() throws Exception
            {
                String url = ConfigurationManager.getDefault().getUrl(CSConstants_Common.NLID_FEED_STANDINGS);
                Feed feed = CommonParser.parse(url, new Feed());
                if (feed.teams == null)
                {
                    throw new IllegalStateException("no standings in " + url);
                }
                result = Arrays.asList(feed.teams);
            }
        });
    }

    /**
     * The feed's root, which lets the parser collect its repeated "team" elements.
     */
    static class Feed implements CommonParser.IXMLObject
    {
        @AutoFill(key = "team")
        private Standings[] teams;
    }
}
