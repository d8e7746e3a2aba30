/*
 * Opens the Foursquare Check-in page after launch and drives sign-in, check-in and sign-out
 * against FoursquareStub, which records each accepted check-in in CHECKINS. setUp registers
 * mModes::add with FoursquareManager, so mModes collects the account-change modes in the order
 * they arrive. signIn browses the page's WebView through the stub's login and continues once the
 * user label has text. checkIn taps the check-in button and continues once a dialog or a toast has
 * appeared, since success and refusal show different ones.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.StartExample;
import com.garlavo.collegesports.application.manager.impl.FoursquareManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.FoursquareStub;
import stub.server.StubServer;

/**
 * The Foursquare page from the menu, against the Foursquare stand-in: sign in, check in, sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class FoursquareWebViewFragmentTest {

    private FragmentActivity mMain;

    private Fragment mPage;

    private FoursquareManager mManager;

    /**
     * Holds the listener's mode values in arrival order, one list per test instance.
     */
    private final List<Integer> mModes = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        FoursquareStub.start();
        FoursquareStub.reset();
        mMain = (FragmentActivity) StartExample.next(StartExample.launch());
        mManager = FoursquareManager.getDefault();
        // Registered before the page opens, so no mode sent during opening or sign-in is missed.
        mManager.registerOnFoursquareAccountChangedListener(mModes::add);
        mPage = StartExample.openPage(mMain, "Foursquare Check-in");
    }

    private WebView webView() {
        return (WebView) mPage.getView().findViewById(R.id.foursquare_webview);
    }

    private void signIn() throws Exception {
        StartExample.browse(webView());
        StartExample.runUntil(() -> ((TextView) mPage.getView().findViewById(R.id.foursquare_user)).length() > 0);
    }

    private SharedPreferences settings() {
        // The same app.settings file in which sign-in stores the user name and sign-out removes
        // it.
        return mMain.getApplicationContext().getSharedPreferences("app.settings", Context.MODE_PRIVATE);
    }

    private void checkIn() throws Exception {
        mPage.getView().findViewById(R.id.foursquare_check_in).performClick();
        StartExample.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void signInThroughTheStandInStoresTokenAndUserAndTellsListeners() throws Exception {
        // Before sign-in the WebView shows the manager's login URL.
        assertEquals(mManager.getLoginUrl(), shadowOf(webView()).getLastLoadedUrl());
        signIn();

        assertTrue(mManager.isAuthorized());
        assertEquals("Sam Bronco", settings().getString(CSConstants_Common.SETTINGS_FOURSQUARE_USER_NAME, null));
        assertEquals(Arrays.asList(FoursquareManager.FOURSQUARE_ACCOUNT_CHANGED_MODE_LOGIN_SUCCESS), mModes);
        // After sign-in the login view is hidden, and the labels show the user's name and the
        // venue.
        assertEquals(View.GONE, webView().getVisibility());
        assertEquals("Signed in to Foursquare as Sam Bronco",
                ((TextView) mPage.getView().findViewById(R.id.foursquare_user)).getText().toString());
        assertEquals("Check in at Waldo Stadium", ((TextView) mPage.getView().findViewById(R.id.foursquare_venue)).getText().toString());
    }

    @Test
    public void checkInPostsVenueAndTokenAndItsTipClosesThePage() throws Exception {
        signIn();
        checkIn();

        assertEquals(1, FoursquareStub.CHECKINS.size());
        // The single recorded check-in pairs the venue id with the token the manager now holds.
        assertArrayEquals(new String[] {"stadium-venue-1", mManager.getToken()}, FoursquareStub.CHECKINS.get(0));
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mMain.getString(R.string.FOURSQUARE_CHECK_IN_ALERT_MESSAGE), shadowOf(tip).getMessage().toString());
        // The positive button on the tip removes the page from the activity once the looper has
        // run.
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mPage.isAdded());
    }

    @Test
    public void refusedCheckInShowsTheFailureTip() throws Exception {
        signIn();
        // The stand-in forgets the tokens it gave, so it refuses this one.
        FoursquareStub.reset();
        checkIn();

        // A refused check-in shows only the failure toast. No tip dialog appears, nothing is
        // recorded, and the page stays added.
        assertEquals(mMain.getString(R.string.FOURSQUARE_CHECK_IN_FAILED), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(FoursquareStub.CHECKINS.isEmpty());
        assertTrue(mPage.isAdded());
    }

    @Test
    public void signOutClearsTokenAndUserAndShowsTheLoginAgain() throws Exception {
        signIn();
        // Sign-out clears the token and the stored name and sends LOGOUT_SUCCESS after the earlier
        // LOGIN_SUCCESS. It then shows the WebView on the login URL again.
        mPage.getView().findViewById(R.id.foursquare_sign_out).performClick();

        assertNull(mManager.getToken());
        assertNull(settings().getString(CSConstants_Common.SETTINGS_FOURSQUARE_USER_NAME, null));
        assertEquals(Arrays.asList(FoursquareManager.FOURSQUARE_ACCOUNT_CHANGED_MODE_LOGIN_SUCCESS,
                FoursquareManager.FOURSQUARE_ACCOUNT_CHANGED_MODE_LOGOUT_SUCCESS), mModes);
        assertEquals(View.VISIBLE, webView().getVisibility());
        assertEquals(mManager.getLoginUrl(), shadowOf(webView()).getLastLoadedUrl());
    }
}
