/*
 * Checks the standings page opened from the main activity's menu against StubServer feeds. It
 * covers the rows a chosen sport loads, pull-to-refresh reloads and retries, the unsupported
 * message for all sports and the key dialog. setUp launches, takes the next activity and opens
 * Standings, and tearDown restores the server's default answers. Helpers pick a sport and wait for
 * the page, gather visible texts depth-first, simulate a downward drag and count requests by path
 * prefix, which is how the tests show whether a feed was fetched.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.StartExample;
import com.garlavo.collegesports.ui.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.StubServer;

/**
 * From the launch: the standings page that MainActivity shows for its menu item, against the
 * stand-in's standings feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class StandingsFragmentTest {

    private Activity mMain;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
        mMain = StartExample.next(StartExample.launch());
        StartExample.openPage(mMain, "Standings");
    }

    @After
    public void tearDown() {
        // Resetting here as well keeps answers set by a test, such as the 500 and empty feeds
        // below, from reaching the next one.
        StubServer.reset();
    }

    /**
     * Picks the sport at the position in the sports picker, which reloads the page, and returns the
     * page once loaded.
     */
    private View choose(int position) throws Exception {
        ListView sports = StartExample.openSports(mMain);
        sports.performItemClick(sports.getChildAt(position), position, position);
        return StartExample.page(mMain);
    }

    /**
     * Collects the text of visible TextViews in depth-first child order. A hidden view drops its
     * whole subtree, and visible views that are neither TextView nor ViewGroup add nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void pull(View view) {
        long now = SystemClock.uptimeMillis();
        // A down at y 10, moves to 60 and 400, then an up at 400, all at x 100: a 390-pixel
        // downward drag that the refresh layout takes as a pull.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {10, 60, 400, 400};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 100, ys[i], 0));
        }
    }

    private int requests(String path) {
        int count = 0;
        // Iterates over a copy of REQUESTS, since the server may record more requests while the
        // count runs; "/standings/" as the prefix matches every sport's feed.
        for (StubServer.Request request : new ArrayList<StubServer.Request>(StubServer.REQUESTS)) {
            count += request.uri.startsWith(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void chosenSportListsTheStandInRowsThatAPullReloadsAndTheInfoBlockOpensTheKey() throws Exception {
        View page = choose(1);
        ListView list = (ListView) page.findViewById(R.id.standings_list);
        // Sport 1 loads four rows with a single request, and the first row's six visible texts
        // appear in this order.
        assertEquals(4, list.getCount());
        assertEquals(Arrays.asList("Western Michigan", "7-1", ".875", "W4", "10-3", ".769"), texts(list.getChildAt(0)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.standings_list_title).getVisibility());
        assertEquals(View.GONE, page.findViewById(android.R.id.empty).getVisibility());
        assertEquals(1, requests("/standings/1.xml"));

        // The next answer holds one team, so the reload must replace the four rows with one.
        StubServer.answer("/standings/1.xml", 200, ("<standings><team><name>Toledo</name><conf_rec>8-0</conf_rec>"
                + "</team></standings>").getBytes("UTF-8"));
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.findViewById(android.R.id.content);
        pull(refresh);
        // Waits until the layout stops refreshing, after which a second request and the single
        // Toledo row are expected.
        StartExample.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !refresh.isRefreshing();
            }
        });
        assertEquals(2, requests("/standings/1.xml"));
        assertEquals(1, list.getCount());
        // Reads the name from a fresh row view built by the adapter for position 0.
        assertEquals("Toledo", list.getAdapter().getView(0, null, list).<TextView>findViewById(R.id.standings_name).getText());
        // A refresh keeps the list in view.
        assertEquals(View.GONE, page.findViewById(android.R.id.empty).getVisibility());

        // A quick second tap finds the key added and adds it no second time.
        page.findViewById(R.id.standings_info_block).performClick();
        page.findViewById(R.id.standings_info_block).performClick();
        ((FragmentActivity) mMain).getSupportFragmentManager().executePendingTransactions();
        assertEquals(mMain.getString(R.string.STANDINGS_KEY_MESSAGE), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        StringWriter dump = new StringWriter();
        ((FragmentActivity) mMain).getSupportFragmentManager().dump("", null, new PrintWriter(dump), null);
        // Keeps only the dump text between "Added Fragments:" and "Back Stack:". Splitting it on
        // the dialog class name gives one more piece than there are occurrences, so a single added
        // dialog gives 2 pieces minus 1, which is 1.
        String added = dump.toString().substring(dump.toString().indexOf("Added Fragments:"), dump.toString().indexOf("Back Stack:"));
        assertEquals(1, added.split("StandingsKeyDialogFragment").length - 1);
    }

    @Test
    public void allSportsShowsTheUnsupportedMessageWithoutARequest() throws Exception {
        // Nothing stored selects "all", and the first page is the standings.
        View page = StartExample.page(mMain);
        View loading = page.findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(Arrays.asList(mMain.getString(R.string.LOADING_NO_STANDINGS_UNSUPPORTED_P),
                mMain.getString(R.string.LOADING_NO_STANDINGS_UNSUPPORTED_S)), texts(loading));
        // The no-sport icon is the second child of the loading view's first child.
        ImageView icon = (ImageView) ((ViewGroup) ((ViewGroup) loading).getChildAt(0)).getChildAt(1);
        assertEquals(R.drawable.app_loading_icon_no_sport_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Disabled, the message takes no pull.
        pull(loading);
        StartExample.page(mMain);
        // Neither the pull nor the wait for the page fetched any standings feed.
        assertEquals(0, requests("/standings/"));
    }

    @Test
    public void failedOrEmptyFeedShowsTheErrorStateThatAPullRetries() throws Exception {
        // Sport 2's feed fails with 500, which shows the error texts and hides the list title.
        StubServer.answer("/standings/2.xml", 500, "Server error".getBytes("UTF-8"));
        View page = choose(2);
        View loading = page.findViewById(android.R.id.empty);
        List<String> error = Arrays.asList(mMain.getString(R.string.LOADING_ERROR_P), mMain.getString(R.string.LOADING_ERROR_S));
        assertEquals(error, texts(loading));
        assertEquals(View.GONE, page.findViewById(R.id.standings_list_title).getVisibility());

        // An empty standings document still counts as an error: the pull makes a second request,
        // but the same texts remain.
        StubServer.answer("/standings/2.xml", 200, "<standings/>".getBytes("UTF-8"));
        pull(loading);
        StartExample.page(mMain);
        assertEquals(2, requests("/standings/2.xml"));
        assertEquals(error, texts(loading));

        // With default answers back, a third pull hides the loading view and lists three rows, one
        // of them Ball State.
        StubServer.reset();
        pull(loading);
        StartExample.page(mMain);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(3, ((ListView) page.findViewById(R.id.standings_list)).getCount());
        assertFalse(texts(page).contains(error.get(0)));
        assertTrue(texts(page).contains("Ball State"));
    }
}
