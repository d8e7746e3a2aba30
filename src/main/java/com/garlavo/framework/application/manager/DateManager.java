package com.garlavo.framework.application.manager;

import com.garlavo.framework.BaseConstants;
import com.garlavo.framework.application.BaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the dates of the feeds.
 */
public class DateManager extends BaseManager
{

    public static DateManager getDefault()
    {
        return (DateManager) NLManagers.getManager(BaseConstants.MANAGER_DATE);
    }

    public static class NLDates
    {

        private NLDates()
        {
        }

        /**
         * Feed dates are UTC, so the pattern is read in UTC. Null on a null or malformed text.
         */
        public static Date parse(String text, String pattern)
        {
            if (text == null)
            {
                return null;
            }
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try
            {
                return format.parse(text.trim());
            }
            catch (ParseException e)
            {
                return null;
            }
        }
    }
}
