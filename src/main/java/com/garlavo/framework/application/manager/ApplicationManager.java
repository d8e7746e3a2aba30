package com.garlavo.framework.application.manager;

import com.garlavo.framework.BaseConstants;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.data.DynamicMenu;

/**
 * Knows whether the launch has initialized the application (configuration and startup feeds),
 * and keeps the menu it loaded for the main screen.
 */
public class ApplicationManager extends BaseManager
{

    private volatile boolean mApplicationInitialized;

    private volatile DynamicMenu mMenu;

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

    public void setMenu(DynamicMenu menu)
    {
        mMenu = menu;
    }

    public DynamicMenu getMenu()
    {
        return mMenu;
    }
}
