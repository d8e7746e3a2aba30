package com.garlavo.collegesports.application.manager.impl;

import com.cisco.svm.app.StadiumVisionMobile;
import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.application.manager.CSBaseManager;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps the StadiumVision Mobile SDK: starts it, follows the screens' resume and pause, tells
 * whether the device is in the stadium, and keeps the files the stadium's file channels deliver,
 * by file name.
 */
public class StadiumMobileManager extends CSBaseManager
{

    /**
     * How often the stadium screens reload, unless the "refreshPeriod" param of the stadium
     * service configures another period.
     */
    public static final long DEFAULT_REFRESH_PERIOD = 10000;

    private long mRefreshPeriod = DEFAULT_REFRESH_PERIOD;

    private final Map<String, String> mFileCache = new ConcurrentHashMap<String, String>();

    public static StadiumMobileManager getDefault()
    {
        return (StadiumMobileManager) BaseManager.NLManagers.getManager(CSConstants_Common.MANAGER_STADIUM_MOBILE);
    }

    public StadiumMobileManager()
    {
    }

    public void start()
    {
        StadiumVisionMobile.start(getApplication());
    }

    /**
     * Applies the stadium service configuration.
     */
    public void setConfig()
    {
        String period = ConfigurationManager.NLConfigurations.getParam(CSConstants_Common.NLID_SERVICE_STADIUM, "refreshPeriod");
        if (period != null && period.trim().matches("\\d+"))
        {
            mRefreshPeriod = Long.parseLong(period.trim());
        }
    }

    public void enableLocalSenderForTest()
    {
        StadiumVisionMobile.enableLocalSender();
    }

    public void disableLocalSender()
    {
        StadiumVisionMobile.disableLocalSender();
    }

    public void onResume()
    {
        StadiumVisionMobile.onResume();
    }

    public void onPause()
    {
        StadiumVisionMobile.onPause();
    }

    public boolean isInStadium()
    {
        return StadiumVisionMobile.isAvailable();
    }

    public long getRefreshPeriod()
    {
        return mRefreshPeriod;
    }

    /**
     * Keeps a delivered file under its name, so a url that ends with that name finds it.
     */
    public void cacheFile(String localPath)
    {
        if (localPath != null)
        {
            mFileCache.put(new File(localPath).getName(), localPath);
        }
    }

    /**
     * The local path of the file the url names; null when it has not been delivered.
     */
    public String getCachedFilePath(String url)
    {
        if (url == null)
        {
            return null;
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        return mFileCache.get(name);
    }

    public void resetFileCache()
    {
        mFileCache.clear();
    }
}
