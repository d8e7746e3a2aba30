/*
 * Holds the shared string keys the app works with: names under which managers are bound and looked
 * up, preference keys for saved settings, ids of configuration feed and service entries, and
 * intent action and extra names. CSApplication binds managers under the MANAGER_ keys, and each
 * manager's getDefault looks itself up by the same key, so a value used on both sides must stay
 * identical. The class is abstract and declares only constants.
 */
package com.garlavo.collegesports;

import com.garlavo.framework.BaseConstants;

public abstract class CSConstants_Common extends BaseConstants
{

    /**
     * Manager registry keys: each is passed to bindManager in CSApplication and to
     * NLManagers.getManager in that manager's getDefault, so a change must be made on both sides
     * together.
     */
    public final static String MANAGER_AUTHENTICATION     = "app.manager.authentication";
    public final static String MANAGER_ADVERTISEMENT      = "app.manager.advertisement";
    public final static String MANAGER_TIME               = "app.manager.time";
    public final static String MANAGER_SCHOOLS            = "app.manager.schools";
    public final static String MANAGER_SPORTS             = "app.manager.sports";
    public final static String MANAGER_FONT_SIZE          = "app.manager.font_size";
    public final static String MANAGER_STADIUM_MOBILE     = "app.manager.stadium_mobile";
    public final static String MANAGER_FOURSQUARE         = "app.manager.foursquare";

    /**
     * Keys into the settings managers' shared preferences. SETTINGS_SPORT_ID holds the current
     * sport id. The two Foursquare keys hold the access token and the user's display name, and
     * logout removes both. Changing a value leaves anything already stored under the old key
     * unread.
     */
    public final static String SETTINGS_SPORT_ID                  = "app.settings.sport_id";
    public final static String SETTINGS_FONT_SIZE                 = "app.settings.font_size";
    public final static String SETTINGS_FOURSQUARE_TOKEN          = "app.settings.foursquare_token";
    public final static String SETTINGS_FOURSQUARE_USER_NAME      = "app.settings.foursquare_user_name";

    /**
     * Configuration entry ids passed to ConfigurationManager to read parameters or build URLs. For
     * example, NLID_SERVICE_STADIUM supplies the Foursquare client id, secret, redirect URL and
     * stadium id, and NLID_FEED_SCHOOL_LOGO supplies the logo size and the per-school suffix.
     */
    public final static String NLID_FEED_SCHOOLS        = "nl.college.feed.school.mapping";
    public final static String NLID_FEED_TWITTER        = "nl.college.feed.twitter";
    public final static String NLID_FEED_INSTAGRAM      = "nl.college.feed.instagram";
    public final static String NLID_FEED_NEWS           = "nl.college.feed.news";
    public final static String NLID_FEED_LIVE           = "nl.college.feed.live";
    public final static String NLID_FEED_ONDEMAND       = "nl.college.feed.ondemand";
    public final static String NLID_FEED_PHOTOS         = "nl.college.feed.photos";
    public final static String NLID_FEED_VIDEOS         = "nl.college.feed.videos";
    public final static String NLID_FEED_ALBUMS         = "nl.college.feed.albums";
    public final static String NLID_FEED_SCHEDULE       = "nl.college.feed.schedule";
    public final static String NLID_FEED_VENUES         = "nl.college.feed.venues";
    public final static String NLID_FEED_STATS          = "nl.college.feed.stats";
    public final static String NLID_FEED_STANDINGS      = "nl.college.feed.standings";
    public final static String NLID_FEED_PLAYERS        = "nl.college.feed.players";
    /**
     * SportsManager reads the useSportKey parameter of this entry to choose key-based or
     * abbreviation-based sport icons; the id is looked up exactly as written.
     */
    public final static String NLID_FEED_SPROTS         = "nl.college.feed.sprots";
    public final static String NLID_FEED_RELATED_CONTENTS = "nl.college.feed.news.related";
    public final static String NLID_FEED_LATEST         = "nl.college.feed.latest";
    public final static String NLID_FEED_ADS            = "nl.college.feed.ads";
    public final static String NLID_FEED_IMAGE_PATH     = "nl.college.image.path";
    public final static String NLID_FEED_VIDEO_PATH     = "nl.college.video.path";
    public final static String NLID_SERVICE_REPORT      = "nl.college.service.report";
    public final static String NLID_SERVICE_SHARE       = "nl.service.college.share";
    public final static String NLID_SERVICE_STADIUM     = "nl.service.stadium";
    public final static String NLID_SERVICE_WEATHER     = "nl.service.college.weather";
    public final static String NLID_SERVICE_AUTHORIZATION     = "nl.service.college.authorization";
    public final static String NLID_FEED_SCHOOL_LOGO = "nl.college.feed.school.logo";
    public final static String NLID_SERVICE_SPONSER_LOGO = "nl.service.sponser.logo";
    public final static String NLID_FEED_GAME_DAY = "nl.college.feed.gameDay";

    public final static String ACTION_ALERT                   = "com.garlavo.collegesports.alert.NOTIFICATION";
    public final static String EXTRA_ALERT                    = "com.garlavo.collegesports.intent.extra.ALERT";
    public final static String EXTRA_ALERT_MESSAGE            = "com.garlavo.collegesports.intent.extra.ALERT_MESSAGE";

    public final static String EXTRA_SPORT_ID                 = "com.garlavo.collegesports.intent.extra.SPORT_ID";
    public final static String EXTRA_PAGE                 = "com.garlavo.collegesports.intent.extra.PAGE";
    public final static String EXTRA_MENU                 = "com.garlavo.collegesports.intent.extra.MENU";
    public final static String EXTRA_ADVERTISEMENT_ENABLED                 = "com.garlavo.collegesports.intent.extra.ADVERTISEMENT_ENABLED";

    public final static String TABS_STATS                     = "app.tabs.stats";
    public final static String TABS_FACILITIES                = "app.tabs.facilities";
    public final static String TABS_ROSTERS                   = "app.tabs.rosters";
    public final static String TABS_ROSTERS_NUMBERED          = "app.tabs.rosters_numbered";

    public final static String CONTENT_ARTICLES = "app.content.articles";

    public final static String SETTINGS_AUTHORIZATION_TOKEN        = "app.settings.authorization.token";
    /**
     * A format pattern rather than a plain key: String.format with an integer gives one key per
     * stored user name, so index 2 gives "app.settings.authorization.username.item2".
     */
    public final static String SETTINGS_AUTHORIZATION_USERNAME_FORMAT        = "app.settings.authorization.username.item%d";

    public static final String PAGE_ON_DEMAND = "OnDemandPage";

    public static final String PAGE_NEWS = "NewsPage";
}
