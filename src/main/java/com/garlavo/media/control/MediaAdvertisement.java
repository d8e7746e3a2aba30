package com.garlavo.media.control;

/**
 * Advertisements shown around a media: MediaPlayerManager hands it the media's life cycle and
 * holds the media while an advertisement plays. An advertisement that begins inside onMediaOpen
 * or onMediaPrepared must call Callback.onAdvertisementStart before that call returns, and
 * onAdvertisementStop once it ends.
 */
public interface MediaAdvertisement {

    /**
     * @param request the media being opened, or null when the advertisement is opened on its own.
     */
    void onMediaOpen(MediaRequest request);

    /**
     * @param duration the media's duration in milliseconds, or -1 for live media.
     */
    void onMediaPrepared(MediaRequest request, long duration);

    void onMediaRelease();

    void registerCallback(Callback callback);

    void unregisterCallback();

    void pauseAdvertisement();

    void resumeAdvertisement();

    interface Callback {

        void onAdvertisementStart(MediaAdvertisement advertisement);

        void onAdvertisementPrepared(MediaAdvertisement advertisement);

        void onAdvertisementStop(MediaAdvertisement advertisement);
    }
}
