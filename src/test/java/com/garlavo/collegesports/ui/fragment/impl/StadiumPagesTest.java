/*
 * Drives the stadium channel and replay pages of the launched main activity against the local
 * StubServer. It checks the listed titles, the out-of-stadium notice, the Video handed to the
 * player and the sign-in refusal. setUp starts and resets the server and keeps the activity
 * StartExample.next returns, and every helper looks up views and fragments in that activity. Tests
 * that wait on timers advance Robolectric's main looper themselves, some by the manager's refresh
 * period.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.StartExample;
import com.garlavo.collegesports.application.manager.impl.AuthenticationManager;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.bean.Authentication;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.media.control.VideoClosedCaptionDrawer;
import com.garlavo.media.control.VideoController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import stub.server.StubServer;

/**
 * The stadium pages from the menu, against the StadiumVision Mobile stand-in, whose local sender
 * the launch turns on.
 */
@RunWith(RobolectricTestRunner.class)
public class StadiumPagesTest {

    private Activity mMain;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The reset after start lets each test begin from the server's default answers rather than
        // ones an earlier test set.
        StubServer.reset();
        mMain = StartExample.next(StartExample.launch());
    }

    /**
     * Joins each item's Content title with ", " in adapter order, so two items give "Field View,
     * Sideline Cam" and an empty list gives an empty string; every item must be a Content or the
     * cast fails.
     */
    private static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            titles.append(titles.length() > 0 ? ", " : "").append(((Content) list.getItemAtPosition(i)).getTitle());
        }
        return titles.toString();
    }

    private View view(int id) {
        return mMain.findViewById(id);
    }

    private String notice() {
        // The notice is the first child of the not-in-stadium layout and must be a TextView.
        return ((TextView) ((ViewGroup) view(R.id.layout_not_in_stadium)).getChildAt(0)).getText().toString();
    }

    /**
     * Runs pending fragment transactions first so a click's player page is in place. It then
     * returns the Video stored under EXTRA_VIDEO, or null when the main content is not a
     * VideoPlayerFragment, as after a refused tap.
     */
    private Video played() {
        ((FragmentActivity) mMain).getSupportFragmentManager().executePendingTransactions();
        Fragment page = ((FragmentActivity) mMain).getSupportFragmentManager().findFragmentById(R.id.main_content);
        return page instanceof VideoPlayerFragment ? (Video) page.getArguments().getSerializable(VideoPlayerFragment.EXTRA_VIDEO) : null;
    }

    @Test
    public void channelsListTheSendersVideoChannelsAndPlayTheTappedOne() throws Exception {
        ListView channels = StartExample.openList(mMain, "Stadium Channels");

        assertEquals("Field View, Sideline Cam", titles(channels));
        assertEquals(View.GONE, view(R.id.layout_not_in_stadium).getVisibility());
        // Taps the play button of the second row, so the video played must be the second channel.
        channels.getChildAt(1).findViewById(R.id.play).performClick();
        Video video = played();
        assertEquals("http://127.0.0.1:8734/video/stadium-2.m3u8", video.getUrl());
        assertEquals("Sideline Cam", video.getDescription());
        // Channels play as live video, unlike the replay clip checked further down, which is not
        // live.
        assertTrue(video.isLive());
    }

    @Test
    public void theCaptionedChannelShowsTheChosenCaptionChannelsText() throws Exception {
        ListView channels = StartExample.openList(mMain, "Stadium Channels");
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        StartExample.player(mMain);
        VideoController controller = mMain.findViewById(R.id.video_controller);
        try {
            // The ad plays first, and its stop button is clicked so the channel's own video starts
            // before captions are chosen.
            StartExample.watchUntil(() -> view(R.id.advertisement_stop).isShown());
            view(R.id.advertisement_stop).performClick();
            StartExample.watchUntil(controller::isPlaying);

            // Picks caption channel 1, then waits until the drawer shows its text.
            VideoClosedCaptionDrawer captions = StartExample.chooseClosedCaption(mMain, 1);
            StartExample.watchUntil(captions::isShown);
            assertEquals("Broncos season tickets are on sale now.", captions.getText().toString());
        } finally {
            // Runs even when a wait or assertion fails, so neither the main nor the ad controller
            // keeps playing into the next test.
            controller.releaseMedia();
            ((VideoController) mMain.findViewById(R.id.advertisement_controller)).releaseMedia();
        }
    }

    @Test
    public void outOfTheStadiumThePagesShowTheNoticeUntilTheDeviceEnters() throws Exception {
        StadiumMobileManager manager = StadiumMobileManager.getDefault();
        // With the local sender off, the page shows the notice in place of both the list and the
        // empty view.
        manager.disableLocalSender();
        StartExample.openPage(mMain, "Stadium Channels");
        // Runs queued main-looper work so the page's visibility has settled before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, view(R.id.layout_not_in_stadium).getVisibility());
        assertEquals(View.GONE, view(android.R.id.list).getVisibility());
        assertEquals(View.GONE, view(android.R.id.empty).getVisibility());
        assertEquals("Stadium channels play inside the stadium only.", notice());
        manager.enableLocalSenderForTest();
        // Idling for one refresh period lets the page's timer reload once the sender is back,
        // which fills the list and hides the notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(manager.getRefreshPeriod()));
        // No title is passed because the Stadium Channels page is already open.
        assertEquals("Field View, Sideline Cam", titles(StartExample.openList(mMain, null)));
        assertEquals(View.GONE, view(R.id.layout_not_in_stadium).getVisibility());

        manager.disableLocalSender();
        StartExample.openPage(mMain, "Stadium Replays");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stadium replays play inside the stadium only.", notice());
        manager.enableLocalSenderForTest();
        // With the configured timeline answering normally, two replay events are listed, unlike
        // the three taken from the payload in the next test.
        assertEquals(2, StartExample.openList(mMain, null).getCount());
        assertEquals(View.GONE, view(R.id.layout_not_in_stadium).getVisibility());
    }

    @Test
    public void timelinePayloadBecomesEventsWithCameras() throws Exception {
        // The configured timeline URL fails, so the events come from the data channel's payload.
        StubServer.answer("/stadium/ccast.xml", 404, new byte[0]);
        ListView events = StartExample.openList(mMain, "Stadium Replays");

        assertEquals("Touchdown, 12-yard run, Interception at the 30", titles(events));
        // Clicks the second event, whose camera list is then read.
        events.performItemClick(events.getChildAt(1), 1, 1);
        assertEquals("High end zone camera, Sky camera", titles(StartExample.openList(mMain, null)));
    }

    @Test
    public void cameraTapIsRefusedUntilSignedInThenPlaysTheDeliveredClip() throws Exception {
        ListView events = StartExample.openList(mMain, "Stadium Replays");
        events.performItemClick(events.getChildAt(0), 0, 0);
        ListView cameras = StartExample.openList(mMain, null);

        cameras.performItemClick(cameras.getChildAt(0), 0, 0);
        // A tap while signed out raises the sign-in dialog and opens no player page, so played
        // returns null.
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mMain.getString(R.string.CONTENTS_SIGN_IN_TITLE), shadowOf(refusal).getTitle().toString());
        assertNull(played());

        // A signed-in authentication at level 2 lets the play button through. The finally clears
        // it so later tests start signed out.
        Authentication authentication = new Authentication();
        authentication.setSignedIn(true);
        authentication.setLevel(2);
        AuthenticationManager.getDefault().setAuthentication(authentication);
        try {
            cameras.getChildAt(0).findViewById(R.id.play).performClick();
        } finally {
            AuthenticationManager.getDefault().setAuthentication(null);
        }
        Video clip = played();
        // The clip comes from a local file path rather than an HTTP URL, and is played as a
        // non-live video.
        assertEquals(new File("stubs/svm/sender/files/CcastMedia/9001-1.m3u8").getAbsolutePath(), clip.getUrl());
        assertEquals("End zone camera", clip.getDescription());
        assertFalse(clip.isLive());
    }

    @Test
    public void timerReloadsKeepTheLoadedListShown() throws Exception {
        // The manager's refresh period drives the page timer, so idling for it makes a reload due.
        long period = StadiumMobileManager.getDefault().getRefreshPeriod();
        StartExample.openList(mMain, "Stadium Channels");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(period));
        assertEquals(View.VISIBLE, view(android.R.id.list).getVisibility());

        StartExample.openList(mMain, "Stadium Replays");
        // A resumed SDK hands the payload again; the next tick reloads from it.
        StadiumMobileManager.getDefault().onResume();
        // The payload handed over on resume is processed first, so the following tick reloads from
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(period));
        // After the reload the list must stay visible rather than fall back to the empty view.
        assertEquals(View.VISIBLE, view(android.R.id.list).getVisibility());
    }
}
