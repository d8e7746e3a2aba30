/*
 * Publishes the results of the launch feeds. Callers fill the public fields, and executing the job
 * then passes each field to the manager that keeps it.
 */
package com.garlavo.collegesports.assist.job.launch;

import com.garlavo.collegesports.application.manager.impl.AdvertisementManager;
import com.garlavo.collegesports.application.manager.impl.AuthenticationManager;
import com.garlavo.collegesports.application.manager.impl.SchoolsManager;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.bean.Advertisements;
import com.garlavo.collegesports.bean.Authentication;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.collection.SimplePList;
import com.garlavo.common.assist.job.Job;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.manager.ApplicationManager;

/**
 * Hands the startup feeds to the managers that keep them.
 */
public class SetContentsJob extends Job<Void> {

    /**
     * A field left null reaches its setter as null. The advertisement manager then keeps an empty
     * list, and the authentication manager treats the user as not signed in.
     */
    public Advertisements ads;
    public Sports sports;
    public SimplePList schools;
    public DynamicMenu menu;
    public Authentication authentication;

    @Override
    protected void onExecute() {
        // Each setter replaces what its manager held. Running the job again therefore overwrites
        // every manager, with nulls too where fields are unset.
        AdvertisementManager.getDefault().setAdvertisements(ads);
        SportsManager.getDefault().setSports(sports);
        SchoolsManager.getDefault().setSchools(schools);
        ApplicationManager.getDefault().setMenu(menu);
        AuthenticationManager.getDefault().setAuthentication(authentication);
    }
}
