/*
 * Tests a VideoView and its VideoController on two decoder paths: Robolectric's ShadowMediaPlayer
 * for the device decoder, and the library decoder playing HLS from the local StubServer in real
 * time. setUp adds the controller to the view and records listener events and position updates
 * into shared lists. It also calls surfaceCreated by hand so playback has a surface.
 * Device-decoder tests advance the main looper with idle, while library tests poll with waitFor.
 * Further tests cover strategy persistence, control bar visibility, seek dragging and popup
 * background levels.
 */
package com.garlavo.media.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import com.garlavo.media.control.impl.CommonControlBar;
import com.garlavo.media.control.impl.CommonPopupLayout;
import com.garlavo.media.control.impl.CommonSeekGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/**
 * A VideoView with its controller, as inflated from XML, playing on both decoder paths.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

    private Activity activity;
    private VideoView videoView;
    private VideoController controller;
    /**
     * Filled by the overridden onPositionUpdate and the three listeners; assertions compare them
     * in arrival order.
     */
    private final List<Long> positions = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        videoView = new VideoView(activity, Robolectric.buildAttributeSet().build());
        controller = new VideoController(activity) {
            @Override
            protected void onPositionUpdate(long position) {
                positions.add(position);
            }
        };
        // As the inflater adds the controller to the view, which binds it.
        videoView.addView(controller);
        controller.setOnPreparedListener(() -> events.add("prepared"));
        controller.setOnCompletionListener(() -> events.add("completed"));
        controller.setOnErrorListener(error -> events.add("error: " + error));
        activity.setContentView(videoView);
        // A device creates the surface once the view shows; Robolectric's SurfaceView leaves it to us.
        final SurfaceView surfaceView = (SurfaceView) videoView.getChildAt(0);
        // Calls surfaceCreated on every callback registered with the fake holder.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surfaceView.getHolder());
        }
    }

    @After
    public void tearDown() {
        videoView.releaseMedia();
    }

    private static void idle(long millis) {
        // Advances the main looper clock by millis and runs whatever came due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsAUrlOnTheDeviceDecoderThroughPauseAndResumeToCompletion() {
        final String url = "http://localhost/clips/game.mp4";
        // Registers a 3000 ms clip with a 100 ms preparation delay, so 200 ms of idling prepares
        // it and it is playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 100));
        // A 250 ms interval makes the reported positions run 0, 250, 500 and so on.
        controller.setUpdatePositionInterval(250);

        controller.openMedia(url);
        idle(200);
        assertEquals(List.of("prepared"), events);
        assertTrue(controller.isPlaying());
        assertEquals(MediaControl.DECODER_NATIVE_HARDWARE, controller.getCurrentDecoder());

        idle(1000);
        controller.pauseMedia();
        assertFalse(controller.isPlaying());
        // The position at pause is at least 1000 ms and stays the same through another second of
        // idling.
        final long pausedAt = controller.getCurrentPosition();
        assertTrue(pausedAt >= 1000);
        idle(1000);
        assertEquals(pausedAt, controller.getCurrentPosition());

        controller.resumeMedia();
        assertTrue(controller.isPlaying());
        // Resuming at about 1000 ms and idling 2500 ms passes the 3000 ms end, so completion fires
        // and the last reported position equals the duration.
        idle(2500);
        assertEquals(List.of("prepared", "completed"), events);
        assertTrue(controller.isCompleted());
        assertTrue(positions.size() >= 4);
        // The interval set after the bind is the one in use.
        assertEquals(List.of(0L, 250L, 500L), positions.subList(0, 3));
        assertTrue(positions.get(1) > positions.get(0));
        assertEquals(3000L, (long) positions.get(positions.size() - 1));
        // A media that ended is not waiting for data.
        idle(2000);
        assertFalse(controller.isBuffering());
    }

    /**
     * Prefers the library decoder, which plays the backend stand-in's streams.
     */
    private void preferTheLibrary() throws Exception {
        StubServer.start();
        StubServer.reset();
        final MediaStrategy strategy = new MediaStrategy();
        // Picks DECODER_GARLAVO_HARDWARE; the server is started and reset first because this
        // decoder reads its streams from it.
        strategy.preferredDecoder = MediaControl.DECODER_GARLAVO_HARDWARE;
        controller.setMediaStrategy(strategy);
    }

    @Test
    public void hlsWithTheLibraryDecoderPreferredPlaysThroughTheNativeCore() throws Exception {
        preferTheLibrary();

        controller.openMedia(StubServer.URL + "/video/stadium-2.m3u8");
        // The decoder is already chosen during openMedia, before preparation finishes.
        assertEquals(MediaControl.DECODER_GARLAVO_HARDWARE, controller.getCurrentDecoder());
        waitFor("prepared");
        assertEquals(3, controller.getBitrates().size());
        // Switches to the first of the three bitrates. After completion this shows as 400000
        // current and a configurator default bandwidth of 400.
        controller.switchBitrate(controller.getBitrates().get(0));
        waitFor("completed");

        assertEquals(List.of("prepared", "completed"), events);
        assertEquals(2000, controller.getDuration());
        // At least one update fell strictly inside the 2000 ms duration.
        assertTrue(positions.stream().anyMatch(position -> position > 0 && position < 2000));
        assertEquals(400000, controller.getCurrentBitrate().bitrate);
        assertEquals(400, controller.getConfigurator().getDefaultBandwidth());
    }

    @Test
    public void theStitchedAdStreamRequestsItsTrackingUrlsInOrderAsItsCuesArrive() throws Exception {
        preferTheLibrary();
        // Cues with no cue type, or a keep with no times, are passed over.
        StubServer.answer("/video/field.m3u8", 200, Files.readString(Path.of("stubs/server/feeds/video/field.m3u8"))
                .replace("#EXTINF:1.0,\nfield-100.ts", "#ID3:<plist><array><dict><key>cueType</key><string>keep</string></dict></array></plist>\n#EXTINF:1.0,\nfield-100.ts")
                .replace("<array><dict><key>cueType</key><string>start</string>", "<array><dict><key>duration</key><integer>4</integer></dict><dict><key>cueType</key><string>start</string>")
                .getBytes("UTF-8"));

        controller.openMedia(StubServer.URL + "/video/stadium-1.m3u8");
        waitFor("completed");
        final List<String> tracked = new ArrayList<>();
        // Polls up to 100 times, 50 ms apart, rebuilding the list from a copy of REQUESTS until
        // seven /track/ calls are seen. Each URI is cut after the fixed "/track/7001/" prefix,
        // leaving the event name.
        for (int i = 0; i < 100 && tracked.size() < 7; i++) {
            Thread.sleep(50);
            tracked.clear();
            for (StubServer.Request request : List.copyOf(StubServer.REQUESTS)) {
                if (request.uri.startsWith("/track/")) {
                    tracked.add(request.uri.substring("/track/7001/".length()));
                }
            }
        }
        // Exactly these seven, in this order; the cues that are passed over add no entries.
        assertEquals(List.of("impression", "creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"), tracked);
    }

    @Test
    public void anUnreachableHlsUrlReportsAnErrorThroughTheListener() throws Exception {
        preferTheLibrary();

        controller.openMedia(StubServer.URL + "/video/missing.m3u8");
        waitFor("error: Media error (1, -1004): Cannot read the playlist");
        // The error is the only event, and the controller ends in its error state, not playing.
        assertEquals(List.of("error: Media error (1, -1004): Cannot read the playlist"), events);
        assertTrue(controller.isInErrorState());
        assertFalse(controller.isPlaying());
    }

    @Test
    public void aSeekWhilePausedReadsBackItsPositionAtOnce() throws Exception {
        preferTheLibrary();
        controller.openMedia(StubServer.URL + "/video/stadium-2.m3u8");
        waitFor("prepared");
        // Plays until the position reaches 300 ms, for up to 100 rounds of a 20 ms sleep and idle,
        // so the seek lands mid-stream.
        for (int i = 0; i < 100 && controller.getCurrentPosition() < 300; i++) {
            Thread.sleep(20);
            idle(20);
        }

        controller.pauseMedia();
        controller.seekTo(1200);
        // A seek while paused is read back at once, without waiting on the decoder.
        assertEquals(1200, controller.getCurrentPosition());
    }

    /**
     * The library reports from its own thread in real time.
     */
    private void waitFor(String event) throws InterruptedException {
        // Up to 200 rounds of a 50 ms sleep plus 50 ms of looper idling, so posted listener calls
        // run; about 10 s at most. A timeout does not fail here but leaves a missing event for the
        // assertions to catch.
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    @Test
    public void anUnreachableSourceReportsAnErrorThroughTheListener() {
        final String url = "http://localhost/clips/missing.mp4";
        // Makes the shadow player throw on this source, so openMedia reports an error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("Connection refused"));

        controller.openMedia(url);
        idle(200);
        // The IOException reaches the listener as a single event naming the URL.
        assertEquals(List.of("error: Unable to connect: " + url), events);
        assertTrue(controller.isInErrorState());
        assertFalse(controller.isPlaying());
    }

    @Test
    public void theStrategyRoundTripsThroughTheConfiguratorPreferences() {
        final MediaStrategy strategy = new MediaStrategy();
        strategy.preferredDecoder = MediaControl.DECODER_GARLAVO_SOFTWARE;
        strategy.minHardwareDecoderSDK = 21;
        strategy.maxHardwareDecoderSDK = 30;
        strategy.softwareBandwidthThreshold = 1500;
        controller.setMediaStrategy(strategy);

        // A fresh VideoView reads back the same strategy, shown by equal toString output and the
        // threshold of 1500.
        final MediaStrategy read = new VideoView(activity).getMediaStrategy();
        assertEquals(strategy.toString(), read.toString());
        assertEquals(1500, read.softwareBandwidthThreshold);
    }

    /**
     * A seek bar that shows the seek state itself and leaves its drags to the group.
     */
    private static class ObservingSeekBar extends SeekBar implements VideoController.SeekStateObserver {
        ObservingSeekBar(Context context) {
            super(context);
        }

        /**
         * Ignores states; the bar only needs to be a SeekStateObserver.
         */
        @Override
        public void onStateChanged(VideoController.SeekState state) {
        }
    }

    @Test
    public void anUnsupportedBarStaysHiddenAndAnObservingSeekBarsDragReportsWhereItWasDragged() {
        final CommonControlBar bar = new CommonControlBar(activity);
        // An unsupported bar stays GONE even when show is called.
        bar.setSupported(false);
        bar.show(false);
        assertEquals(View.GONE, bar.getVisibility());

        final CommonSeekGroup group = new CommonSeekGroup(activity);
        final SeekBar seekBar = new ObservingSeekBar(activity);
        seekBar.setMax(1000);
        // Laid out 1000 px wide with max 1000, a touch at x 750 lies near 0.75. The assertion
        // accepts anything between 0.6 and 0.9 rather than exactly that.
        seekBar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        seekBar.layout(0, 0, 1000, 40);
        group.setSeekBar(seekBar);
        final List<Float> percents = new ArrayList<>();
        // Records the provider's percent on every state change; only the last one, from the
        // release, is checked.
        group.setOnSeekStateChangeListener((provider, state) -> percents.add(provider.getPercent()));
        final long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 750, 20, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 750, 20, 0));
        assertTrue(percents.toString(), percents.get(percents.size() - 1) > 0.6f && percents.get(percents.size() - 1) < 0.9f);
    }

    @Test
    public void aPopupsBackgroundLevelFollowsTheSideOfItsGravity() {
        final CommonPopupLayout popup = new CommonPopupLayout(activity).setUpdateBackgroundLevel(CommonPopupLayout.UPDATE_BG_LEVEL_BOTH);
        // With both sides updated, right adds 2 and bottom adds 1: left-top 0, left-bottom 1,
        // right-top 2, right-bottom 3.
        assertEquals(List.of(0, 1, 2, 3), List.of(popup.getBackgroundLevel(Gravity.LEFT | Gravity.TOP), popup.getBackgroundLevel(Gravity.LEFT | Gravity.BOTTOM),
                popup.getBackgroundLevel(Gravity.RIGHT | Gravity.TOP), popup.getBackgroundLevel(Gravity.RIGHT | Gravity.BOTTOM)));
    }
}
