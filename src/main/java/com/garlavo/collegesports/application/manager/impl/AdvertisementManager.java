package com.garlavo.collegesports.application.manager.impl;

import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.application.manager.CSBaseManager;
import com.garlavo.framework.application.BaseManager;

/**
 * Keeps the advertisements loaded from the ads feed at launch.
 */
public class AdvertisementManager extends CSBaseManager
{

    public static AdvertisementManager getDefault()
    {
        return (AdvertisementManager) BaseManager.NLManagers.getManager(CSConstants_Common.MANAGER_ADVERTISEMENT);
    }

    public AdvertisementManager()
    {
    }
}
