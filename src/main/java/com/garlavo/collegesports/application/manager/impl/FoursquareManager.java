/*
 * Keeps the Foursquare login state and builds the Foursquare request URLs. The OAuth token and the
 * user's display name are kept in the manager's shared preferences. setToken stores the token.
 * setUser stores the name and tells registered listeners of a login, and logout clears cookies and
 * both values and tells them of a logout. The client id, secret, redirect URL and stadium venue id
 * come from the NLID_SERVICE_STADIUM configuration entry. The class also shows the check-in
 * success dialog and the failure toast.
 */
package com.garlavo.collegesports.application.manager.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.application.manager.CSBaseSettingsManager;
import com.garlavo.collegesports.bean.FoursquareUser;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;
import com.garlavo.collegesports.ui.fragment.impl.FoursquareWebViewFragment;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.assist.AlertDialogHelper;

import java.util.LinkedHashSet;
import java.util.Set;

public class FoursquareManager extends CSBaseSettingsManager
{
    /**
     * The query string already starts here with response_type=token, so getLoginUrl adds its
     * parameters with "&".
     */
    private static final String AUTH_URL = "https://foursquare.com/oauth2/authenticate?response_type=token";

    private static final String API_URL = "https://api.foursquare.com/v2";

    private static final String API_URL_USERS = API_URL + "/users/";

    private static final String API_URL_CHECKIN = API_URL + "/checkins/add";

    private static final String API_URL_VENUES = API_URL + "/venues/";

    /**
     * Mode codes passed to each listener's onAuthenticationChanged.
     */
    public static final int FOURSQUARE_ACCOUNT_CHANGED_MODE_LOGIN_SUCCESS = 1;
    public static final int FOURSQUARE_ACCOUNT_CHANGED_MODE_LOGOUT_SUCCESS = 2;

    /**
     * Created on first registration. A LinkedHashSet keeps listeners in registration order and
     * holds the same listener only once, however often it registers.
     */
    private Set<FoursquareWebViewFragment.OnFoursquareAccountChangedListener> mOnFoursquareAccountChangedListeners;

    public static FoursquareManager getDefault()
    {
        // Casts the registry entry bound under MANAGER_FOURSQUARE in CSApplication.
        return (FoursquareManager) BaseManager.NLManagers.getManager(CSConstants_Common.MANAGER_FOURSQUARE);
    }

    public FoursquareManager()
    {
    }

    /**
     * Null listeners are ignored. The lock makes creating the set and adding the listener happen
     * as one step.
     */
    public void registerOnFoursquareAccountChangedListener(FoursquareWebViewFragment.OnFoursquareAccountChangedListener listener){
        if (listener != null){
            synchronized (this){
                if (mOnFoursquareAccountChangedListeners == null){
                    mOnFoursquareAccountChangedListeners = new LinkedHashSet<FoursquareWebViewFragment.OnFoursquareAccountChangedListener>();
                }
                mOnFoursquareAccountChangedListeners.add(listener);
            }
        }
    }

    public void unregisterOnFoursquareAccountChangedListener(FoursquareWebViewFragment.OnFoursquareAccountChangedListener listener){
        if (listener != null){
            synchronized (this){
                if (mOnFoursquareAccountChangedListeners != null){
                    mOnFoursquareAccountChangedListeners.remove(listener);
                }
            }
        }
    }

    /**
     * A stored empty string counts as logged out, the same as no value at all.
     */
    public boolean isAuthorized()
    {
        final String token = getToken();
        return !TextUtils.isEmpty(token);
    }

    public String getToken()
    {
        return getSharedPreferences().getString(CSConstants_Common.SETTINGS_FOURSQUARE_TOKEN, null);
    }

    public void setToken(String token){
        // Does not notify listeners; only setUser and logout do, so a login is announced once the
        // user's name is known.
        getSharedPreferences().edit().putString(CSConstants_Common.SETTINGS_FOURSQUARE_TOKEN, token).commit();
    }

    /**
     * user must not be null, since its first and last names are read right away.
     */
    public void setUser(FoursquareUser user){
        String userName = user.getFirstName() + " " +user.getLastName();
        getSharedPreferences().edit().putString(CSConstants_Common.SETTINGS_FOURSQUARE_USER_NAME, userName).commit();
        // Listeners hear LOGIN_SUCCESS only after the name has been committed.
        notifyAccountChangedEvent(FOURSQUARE_ACCOUNT_CHANGED_MODE_LOGIN_SUCCESS);
    }

