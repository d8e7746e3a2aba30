/*
 * Holds the ads feed's advertisements as a read-only list. setAdvertisements swaps the list in
 * whole and getAdvertisements hands it out. The manager itself is found by its key through the
 * framework's manager registry.
 */
package com.garlavo.collegesports.application.manager.impl;

import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.application.manager.CSBaseManager;
import com.garlavo.collegesports.bean.Advertisements;
import com.garlavo.collegesports.bean.Advertisements.Advertisement;
import com.garlavo.framework.application.BaseManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the advertisements loaded from the ads feed at launch.
 */
public class AdvertisementManager extends CSBaseManager
{

    /**
     * Starts empty rather than null, so a caller that reads before the first set gets zero items.
     * It is volatile so that a list swapped in on a loading thread is seen by other threads.
     */
    private volatile List<Advertisement> mAdvertisements = Collections.emptyList();

    public static AdvertisementManager getDefault()
    {
        return (AdvertisementManager) BaseManager.NLManagers.getManager(CSConstants_Common.MANAGER_ADVERTISEMENT);
    }

    public AdvertisementManager()
    {
    }

    /**
     * Replaces the kept advertisements; null keeps none.
     */
    public void setAdvertisements(Advertisements raw)
    {
        // The items are copied into a new list before it is wrapped, so the list handed out never
        // changes afterwards. A null feed or a null array gives an empty list.
        List<Advertisement> advertisements = new ArrayList<Advertisement>();
        if (raw != null && raw.getAdvertisements() != null)
        {
            advertisements.addAll(Arrays.asList(raw.getAdvertisements()));
        }
        mAdvertisements = Collections.unmodifiableList(advertisements);
    }

    public List<Advertisement> getAdvertisements()
    {
        return mAdvertisements;
    }
}
