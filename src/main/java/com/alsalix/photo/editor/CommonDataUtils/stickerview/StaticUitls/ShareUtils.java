/*
 * Builds send intents for a saved image and view intents for the store's more-apps page, all
 * started with startActivityForResult so that the calling activity's result handler runs when the
 * user comes back. The image goes out as a FileProvider content Uri with a read grant, not as a
 * raw file path. The two request codes let the result handler tell the two kinds of return apart.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Sharing and store links. Each one is started for a result, because the callers show the
 * progress view first and hide it in onActivityResult.
 */
public class ShareUtils {
    /** The app's storage folder, ending with a file separator (set by AppUtils.initialize at start). */
    public static String storageDir = "";
    /** Test devices handed to every ad request. */
    public static String firstTestDevice = "TEST_DEVICE_1";
    public static String secondTestDevice = "TEST_DEVICE_2";
    public static String thirdTestDevice = "TEST_DEVICE_3";

    /** The developer whose apps the more-apps page lists. */
    private static final String DEVELOPER = "Alsalix";
    /**
     * The more-apps page's request code: SplashActivity's result handler preloads again when it
     * comes back with it.
     */
    private static final int REQUEST_MORE_APPS = 111;
    /**
     * Request code of both share methods; it differs from the more-apps code so the result handler
     * can tell them apart.
     */
    private static final int REQUEST_SHARE = 1101;

    private static Intent imageIntent(Context context, String path, String title) {
        // The authority is the package name plus ".provider" and must match the provider declared
        // for the app, or getUriForFile throws IllegalArgumentException; the file must also lie in
        // a folder that provider exposes.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, title);
        // Without this grant the receiving app could not open the content Uri.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return share;
    }

    /**
     * Shares the image with one app (its package name).
     */
    public static void shareToApp(Activity activity, String path, String title, String packageName) {
        Intent share = imageIntent(activity, path, title);
        // setPackage limits delivery to that one app; if it is not installed,
        // startActivityForResult throws ActivityNotFoundException to the caller.
        share.setPackage(packageName);
        activity.startActivityForResult(share, REQUEST_SHARE);
    }

    /**
     * Shares the image through the system chooser.
     */
    public static void shareImage(Activity activity, String path, String title) {
        activity.startActivityForResult(Intent.createChooser(imageIntent(activity, path, title), title), REQUEST_SHARE);
    }

    /**
     * Opens the developer's apps in the store app, or on the store's web page when no store app
     * is installed.
     */
    public static void openMoreApps(Activity activity) {
        try {
            // The market scheme needs a store app; without one, startActivityForResult throws
            // ActivityNotFoundException and the catch opens the same developer query on the
            // store's web page.
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + DEVELOPER)), REQUEST_MORE_APPS);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + DEVELOPER)), REQUEST_MORE_APPS);
        }
    }
}
