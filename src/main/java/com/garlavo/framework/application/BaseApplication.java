/*
 * Starts the application's managers: it records the single instance, lets onBindManagers register
 * each manager under its key, then makes two passes over the registry. The first pass calls
 * onCreate on every manager and the second calls onPostCreate, so any manager's onPostCreate can
 * look up every other bound manager.
 */
package com.garlavo.framework.application;

import android.app.Application;

import com.garlavo.framework.BaseConstants;
import com.garlavo.framework.application.manager.ApplicationManager;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.application.manager.ContentManager;
import com.garlavo.framework.application.manager.DateManager;

/**
 * Binds the managers when the application starts: the base ones first, then the app's own in
 * onBindManagers. Each bound manager gets onCreate, then onPostCreate once all of them exist.
 */
public class BaseApplication extends Application
{

    private static BaseApplication sInstance;

    public static BaseApplication getInstance()
    {
        return sInstance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before binding, so getInstance already returns this application while managers are
        // bound and created.
        sInstance = this;
        onBindManagers();
        // A snapshot in binding order, taken once; the same array drives both passes.
        BaseManager[] managers = BaseManager.NLManagers.all();
        for (BaseManager manager : managers)
        {
            manager.onCreate(this);
        }
        for (BaseManager manager : managers)
        {
            manager.onPostCreate(this);
        }
    }

    /**
     * An override should call super to keep the four base managers; binding another manager under
     * one of these keys replaces that base manager.
     */
    protected void onBindManagers()
    {
        bindManager(BaseConstants.MANAGER_CONFIGURATION, new ConfigurationManager());
        bindManager(BaseConstants.MANAGER_APPLICATION, new ApplicationManager());
        bindManager(BaseConstants.MANAGER_CONTENT, new ContentManager());
        bindManager(BaseConstants.MANAGER_DATE, new DateManager());
    }

    protected void bindManager(String key, BaseManager manager)
    {
        BaseManager.NLManagers.bind(key, manager);
    }
}
