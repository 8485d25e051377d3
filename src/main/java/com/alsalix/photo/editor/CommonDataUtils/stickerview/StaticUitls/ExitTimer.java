/*
 * Keeps one shared deadline in uptime milliseconds: start moves it forward, and isActive compares
 * the clock against it.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls;

import android.os.SystemClock;

/**
 * The double-back window of the home screen: start opens it for the given time, isActive tells
 * whether it is still open.
 */
public class ExitTimer {
    private static long activeUntil = 0;

    public static boolean isActive() {
        return SystemClock.uptimeMillis() < activeUntil;
    }

    public static void start(long millis) {
        // Example: start(2000) at uptime 5000 keeps isActive true until 7000.
        activeUntil = SystemClock.uptimeMillis() + millis;
    }
}
