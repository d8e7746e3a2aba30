package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.FoursquareUser;
import com.garlavo.collegesports.bean.FoursquareVenueInfo;
import com.garlavo.collegesports.dao.FoursquareDAO;
import com.garlavo.collegesports.dao.impl.FoursquareDAOImpl;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.common.assist.job.Job;

/**
 * Runs the Foursquare calls of FoursquareDAO: the signed-in user, a check-in and the stadium
 * venue. A user or venue the DAO could not get gives the callback onError; a check-in gives the
 * DAO's answer, null when it failed.
 */
public class FoursquareDP extends CSDataProvider
{

    private final FoursquareDAO mDAO = new FoursquareDAOImpl();

    public void loadUser(CSDataProviderCallback<FoursquareUser> callback)
    {
        load(callback, new Job<FoursquareUser>()
        {
            @Override
            protected void onExecute()
            {
                result = checked(mDAO.getUser(new FoursquareUser.Criteria(null)));
            }
        });
    }

    public void checkIn(CSDataProviderCallback<String> callback, final String venueId)
    {
        load(callback, new Job<String>()
        {
            @Override
            protected void onExecute()
            {
                result = mDAO.checkIn(new FoursquareUser.CheckInParams(venueId));
            }
        });
    }

    public void loadVenueInfo(CSDataProviderCallback<FoursquareVenueInfo> callback)
    {
        load(callback, new Job<FoursquareVenueInfo>()
        {
            @Override
            protected void onExecute()
            {
                result = checked(mDAO.getVenueInfo());
            }
        });
    }

    private static <T> T checked(T result)
    {
        if (result == null)
        {
            throw new IllegalStateException("Foursquare gave nothing");
        }
        return result;
    }
}
