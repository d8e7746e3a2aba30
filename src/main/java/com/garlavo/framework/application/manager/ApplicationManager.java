package com.garlavo.framework.application.manager;

import com.garlavo.framework.BaseConstants;
import com.garlavo.framework.application.BaseManager;

/**
 * Knows whether the launch has initialized the application (configuration and startup feeds).
 */
public class ApplicationManager extends BaseManager
{

    private volatile boolean mApplicationInitialized;

    public static ApplicationManager getDefault()
    {
        return (ApplicationManager) NLManagers.getManager(BaseConstants.MANAGER_APPLICATION);
    }

    public void notifyApplicationInitialized()
    {
        mApplicationInitialized = true;
    }

    public boolean isApplicationInitialized()
    {
        return mApplicationInitialized;
    }
}
