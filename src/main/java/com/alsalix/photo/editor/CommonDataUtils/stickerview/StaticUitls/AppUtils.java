/*
 * Static helpers used across the app; most take a Context and resolve the application context
 * themselves. Every preference and counter goes through prefs. The ad counters work in pairs:
 * increment on each event, a can check that reads the count, and for interstitials a reset after
 * showing, while handleCommonClick zeroes the daily counters when the day changes. Files are split
 * between the public works folder, the app's private temp folder and the camera folder, and
 * initialize must run first because createImageFile reads appContext.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.alsalix.photo.editor.CommonDataUtils.stickerview.model.ImageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Preferences, ad counters, device checks and the app's files. Every preference lives in one
 * SharedPreferences file.
 */
public class AppUtils {
    private static final String PREFS_NAME = "photo_editor_prefs";
    /**
     * The works folder under Pictures; CropActivity writes its copies there too.
     */
    private static final String APP_FOLDER = "Granny Photo Editor";
    private static final String TEMP_NAME = "temp";

    /** An interstitial is offered on every third ad-eligible navigation. */
    private static final int INTERSTITIAL_INTERVAL = 3;
    /** The banner rotates on every third qualifying call of rotateAd. */
    private static final int ROTATE_INTERVAL = 3;
    /** An action interstitial is offered on every third action... */
    private static final int ACTION_INTERVAL = 3;
    /** ...but never during a user's first actions. */
    private static final int ACTION_GRACE = 2;

    private static final String KEY_INTERSTITIAL_COUNT = "interstitial_count";
    private static final String KEY_ROTATE_COUNT = "rotate_count";
    private static final String KEY_ACTION_COUNT = "action_count";
    private static final String KEY_ACTION_TOTAL = "action_total";
    private static final String KEY_COUNTER_DATE = "counter_date";
    private static final String KEY_ADS_REMOVED = "ads_removed";
    private static final String KEY_PREMIUM_USER = "premium_user";
    private static final String KEY_BANNER_NETWORK = "banner_ad_network";

    /**
     * Null until initialize runs; createImageFile reads it directly and throws before then.
     */
    private static Context appContext;

