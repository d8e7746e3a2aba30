/*
 * Creates data providers through the app's factory and records the callbacks they make. A load
 * calls onPreExecute before the load call returns, then delivers onPostExecute or onError through
 * the main looper. The tests run that looper by idling its Robolectric shadow while they poll.
 * Sports loads read the default SportsManager. The timeline test answers a one-connection loopback
 * server by hand, so that an earlier load ends after a later one.
 */
package com.garlavo.collegesports.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.collection.SelectedGroup;
import com.garlavo.collegesports.bean.stadium.Criteria;
import com.garlavo.collegesports.bean.stadium.Episode;
import com.garlavo.collegesports.dp.impl.SportsDP;
import com.garlavo.collegesports.dp.impl.StadiumVideoDP;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules every data provider load rests on, through SportsDP, and the replay timeline's loads.
 */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    /**
     * Stores each callback as a text step, along with the last result and the thread of the last
     * post or error. Tests can then check both the order of calls and that results arrive on the
     * main thread.
     */
    private static class Recorder extends CSDataProviderCallback<SelectedGroup<Sports.Sport>> {
        final List<String> steps = new ArrayList<String>();
        SelectedGroup<Sports.Sport> result;
        Thread thread;

        @Override
        public void onPreExecute(DataProviderStatus status) {
            steps.add("pre refreshing=" + status.isRefreshing());
        }

        @Override
        public void onPostExecute(SelectedGroup<Sports.Sport> result, DataProviderStatus status) {
            steps.add("post");
            this.result = result;
            thread = Thread.currentThread();
        }

        @Override
        public void onError(DataProviderStatus status) {
            steps.add("error");
            thread = Thread.currentThread();
        }
    }

    /**
     * Each provider gets the Robolectric application and a new bare Fragment.
     */
    private static SportsDP newProvider() {
        return CSDataProviderFactory.getInstance().createDataProvider(RuntimeEnvironment.getApplication(), new Fragment(), SportsDP.class);
    }

    /**
     * Polls until the recorder holds the wanted number of steps, for at most 500 rounds of 10 ms
     * (about five seconds). Each round idles the main looper so that callbacks posted there run.
     * On timeout it returns quietly and leaves the failure to the assertion that follows.
     */
    private static void await(Recorder recorder, int steps) throws InterruptedException {
        for (int i = 0; i < 500 && recorder.steps.size() < steps; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultsArriveLaterOnTheMainThreadAndALoadedCallbackRefreshes() throws Exception {
        Sports.Sport soccer = new Sports.Sport();
        soccer.setId("7");
        soccer.setKey("soccer");
        soccer.setTinyAbbr("SOC");
        Sports sports = new Sports();
        sports.setSports(new Sports.Sport[] {soccer});
        SportsManager.getDefault().setSports(sports);
        SportsDP provider = newProvider();
        Recorder recorder = new Recorder();

        // Right after the call only the pre step exists: onPreExecute runs within the call, while
        // the result must still pass through the main looper.
        provider.loadSports(recorder, "99");
        assertEquals(Arrays.asList("pre refreshing=false"), recorder.steps);
        await(recorder, 2);
        assertEquals("post", recorder.steps.get(1));
        assertSame(Looper.getMainLooper().getThread(), recorder.thread);
        // An unknown sport selects the "all" entry: the selection is never null.
        assertTrue(recorder.result.selection.isAll());

        // setLoaded(true) returns the same recorder marked as already holding data, so the second
        // load reports refreshing=true. Id 7 now selects the soccer object itself.
        provider.loadSports(recorder.setLoaded(true), "7");
        await(recorder, 4);
        assertEquals(Arrays.asList("pre refreshing=false", "post", "pre refreshing=true", "post"), recorder.steps);
        assertSame(soccer, recorder.result.selection);
    }

    /**
     * With no sports list the load reports onError, also on the main thread. A second load is then
     * started, and the provider is destroyed while its result waits on the main looper. The late
     * callback must see only its pre step.
     */
    @Test
    public void withoutSportsTheLoadFailsAndAfterDestroyNothingArrives() throws Exception {
        SportsDP provider = newProvider();
        Recorder recorder = new Recorder();
        provider.loadSports(recorder, "");
        await(recorder, 2);
        assertEquals(Arrays.asList("pre refreshing=false", "error"), recorder.steps);
        assertSame(Looper.getMainLooper().getThread(), recorder.thread);

        SportsManager.getDefault().setSports(null);
        Recorder late = new Recorder();
        provider.loadSports(late, "");
        // Waits until the load has posted to the main looper, so destroy is called with a delivery
        // pending rather than before the load ends.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        provider.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("pre refreshing=false"), late.steps);
    }

    @Test
    public void theLaterOfTwoTimelineLoadsSetsTheListThoughTheEarlierEndsLast() throws Exception {
        // Two timeline loads race: the first fetches a URL from a local backend, and the second
        // carries its XML inline. Only the later load's episode, with two events, may reach the
        // callback, even though the earlier load finishes afterward.
        StadiumVideoDP provider = CSDataProviderFactory.getInstance().createDataProvider(RuntimeEnvironment.getApplication(), new Fragment(), StadiumVideoDP.class);
        final List<Integer> counts = new ArrayList<Integer>();
        CSDataProviderCallback<Episode> callback = new CSDataProviderCallback<Episode>() {
            @Override
            public void onPreExecute(DataProviderStatus status) {
            }

            @Override
            public void onPostExecute(Episode result, DataProviderStatus status) {
                counts.add(result.getEvents().size());
            }

            @Override
            public void onError(DataProviderStatus status) {
                counts.add(-1);
            }
        };
        // The backend answers the first load, by its URL, only when the test lets it.
        try (ServerSocket backend = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 lets the system pick a free loopback port, and a backlog of one fits the
            // single connection the first load opens.
            Criteria byUrl = new Criteria();
            byUrl.setDataUrl("http://127.0.0.1:" + backend.getLocalPort() + "/ccast.xml");
            provider.loadStadiumVideo(byUrl, callback);
            Socket request = backend.accept();
            BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
            // Reads request header lines up to the blank line, so the first load is surely waiting
            // for its answer before the second load starts.
            while (!in.readLine().isEmpty()) {
            }

            Criteria payload = new Criteria();
            payload.setDataContent("<timeline><event><title>A</title></event><event><title>B</title></event></timeline>");
            provider.loadStadiumVideo(payload, callback);
            // Waits until the inline load has delivered, so the earlier answer is sent only after
            // the later result is in.
            for (int i = 0; i < 500 && counts.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            String older = "<timeline><event><title>A</title></event></timeline>";
            // Content-Length is the string's length, 52 here, which equals its UTF-8 byte count
            // because the body is plain ASCII. If this one-event answer were delivered, it would
            // add a 1 to the counts.
            request.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + older.length() + "\r\nConnection: close\r\n\r\n" + older).getBytes("UTF-8"));
            request.close();
        }
        // The first load still hands its end to the main thread.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only the 2 from the inline load is recorded. The first load's one-event episode, which
        // arrives later, is dropped rather than added as a second entry.
        assertEquals(Arrays.asList(2), counts);
    }
}
