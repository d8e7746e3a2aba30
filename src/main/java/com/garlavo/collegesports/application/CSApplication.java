/*
 * Application subclass that registers the college-sports managers in the framework's manager
 * registry, each under its MANAGER_ key from CSConstants_Common, so that each manager's static
 * getDefault can fetch the one instance later. onBindManagers overrides a BaseApplication hook and
 * creates each manager once, here.
 */
package com.garlavo.collegesports.application;

import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.application.manager.impl.AdvertisementManager;
import com.garlavo.collegesports.application.manager.impl.AuthenticationManager;
import com.garlavo.collegesports.application.manager.impl.FontSizeManager;
import com.garlavo.collegesports.application.manager.impl.FoursquareManager;
import com.garlavo.collegesports.application.manager.impl.MediaManager;
import com.garlavo.collegesports.application.manager.impl.SchoolsManager;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.application.manager.impl.TimeManager;
import com.garlavo.framework.application.BaseApplication;

public class CSApplication extends BaseApplication
{

    @Override
    protected void onBindManagers()
    {
        // Runs the base binding first, so the framework's own managers are registered before the
        // ones added here.
        super.onBindManagers();
        // Each key must match the one the manager's getDefault looks up; FoursquareManager,
        // SchoolsManager and SportsManager look up MANAGER_FOURSQUARE, MANAGER_SCHOOLS and
        // MANAGER_SPORTS, which are bound below.
        bindManager(CSConstants_Common.MANAGER_MEDIA, new MediaManager());
        bindManager(CSConstants_Common.MANAGER_AUTHENTICATION, new AuthenticationManager());
        bindManager(CSConstants_Common.MANAGER_ADVERTISEMENT, new AdvertisementManager());
        bindManager(CSConstants_Common.MANAGER_TIME, new TimeManager());
        bindManager(CSConstants_Common.MANAGER_SCHOOLS, new SchoolsManager());
        bindManager(CSConstants_Common.MANAGER_SPORTS, new SportsManager());
        bindManager(CSConstants_Common.MANAGER_FONT_SIZE, new FontSizeManager());
        bindManager(CSConstants_Common.MANAGER_STADIUM_MOBILE, new StadiumMobileManager());
        bindManager(CSConstants_Common.MANAGER_FOURSQUARE, new FoursquareManager());
    }
}
