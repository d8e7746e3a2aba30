/*
 * Gives typed access to the media manager that the framework registers under its media key; this
 * class adds nothing to the base manager.
 */
package com.garlavo.collegesports.application.manager.impl;

import com.garlavo.collegesports.application.manager.CSBaseManager;
import com.garlavo.framework.BaseConstants;
import com.garlavo.framework.application.BaseManager;

/**
 * The media manager, bound under the framework's media key.
 */
public class MediaManager extends CSBaseManager
{

    public static MediaManager getDefault()
    {
        return (MediaManager) BaseManager.NLManagers.getManager(BaseConstants.MANAGER_MEDIA);
    }

    public MediaManager()
    {
    }
}
