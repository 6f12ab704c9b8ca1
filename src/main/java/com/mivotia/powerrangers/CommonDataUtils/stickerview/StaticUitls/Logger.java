/*
 * Three static wrappers around android.util.Log. Each one checks the package-visible debug flag
 * first, so nothing is written while it is false. Messages go to Log.d, and exceptions go to Log.e
 * with their stack trace.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.util.Log;

/**
 * Log output of the app; prints only when AppUtils.initialize turned debug on.
 */
public class Logger {

    static boolean debug = false;

    public static void log(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void logException(Exception e) {
        // String.valueOf turns a null exception message into the text "null".
        if (debug) Log.e("Logger", String.valueOf(e.getMessage()), e);
    }

    /**
     * Logs an exception together with the place it was caught in.
     */
    public static void report(Context context, String where, Exception e) {
        // The where text becomes the log tag, so entries can be filtered by the place they were
        // caught in.
        if (debug) Log.e(where, String.valueOf(e.getMessage()), e);
    }
}
