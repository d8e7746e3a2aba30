/*
 * Lets the user sign in to Foursquare and check in at the stadium's venue, switching one page
 * between a login web view and an account panel. Signed out, the web view loads the login URL and
 * watches for the redirect to the callback URL. From that redirect it stores the token, sets
 * mSigningIn and fetches the user, whose arrival is passed to FoursquareManager. Switching the
 * page is left to mAccountListener. The data provider lives from attach to detach, so its
 * callbacks can arrive after the view is gone.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.application.manager.impl.FoursquareManager;
import com.garlavo.collegesports.bean.FoursquareUser;
import com.garlavo.collegesports.bean.FoursquareVenueInfo;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.FoursquareDP;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;
import com.garlavo.framework.ui.dp.DataProviderStatus;

/**
 * The Foursquare sign-in page. Signed out, it shows Foursquare's login page in a web view and
 * takes the access token from the redirect to the configured callback URL, then fetches the
 * user, which signs in. Signed in, it shows the user with buttons to check in at the stadium's
 * venue and to sign out. It shows the venue's name on top.
 */
public class FoursquareWebViewFragment extends CSBaseFragment
{

    /**
     * Told of a sign-in or sign-out; mode is FoursquareManager's
     * FOURSQUARE_ACCOUNT_CHANGED_MODE_LOGIN_SUCCESS or _LOGOUT_SUCCESS.
     */
    public interface OnFoursquareAccountChangedListener
    {
        /**
         * Any mode other than the login success shows the login page in mAccountListener.
         */
        void onAuthenticationChanged(int mode);
    }

    /**
     * Created in onAttach and destroyed in onDetach, so it outlives the view.
     */
    private FoursquareDP mDataProvider;

    private WebView mWebView;

    private TextView mVenue;

    private TextView mUser;

    private View mAccount;

    private View mCheckIn;

    /**
     * The fetched user's first and last name; null while signed out, when showAccount shows an
     * empty user line.
     */
    private String mUserName;

