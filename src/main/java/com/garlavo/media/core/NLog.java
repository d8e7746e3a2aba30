package com.garlavo.media.core;

import android.util.Log;

/**
 * Logger of the player core, the library's native log lines included. A message is written when
 * its level reaches the level set with setLevel: 1 debug, 2 info, 3 warning, 4 error.
 */
public final class NLog {

    public static final String TAG = "NeuPlayer";

    private static volatile int sLevel = 4;

    private NLog() {
    }

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void d(String tag, String msg) {
        log(tag, 1, msg);
    }

    public static void w(String tag, String msg) {
        log(tag, 3, msg);
    }

    public static void log(int level, String msg) {
        log(TAG, level, msg);
    }

    public static void log(String tag, int level, String msg) {
        if (level >= sLevel) {
            // Level 1 is Log.DEBUG, and each level above it is the next Android priority.
            Log.println(Math.min(Math.max(level + 2, Log.DEBUG), Log.ASSERT), tag, msg);
        }
    }

    public static void exception(Throwable throwable) {
        log(TAG, 4, Log.getStackTraceString(throwable));
    }
}
