/*
 * Robolectric tests of the saved-works gallery, which shows nine works per page with each slot's
 * ImageInfo kept in its view tag, and of the full-screen viewer with its next, previous, pinch
 * zoom, delete, set-as and share actions. saveWorks writes small PNGs of distinct colours with
 * decreasing modification times, so the order of AppUtils.getSavedImages is known. What a view
 * shows is identified by comparing pixel (0,0) of its bitmap with the same pixel decoded from the
 * file. Storage is granted before each test, and the stub server is stopped and shared state
 * cleaned up after each one.
 */
package com.alsalix.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsalix.photo.editor.Activity.ImageViewsActivity;
import com.alsalix.photo.editor.Activity.MyWorksActivity;
import com.alsalix.photo.editor.Activity.SplashActivity;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.model.ImageInfo;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** My works (MyWorksActivity) and the image viewer (ImageViewsActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ScanShadow.class)
public class MyWorksTest {

    @Before
    public void setUp() {
        TestSupport.grantStorage();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
        TestSupport.cleanUp();
    }

    /** Saves count works as the effects editor does, each a PNG of its own colour; returns the list. */
    private static ArrayList<ImageInfo> saveWorks(int count) {
        // Colours stay distinct for up to 22 works: red is i*12 and green 255 - i*12, with opaque
        // alpha and blue 0x40, so i=0 is 0xFF00FF40 and i=1 is 0xFF0CF340; shifts bind tighter
        // than the ORs.
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF000000 | (i * 12) << 16 | (255 - i * 12) << 8 | 0x40);
            String path = AppUtils.saveBitmap(RuntimeEnvironment.getApplication(), bitmap, "work_" + i, 100, "png");
            // Newest first: work_0 is the newest.
            assertTrue(new File(path).setLastModified(1500000000000L - i * 1000L));
        }
        // Read back through the app's own listing, so the list order is the order the screens use.
        ArrayList<ImageInfo> works = AppUtils.getSavedImages();
        assertEquals(count, works.size());
        return works;
    }

    private static int colourOf(ImageInfo info) {
        // PNG is lossless, so the decoded pixel equals the colour written.
        return BitmapFactory.decodeFile(info.path).getPixel(0, 0);
    }

    private static int shownColour(ImageView view) {
        Drawable shown = view.getDrawable();
        Bitmap bitmap = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
        // Zero means nothing is shown yet; no saved colour can be zero, since all are opaque.
        return bitmap == null ? 0 : bitmap.getPixel(0, 0);
    }

    private static MyWorksActivity openMyWorks() throws Exception {
        final MyWorksActivity activity = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        // Ready when the first slot holds a work or the empty message is visible.
        TestSupport.idleUntil(() -> slot(activity, R.id.image01) != null
                || activity.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE, 5000);
        return activity;
    }

    private static String page(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txt_page)).getText().toString();
    }

    private static Object slot(Activity activity, int id) {
        // A null tag marks an empty slot.
        return activity.findViewById(id).getTag();
    }

    private static String path(Activity activity, int id) {
        return ((ImageInfo) slot(activity, id)).path;
    }

    private static Intent viewerIntent(ArrayList<ImageInfo> works, int start) {
        // start and total travel as strings, and the work itself as Gson JSON under FrameCategory.
        return new Intent(RuntimeEnvironment.getApplication(), ImageViewsActivity.class)
                .putExtra("start", "" + start).putExtra("total", "" + works.size())
                .putExtra("FrameCategory", new Gson().toJson(works.get(start)));
    }

    /** Opens the viewer and waits until it shows the expected work with its buttons enabled. */
    private static ImageViewsActivity openViewer(Intent intent, ImageInfo expected) throws Exception {
        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().get();
        waitShown(viewer, expected);
        return viewer;
    }

    private static void waitShown(final Activity viewer, ImageInfo expected) throws Exception {
        final int colour = colourOf(expected);
        final ImageView full = viewer.findViewById(R.id.imgFullPhoto);
        // Also waits for frmDownload to be enabled; in the viewer that button deletes the shown
        // work, so later clicks must not run before it is enabled.
        TestSupport.idleUntil(() -> shownColour(full) == colour
                && viewer.findViewById(R.id.frmDownload).isEnabled(), 5000);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the test asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void homeScreenButtonsOpenMyWorksWithNineAPage() throws Exception {
        ArrayList<ImageInfo> works = saveWorks(10);
        TestSupport.startServer();
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int id : new int[]{R.id.imgSavedPhoto, R.id.img_save_photo}) {
            home.findViewById(id).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(MyWorksActivity.class.getName(), started.getComponent().getClassName());
        }
        final MyWorksActivity activity = openMyWorks();
        assertEquals("1", page(activity));
        // With one page of text, the page number stays INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.txt_page).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgNoMedia).getVisibility());
        int[] slots = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05,
                R.id.image06, R.id.image07, R.id.image08, R.id.image09};
        for (int k = 0; k < 9; k++) {
            assertEquals(works.get(k).path, ((ImageInfo) slot(activity, slots[k])).path);
        }
        final ImageView last = activity.findViewById(R.id.image09);
        final int colour = colourOf(works.get(8));
        TestSupport.idleUntil(() -> shownColour(last) == colour
                && activity.findViewById(R.id.progressBar09).getVisibility() == View.GONE, 5000);
        // Ten works make two pages: page 2 holds only the tenth work, and its second slot is
        // empty.
        click(activity, R.id.frm_next);
        assertEquals("2", page(activity));
        assertEquals(works.get(9).path, path(activity, R.id.image01));
        assertNull(slot(activity, R.id.image02));
    }

    @Test
    public void noWorksShowsNoDownload() throws Exception {
        MyWorksActivity activity = openMyWorks();
        TextView empty = activity.findViewById(R.id.imgNoMedia);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.no_download), empty.getText().toString());
    }

    @Test
    public void tapOpensViewerAndReturnReloadsKeepingThePage() throws Exception {
        ArrayList<ImageInfo> works = saveWorks(11);
        MyWorksActivity activity = openMyWorks();
        click(activity, R.id.frm_next);
        ImageView second = activity.findViewById(R.id.image02);
        // Page 2 shows works 9 and 10, so the second slot holds index 10 of 11.
        TestSupport.idleUntil(() -> shownColour(second) == colourOf(works.get(10)), 5000);
        click(activity, R.id.image02);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10", intent.getStringExtra("start"));
        assertEquals("11", intent.getStringExtra("total"));
        assertEquals(works.get(10).path, new Gson().fromJson(intent.getStringExtra("FrameCategory"), ImageInfo.class).path);

        // The user deletes one work in the viewer: page 2 still has one, so the page stays.
        assertTrue(new File(works.get(10).path).delete());
        // Returning from the viewer reloads the list; page 2 still holds work 9, so it stays.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> slot(activity, R.id.image02) == null, 5000);
        assertEquals("2", page(activity));
        assertEquals(works.get(9).path, path(activity, R.id.image01));
        ImageView first = activity.findViewById(R.id.image01);
        TestSupport.idleUntil(() -> shownColour(first) == colourOf(works.get(9)), 5000);

        // Then the last one of page 2: that page is past the end, so page 1 shows.
        assertTrue(new File(works.get(9).path).delete());
        // The same intent is reused for the result; with ten works gone down to nine, page 2 is
        // past the end and page 1 shows.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> "1".equals(page(activity)), 5000);
        assertEquals(works.get(0).path, path(activity, R.id.image01));
    }

    @Test
    public void viewerNextPreviousAndPinchZoom() throws Exception {
        ArrayList<ImageInfo> works = saveWorks(3);
        ImageViewsActivity viewer = openViewer(viewerIntent(works, 1), works.get(1));
        ImageView full = viewer.findViewById(R.id.imgFullPhoto);
        float unzoomed = scale(full);
        pinch(full);
        // A spread of two fingers must raise the horizontal scale by more than 20 percent.
        assertTrue(scale(full) > unzoomed * 1.2f);

        click(viewer, R.id.frm_next);
        waitShown(viewer, works.get(2));
        // Moving to another work resets the zoom.
        assertEquals(unzoomed, scale(full), 0.01f);
        // Next on the last work stays on it, and previous on index 1 reaches index 0.
        click(viewer, R.id.frm_next);
        waitShown(viewer, works.get(2));
        click(viewer, R.id.frm_previous);
        waitShown(viewer, works.get(1));
        click(viewer, R.id.frm_previous);
        waitShown(viewer, works.get(0));

        // Opened at an index alone, it shows that work once the list is read
        Intent byIndex = viewerIntent(works, 2);
        // Without the JSON extra, the viewer must find the work by its index in the list it reads.
        byIndex.removeExtra("FrameCategory");
        openViewer(byIndex, works.get(2));
    }

    @Test
    public void deleteRemovesTheFileAndClosesWhenNoneIsLeft() throws Exception {
        ArrayList<ImageInfo> works = saveWorks(1);
        ImageViewsActivity viewer = openViewer(viewerIntent(works, 0), works.get(0));
        assertNotNull(((ImageView) viewer.findViewById(R.id.imgDownload)).getDrawable());
        click(viewer, R.id.frmDownload);
        // The only work is deleted, so the viewer finishes.
        TestSupport.idleUntil(viewer::isFinishing, 5000);
        assertFalse(new File(works.get(0).path).exists());
    }

    @Test
    public void setAsWallpaperStartsTheAttachDataChooser() throws Exception {
        ArrayList<ImageInfo> works = saveWorks(2);
        final ImageViewsActivity viewer = openViewer(viewerIntent(works, 1), works.get(1));
        click(viewer, R.id.frmSetAsWallpaper);
        // A one-element array lets the lambda store the intent it consumed.
        final Intent[] started = new Intent[1];
        TestSupport.idleUntil(() -> (started[0] = shadowOf(viewer).getNextStartedActivity()) != null, 5000);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent attach = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(new File(works.get(1).path)), attach.getData());
    }

    @Test
    public void shareDialogShowsInstalledTargetsAndOther() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installs one share target; the dialog must hide the row for the package that is absent
        // and show this one and the Other row.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        ArrayList<ImageInfo> works = saveWorks(1);
        ImageViewsActivity viewer = openViewer(viewerIntent(works, 0), works.get(0));
        click(viewer, R.id.frmShare);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.share_facebook).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.share_whatup).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.share_other).getVisibility());

        dialog.findViewById(R.id.share_whatup).performClick();
        Intent sent = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        // The stream Uri's last segment is the work's file name.
        assertEquals(new File(works.get(0).path).getName(), ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        click(viewer, R.id.frmShare);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_other).performClick();
        Intent other = shadowOf(viewer).getNextStartedActivity();
        // The Other row may start a chooser; its inner intent is unwrapped.
        if (Intent.ACTION_CHOOSER.equals(other.getAction())) other = other.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, other.getAction());
        assertEquals(new File(works.get(0).path).getName(), ((Uri) other.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void pagingWithAShortLastPage() throws Exception {
        ArrayList<ImageInfo> works = saveWorks(20);
        MyWorksActivity activity = openMyWorks();
        // Previous on page 1 stays on page 1.
        click(activity, R.id.frm_previous);
        assertEquals("1", page(activity));
        click(activity, R.id.frm_next);
        click(activity, R.id.frm_next);
        assertEquals("3", page(activity));
        // Twenty works give pages of 9, 9 and 2, so page 3 holds works 18 and 19.
        assertEquals(works.get(19).path, path(activity, R.id.image02));
        assertNull(slot(activity, R.id.image03));
        // Next on the last page stays on it.
        click(activity, R.id.frm_next);
        assertEquals("3", page(activity));
        click(activity, R.id.frm_previous);
        assertEquals("2", page(activity));
    }

    @Test
    public void pagingWithAnExactMultipleOfNine() throws Exception {
        ArrayList<ImageInfo> works = saveWorks(18);
        MyWorksActivity activity = openMyWorks();
        // Eighteen works make exactly two full pages, with no empty third page.
        click(activity, R.id.frm_next);
        assertEquals("2", page(activity));
        click(activity, R.id.frm_next);
        assertEquals("2", page(activity));
        assertEquals(works.get(17).path, path(activity, R.id.image09));
    }

    /** Five works, the one at index deleted in the viewer, which then shows the work at shownBefore of the five. */
    private static void deleteAndExpect(int index, int shownBefore) throws Exception {
        ArrayList<ImageInfo> works = saveWorks(5);
        ImageViewsActivity viewer = openViewer(viewerIntent(works, index), works.get(index));
        click(viewer, R.id.frmDownload);
        assertFalse(new File(works.get(index).path).exists());
        waitShown(viewer, works.get(shownBefore));
    }

    @Test
    public void deletingTheLastStepsBack() throws Exception {
        // Deleting the last of five shows the work before it.
        deleteAndExpect(4, 3);
    }

    @Test
    public void deletingAMiddleOneStepsBack() throws Exception {
        // Deleting a middle work shows the one before it too.
        deleteAndExpect(2, 1);
    }

    @Test
    public void deletingTheFirstMovesToIndexOne() throws Exception {
        // Index 1 of the four left is the third of the five.
        deleteAndExpect(0, 2);
    }

    private static float scale(ImageView view) {
        // Reads the MSCALE_X entry of the view's image matrix.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers spread apart over the image, from 200 to 500 pixels. */
    private static void pinch(View view) {
        // The second finger's index goes into the pointer bits of the action; the half span grows
        // from 100 to 250 in ten steps of 15.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, MotionEvent.ACTION_DOWN, cx, cy, 100, 1);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, cx, cy, 100, 2);
        for (int step = 1; step <= 10; step++) touch(view, MotionEvent.ACTION_MOVE, cx, cy, 100 + step * 15, 2);
        touch(view, MotionEvent.ACTION_POINTER_UP | second, cx, cy, 250, 2);
        touch(view, MotionEvent.ACTION_UP, cx, cy, 250, 1);
    }

    /** One touch event with fingers at half a span left (and right) of the centre. */
    private static void touch(View view, int action, float cx, float cy, float half, int fingers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? cx - half : cx + half;
            coords[i].y = cy;
            coords[i].pressure = 1;
        }
        // Every event is 16 ms after the previous one, and down time equals event time.
        time += 16;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * A static clock shared by all touches, so event times keep increasing across calls and tests.
     */
    private static long time = SystemClock.uptimeMillis();
}
