package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

import java.util.Map;

/**
 * Playback analytics. MediaPlayerManager creates a tracker on each first open and destroys it
 * when the media is released; the tracker hears every playback event in between.
 */
public interface MediaAnalytics {

    MediaTracker createTracker(MediaControl control);

    void destroyTracker(MediaTracker tracker);

    interface MediaTracker {

        void trackOpen();

        void trackPreparing();

        /**
         * @param delay how long preparing took in milliseconds, or -1 when unknown.
         */
        void trackPrepared(long delay);

        void trackResume(boolean fromPublic);

        void trackPause(boolean fromPublic);

        void trackSeek(long position);

        void trackSeekCompleted();

        void trackBitrateSwitched(DataType.IdBitrate bitrate);

        void trackBitrateChanged(int bitrateId);

        void trackCodecInformationReady(Map<String, String> information);

        void trackCompletion();

        void trackError(boolean fromPlayer);

        void trackReset(boolean fromOpen);

        void trackRelease(boolean fromOpen);
    }
}
