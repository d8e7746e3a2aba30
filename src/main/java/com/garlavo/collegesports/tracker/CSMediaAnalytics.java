/*
 * A single instance serves as the MediaAnalytics of the media layer. createTracker gives each
 * MediaControl a new QosTracker holding the QosParams stored under QosParams.KEY in its request.
 * Each track call then writes one info log line with the event and those params. destroyTracker
 * does nothing, since a tracker holds nothing but the params. Flags such as fromPublic, fromPlayer
 * and fromOpen are not logged.
 */
package com.garlavo.collegesports.tracker;

import android.util.Log;

import com.garlavo.android.tracker.qos.bean.QosParams;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.core.DataType;

import java.util.Map;

/**
 * The app's playback analytics: each media's tracker records its QoS events, one log line each
 * with the QoS parameters of the media's request.
 */
public class CSMediaAnalytics implements MediaAnalytics
{

    private static final String TAG = "CSMediaAnalytics";

    private static final CSMediaAnalytics INSTANCE = new CSMediaAnalytics();

    public static CSMediaAnalytics getInstance()
    {
        return INSTANCE;
    }

    /**
     * Private, so the instance from getInstance is the only one.
     */
    private CSMediaAnalytics()
    {
    }

    @Override
    public MediaTracker createTracker(MediaControl control)
    {
        final MediaRequest request = control.getMediaRequest();
        // With no request, or nothing under the key, the tracker logs "null" after each event. A
        // value of another type throws ClassCastException here.
        return new QosTracker(request != null ? (QosParams) request.getParam(QosParams.KEY) : null);
    }

    @Override
    public void destroyTracker(MediaTracker tracker)
    {
    }

    private static class QosTracker implements MediaTracker
    {

        private final QosParams mParams;

        QosTracker(QosParams params)
        {
            mParams = params;
        }

        private void record(String event)
        {
            // Concatenation calls mParams.toString, so each line ends with whatever the params
            // print, or "null".
            Log.i(TAG, event + " " + mParams);
        }

        @Override
        public void trackOpen()
        {
            record("open");
        }

        @Override
        public void trackPreparing()
        {
            record("preparing");
        }

        @Override
        public void trackPrepared(long delay)
        {
            // For a delay of 1200 the line reads "prepared in 1200 ms" followed by the params.
            record("prepared in " + delay + " ms");
        }

        @Override
        public void trackResume(boolean fromPublic)
        {
            record("resume");
        }

        @Override
        public void trackPause(boolean fromPublic)
        {
            record("pause");
        }

        @Override
        public void trackSeek(long position)
        {
            record("seek to " + position + " ms");
        }

        @Override
        public void trackSeekCompleted()
        {
            record("seek completed");
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate bitrate)
        {
            // bitrate must not be null, since its bitrate field is read.
            record("bitrate switched to " + bitrate.bitrate);
        }

        @Override
        public void trackBitrateChanged(int bitrateId)
        {
            record("bitrate changed to id " + bitrateId);
        }

        @Override
        public void trackCodecInformationReady(Map<String, String> information)
        {
            // The map prints through its toString, so one entry appears as "codec {key=value}".
            record("codec " + information);
        }

        @Override
        public void trackCompletion()
        {
            record("completion");
        }

        @Override
        public void trackError(boolean fromPlayer)
        {
            record("error");
        }

        @Override
        public void trackReset(boolean fromOpen)
        {
            record("reset");
        }

        @Override
        public void trackRelease(boolean fromOpen)
        {
            record("release");
        }
    }
}
