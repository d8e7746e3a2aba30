package com.garlavo.collegesports.application.manager.impl;

import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.application.manager.CSBaseSettingsManager;
import com.garlavo.framework.application.BaseManager;

/**
 * Keeps the user's sign-in state.
 */
public class AuthenticationManager extends CSBaseSettingsManager
{

    public static AuthenticationManager getDefault()
    {
        return (AuthenticationManager) BaseManager.NLManagers.getManager(CSConstants_Common.MANAGER_AUTHENTICATION);
    }

    public AuthenticationManager()
    {
    }

    /**
     * Drops a stored authorization token that the authorization service has not confirmed yet, so
     * the launch asks the service afresh.
     */
    public void cancelLogin()
    {
        getSharedPreferences().edit().remove(CSConstants_Common.SETTINGS_AUTHORIZATION_TOKEN).commit();
    }
}
