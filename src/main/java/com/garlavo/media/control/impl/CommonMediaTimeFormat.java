/*
 * Formats media times as hours:mm:ss, rounded to the nearest second, through one Formatter that
 * writes into a StringBuilder reused by every call. The text of the last non-live duration is
 * cached and returned while the same duration is asked for again. A live duration is shown as
 * LIVE, and a live position is shown with a leading minus, with any positive value clamped to 0.
 */
package com.garlavo.media.control.impl;

import com.garlavo.media.control.VideoController;

import java.util.Formatter;
import java.util.Locale;

public class CommonMediaTimeFormat implements VideoController.MediaTimeFormat {

    private final StringBuilder mStringBuilder;
    private final Formatter mFormatter;
    private long mLastDuration;
    private String mLastDurationResult;

    public CommonMediaTimeFormat() {
        StringBuilder sb = new StringBuilder();
        mFormatter = new Formatter(sb, Locale.US);
        mStringBuilder = sb;
    }

    @Override
    public CharSequence formatNone() {
        return "--:--:--";
    }

    @Override
    public CharSequence formatDuration(long duration, boolean isLiving) {
        String result;
        if (isLiving) {
            result = "LIVE";
        } else {
            result = mLastDurationResult;
            // The cache key is the duration alone, so a stream whose duration does not change is
            // formatted only once.
            if (result == null || mLastDuration != duration) {
                result = format(duration, false);
                mLastDuration = duration;
                mLastDurationResult = result;
            }
        }

        return result;
    }

    @Override
    public CharSequence formatPosition(long position, boolean isLiving) {
        // For a live stream, a positive position becomes 0 and a negative one keeps its size. For
        // example, -65000 is shown as -0:01:05, and 3000 is shown as -0:00:00.
        return format(isLiving && position > 0 ? 0 : position, isLiving);
    }

    private String format(long millis, boolean showSymbol) {
        // Adding 500 before dividing rounds to the nearest second: 1499 ms gives 1 and 1500 ms
        // gives 2. The sign is dropped here and shown only through showSymbol.
        int totalSeconds = (int)((Math.abs(millis) + 500) / 1000);

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        // Hours are not wrapped, so 90061000 ms is 90061 s and is shown as 25:01:01.
        int hours = totalSeconds / 3600;

        StringBuilder builder = mStringBuilder;
        // The shared builder is cleared so the Formatter's output starts fresh; the returned
        // String is a copy, so the next call does not change it.
        builder.setLength(0);

        if (showSymbol) {
            builder.append("-");
        }

        mFormatter.format("%d:%02d:%02d", hours, minutes, seconds);

        return builder.toString();
    }
}
