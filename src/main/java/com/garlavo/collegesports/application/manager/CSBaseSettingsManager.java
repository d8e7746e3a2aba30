package com.garlavo.collegesports.application.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the managers that keep their values in the app's shared preferences.
 */
public abstract class CSBaseSettingsManager extends CSBaseManager
{

    private static final String PREFERENCES_NAME = "app.settings";

    protected SharedPreferences getSharedPreferences()
    {
        return getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
