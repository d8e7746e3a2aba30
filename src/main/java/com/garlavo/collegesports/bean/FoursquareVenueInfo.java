package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.reflect.AutoFill;

/**
 * The stadium's Foursquare venue, filled from the venues API's JSON answer.
 */
public class FoursquareVenueInfo {

    @AutoFill(key = "response.venue.id")
    private String id;

    @AutoFill(key = "response.venue.name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
