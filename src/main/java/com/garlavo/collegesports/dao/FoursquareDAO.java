/*
 * Declares the Foursquare calls that FoursquareDP runs in background jobs: getting a user,
 * checking in at a venue and reading the venue's info.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.FoursquareUser;
import com.garlavo.collegesports.bean.FoursquareVenueInfo;

public interface FoursquareDAO {

    public FoursquareUser getUser(FoursquareUser.Criteria criteria);

    public String checkIn(FoursquareUser.CheckInParams params);

    public FoursquareVenueInfo getVenueInfo();
}
