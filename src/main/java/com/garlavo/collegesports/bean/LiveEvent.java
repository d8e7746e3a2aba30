package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

/**
 * An event of a linear channel's live feed, filled from an "event" element.
 */
public class LiveEvent implements CommonParser.IXMLObject {

    @AutoFill(key = "event_id")
    private String eventId;

    @AutoFill(key = "title")
    private String title;

    @AutoFill(key = "start_date")
    private String startDate;

    public String getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * Selects the live events of one linear channel.
     */
    public static class SearchCriteria {
        private final String linearChannel;

        public SearchCriteria(String linearChannel) {
            this.linearChannel = linearChannel;
        }

        public String getLinearChannel() {
            return linearChannel;
        }
    }
}
