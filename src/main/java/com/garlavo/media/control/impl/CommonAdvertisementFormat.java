package com.garlavo.media.control.impl;

import com.garlavo.media.control.AdvertisementController;

import java.util.Locale;

/**
 * The default advertisement texts: "Ad 1 of 3" and the time left as "M:SS", in whole seconds
 * rounded up.
 */
public class CommonAdvertisementFormat implements AdvertisementController.AdvertisementFormat {

    @Override
    public CharSequence formatCounter(int index, int count) {
        return String.format(Locale.US, "Ad %d of %d", index, count);
    }

    @Override
    public CharSequence formatRemaining(long milliseconds) {
        final long seconds = (Math.max(milliseconds, 0L) + 999L) / 1000L;
        return String.format(Locale.US, "%d:%02d", seconds / 60L, seconds % 60L);
    }
}
