/*
 * Declares the lookup of the live events that match a search criteria.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.LiveEvent;

import java.util.List;

public interface LiveEventDAO {

    public List<LiveEvent> loadLiveEvents(LiveEvent.SearchCriteria criteria);
}
