package com.garlavo.collegesports.bean.stadium;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A replay timeline, filled from its root element: the events, in the order of the timeline.
 */
public class Episode implements CommonParser.IXMLObject {

    @AutoFill(key = "event")
    private Event[] events;

    public List<Event> getEvents() {
        return events != null ? Arrays.asList(events) : Collections.<Event>emptyList();
    }
}
