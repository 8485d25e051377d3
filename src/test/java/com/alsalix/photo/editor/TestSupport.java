/*
 * Static helpers for Robolectric tests: idleUntil polls a condition while running queued
 * main-looper tasks, grantStorage grants storage permissions on the shadow application, and
 * startServer and stopServer keep one shared StandInServer under a class lock. cleanUp releases
 * state that outlives a test. ScanShadow answers MediaScannerConnection.scanFile by posting
 * callbacks to the main looper, so they run only when a test idles it.
 */
package com.alsalix.photo.editor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.StandInServer;

/** Helpers shared by the tests and the start command. */
public final class TestSupport {
    /**
     * Shared by all tests; null means not started, and both methods that touch it are
     * synchronized.
     */
    private static StandInServer server;

    private TestSupport() {}

    /**
     * Background work (image loader, Glide, Volley, AsyncTask) posts to the main looper, which
     * Robolectric runs only when idled: idle it until the condition holds.
     */
    public static void idleUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        // The condition is checked before each idle, so one already true returns at once; the 10
        // ms sleep lets background threads progress between idles.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The user grants storage permission. */
    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the stand-in server for the app's two fixed hosts (stubs/server). */
    public static synchronized void startServer() throws Exception {
        // Starts only once; later calls do nothing until stopServer clears the field.
        if (server == null) {
            server = new StandInServer(new File("stubs/server/files"));
            server.start();
        }
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Releases what outlives a test's application: answers still on their way from a Volley queue
     * (they would reach the next test's looper), the image loader singleton, and FileProvider's
     * cached roots (each test has its own storage folders).
     */
    public static void cleanUp() {
        // Waits at most 10 s and then continues without failing even if a Volley thread is still
        // busy.
        long end = System.currentTimeMillis() + 10000;
        while (volleyBusy() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Idling after the wait runs answers already posted, inside this test.
        shadowOf(Looper.getMainLooper()).idle();
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        try {
            // sCache is read by reflection; if the field is missing, the test fails with an
            // AssertionError.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A Volley dispatcher thread is working on a request rather than waiting for one. */
    private static boolean volleyBusy() {
        // A thread counts as Volley if any frame's class is in com.android.volley, and as waiting
        // if any frame's method is named take.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            boolean volley = false;
            boolean waiting = false;
            for (StackTraceElement frame : stack) {
                volley |= frame.getClassName().startsWith("com.android.volley.");
                waiting |= frame.getMethodName().equals("take");
            }
            if (volley && !waiting) return true;
        }
        return false;
    }

    /** The device's media scanner: answers each scan with the file's Uri. */
    @Implements(MediaScannerConnection.class)
    public static class ScanShadow {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // With no callback nothing is posted.
            if (callback == null) return;
            // One post per path, each with a file Uri built from that path; mimeTypes is never
            // read.
            for (String path : paths) {
                new Handler(Looper.getMainLooper()).post(
                        () -> callback.onScanCompleted(path, Uri.fromFile(new File(path))));
            }
        }
    }
}
