package com.garlavo.collegesports.ui.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.StartExample;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.bean.content.Content;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        StubServer.reset();
        mMain = StartExample.next(StartExample.launch());
    }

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

    @Test
    public void channelsListTheSendersVideoChannelsInTheStadium() throws Exception {
        ListView channels = StartExample.openList(mMain, "Stadium Channels");

        assertEquals("Field View, Sideline Cam", titles(channels));
        assertEquals(View.GONE, view(R.id.layout_not_in_stadium).getVisibility());
    }

    @Test
    public void channelsShowTheNoticeOutOfTheStadium() throws Exception {
        StadiumMobileManager.getDefault().disableLocalSender();
        StartExample.openPage(mMain, "Stadium Channels");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, view(R.id.layout_not_in_stadium).getVisibility());
        assertEquals(View.GONE, view(android.R.id.list).getVisibility());
        assertEquals(View.GONE, view(android.R.id.empty).getVisibility());
        TextView notice = (TextView) ((android.view.ViewGroup) view(R.id.layout_not_in_stadium)).getChildAt(0);
        assertEquals("Stadium channels play inside the stadium only.", notice.getText().toString());
    }

    @Test
    public void enteringTheStadiumReplacesTheNoticeWithTheList() throws Exception {
        StadiumMobileManager manager = StadiumMobileManager.getDefault();
        manager.disableLocalSender();
        StartExample.openPage(mMain, "Stadium Channels");
        shadowOf(Looper.getMainLooper()).idle();
        manager.enableLocalSenderForTest();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(manager.getRefreshPeroid()));
        assertEquals("Field View, Sideline Cam", titles(StartExample.openList(mMain, null)));
        assertEquals(View.GONE, view(R.id.layout_not_in_stadium).getVisibility());

        manager.disableLocalSender();
        StartExample.openPage(mMain, "Stadium Replays");
        shadowOf(Looper.getMainLooper()).idle();
        manager.enableLocalSenderForTest();
        assertEquals(2, StartExample.openList(mMain, null).getCount());
        assertEquals(View.GONE, view(R.id.layout_not_in_stadium).getVisibility());
    }

    @Test
    public void timelinePayloadBecomesEventsWithCameras() throws Exception {
        // The configured timeline URL fails, so the events come from the data channel's payload.
        StubServer.answer("/stadium/ccast.xml", 404, new byte[0]);
        ListView events = StartExample.openList(mMain, "Stadium Replays");

        assertEquals("Touchdown, 12-yard run, Interception at the 30", titles(events));
    }

    @Test
    public void timerReloadsKeepTheLoadedListShown() throws Exception {
        long period = StadiumMobileManager.getDefault().getRefreshPeroid();
        StartExample.openList(mMain, "Stadium Channels");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(period));
        assertEquals(View.VISIBLE, view(android.R.id.list).getVisibility());

        StartExample.openList(mMain, "Stadium Replays");
        // A resumed SDK hands the payload again; the next tick reloads from it.
        StadiumMobileManager.getDefault().onResume();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(period));
        assertEquals(View.VISIBLE, view(android.R.id.list).getVisibility());
    }
}
