/*
 * Robolectric tests that build the SplashActivity home screen, drive it through clicks, popup
 * menus, dialogs and results delivered by the shadow activity, and then check the started intents,
 * toasts, preferences and the progress overlay. The static helpers start a fresh activity, format
 * past dates in the same dd-MM-yyyy form the app stores under last_user_update, find the
 * ColorProgressView placed on the window's decor view, click a popup menu entry by its id, and lay
 * a view out at a fixed size so RecyclerView holders exist. Setup that the activity reads while it
 * is created, such as grantStorage, startServer, network or camera state, must happen before
 * start(). Cleanup after every test is handed to TestSupport.cleanUp.
 */
package com.alsalix.photo.editor;

import static com.alsalix.photo.editor.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import com.alsalix.photo.editor.Activity.Edit_photo;
import com.alsalix.photo.editor.Activity.ExitMoreApp;
import com.alsalix.photo.editor.Activity.SplashActivity;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.progressview.ColorProgressView;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.ref.Reference;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs (start, menu, pick a photo, more apps) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Robolectric's application, shared by a test's preference reads and writes, package manager,
     * content resolver and application shadow.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.cleanUp();
    }

    /**
     * setup() takes the activity through creation to a resumed, visible state, and every call
     * builds a new instance, so calling it twice re-runs the startup work, as the weekly refresh
     * test relies on.
     */
    static SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * The L suffix makes the product a long, so no int overflow occurs; 8 days subtracts
     * 691,200,000 ms. Because the pattern matches the stored one, tests compare dates as plain
     * strings.
     */
    static String daysAgo(int days) {
        return AppUtils.formatDate(System.currentTimeMillis() - days * 86400000L, "dd-MM-yyyy");
    }

    /**
     * Only direct children of the decor view are searched. A null result means the overlay has
     * been removed, and the tests read that as the progress being released.
     */
    static ColorProgressView progress(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ColorProgressView) return (ColorProgressView) decor.getChildAt(i);
        }
        return null;
    }

    /**
     * Clicks the menu icon, then takes the content of the popup window the application shadow saw
     * last and clicks the row whose MenuItem id matches. A missing id throws instead of silently
     * clicking nothing.
     */
    void menu(SplashActivity home, int itemId) {
        home.findViewById(R.id.imgMenu).performClick();
        ListView list = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu item");
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /**
     * Measures at exactly 1080 by 600 and lays out at the origin. Without a layout pass a
     * RecyclerView binds no holders, and findViewHolderForAdapterPosition returns null.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 600);
    }

    @Test
    public void startPreparesTheAppAndPlacesTheHomeScreen() {
        // Granted before start because the test checks, right after setup, that the storage
        // directory exists.
        TestSupport.grantStorage();
        // Checked before any activity is built, so the loader must already be initialised when the
        // application starts.
        assertTrue(ImageLoader.getInstance().isInited());
        SplashActivity home = start();
        int width = home.getWindowManager().getDefaultDisplay().getWidth();
        // Integer percentages of the display width, with a tolerance of half a pixel for the float
        // position; a 480-pixel width gives an x of 144 for the logo and a y of 273 for the start
        // image.
        assertEquals(width * 30 / 100, home.findViewById(R.id.menu_logo).getX(), 0.5f);
        assertEquals(width * 57 / 100, home.findViewById(R.id.img_lets_start).getY(), 0.5f);
        assertTrue(ShareUtils.storageDir.endsWith(File.separator));
        assertTrue(new File(ShareUtils.storageDir).isDirectory());
        // After the first start, the stored update date is today's, show_progress is set and
        // direct_position is 5.
        assertEquals(daysAgo(0), AppUtils.getStringPreference(app, "last_user_update", ""));
        assertTrue(AppUtils.getBoolean(app, "show_progress", false));
        assertEquals(5, AppUtils.getInt(app, "direct_position", 0));
    }

    @Test
    public void weeklyRefreshRunsOnlyAfterMoreThanSevenDays() {
        // the memory cache holds weak references: the test keeps the bitmap itself
        Bitmap cached = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // A cache entry that the refresh can only remove by clearing the memory cache.
        ImageLoader.getInstance().getMemoryCache().put("k", cached);
        // Exactly seven days is not past the limit: the date stays as it was and the entry
        // survives.
        AppUtils.putStringPreference(app, "last_user_update", daysAgo(7));
        start();
        assertEquals(daysAgo(7), AppUtils.getStringPreference(app, "last_user_update", ""));
        assertSame(cached, ImageLoader.getInstance().getMemoryCache().get("k"));
        // Eight days is past the limit: the stored date becomes today and the memory cache is
        // emptied.
        AppUtils.putStringPreference(app, "last_user_update", daysAgo(8));
        start();
        assertEquals(daysAgo(0), AppUtils.getStringPreference(app, "last_user_update", ""));
        assertNull(ImageLoader.getInstance().getMemoryCache().get("k"));
        // Keeps the bitmap strongly reachable until here; otherwise a garbage collection could
        // clear the weak entry, and the null check above would pass even if the refresh cleared
        // nothing.
        Reference.reachabilityFence(cached);
    }

    @Test
    public void menuSharesRatesAndOpensMoreApps() {
        // getNextStartedActivity consumes started intents in order, so each menu action is checked
        // against the one intent it started.
        SplashActivity home = start();
        menu(home, R.id.m_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.alsalix.photo.editor",
                share.getStringExtra(Intent.EXTRA_TEXT));

        menu(home, R.id.m_rate);
        assertEquals("market://details?id=com.alsalix.photo.editor",
                shadowOf(home).getNextStartedActivity().getDataString());

        menu(home, R.id.m_more);
        // More apps shows the overlay and starts the store search for a result; a cancelled result
        // must remove the overlay again.
        assertEquals(View.VISIBLE, progress(home).getVisibility());
        IntentForResult more = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, more.intent.getAction());
        assertTrue(more.intent.getDataString().startsWith("market://search?q=pub:"));
        shadowOf(home).receiveResult(more.intent, Activity.RESULT_CANCELED, null);
        assertNull(progress(home));
    }

    @Test
    public void rateUsComesBackThroughTheResultAndLetsTheProgressGo() {
        // The button shows the overlay, sets app_open_count to -1 and starts the store page for a
        // result; the overlay stays until that result arrives.
        SplashActivity home = start();
        home.findViewById(R.id.img_rate_us).performClick();
        assertEquals(View.VISIBLE, progress(home).getVisibility());
        assertEquals(-1, AppUtils.getInt(app, "app_open_count", 0));
        IntentForResult rate = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("market://details?id=com.alsalix.photo.editor", rate.intent.getDataString());
        shadowOf(home).receiveResult(rate.intent, Activity.RESULT_CANCELED, null);
        assertNull(progress(home));

        // no store app: the toast shows and the screen takes taps again
        shadowOf(app).checkActivities(true);
        home.findViewById(R.id.img_rate_us).performClick();
        // The expected text, including its leading space, must match the toast exactly.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        assertNull(progress(home));
        // Turned off again so the rest of the run resolves intents as before.
        shadowOf(app).checkActivities(false);
    }

    @Test
    public void pickAPhotoFromTheGalleryOrTheCamera() throws Exception {
        TestSupport.grantStorage();
        // Reports a camera so the camera choice goes on to start a capture.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        SplashActivity home = start();

        // Gallery: a content Uri without a file is copied to a file
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.parse("content://gallery.test/images/1");
        byte[] bytes = {1, 2, 3, 4};
        // The registered stream stands for the picked image; the editor must receive a file path
        // whose bytes equal these four bytes.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Edit_photo.class.getName(), edit.intent.getComponent().getClassName());
        assertArrayEquals(bytes, Files.readAllBytes(new File(edit.intent.getStringExtra("image_uri")).toPath()));

        // Camera: the photo goes to a FileProvider Uri of a new file
        home.findViewById(R.id.img_lets_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_camera).performClick();
        IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The result carries no data because the capture writes to the EXTRA_OUTPUT Uri given when
        // it was started.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        edit = shadowOf(home).getNextStartedActivityForResult();
        File photo = new File(edit.intent.getStringExtra("image_uri"));
        assertTrue(photo.isFile());
        // The output Uri is built with FileProvider and the app's provider authority for the very
        // file the editor then opens.
        assertEquals(FileProvider.getUriForFile(app, "com.alsalix.photo.editor.provider", photo),
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // A gallery pick that cannot be read does not open the earlier camera photo
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test/images/unreadable")));
        assertEquals(home.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        // Nothing started for a result confirms that no editor opened, not even with the photo
        // path kept from the camera step.
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // A picture that is not there, and a device without a camera
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/no/such/photo.jpg"))));
        assertEquals(home.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        // Without the camera feature, choosing the camera shows a toast and starts nothing.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_camera).performClick();
        assertEquals(home.getString(R.string.camera_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void withoutStoragePermissionPickingAsksAndGoesOnWhenGranted() {
        SplashActivity home = start();
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        // The gallery choice asks for storage first and records REQUEST_GALLERY, so the later
        // result can be routed back to the gallery.
        assertEquals(AppConstants.REQUEST_GALLERY, shadowOf(home).getLastRequestedPermission().requestCode);
        // the system's permission screen, not the gallery
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        // The one combined request is used up: the next ask leads to the settings
        home.openCameraWithPermission();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof android.support.v7.app.AlertDialog && settings.isShowing());

        TestSupport.grantStorage();
        // The arrays are empty, yet the gallery still opens, so the result handler re-checks the
        // granted permission rather than reading grantResults.
        home.onRequestPermissionsResult(AppConstants.REQUEST_GALLERY, new String[0], new int[0]);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void moreAppsFillTheHomeRowAndTheExitGrid() throws Exception {
        // The stub server provides the more-apps list; it must be running before start(), because
        // the home screen loads the list during setup.
        TestSupport.startServer();
        SplashActivity home = start();
        RecyclerView row = home.findViewById(R.id.recyclerView);
        // Waits, with a 10-second limit, for the row's adapter to hold three apps; the load
        // completes off the main thread.
        idleUntil(() -> row.getAdapter() != null && row.getAdapter().getItemCount() == 3, 10000);
        layout(row);
        ImageView logo = row.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgAppLogo);
        idleUntil(() -> logo.getDrawable() != null, 10000);
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.moreapps.one",
                shadowOf(home).getNextStartedActivity().getDataString());

        // Back finishes the home screen and starts ExitMoreApp, which is then built from that same
        // intent.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        Intent exitIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitMoreApp.class.getName(), exitIntent.getComponent().getClassName());
        ExitMoreApp exit = Robolectric.buildActivity(ExitMoreApp.class, exitIntent).setup().get();
        RecyclerView grid = exit.findViewById(R.id.recyclerView);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3, 10000);
        layout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.moreapps.four",
                shadowOf(exit).getNextStartedActivity().getDataString());
        // No returns to the home screen without finishing the exit screen, and Yes finishes it.
        exit.findViewById(R.id.tvNo).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.tvYes).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void withTheNetworkDownNothingIsRequested() throws Exception {
        TestSupport.startServer();
        // A null active network makes the app treat the device as offline from the start.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity home = start();
        // The exact text of the startup toast, spelling included, is what the assertion expects.
        assertEquals("Please cheked your internet connection!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.tvAdvertising).getVisibility());
        home.onClickMoreApps(null);
        assertEquals(home.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
        ExitMoreApp exit = Robolectric.buildActivity(ExitMoreApp.class).setup().get();
        // About a second of idling, in fifty steps of 20 ms, gives any stray background load time
        // to post back before the adapters are checked.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter());
        assertNull(((RecyclerView) exit.findViewById(R.id.recyclerView)).getAdapter());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Offline, back does not start the exit screen.
        home.onBackPressed();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
