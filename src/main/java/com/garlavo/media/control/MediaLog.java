package com.garlavo.media.control;

import android.util.Log;

/**
 * Logging of the media library. Messages are written while debugging is on, or when the "MediaLog"
 * tag is loggable at DEBUG; debugging also raises the player core's log level.
 */
public final class MediaLog {

    public static final String TAG = "MediaLog";

    private static volatile boolean sDebugging;

    private MediaLog() {
    }

    public static void setDebugging(boolean debugging) {
        sDebugging = debugging;
        MediaPlayerManager.setDebugging(debugging);
    }

    public static boolean isDebugging() {
        return sDebugging;
    }

    public static boolean isLoggingEnabled() {
        return sDebugging || Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void i(String tag, CharSequence msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, CharSequence msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, CharSequence msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
