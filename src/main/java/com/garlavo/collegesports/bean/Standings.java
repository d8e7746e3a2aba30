package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

/**
 * One team's row of the standings feed: its conference and overall records, percentages and the
 * conference streak, all as the feed writes them.
 */
public class Standings implements CommonParser.IXMLObject
{

    private String name;
    @AutoFill(key = "conf_rec")
    private String conferenceRecord;
    @AutoFill(key = "conf")
    private String conferencePct;
    @AutoFill(key = "conf_strk")
    private String conferenceStreak;
    @AutoFill(key = "ovr_rec")
    private String overallRecord;
    @AutoFill(key = "ovr")
    private String overallPct;

    public String getName()
    {
        return name;
    }

    public String getConferenceRecord()
    {
        return conferenceRecord;
    }

    public String getConferencePct()
    {
        return conferencePct;
    }

    public String getConferenceStreak()
    {
        return conferenceStreak;
    }

    public String getOverallRecord()
    {
        return overallRecord;
    }

    public String getOverallPct()
    {
        return overallPct;
    }
}
