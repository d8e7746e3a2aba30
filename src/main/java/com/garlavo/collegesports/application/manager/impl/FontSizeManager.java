/*
 * Reads the article text size from the app's shared preferences, and falls back to 100 percent
 * when no size has been stored.
 */
package com.garlavo.collegesports.application.manager.impl;

import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.application.manager.CSBaseSettingsManager;
import com.garlavo.framework.application.BaseManager;

/**
 * Keeps the text size of the article pages, in percent.
 */
public class FontSizeManager extends CSBaseSettingsManager
{

    public static final int DEFAULT_FONT_SIZE = 100;

    public static FontSizeManager getDefault()
    {
        return (FontSizeManager) BaseManager.NLManagers.getManager(CSConstants_Common.MANAGER_FONT_SIZE);
    }

    public FontSizeManager()
    {
    }

    public int getFontSize()
    {
        // The size is read on each call, so a size written to the preferences elsewhere shows on
        // the next read.
        return getSharedPreferences().getInt(CSConstants_Common.SETTINGS_FONT_SIZE, DEFAULT_FONT_SIZE);
    }
}