    /**
     * Set while the user of a new token is fetched; its arrival signs in.
     */
    private boolean mSigningIn;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The provider must exist before onViewCreated, which loads the venue and perhaps the user
        // through it.
        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(this, FoursquareDP.class);
        // Paired with the unregister in onDetach, so account changes are heard only while
        // attached.
        FoursquareManager.getDefault().registerOnFoursquareAccountChangedListener(mAccountListener);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        FoursquareManager.getDefault().unregisterOnFoursquareAccountChangedListener(mAccountListener);
        mDataProvider.destroy();
        mDataProvider = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_foursquare_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mVenue = (TextView) view.findViewById(R.id.foursquare_venue);
        mUser = (TextView) view.findViewById(R.id.foursquare_user);
        mAccount = view.findViewById(R.id.foursquare_account);
        mCheckIn = view.findViewById(R.id.foursquare_check_in);
        mWebView = (WebView) view.findViewById(R.id.foursquare_webview);
        // Lets the login page's scripts run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(mWebViewClient);
        mCheckIn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // mCheckInCallback disables this button until the check-in ends.
                mDataProvider.checkIn(mCheckInCallback, FoursquareManager.getDefault().getFoursquareStadiumId());
            }
        });
        view.findViewById(R.id.foursquare_sign_out).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The next login page starts without the cookies of the session just left.
                CookieManager.getInstance().removeAllCookie();
                // Nothing here switches the page; that is left to mAccountListener.
                FoursquareManager.getDefault().logout();
            }
        });

        // The venue name is fetched whether or not the user is signed in.
        mDataProvider.loadVenueInfo(mVenueCallback);
        // Signed in, the account panel shows at once with an empty name. loadUser then fills it
        // in, and since mSigningIn is false its result only calls showAccount.
        if (FoursquareManager.getDefault().isAuthorized())
        {
            showAccount();
            mDataProvider.loadUser(mUserCallback);
        }
        else
        {
            showLogin();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The null web view is the sign, checked by showLogin and showAccount, that the view is
        // gone.
        mWebView.destroy();
        mWebView = null;
    }

    /**
     * Like showAccount, does nothing once the view is gone.
     */
    private void showLogin()
    {
        // Cleared even when the view is gone, so a later showAccount does not show the old user.
        mUserName = null;
        if (mWebView == null)
        {
            return;
        }
        mAccount.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl(FoursquareManager.getDefault().getLoginUrl());
    }

    private void showAccount()
    {
        if (mWebView == null)
        {
            return;
        }
        mWebView.setVisibility(View.GONE);
        mAccount.setVisibility(View.VISIBLE);
        // For example, a name of "A B" fills the FOURSQUARE_SIGNED_IN text.
        mUser.setText(mUserName == null ? "" : getString(R.string.FOURSQUARE_SIGNED_IN, mUserName));
    }

    private final WebViewClient mWebViewClient = new WebViewClient()
    {
        /**
         * The callback URL carries the token in its fragment, #access_token=...; it is not loaded.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Any other URL loads normally in the web view.
            if (!url.startsWith(FoursquareManager.getDefault().getCallbackUrl()))
            {
                return false;
            }
            String fragment = Uri.parse(url).getEncodedFragment();
            // Wrapping the fragment as a query lets Uri parse it: "access_token=abc&x=y" becomes
            // "?access_token=abc&x=y", which gives "abc".
            String token = fragment == null ? null : Uri.parse("?" + fragment).getQueryParameter("access_token");
            // A callback without a token loads the login page again.
            if (token == null)
            {
                showLogin();
            }
            else
            {
                // The token is stored before the user is fetched.
                FoursquareManager.getDefault().setToken(token);
                mSigningIn = true;
                mDataProvider.loadUser(mUserCallback);
            }
            // True keeps the web view from loading the callback URL itself.
            return true;
        }
    };

    private final OnFoursquareAccountChangedListener mAccountListener = new OnFoursquareAccountChangedListener()
    {
        @Override
        public void onAuthenticationChanged(int mode)
        {
            if (mode == FoursquareManager.FOURSQUARE_ACCOUNT_CHANGED_MODE_LOGIN_SUCCESS)
            {
                showAccount();
            }
            else
            {
                showLogin();
            }
        }
    };

    private final CSDataProviderCallback<FoursquareUser> mUserCallback = new CSDataProviderCallback<FoursquareUser>()
    {
        @Override
        public void onPreExecute(DataProviderStatus status)
        {
        }

        @Override
        public void onPostExecute(FoursquareUser result, DataProviderStatus status)
        {
            // For example, "A" and "B" give "A B".
            mUserName = result.getFirstName() + " " + result.getLastName();
            // During a sign-in, the user goes to FoursquareManager and showAccount is not called
            // here. Otherwise this was a name refresh for an account already signed in.
            if (mSigningIn)
            {
                mSigningIn = false;
                FoursquareManager.getDefault().setUser(result);
            }
            else
            {
                showAccount();
            }
        }

        /**
         * A new token whose user cannot be had is dropped, and the login page shows again.
         */
        @Override
        public void onError(DataProviderStatus status)
        {
            // Outside a sign-in, an error is ignored and the account panel keeps its empty name.
            if (mSigningIn)
            {
                mSigningIn = false;
                // The token whose user could not be had is dropped.
                FoursquareManager.getDefault().setToken(null);
                showLogin();
            }
        }
    };

    private final CSDataProviderCallback<String> mCheckInCallback = new CSDataProviderCallback<String>()
    {
        @Override
        public void onPreExecute(DataProviderStatus status)
        {
            mCheckIn.setEnabled(false);
        }

        @Override
        public void onPostExecute(String result, DataProviderStatus status)
        {
            // The button is enabled again whether the check-in worked or not.
            mCheckIn.setEnabled(true);
            if (result != null)
            {
                // A non-null result counts as a check-in.
                FoursquareManager.getDefault().showCheckInSuccessTip(getActivity(), FoursquareWebViewFragment.this);
            }
            else
            {
                FoursquareManager.getDefault().showCheckInFailedTip(getActivity());
            }
        }

        @Override
        public void onError(DataProviderStatus status)
        {
            // An error is handled as a null result: the button comes back and the failure tip
            // shows.
            onPostExecute(null, status);
        }
    };

    private final CSDataProviderCallback<FoursquareVenueInfo> mVenueCallback = new CSDataProviderCallback<FoursquareVenueInfo>()
    {
        @Override
        public void onPreExecute(DataProviderStatus status)
        {
        }

        @Override
        public void onPostExecute(FoursquareVenueInfo result, DataProviderStatus status)
        {
            // Shown only once the venue arrives; on error it keeps whatever visibility the layout
            // gives it.
            mVenue.setText(getString(R.string.FOURSQUARE_VENUE, result.getName()));
            mVenue.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(DataProviderStatus status)
        {
        }
    };
}
