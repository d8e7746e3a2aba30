package com.garlavo.framework.application;

import android.app.Application;
import android.content.res.Resources;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of every manager. The application binds each manager under a key, then calls onCreate on
 * all of them and onPostCreate once every manager exists.
 */
public abstract class BaseManager
{

    private Application mApplication;

    protected void onCreate(Application application)
    {
        mApplication = application;
    }

    protected void onPostCreate(Application application)
    {
    }

    protected Application getApplication()
    {
        return mApplication;
    }

    protected Resources getResources()
    {
        return mApplication.getResources();
    }

    /**
     * The registry of bound managers, by key.
     */
    public static class NLManagers
    {

        private static final Map<String, BaseManager> sManagers = new LinkedHashMap<String, BaseManager>();

        private NLManagers()
        {
        }

        public static BaseManager getManager(String key)
        {
            synchronized (sManagers)
            {
                return sManagers.get(key);
            }
        }

        static void bind(String key, BaseManager manager)
        {
            synchronized (sManagers)
            {
                // A later binding under the same key replaces the earlier one.
                sManagers.remove(key);
                sManagers.put(key, manager);
            }
        }

        static BaseManager[] all()
        {
            synchronized (sManagers)
            {
                return sManagers.values().toArray(new BaseManager[sManagers.size()]);
            }
        }
    }
}
