package com.garlavo.collegesports.bean;

/**
 * The signed-in Foursquare user.
 */
public class FoursquareUser
{

    private String firstName;
    private String lastName;

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    /**
     * Which user to fetch; a null or empty id asks for the signed-in user.
     */
    public static class Criteria
    {

        private final String userId;

        public Criteria(String userId)
        {
            this.userId = userId;
        }

        public String getUserId()
        {
            return userId;
        }
    }

    /**
     * Where to check in.
     */
    public static class CheckInParams
    {

        private final String venueId;

        public CheckInParams(String venueId)
        {
            this.venueId = venueId;
        }

        public String getVenueId()
        {
            return venueId;
        }
    }
}
