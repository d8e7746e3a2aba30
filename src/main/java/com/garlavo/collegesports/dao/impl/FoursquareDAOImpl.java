/*
 * Talks to Foursquare through URLs supplied by FoursquareManager: it fetches and parses a user,
 * posts a check-in, and loads venue details. Network and parse failures are caught and printed.
 * Each method reports a failure through its return value instead of throwing. The user response is
 * read as JSON, while venue details go through CommonParser into a FoursquareVenueInfo.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.application.manager.impl.FoursquareManager;
import com.garlavo.collegesports.bean.FoursquareUser;
import com.garlavo.collegesports.bean.FoursquareVenueInfo;
import com.garlavo.collegesports.dao.FoursquareDAO;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FoursquareDAOImpl implements FoursquareDAO {

    /**
     * Returns null when the request fails or returns nothing. A null criteria asks for the URL
     * with a null user id.
     */
    @Override
    public FoursquareUser getUser(FoursquareUser.Criteria criteria) {
        FoursquareUser foursquareUser = null;

        String url = this.createUsersUrl(criteria);

        String usersJson = null;

        try {
            usersJson = HttpDataService.getRemoteData(url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (usersJson != null) foursquareUser = this.parseFromString(usersJson);

        return foursquareUser;
    }

    private String createUsersUrl(FoursquareUser.Criteria criteria) {
        String userId = criteria == null ? null : criteria.getUserId();
        return FoursquareManager.getDefault().getUsersUrl(userId);
    }

    /**
     * Expects JSON shaped as response.user, holding firstName and lastName strings. A missing key
     * or a wrong type throws inside the try, and the FoursquareUser already created is still
     * returned. Callers therefore get a non-null object whose names may be unset.
     */
    public FoursquareUser parseFromString(String result) {
        FoursquareUser foursquareUser = null;
        String firstName, lastName;

        try {
            foursquareUser = new FoursquareUser();
            JSONObject json = (JSONObject) new JSONTokener(result).nextValue();

            json = (JSONObject) json.get("response");

            JSONObject user = (JSONObject) json.get("user");

            firstName = user.getString("firstName");
            lastName = user.getString("lastName");

            foursquareUser.setFirstName(firstName);
            foursquareUser.setLastName(lastName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return foursquareUser;
    }

    /**
     * Sends the venue id, the manager's token and version, and broadcast set to public as POST
     * parameters.
     */
    @Override
    public String checkIn(FoursquareUser.CheckInParams params) {
        FoursquareManager manager = FoursquareManager.getDefault();
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        String result = null;

        parameters.add(new BasicNameValuePair("venueId", params.getVenueId()));

        parameters.add(new BasicNameValuePair("oauth_token", manager.getToken()));
        parameters.add(new BasicNameValuePair("broadcast", "public"));
        parameters.add(new BasicNameValuePair("v", manager.getVersion()));

        String url = FoursquareManager.getDefault().getCheckinUrl();
        HttpDataTask task = HttpDataTask.obtain(url);
        task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        task.requestMode = HttpDataTask.RequestMode.POST;
        task.parameters = parameters;
        try {
            HttpDataService.getRemoteResult(task);
            // Only reached when no exception was thrown. The response body is discarded, and any
            // failure leaves result null.
            result = "success";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Returns the filled info on success, and null on a connection, not-found or parser exception.
     * Other exceptions are not caught here.
     */
    @Override
    public FoursquareVenueInfo getVenueInfo() {
        String url = FoursquareManager.getDefault().getVenueInfoUrl();
        FoursquareVenueInfo venueInfo = new FoursquareVenueInfo();
        try {
            CommonParser.parse(url, venueInfo);
            return venueInfo;
        } catch (ConnectionException e) {
            e.printStackTrace();
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ParserException e) {
            e.printStackTrace();
        }
        return null;
    }

}
