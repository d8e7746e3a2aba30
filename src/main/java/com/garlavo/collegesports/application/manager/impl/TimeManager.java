/*
 * Formats an epoch-millisecond timestamp as a phrase relative to the current clock, using
 * Android's DateUtils.
 */
package com.garlavo.collegesports.application.manager.impl;

import android.text.format.DateUtils;

import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.application.manager.CSBaseManager;
import com.garlavo.framework.application.BaseManager;

/**
 * Tells times relative to now.
 */
public class TimeManager extends CSBaseManager
{

    public static TimeManager getDefault()
    {
        return (TimeManager) BaseManager.NLManagers.getManager(CSConstants_Common.MANAGER_TIME);
    }

    public TimeManager()
    {
    }

    /**
     * For example "5 minutes ago" or "in 2 hours".
     */
    public String getHumanizedOffset(long time)
    {
        // Passing minute resolution makes minutes the smallest unit, so a span under a minute is
        // not told in seconds.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
