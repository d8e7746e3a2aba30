/*
 * Plays one clip URL through the player page the main activity opens, with an ad before it. It
 * checks the ad order, stopping the ad, playback to the end and the player's close, double-tap
 * pause and bitrate switching. setUp builds the Video, opens it with StartExample.play and keeps
 * the main and ad controllers, and tearDown releases both. Playback runs in real time, so checks
 * wait with watchUntil, and skipAdvertisement gets a test past the ad.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import static com.garlavo.collegesports.StartExample.watchUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.StartExample;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.impl.CommonBitrateSelector;
import com.garlavo.media.control.impl.CommonVideoController;
import com.garlavo.media.control.widget.CheckableLinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/**
 * The video player as MainActivity opens it, with the ads feed's ad before each clip, playing on
 * the native player's stand-in in real time.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFragmentTest {

    /**
     * Clip URL on the local StubServer; every analytics log line must name it.
     */
    private static final String CLIP = "http://127.0.0.1:8734/video/5001.m3u8";

    private Activity main;
    private VideoPlayerFragment player;
    private CommonVideoController controller;
    private VideoController advertisement;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        main = StartExample.next(StartExample.launch());
        Video video = new Video();
        video.setUrl(CLIP);
        video.setDescription("Football vs. Lakeside State");
        player = StartExample.play(main, video);
        controller = main.findViewById(R.id.video_controller);
        advertisement = main.findViewById(R.id.advertisement_controller);
    }

    @After
    public void tearDown() {
        controller.releaseMedia();
        advertisement.releaseMedia();
    }

    /**
     * Waits for the ad view, clicks its stop button, then waits until the main controller plays,
     * leaving the clip running.
     */
    private void skipAdvertisement() throws Exception {
        watchUntil(() -> advertisement.isShown());
        main.findViewById(R.id.advertisement_stop).performClick();
        watchUntil(() -> controller.isPlaying());
    }

    @Test
    public void theAdPlaysFirstWithItsCounterAndTheClipStartsAfterIt() throws Exception {
        // While the ad plays, its counter reads one of one and the clip is held back. Once the ad
        // ends by itself the clip starts and the ad view hides.
        watchUntil(() -> advertisement.isPlaying());
        assertEquals("Ad 1 of 1", ((TextView) main.findViewById(R.id.advertisement_counter)).getText().toString());
        assertFalse(controller.isPlaying());

        watchUntil(() -> controller.isPlaying());
        assertFalse(advertisement.isShown());
    }

    @Test
    public void theStopButtonEndsTheAdAndTheClipPlaysToItsEndThenThePlayerCloses() throws Exception {
        skipAdvertisement();
        assertFalse(advertisement.isShown());

        // The player removes itself once the clip completes, so the main content is a different
        // fragment afterwards.
        watchUntil(() -> !player.isAdded());
        assertTrue(controller.isCompleted());
        assertNotSame(player, ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content));
        List<String> events = new ArrayList<>();
        // Each CSMediaAnalytics line must carry the clip's streamURL, and its first word is the
        // event name. Filtering to the four lifecycle names must leave each once, in this order,
        // whatever other events were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CSMediaAnalytics")) {
            assertTrue(item.msg, item.msg.contains("streamURL=" + CLIP));
            events.add(item.msg.substring(0, item.msg.indexOf(' ')));
        }
        assertEquals(List.of("open", "preparing", "prepared", "completion"),
                events.stream().filter(List.of("open", "preparing", "prepared", "completion")::contains).toList());
    }

    private void doubleTap() {
        long time = SystemClock.uptimeMillis();
        // Two taps 150 ms apart at the same point, each a down followed by an up 50 ms later.
        for (long down : new long[] {time, time + 150}) {
            controller.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
            controller.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
    }

    @Test
    public void aDoubleTapPausesAndAnotherResumes() throws Exception {
        skipAdvertisement();
        doubleTap();
        assertFalse(controller.isPlaying());
        // After the first double tap, the play/pause label no longer reads Pause.
        assertFalse(((TextView) main.findViewById(R.id.m_play_pause)).getText().equals("Pause"));
        doubleTap();
        assertTrue(controller.isPlaying());
    }

    @Test
    public void theBitrateSelectorListsThePlayersBitratesAndSwitchesThem() throws Exception {
        skipAdvertisement();
        CommonBitrateSelector selector = main.findViewById(R.id.m_bitrate_selector);
        assertEquals("Auto", ((TextView) main.findViewById(R.id.m_bitrate_button)).getText().toString());

        main.findViewById(R.id.m_bitrate_button).performClick();
        assertTrue(selector.isChecked());
        ListView list = (ListView) selector.getPopupContent();
        List<String> items = new ArrayList<>();
        // Builds each item's view through the adapter to read the labels: Auto, then the player's
        // three bitrates in ascending order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        assertEquals(List.of("Auto", "400 kbps", "800 kbps", "1500 kbps"), items);
        // Another items layout rebuilds the items on show too.
        shadowOf(Looper.getMainLooper()).idle();
        selector.setItemsLayout(R.layout.item_sport);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CheckableLinearLayout.class, list.getChildAt(0).getClass());

        // Clicking position 1 picks 400 kbps and closes the popup. After the switch the current
        // bitrate is 400000 and the button reads 400.
        list.performItemClick(null, 1, 1);
        assertFalse(selector.isChecked());
        watchUntil(() -> controller.getCurrentBitrate().bitrate == 400000);
        assertEquals("400", ((TextView) main.findViewById(R.id.m_bitrate_button)).getText().toString());
    }
}
