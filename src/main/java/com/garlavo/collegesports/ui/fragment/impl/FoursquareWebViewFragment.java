package com.garlavo.collegesports.ui.fragment.impl;

import com.garlavo.collegesports.ui.fragment.CSBaseFragment;

/**
 * The Foursquare sign-in page.
 */
public class FoursquareWebViewFragment extends CSBaseFragment
{

    /**
     * Told of a sign-in or sign-out; mode is FoursquareManager's
     * FOURSQUARE_ACCOUNT_CHANGED_MODE_LOGIN_SUCCESS or _LOGOUT_SUCCESS.
     */
    public interface OnFoursquareAccountChangedListender
    {
        void onAuthenticationChanged(int mode);
    }
}
