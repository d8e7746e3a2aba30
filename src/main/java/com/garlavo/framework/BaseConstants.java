package com.garlavo.framework;

/**
 * Keys shared by the framework: the names the base managers are bound under.
 */
public abstract class BaseConstants
{

    public final static String MANAGER_CONFIGURATION      = "lib.manager.configuration";
    public final static String MANAGER_APPLICATION        = "lib.manager.application";
    public final static String MANAGER_CONTENT            = "lib.manager.content";
    public final static String MANAGER_DATE               = "lib.manager.date";
    public final static String MANAGER_MEDIA              = "lib.manager.media";
}
