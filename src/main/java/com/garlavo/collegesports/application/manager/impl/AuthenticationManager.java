package com.garlavo.collegesports.application.manager.impl;

import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.application.manager.CSBaseSettingsManager;
import com.garlavo.collegesports.bean.Authentication;
import com.garlavo.framework.application.BaseManager;

/**
 * Keeps the user's sign-in state, as the authorization service last answered it.
 */
public class AuthenticationManager extends CSBaseSettingsManager
{

    private volatile Authentication mAuthentication;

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

    /**
     * Sets the state the authorization service answered; null counts as not signed in.
     */
    public void setAuthentication(Authentication authentication)
    {
        mAuthentication = authentication;
    }

    public boolean isSignedIn()
    {
        Authentication authentication = mAuthentication;
        return authentication != null && authentication.isSignedIn();
    }

    /**
     * The signed-in user's subscriber level; 0 when nobody is signed in.
     */
    public int getLevel()
    {
        Authentication authentication = mAuthentication;
        return authentication != null && authentication.isSignedIn() ? authentication.getLevel() : 0;
    }
}