    /**
     * Keeps the application context for the members that take none (getSavedImages,
     * createImageFile), points ShareUtils.storageDir at the works folder whatever was granted at
     * launch, and switches debug logging.
     */
    public static void initialize(boolean debugLog, Context context) {
        appContext = context.getApplicationContext();
        // The trailing separator lets callers such as StickerList append relative folder paths
        // directly.
        ShareUtils.storageDir = worksFolder().getAbsolutePath() + File.separator;
        LogUtils.debugEnabled = debugLog;
    }

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means every caller, screen or application, reaches
        // the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    ////////////////////////////////////////  Preferences  ///////////////////////////////////

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putPreference(Context context, String key, boolean value) {
        // apply writes in the background, but a read right after it already sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringPreference(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putStringPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putIntPreference(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    ////////////////////////////////////////  Ads gating and counters  ///////////////////////////////////

    /**
     * The master ads switch: on unless ads were removed or the user is premium.
     */
    public static boolean isAdEnabled(Context context) {
        // Both flags default to false, so ads stay on until one of them is stored as true.
        return !isAdsRemoved(context) && !isPremiumUser(context);
    }

    /** Purchase check; nothing in the app writes it. */
    public static boolean isAdsRemoved(Context context) {
        return getBoolean(context, KEY_ADS_REMOVED, false);
    }

    /** Purchase check; nothing in the app writes it. */
    public static boolean isPremiumUser(Context context) {
        return getBoolean(context, KEY_PREMIUM_USER, false);
    }

    private static int increment(Context context, String key) {
        // An unset key counts as 0, so the first call stores 1; the new value is returned.
        int value = getInt(context, key, 0) + 1;
        putIntPreference(context, key, value);
        return value;
    }

    public static void incrementInterstitialCount(Context context) {
        increment(context, KEY_INTERSTITIAL_COUNT);
    }

    /**
     * True once INTERSTITIAL_INTERVAL navigations have passed since the last shown ad.
     */
    public static boolean canShowInterstitial(Context context) {
        // At least, not equal: the check stays true from the third navigation until
        // resetInterstitialCount sets the count back to 0.
        return getInt(context, KEY_INTERSTITIAL_COUNT, 0) >= INTERSTITIAL_INTERVAL;
    }

    public static void resetInterstitialCount(Context context) {
        putIntPreference(context, KEY_INTERSTITIAL_COUNT, 0);
    }

    public static void incrementRotateCount(Context context) {
        increment(context, KEY_ROTATE_COUNT);
    }

    public static boolean canRotateAd(Context context) {
        int count = getInt(context, KEY_ROTATE_COUNT, 0);
        // True at counts 3, 6, 9 and so on; count 0 is excluded so a freshly reset day never
        // rotates at once.
        return count > 0 && count % ROTATE_INTERVAL == 0;
    }

    /**
     * Counts every action the user has made, for the grace period of canShowActionInterstitial.
     */
    public static void recordAction(Context context) {
        increment(context, KEY_ACTION_TOTAL);
    }

    public static void incrementActionCount(Context context) {
        increment(context, KEY_ACTION_COUNT);
    }

    public static boolean canShowActionInterstitial(Context context) {
        int count = getInt(context, KEY_ACTION_COUNT, 0);
        // Both must hold: with total 3 and count 3 this is true, with total 2 it is false whatever
        // the count; handleCommonClick never resets the total, so the grace covers only the first
        // actions ever, not each day.
        return getInt(context, KEY_ACTION_TOTAL, 0) > ACTION_GRACE && count > 0 && count % ACTION_INTERVAL == 0;
    }

    /**
     * 1 = AdMob, 2 = Facebook; AdMob unless set otherwise.
     */
    public static int getBannerAdNetwork(Context context) {
        return getInt(context, KEY_BANNER_NETWORK, 1);
    }

    /**
     * Runs on every click: the navigation, rotation and action counters start again each day.
     */
    public static void handleCommonClick(Context context) {
        // Day-month-year text in a fixed locale; a mismatch with the stored day means a new day.
        // On the first call nothing is stored yet, so the counters are zeroed and today is saved.
        String today = formatDate(System.currentTimeMillis(), "dd-MM-yyyy");
        if (!today.equals(getStringPreference(context, KEY_COUNTER_DATE, ""))) {
            // One editor for all four values, so they are written together; KEY_ACTION_TOTAL is
            // left as it is.
            prefs(context).edit()
                    .putInt(KEY_INTERSTITIAL_COUNT, 0)
                    .putInt(KEY_ROTATE_COUNT, 0)
                    .putInt(KEY_ACTION_COUNT, 0)
                    .putString(KEY_COUNTER_DATE, today)
                    .apply();
        }
    }

    ////////////////////////////////////////  Network, device, package  ///////////////////////////////////

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null without an active network, hence the check before
        // isConnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA_ANY counts front, back or external cameras.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Only the not-found case is caught; the returned info itself is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException(e);
            // Callers get 0 when the app's own package cannot be found.
            return 0;
        }
    }

    ////////////////////////////////////////  Contexts, UI  ///////////////////////////////////

    /** The context dialogs are built on: the screen itself, so they take its theme. */
    public static Context getDialogContext(Context context) {
        return context;
    }

    public static Context getActivityContext(Context context) {
        return context;
    }

    public static Typeface getTitleTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getTextTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    ////////////////////////////////////////  Files and bitmaps  ///////////////////////////////////

    /**
     * Draws the view, with its children and colour filters, into a new bitmap. Safe off the main
     * thread as long as the view is not changing. Null when the view has no size.
     */
    public static Bitmap getBitmapFromView(View view) {
        // A view not laid out yet has width or height 0, a size createBitmap rejects.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // The bitmap has the view's pixel size, so the output resolution is the on-screen
        // resolution.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Pictures/APP_FOLDER on the external storage, which the FileProvider's external-path root
     * covers, so saved works can be shared.
     */
    private static File worksFolder() {
        // Rebuilt on every call, so all helpers point at the same folder without keeping shared
        // state.
        return new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), APP_FOLDER);
    }

    /**
     * Working copies ("temp") stay in the app's own files, out of My Works.
     */
    private static File tempFolder(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // files folder stands in then.
        File dir = context.getExternalFilesDir(TEMP_NAME);
        if (dir == null) {
            dir = new File(context.getFilesDir(), TEMP_NAME);
        }
        return dir;
    }

    /**
     * Creates the works folder (ShareUtils.storageDir, set by initialize) and returns its path.
     * The flag is kept for the callers; both values give the same folder.
     */
    public static String prepareStorage(Context context, boolean create) {
        File folder = worksFolder();
        // isDirectory first, so mkdirs runs only when the folder is missing; a failure is logged
        // and the path is still returned.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            LogUtils.log("AppUtils", "could not create " + folder);
        }
        return folder.getAbsolutePath();
    }

    /**
     * Writes the bitmap as a PNG named name.format (every caller passes "png") into the works
     * folder, or into the temp folder for the name "temp". Returns the absolute path, or null on
     * failure.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name, int quality, String format) {
        // The name temp with format png gives temp.png in the temp folder, replaced on every such
        // save; any other name goes into the works folder.
        File folder = TEMP_NAME.equals(name) ? tempFolder(context) : new File(prepareStorage(context, true));
        // mkdirs also returns false for a folder that already exists, so its result is not used; a
        // folder that truly could not be made makes the FileOutputStream below throw.
        folder.mkdirs();
        File file = new File(folder, name + "." + format);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress reports false when encoding fails; the partial file is left on disk but
            // null is returned.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, quality, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        } finally {
            // Runs on every path, including the early null return; an error while closing is only
            // logged.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * The images saved in the works folder, newest first.
     */
    public static ArrayList<ImageInfo> getSavedImages() {
        ArrayList<ImageInfo> images = new ArrayList<>();
        File[] files = worksFolder().listFiles();
        if (files == null) {
            return images;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Arguments reversed, so the latest modification time sorts first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            // Lower-cased with a fixed locale so .PNG and .Jpg match whatever the device language.
            String name = file.getName().toLowerCase(Locale.US);
            // Folders and files with other extensions are left out.
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp"))) {
                ImageInfo info = new ImageInfo();
                info.path = file.getAbsolutePath();
                images.add(info);
            }
        }
        return images;
    }

    /**
     * Deletes the file and its media store entry.
     */
    public static void deleteImage(Context context, File file) {
        try {
            if (file.exists() && !file.delete()) {
                LogUtils.log("AppUtils", "could not delete " + file);
            }
            // Removes the media store row whose DATA column equals this absolute path; it runs
            // even when the file was already gone, so a leftover row is cleared as well.
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
            // Any failure, file or resolver, is only logged; callers get no sign of it.
            LogUtils.logException(e);
        }
    }

    /**
     * A new, empty JPEG file for the camera to write, in the app's external pictures folder
     * (inside the FileProvider's external-files-path).
     */
    public static File createImageFile() throws IOException {
        File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(appContext.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            // Unlike prepareStorage, a folder that cannot be created is an error here and reaches
            // the caller.
            throw new IOException("could not create " + dir);
        }
        String stamp = formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
        // createTempFile adds random characters between prefix and suffix and creates the empty
        // file, so two calls in the same second get different names.
        return File.createTempFile("JPEG_" + stamp + "_", ".jpg", dir);
    }

    ////////////////////////////////////////  Dates  ///////////////////////////////////

    public static String formatDate(long millis, String pattern) {
        // Locale.US keeps digits and names in ASCII whatever the device locale, so stored day
        // strings compare equal across language changes.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Re-formats a date; an unreadable date is returned unchanged.
     */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // Month or day names in either pattern are read and written in English because of
            // Locale.US.
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (Exception e) {
            LogUtils.logException(e);
            return date;
        }
    }

    /**
     * Whole days from the first yyyy-MM-dd date to the second (negative if the second is
     * earlier); 0 when either cannot be read.
     */
    public static int daysBetween(String from, String to) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Both dates parse to local midnight; a difference of 172,800,000 ms divides to
            // exactly 2 days.
            long diff = format.parse(to).getTime() - format.parse(from).getTime();
            // Rounded, so a daylight-saving hour does not cost a day.
            return (int) Math.round(diff / (24d * 60 * 60 * 1000));
        } catch (Exception e) {
            LogUtils.logException(e);
            // A 0 here looks the same as two equal dates to the caller.
            return 0;
        }
    }
}
