/*
 * Loads live events for a linear channel: it builds the feed URL from configuration, downloads the
 * XML, and parses it through a LiveEvents holder into a list. Download or parse failures are
 * printed and yield null.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.bean.LiveEvent;
import com.garlavo.collegesports.dao.LiveEventDAO;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.util.Arrays;
import java.util.List;

public class LiveEventDAOImpl implements LiveEventDAO {

    @Override
    public List<LiveEvent> loadLiveEvents(LiveEvent.SearchCriteria criteria) {
        List<LiveEvent> list = null;

        String url = this.createLiveEventFeedUrl(criteria);
        String xmlFeed = null;

        try {
            xmlFeed = HttpDataService.getRemoteData(url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed download leaves xmlFeed null and skips parsing.
        if (xmlFeed != null) list = this.parseFromString(xmlFeed);

        return list;
    }

    /**
     * Passes the criteria's linear channel as the linearChannel parameter of the configured live
     * feed URL.
     */
    protected String createLiveEventFeedUrl(LiveEvent.SearchCriteria criteria) {
        return ConfigurationManager.getDefault().getUrl(CSConstants_Common.NLID_FEED_LIVE,
                ConfigurationManager.NLConfigurations.NLParams.put("linearChannel", criteria.getLinearChannel()));
    }

    protected List<LiveEvent> parseFromString(String xmlFileText) {
        List<LiveEvent> liveEvents = null;

        try {
            final LiveEvents events = CommonParser.parseFromString(xmlFileText, new LiveEvents());
            if (events != null && events.getLiveEvents() != null) {
                // Arrays.asList gives a fixed-size list backed by the parsed array, so callers
                // cannot add or remove items.
                liveEvents = Arrays.asList(events.getLiveEvents());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return liveEvents;
    }

    /**
     * Parse target that collects the feed's event entries into an array.
     */
    public static class LiveEvents implements CommonParser.IXMLObject {
        @AutoFill(key = "event")
        private LiveEvent[] liveEvents;

        public LiveEvent[] getLiveEvents() {
            return liveEvents;
        }
    }
}
