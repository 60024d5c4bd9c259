/*
 * Passes each line straight to android.util.Log at info, debug or verbose level; Analytics writes
 * its events at info level through log.
 */
package com.drabeto.utils.util.log;

import android.util.Log;

/**
 * Writes the app's log lines through android.util.Log.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void trace(String tag, String message) {
        Log.v(tag, message);
    }
}
