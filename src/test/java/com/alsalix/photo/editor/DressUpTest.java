/*
 * Robolectric tests that drive the dress-up editor end to end: opening it from a gallery pick, the
 * sticker store it unpacks onto external storage, the lock toggle, the save prompt on back and the
 * crop step; the sticker list and its folder tabs; recolouring a sticker and placing it on the
 * editor; plus unzip, colour overlay, edit-mode and broadcast rules. Most tests start from
 * openEditor, which repeats the first-run path through the home screen and waits until the store
 * is unpacked. The helpers press views, idle the main looper, force a layout pass, send touches
 * and read back pixels to check what was drawn.
 */
package com.alsalix.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alsalix.photo.editor.Activity.CropActivity;
import com.alsalix.photo.editor.Activity.Edit_photo;
import com.alsalix.photo.editor.Activity.SplashActivity;
import com.alsalix.photo.editor.Activity.StickerList;
import com.alsalix.photo.editor.Activity.StikerEdit;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.view.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The dress-up editor (Edit_photo), the sticker list and the sticker recolouring. */
@RunWith(RobolectricTestRunner.class)
public class DressUpTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.cleanUp();
    }

    // ---- the three jobs ----

    @Test
    public void editorShowsPhotoSetsUpStoreLocksAsksToSaveAndCrops() throws Exception {
        Edit_photo editor = openEditor();
        assertNotNull(((ImageView) editor.findViewById(R.id.img_main)).getDrawable());
        File works = new File(Environment.getExternalStorageDirectory(), "Pictures/Granny Photo Editor");
        // The store is checked in two places, under the public Pictures folder by name and under
        // ShareUtils.storageDir, and its zip no longer existing shows unpacking is complete.
        assertTrue(new File(works, "sticker/men/beard/1.png").isFile());
        assertTrue(new File(ShareUtils.storageDir + "sticker/kid/kid/1.png").isFile());
        assertFalse(new File(ShareUtils.storageDir + "sticker.zip").exists());

        View photo = editor.findViewById(R.id.img_main);
        // The lock toggles a touch listener on the photo: the first tap installs it, the second
        // removes it.
        click(editor, R.id.img_lock);
        assertNotNull(shadowOf(photo).getOnTouchListener());
        click(editor, R.id.img_lock);
        assertNull(shadowOf(photo).getOnTouchListener());

        click(editor, R.id.img_main);
        editor.onBackPressed();
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save.isShowing());
        // The positive button keeps the editor open; the negative one at the end of the test is
        // what finishes it.
        press(((android.support.v7.app.AlertDialog) save).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(editor.isFinishing());

        click(editor, R.id.img_next);
        // Next starts CropActivity only once the frame has been written to a file, which can take
        // a while, so the test polls for up to 10 s.
        TestSupport.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null, 10000);
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop intent carries the saved file's path; the image's size equals the frame view's,
        // so the whole frame is saved, not just the photo.
        Bitmap saved = BitmapFactory.decodeFile(crop.getStringExtra("image_uri"));
        View frame = editor.findViewById(R.id.layout_main_frame);
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());

        editor.onBackPressed();
        press(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void stickerListShowsFolderByFolderAndOpensTheTappedFile() throws Exception {
        Edit_photo editor = openEditor();
        click(editor, R.id.img_men);
        StickerList list = Robolectric.buildActivity(StickerList.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        RecyclerView grid = list.findViewById(R.id.recyclerSticker);
        ViewGroup folders = list.findViewById(R.id.layout_folders);
        assertEquals(16, folders.getChildCount()); // c1..c16; the "NO/NO/NO" slots are left out
        // The grid opens on the hair_style folder, one item per file in it.
        assertEquals(files("sticker/men/hair_style/"), grid.getAdapter().getItemCount());

        // Selecting a folder swaps the grid's data; layOut then binds rows so that child 0 exists
        // to be clicked.
        folders.getChildAt(2).performClick(); // c3, beard
        layOut(list);
        grid.getChildAt(0).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
        // The sticker_path extra is an absolute file path inside the unpacked store.
        assertEquals(new File(ShareUtils.storageDir + "sticker/men/beard/1.png").getAbsolutePath(),
                edit.getStringExtra("sticker_path"));
    }

    @Test
    public void stikerEditRecoloursAndOkPlacesTheStickerOnTheEditor() throws Exception {
        Edit_photo editor = openEditor();
        // The celebrity button opens a dialog with an emoji grid; the dialog's own window is laid
        // out, since laying out the activity does not reach it.
        click(editor, R.id.img_celebrity);
        RecyclerView emoji = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewEmojie);
        layOut(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        emoji.getChildAt(0).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        // Asset stickers are passed with the /android_asset/ prefix, so the first emoji's path is
        // that prefix plus the first name listed in assets/emoji1.
        assertEquals("/android_asset/emoji1/" + app.getAssets().list("emoji1")[0],
                intent.getStringExtra("sticker_path"));

        StikerEdit edit = openStikerEdit(intent);
        // Each swatch recolours the preview and shows its own marker view, named with an _r
        // suffix.
        click(edit, R.id.c1);
        assertEquals(Color.parseColor("#ffe0bd"), centre(edit));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.c1_r).getVisibility());

        click(edit, R.id.img_color_pk); // the picker starts on white; OK takes it
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Color.WHITE, centre(edit));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.img_color_pk_r).getVisibility());

        // OK hands the recoloured sticker to the editor, which adds one StickerView to canvasView;
        // the wait covers the loading in between.
        click(edit, R.id.btn_ok);
        ViewGroup canvas = editor.findViewById(R.id.canvasView);
        TestSupport.idleUntil(() -> canvas.getChildCount() == 1, 10000);
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
        assertTrue(edit.isFinishing());
    }

    // ---- rules ----

    @Test
    public void unzipSkipsEntriesOutsideTheTargetFolder() throws Exception {
        File root = new File(app.getCacheDir(), "unzip");
        File target = new File(root, "store");
        target.mkdirs();
        File zip = new File(root, "test.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // One entry inside the target, one going up out of it, and one into a sibling folder
            // whose name begins with "store"; only the first may be written.
            for (String name : new String[]{"sticker/a/1.png", "../evil.png", "../storex/b.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(new byte[]{1, 2, 3});
                out.closeEntry();
            }
        }
        // unzipFile is called on an activity that is built but not created; the test shows it
        // works without the lifecycle.
        Robolectric.buildActivity(Edit_photo.class).get().unzipFile(zip.getPath(), target.getPath());
        assertTrue(new File(target, "sticker/a/1.png").isFile());
        assertFalse(new File(root, "evil.png").exists());
        assertFalse(new File(root, "storex/b.png").exists());
    }

    @Test
    public void colourOverlayKeepsTransparencyAndTheAlphaBarSetsTheAlpha() throws Exception {
        // Before a sticker has loaded (here none ever does), a swatch and the bar change nothing
        StikerEdit empty = Robolectric.buildActivity(StikerEdit.class, new Intent(app, StikerEdit.class)
                .putExtra("sticker_path", new File(app.getCacheDir(), "none.png").getPath())).setup().get();
        click(empty, R.id.c3);
        ((SeekBar) empty.findViewById(R.id.seekbar_color)).setProgress(100);
        assertNull(preview(empty));

        // columns: opaque blue, half-transparent blue, transparent
        Bitmap sticker = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 30; x++)
            for (int y = 0; y < 10; y++)
                sticker.setPixel(x, y, x < 10 ? Color.BLUE : x < 20 ? Color.argb(128, 0, 0, 255) : 0);
        // Written as a PNG so StikerEdit loads it from a file path, as it does a store sticker.
        File file = new File(app.getCacheDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StikerEdit edit = openStikerEdit(new Intent(app, StikerEdit.class)
                .putExtra("sticker_path", file.getAbsolutePath()));
        int colour = Color.parseColor("#eac086");
        click(edit, R.id.c3);
        Bitmap shown = preview(edit);
        // The overlay replaces colour but keeps each pixel's alpha: the opaque column becomes
        // exactly #eac086, the half-transparent one keeps alpha 128 (±1 for rounding) and the
        // transparent one stays at 0.
        assertEquals(colour, shown.getPixel(5, 5));
        assertEquals(128, Color.alpha(shown.getPixel(15, 5)), 1);
        assertEquals(0, Color.alpha(shown.getPixel(25, 5)));

        ((SeekBar) edit.findViewById(R.id.seekbar_color)).setProgress(100);
        // With the bar at 100 the opaque column's alpha becomes 100 (±1); red stays within 3 of
        // the swatch's to allow for rounding at partial alpha, and transparent pixels stay
        // transparent.
        shown = preview(edit);
        assertEquals(100, Color.alpha(shown.getPixel(5, 5)), 1);
        assertEquals(Color.red(colour), Color.red(shown.getPixel(5, 5)), 3);
        assertEquals(0, Color.alpha(shown.getPixel(25, 5)));
    }

    @Test
    public void editModeMovesFromOneStickerToTheNext() throws Exception {
        Edit_photo editor = openEditor();
        ViewGroup canvas = editor.findViewById(R.id.canvasView);
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        // Each added sticker takes edit mode from the one before, so after two adds only the
        // second is in edit mode.
        editor.addStickerView(square);
        editor.addStickerView(square);
        layOut(editor);
        StickerView first = (StickerView) canvas.getChildAt(0);
        StickerView second = (StickerView) canvas.getChildAt(1);
        assertFalse(inEdit(first));
        assertTrue(inEdit(second));

        // drag the second one off the centre, then touch the first one there
        float cx = canvas.getWidth() / 2f;
        float cy = canvas.getHeight() / 2f;
        // side is half the canvas's shorter edge; for a canvas 300 wide and 500 high, side is 150,
        // the drag ends at cx + 150, and the delete tap below lands at (cx − 75, cy − 75).
        float side = Math.min(canvas.getWidth(), canvas.getHeight()) / 2f;
        touch(canvas, MotionEvent.ACTION_DOWN, cx, cy);
        touch(canvas, MotionEvent.ACTION_MOVE, cx + side, cy);
        touch(canvas, MotionEvent.ACTION_UP, cx + side, cy);
        touch(canvas, MotionEvent.ACTION_DOWN, cx, cy);
        touch(canvas, MotionEvent.ACTION_UP, cx, cy);
        assertTrue(inEdit(first));
        assertFalse(inEdit(second));

        // the first one's delete control (top-left corner) removes it
        touch(canvas, MotionEvent.ACTION_DOWN, cx - side / 2, cy - side / 2);
        touch(canvas, MotionEvent.ACTION_UP, cx - side / 2, cy - side / 2);
        assertEquals(1, canvas.getChildCount());
        assertEquals(second, canvas.getChildAt(0));
    }

    @Test
    public void listClosesOnActionList() throws Exception {
        // The list listens for the ACTION_LIST broadcast; only FINISHLIST set to FINISH closes it,
        // and NO leaves it open.
        StickerList list = Robolectric.buildActivity(StickerList.class,
                new Intent(app, StickerList.class).putExtra("sticker_type", "kid")).setup().get();
        app.sendBroadcast(new Intent("ACTION_LIST").putExtra("FINISHLIST", "NO"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(list.isFinishing());
        app.sendBroadcast(new Intent("ACTION_LIST").putExtra("FINISHLIST", "FINISH"));
        // Finishing happens on the looper after the broadcast is delivered, hence the polling.
        TestSupport.idleUntil(list::isFinishing, 5000);
    }

    // ---- helpers ----

    /**
     * Opens the editor as a first-run user does: the gallery pick asks for storage, the user grants
     * it, and the picked PNG opens the editor; then waits for the sticker store.
     */
    private Edit_photo openEditor() throws Exception {
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        File file = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        shadowOf(home).getNextStartedActivityForResult(); // the system's permission screen
        TestSupport.grantStorage();
        // The result arrays are empty; the permission granted just before is what lets the gallery
        // pick start.
        home.onRequestPermissionsResult(AppConstants.REQUEST_GALLERY, new String[0], new int[0]);
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // Answering the gallery intent with RESULT_OK and the file's URI makes home start the
        // editor, whose intent is read next.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).clearNextStartedActivities();
        Edit_photo editor = Robolectric.buildActivity(Edit_photo.class, edit).setup().get();
        ImageView main = editor.findViewById(R.id.img_main);
        // The zip being gone and the kid folder existing together show that unpacking has
        // finished, not just started.
        TestSupport.idleUntil(() -> main.getDrawable() != null
                && !new File(ShareUtils.storageDir + "sticker.zip").exists()
                && new File(ShareUtils.storageDir + "sticker/kid/kid").isDirectory(), 15000);
        return editor;
    }

    private StikerEdit openStikerEdit(Intent intent) throws Exception {
        StikerEdit edit = Robolectric.buildActivity(StikerEdit.class, intent).setup().get();
        // Glide and the image loader both load the sticker, and each resets the preview: wait until
        // it has stayed the same for a second
        Bitmap[] shown = {null};
        long[] since = {System.currentTimeMillis()};
        TestSupport.idleUntil(() -> {
            // An identity comparison: each load sets a new Bitmap object, so a changed reference
            // restarts the one-second quiet period.
            if (preview(edit) != shown[0]) {
                shown[0] = preview(edit);
                since[0] = System.currentTimeMillis();
            }
            return shown[0] != null && System.currentTimeMillis() - since[0] > 1000;
        }, 10000);
        return edit;
    }

    /**
     * Null while the preview holds no drawable or one that is not a BitmapDrawable.
     */
    private static Bitmap preview(StikerEdit edit) {
        Object drawable = ((ImageView) edit.findViewById(R.id.img_stiker)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Assumes a preview is shown; with none, shown is null and this throws.
     */
    private static int centre(StikerEdit edit) {
        Bitmap shown = preview(edit);
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /**
     * Counts every entry in the folder, subfolders included; listFiles returns null if the folder
     * is missing.
     */
    private static int files(String folder) {
        return new File(ShareUtils.storageDir + folder).listFiles().length;
    }

    /** Edit mode draws the delete control over the sticker's top-left corner. */
    private static boolean inEdit(StickerView view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                // One exact pixel of the control's colour is enough; parseColor gives an opaque
                // value, so a semi-transparent copy would not match.
                if (drawn.getPixel(x, y) == Color.parseColor("#424242")) return true;
            }
        }
        return false;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the tests depend only on the order of actions,
        // not on how long a gesture lasts.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled once dispatched, because the view handles the event synchronously.
        event.recycle();
    }

    private static void click(Activity activity, int id) {
        press(activity.findViewById(id));
    }

    private static void press(View view) {
        view.performClick();
        // Idling after each press runs any work the click posted, so the assertions that follow
        // see its result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void layOut(Activity activity) {
        layOut(activity.getWindow().getDecorView());
    }

    /**
     * Measures and lays out again at the current size, so children added or changed since the last
     * pass, such as new adapter data or a folder switch, get views that can be clicked; the root's
     * bounds stay the same.
     */
    private static void layOut(View root) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }
}
