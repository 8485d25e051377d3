/*
 * Wraps android.util.Log. Debug output goes through a package-visible switch, while exceptions
 * always reach the error log with their stack trace.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.util.Log;

/**
 * Debug and error logging. Debug lines are written only while AppUtils.initialize has switched
 * logging on; errors are always written.
 */
public class LogUtils {
    static boolean debugEnabled = true;

    public static void log(String tag, String msg) {
        if (debugEnabled) {
            // String.valueOf turns a null tag or message into the text "null" before it reaches
            // Log.
            Log.d(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void logException(Throwable e) {
        Log.e("LogUtils", String.valueOf(e), e);
    }

    /**
     * Logs a failure together with the screen it happened on.
     */
    public static void logError(Context context, String tag, Throwable e) {
        // Without a context the prefix is empty, so the message is just the exception's text.
        String screen = context == null ? "" : context.getClass().getSimpleName() + ": ";
        Log.e(String.valueOf(tag), screen + e, e);
    }
}
