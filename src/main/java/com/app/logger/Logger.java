package com.app.logger;

import android.content.Context;
import android.util.Log;

/**
 * App-wide logger on top of android.util.Log. Messages without an explicit tag are
 * written under the application's package name once init has been called.
 */
public final class Logger {

    private static final String DEFAULT_TAG = "Logger";

    private static volatile String tag = DEFAULT_TAG;

    private Logger() {
    }

    /**
     * Uses the application's package name as the log tag.
     */
    public static void init(Context context) {
        tag = context.getPackageName();
    }

    public static void log(String msg) {
        Log.v(tag, msg);
    }

    public static void info(String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String msg) {
        Log.e(tag, msg);
    }
}
