package com.garlavo.collegesports.ui.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.StartExample;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.media.control.impl.CommonVideoController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFragmentTest {

    private FragmentActivity main;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        main = (FragmentActivity) StartExample.next(StartExample.launch());
    }

    private VideoPlayerFragment open(String url) throws Exception {
        Video video = new Video();
        video.setUrl(url);
        video.setDescription("Football vs. Lakeside State");
        VideoPlayerFragment fragment = VideoPlayerFragment.newInstance(video);
        main.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        createSurfaces(fragment.getView());
        return fragment;
    }

    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView) view;
            for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surfaceView.getHolder());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void aClipPlaysAfterTheAdToCompletionAndTheFragmentCloses() throws Exception {
        final VideoPlayerFragment fragment = open("http://127.0.0.1:8734/video/5001.m3u8");
        final CommonVideoController controller = (CommonVideoController) fragment.getView().findViewById(R.id.video_controller);
        final TextView counter = (TextView) fragment.getView().findViewById(R.id.advertisement_counter);
        StartExample.runUntil(() -> counter.getText().length() > 0);
        System.out.println("counter " + counter.getText());
        StartExample.runUntil(() -> controller.isPlaying());
        System.out.println("playing " + controller.getBitrates());
        StartExample.runUntil(() -> !fragment.isAdded());
    }
}
