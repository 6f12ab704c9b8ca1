/*
 * Keeps one shared deadline in uptime milliseconds. startWaiting sets it ms ahead of now, and
 * isWaiting reports whether that moment has not yet come.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls;

import android.os.SystemClock;

/**
 * The window after a first back press, within which a second press counts as a double press.
 */
public class DoubleBackHelper {

    /**
     * Starts at 0, so isWaiting returns false until the first startWaiting call.
     */
    private static long waitUntil = 0;

    public static void startWaiting(long ms) {
        waitUntil = SystemClock.uptimeMillis() + ms;
    }

    public static boolean isWaiting() {
        return SystemClock.uptimeMillis() < waitUntil;
    }
}