    public void logout(){
        // Clears the HTTP layer's cookies, then removes the token and the name in a single commit;
        // listeners hear LOGOUT_SUCCESS after both steps.
        HttpDataService.clearCookies(true);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(CSConstants_Common.SETTINGS_FOURSQUARE_TOKEN);
        editor.remove(CSConstants_Common.SETTINGS_FOURSQUARE_USER_NAME);
        editor.commit();
        notifyAccountChangedEvent(FOURSQUARE_ACCOUNT_CHANGED_MODE_LOGOUT_SUCCESS);
    }

    private void notifyAccountChangedEvent(int mode){
        // Calls each listener on the calling thread, in registration order; when none has ever
        // registered, nothing happens.
        Set<FoursquareWebViewFragment.OnFoursquareAccountChangedListener> listeners = mOnFoursquareAccountChangedListeners;
        if (listeners != null){
            for (FoursquareWebViewFragment.OnFoursquareAccountChangedListener l : listeners){
                l.onAuthenticationChanged(mode);
            }
        }
    }

    /**
     * With client id C and callback R, the result is
     * ".../authenticate?response_type=token&client_id=C&redirect_uri=R", with both values appended
     * exactly as configured.
     */
    public String getLoginUrl()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(AUTH_URL);
        builder.append("&client_id=");
        builder.append(getClientId());
        builder.append("&redirect_uri=");
        builder.append(getCallbackUrl());
        return builder.toString();
    }

    public String getFoursquareStadiumId(){
        return getConfig("foursquareStadiumId");
    }

    public String getCallbackUrl()
    {
        return getConfig("foursquareRedirectUrl");
    }

    public String getClientId()
    {
        return getConfig("foursquareOauthKey");
    }

    public String getClientSecret()
    {
        return getConfig("foursquareOauthSecret");
    }

    /**
     * Each Foursquare setting is a parameter of the NLID_SERVICE_STADIUM entry and is read again
     * on every call.
     */
    private String getConfig(String key)
    {
        return ConfigurationManager.getDefault().getParam(
                CSConstants_Common.NLID_SERVICE_STADIUM, key);
    }

    /**
     * An empty userId asks for "self". When authorized, the result looks like
     * ".../users/self?oauth_token=T&v=<millis>", otherwise ".../users/self?v=<millis>".
     */
    public String getUsersUrl(String userId)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(API_URL_USERS);
        if (!TextUtils.isEmpty(userId)){
            builder.append(userId);
        }else {
            builder.append("self");
        }
        if (isAuthorized()){
            builder.append("?oauth_token=");
            builder.append(getToken());
        }
        // The version opens the query when no token did.
        String version = (isAuthorized() ? "&v=" : "?v=") + getVersion();
        builder.append(version);
        return builder.toString();
    }

    public String getCheckinUrl()
    {
        StringBuilder builder = new StringBuilder();
        // Only the endpoint; unlike getUsersUrl, no token or version query is added here.
        builder.append(API_URL_CHECKIN);
        return builder.toString();
    }

    /**
     * Uses the app's client id and secret rather than the user token, so it does not depend on
     * isAuthorized. Stadium S, id C, secret K at time T give
     * ".../venues/S?client_id=C&client_secret=K&v=T&locale=en".
     */
    public String getVenueInfoUrl(){
        String stadiumId = getFoursquareStadiumId();
        String clientId = getClientId();
        String clientSecrets = getClientSecret();
        String version = "&v=" + getVersion();
        return API_URL_VENUES + stadiumId + "?client_id=" + clientId +"&client_secret=" + clientSecrets + version + "&locale=en";
    }

    // Value of the "v" request parameter: the current time in milliseconds
    public String getVersion(){
        return System.currentTimeMillis() + "";
    }

    public void showCheckInSuccessTip(Context context){
        // Shows the same dialog without closing any fragment.
        showCheckInSuccessTip(context, null);
    }

    public void showCheckInSuccessTip(Context context, final CSBaseFragment fragmentToClose){
        String title = context.getString(R.string.FOURSQUARE_CHECK_IN_ALERT_TITLE);
        String message = context.getString(R.string.FOURSQUARE_CHECK_IN_ALERT_MESSAGE);
        // The dialog is not cancelable. Pressing OK finishes fragmentToClose when one was given.
        AlertDialogHelper.show(new AlertDialogHelper(context, title, message) {
            @Override
            public boolean isCancelable() {
                return false;
            }

            @Override
            public String getPositiveButton(Resources resources) {
                return resources.getString(R.string.APP_DIALOG_BUTTON_OK);
            }

            @Override
            public void onPositiveButtonClick(DialogInterface dialog) {
                if (fragmentToClose != null) {
                    fragmentToClose.finish();
                }
            }
        });
    }

    public void showCheckInFailedTip(Context context){
        // A short toast rather than a dialog, so there is no fragment to close.
        Toast.makeText(context, context.getString(R.string.FOURSQUARE_CHECK_IN_FAILED), Toast.LENGTH_SHORT).show();
    }

}
