/*
 * Robolectric tests drive the crop screen and the MagicActivity editor through real clicks, touch
 * events, activity results and local broadcasts, then check outcomes from pixels, dialogs and
 * stored preferences. Each test opens a fresh activity with openCrop or openMagic, which write a
 * solid-colour PNG and wait until it is loaded. The shared helpers then advance the main looper so
 * that work posted by a click runs. Results are read in three ways: the centre pixel of the
 * displayed bitmap, one pixel passed through the view's colour filter, and a render of the brush
 * overlay. tearDown resets static state so that one test cannot affect the next.
 */
package com.alsalix.photo.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import com.alsalix.photo.editor.Activity.*;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.touch.TouchHandler;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.view.StickerView;
import com.isseiaoki.simplecropview.CropImageView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Crop and the effects editor (MagicActivity): filters, adjustments, magic brush, stickers and saving. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ScanShadow.class)
public class EffectsTest {
    /**
     * Every opened photo is filled with this colour, so an untouched image's centre pixel and a
     * neutral filter's output both equal it.
     */
    private static final int PHOTO = Color.rgb(200, 80, 40);
    /**
     * This colour differs from PHOTO so that a replaced background can be told apart from the
     * original.
     */
    private static final int PICKED = Color.rgb(30, 160, 90);

    /**
     * drawingDisabled is a static field that outlives the activity, so it is set back to true
     * here; pickBrush relies on it being false only after a brush is picked.
     */
    @After
    public void tearDown() {
        OverlayBrushView.drawingDisabled = true;
        TestSupport.cleanUp();
    }

    /**
     * The source is 800x480, so a square crop is limited by the shorter side and comes out
     * 480x480.
     */
    @Test
    public void cropDoneOpensMagicWithTheCopy() throws Exception {
        CropActivity crop = openCrop();
        crop.findViewById(R.id.btn_done).performClick();
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent, because getNextStartedActivity
        // hands each intent out only once and captured locals must be effectively final.
        TestSupport.idleUntil(() -> (next[0] = shadowOf(crop).getNextStartedActivity()) != null, 10000);
        assertEquals(MagicActivity.class.getName(), next[0].getComponent().getClassName());
        File copy = new File(next[0].getStringExtra("image_uri"));
        assertEquals("Granny Photo Editor", copy.getParentFile().getName());
        Bitmap cropped = BitmapFactory.decodeFile(copy.getPath());
        assertEquals(480, cropped.getWidth()); // starts on SQUARE
        assertEquals(480, cropped.getHeight());
        // Exactly one "cropped_" file must be left in the app's files directory.
        assertEquals(1, crop.getFilesDir().list((d, n) -> n.startsWith("cropped_")).length);
    }

    @Test
    public void effectRowAppliesALookupAndEntryZeroRestores() throws Exception {
        MagicActivity magic = openMagic();
        ImageView bg = magic.findViewById(R.id.img_main_background);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bg.getLayoutParams();
        // The 160-pixel-wide photo is expected to be shown at the display width minus the image
        // view's horizontal margins.
        int width = magic.getWindowManager().getDefaultDisplay().getWidth() - lp.leftMargin - lp.rightMargin;
        assertEquals(width, shown(bg).getWidth());
        RecyclerView row = openEffects(magic);
        // Position 0 is the unfiltered entry and starts selected; tapping position 1 should give
        // the centre colour of drawable lookup0.
        assertEquals(21, row.getAdapter().getItemCount());
        assertTrue(marked(row, 0));
        tapFilter(row, 1);
        TestSupport.idleUntil(() -> center(shown(bg)) == lookup(magic, 0), 10000);
        assertTrue(marked(row, 1));
        assertFalse(marked(row, 0));
        tapFilter(row, 0);
        // Choosing entry 0 again must bring back the exact original colour, not an approximation.
        TestSupport.idleUntil(() -> center(shown(bg)) == PHOTO, 10000);
    }

    @Test
    public void adjustBarFiltersCancelsAndBakes() throws Exception {
        MagicActivity magic = openMagic();
        ImageView bg = magic.findViewById(R.id.img_main_background);
        click(magic, R.id.img_adj);
        assertEquals(View.VISIBLE, magic.findViewById(R.id.ll_adj).getVisibility());
        click(magic, R.id.ll_img_brightness);
        SeekBar bar = magic.findViewById(R.id.seekbar_adjust);
        assertEquals(View.VISIBLE, magic.findViewById(R.id.indicator_brightness).getVisibility());
        // Progress 100 is the neutral middle of the bar, so cancelling resets it there and leaves
        // the filter output equal to PHOTO.
        assertEquals(100, bar.getProgress());
        bar.setProgress(150);
        assertNotEquals(PHOTO, through(bg.getColorFilter()));
        click(magic, R.id.img_cancel);
        assertEquals(100, bar.getProgress());
        assertEquals(PHOTO, through(bg.getColorFilter()));

        click(magic, R.id.ll_img_temp);
        ColorSeekBar temp = magic.findViewById(R.id.seekbar_adjustTemp);
        assertEquals(View.VISIBLE, temp.getVisibility());
        temp.setColorBarPosition(10);
        int warm = through(bg.getColorFilter());
        assertNotEquals(PHOTO, warm);
        // Saving bakes the effect into the bitmap: the colour filter is removed and the centre
        // pixel now holds the colour the filter produced.
        click(magic, R.id.img_saveEffect);
        assertNull(bg.getColorFilter());
        assertEquals(warm, center(shown(bg)));
    }

    @Test
    public void eachColourFilterIsNeutralAtTheMiddleAndChangesPixelsOtherwise() throws Exception {
        MagicActivity magic = openMagic();
        ImageView bg = magic.findViewById(R.id.img_main_background);
        click(magic, R.id.img_adj);
        SeekBar bar = magic.findViewById(R.id.seekbar_adjust);
        // All five tools share one seek bar, where 0 must change the pixel and 100 must leave it
        // unchanged. Ending each pass at 100 leaves the bar neutral for the next tool.
        int[] tools = {R.id.ll_img_brightness, R.id.ll_img_contrast, R.id.ll_img_saturation,
                R.id.ll_img_exposure, R.id.ll_img_hue};
        for (int tool : tools) {
            click(magic, tool);
            bar.setProgress(0);
            assertNotEquals(String.valueOf(tool), PHOTO, through(bg.getColorFilter()));
            bar.setProgress(100);
            assertEquals(PHOTO, through(bg.getColorFilter()));
        }
        // Temperature uses its own ColorSeekBar, whose neutral point is position 50 rather than
        // 100.
        click(magic, R.id.ll_img_temp);
        ColorSeekBar temp = magic.findViewById(R.id.seekbar_adjustTemp);
        temp.setColorBarPosition(0);
        assertNotEquals(PHOTO, through(bg.getColorFilter()));
        temp.setColorBarPosition(50);
        assertEquals(PHOTO, through(bg.getColorFilter()));
    }

    @Test
    public void magicBrushPaintsAlongTheDragAndDoneEndsIt() throws Exception {
        MagicActivity magic = openMagic();
        OverlayBrushView overlay = pickBrush(magic, 2);
        assertEquals(View.GONE, magic.findViewById(R.id.bottom_menu).getVisibility());
        // The stroke runs horizontally along the middle row and passes through the centre column,
        // which is the column painted() samples.
        int y = overlay.getHeight() / 2;
        assertFalse(painted(overlay, y));
        drag(overlay, y);
        assertTrue(painted(overlay, y));
        // Done sets the static flag back to disabled, hides the brush panel and shows the bottom
        // menu again.
        click(magic, R.id.layMagicBrushDone);
        assertTrue(OverlayBrushView.drawingDisabled);
        assertEquals(View.GONE, magic.findViewById(R.id.ll_bursh).getVisibility());
        assertEquals(View.VISIBLE, magic.findViewById(R.id.bottom_menu).getVisibility());
    }

    @Test
    public void brushUndoRemovesTheLastStrokeAndDeleteClearsAll() throws Exception {
        MagicActivity magic = openMagic();
        OverlayBrushView overlay = pickBrush(magic, 0);
        // The strokes run at a quarter and three quarters of the height, so each sampled point
        // belongs to exactly one stroke; undo must remove only the later one.
        int y1 = overlay.getHeight() / 4;
        int y2 = overlay.getHeight() * 3 / 4;
        drag(overlay, y1);
        drag(overlay, y2);
        click(magic, R.id.layMagicBrushUndo);
        assertTrue(painted(overlay, y1));
        assertFalse(painted(overlay, y2));
        click(magic, R.id.layMagicBrushDelete);
        assertFalse(painted(overlay, y1));
    }

    @Test
    public void textActivityResultBecomesASticker() throws Exception {
        MagicActivity magic = openMagic();
        ViewGroup canvas = magic.findViewById(R.id.canvasView);
        assertEquals(Activity.RESULT_OK, addText(magic, "Hello"));
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
        // Whitespace-only text makes TextActivity return RESULT_CANCELED, and no second sticker is
        // added.
        assertEquals(Activity.RESULT_CANCELED, addText(magic, "  "));
        assertEquals(1, canvas.getChildCount());
    }

    @Test
    public void offlineWithoutTheAdStripThePhotoStaysAndSaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline; the ad strip must then be gone
        // while the main frame keeps a height above zero.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MagicActivity magic = openMagic();
        addText(magic, "Hi");
        assertEquals(View.GONE, magic.findViewById(R.id.adLayout).getVisibility());
        assertTrue(magic.findViewById(R.id.layout_main_frame).getHeight() > 0);
        // Intents started earlier, such as the TextActivity request from addText, are cleared so
        // that the intent found afterwards comes from the save.
        shadowOf(magic).clearNextStartedActivities();
        click(magic, R.id.img_save);
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(() -> (next[0] = shadowOf(magic).getNextStartedActivity()) != null, 10000);
        assertEquals(SharePhoto.class.getName(), next[0].getComponent().getClassName());
        assertNotNull(BitmapFactory.decodeFile(next[0].getStringExtra("image_uri")));
    }

    @Test
    public void addPhotoThenCropEmojiRemoveAndLock() throws Exception {
        MagicActivity magic = openMagic();
        ImageView bg = magic.findViewById(R.id.img_main_background);
        // Cropping before a photo has been picked from the gallery only shows a toast and starts
        // nothing.
        click(magic, R.id.img_crop);
        assertEquals(magic.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());

        click(magic, R.id.img_add_photo);
        IntentForResult pick = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = photo(120, 90, PICKED);
        // The gallery result is delivered as a file Uri. The picked image is expected at its own
        // width of 120 rather than scaled to the display width.
        shadowOf(magic).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TestSupport.idleUntil(() -> shown(bg).getWidth() == 120 && center(shown(bg)) == PICKED, 10000);

        click(magic, R.id.img_crop);
        Intent crop = shadowOf(magic).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked.getAbsolutePath(), crop.getStringExtra("image_uri"));

        addText(magic, "Hi");
        // Removing emoji clears every sticker from the canvas but leaves the background pixels as
        // they were.
        click(magic, R.id.img_emojiremove);
        assertEquals(0, ((ViewGroup) magic.findViewById(R.id.canvasView)).getChildCount());
        assertEquals(PICKED, center(shown(bg)));

        // The lock button toggles a TouchHandler on the background: the first click sets it and
        // the second removes it.
        click(magic, R.id.img_lock);
        assertTrue(shadowOf(bg).getOnTouchListener() instanceof TouchHandler);
        click(magic, R.id.img_lock);
        assertNull(shadowOf(bg).getOnTouchListener());
    }

    @Test
    public void backAfterAnEditAsksToSaveOrDiscard() throws Exception {
        MagicActivity discard = openMagic();
        // Pressing back on a freshly opened editor shows an AlertDialog. Its negative button
        // finishes without saving.
        discard.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertTrue(discard.isFinishing());

        // The count is taken first because saved images from earlier steps may already exist; the
        // positive button must add exactly one and start no other activity.
        int before = AppUtils.getSavedImages().size();
        MagicActivity save = openMagic();
        save.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(save::isFinishing, 10000);
        assertEquals(before + 1, AppUtils.getSavedImages().size());
        assertNull(shadowOf(save).getNextStartedActivity());
    }

    @Test
    public void updateBroadcastStoresFlagsAndShowsTheNotice() throws Exception {
        MagicActivity magic = openMagic();
        // Status 1 with flag 1 clears IS_SERVICE_AVAILABLE and sets IS_UPDATE_AVAILABLE. A type-2
        // notice for a version above the installed one shows its message.
        sendUpdate(magic, update(1, 1, 2, AppUtils.getVersionCode(magic) + 1, "Get it"));
        assertFalse(AppUtils.getBoolean(magic, AppConstants.IS_SERVICE_AVAILABLE, true));
        assertTrue(AppUtils.getBoolean(magic, AppConstants.IS_UPDATE_AVAILABLE, false));
        assertEquals("Get it", latestMessage());
    }

    @Test
    public void updateStatusesAndNoticeVersionRule() throws Exception {
        MagicActivity magic = openMagic();
        int version = AppUtils.getVersionCode(magic);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Each getBoolean passes the opposite of the expected value as its default, so the
        // assertion proves that a value was actually stored.
        sendUpdate(magic, update(2, 0, 1, version, "Old")); // not newer than installed: no notice
        assertFalse(AppUtils.getBoolean(magic, AppConstants.IS_SERVICE_AVAILABLE, true));
        assertFalse(AppUtils.getBoolean(magic, AppConstants.IS_UPDATE_AVAILABLE, true));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        sendUpdate(magic, update(2, 0, 1, version + 1, "New"));
        assertEquals("New", latestMessage());
        sendUpdate(magic, update(1, 0, 3, version + 1, "Other")); // type 3 is not shown
        assertEquals("New", latestMessage());
        // Status 3 needs no flag or notice: it sets IS_SERVICE_AVAILABLE and shows the no-service
        // text.
        sendUpdate(magic, "{\"status\":3}");
        assertTrue(AppUtils.getBoolean(magic, AppConstants.IS_SERVICE_AVAILABLE, false));
        assertEquals(magic.getString(R.string.no_service_available), latestMessage());
        int shown = ShadowDialog.getShownDialogs().size();
        sendUpdate(magic, update(4, 1, 1, version + 1, "X")); // other statuses change nothing
        assertTrue(AppUtils.getBoolean(magic, AppConstants.IS_SERVICE_AVAILABLE, false));
        assertFalse(AppUtils.getBoolean(magic, AppConstants.IS_UPDATE_AVAILABLE, true));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * The nanoTime suffix gives each call a new file, and lossless PNG keeps every pixel exactly
     * at the requested colour.
     */
    private static File photo(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Storage permission is granted before the activity is built, and the method returns only once
     * the crop view has a drawable.
     */
    private static CropActivity openCrop() throws Exception {
        TestSupport.grantStorage();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CropActivity.class).putExtra("image_uri", photo(800, 480, PHOTO).getAbsolutePath())).setup().get();
        CropImageView view = crop.findViewById(R.id.cropimageview);
        TestSupport.idleUntil(() -> view.getDrawable() != null, 10000);
        return crop;
    }

    /**
     * The method waits for a BitmapDrawable, because shown() casts to it, and for a laid-out
     * width, because tests measure it.
     */
    private static MagicActivity openMagic() throws Exception {
        TestSupport.grantStorage();
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MagicActivity.class).putExtra("image_uri", photo(160, 100, PHOTO).getAbsolutePath())).setup().get();
        ImageView bg = magic.findViewById(R.id.img_main_background);
        TestSupport.idleUntil(() -> bg.getDrawable() instanceof BitmapDrawable && bg.getWidth() > 0, 10000);
        return magic;
    }

    /**
     * After the click, 300 ms of main-looper time are run so that delayed tasks posted by the
     * click complete.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idleFor(300);
    }

    /**
     * This advances the main looper's clock by ms and runs every task that falls due in that
     * window.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * This throws ClassCastException if the view holds any drawable other than a BitmapDrawable.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * For a 160x100 bitmap this reads the pixel at (80, 50).
     */
    private static int center(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * The drawable is found by name, for example "lookup0" for index 0, and its centre pixel is
     * returned.
     */
    private static int lookup(Activity activity, int index) {
        int id = activity.getResources().getIdentifier("lookup" + index, "drawable", activity.getPackageName());
        return center(BitmapFactory.decodeResource(activity.getResources(), id));
    }

    /**
     * A single PHOTO pixel is drawn through the filter. A null or neutral filter returns PHOTO
     * unchanged, which is how the tests detect an active adjustment.
     */
    private static int through(ColorFilter filter) {
        Bitmap source = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, PHOTO);
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out.getPixel(0, 0);
    }

    /**
     * The method waits until the adapter is set and position 0 has a bound view holder, so that
     * marked(row, 0) can run at once.
     */
    private static RecyclerView openEffects(MagicActivity magic) throws Exception {
        click(magic, R.id.img_effect);
        RecyclerView row = magic.findViewById(R.id.effects_layout);
        TestSupport.idleUntil(() -> row.getAdapter() != null && row.findViewHolderForAdapterPosition(0) != null, 10000);
        return row;
    }

    /**
     * findViewHolderForAdapterPosition returns null for items that are not laid out, so the row
     * scrolls first and waits for the holder.
     */
    private static void tapFilter(RecyclerView row, int position) throws Exception {
        row.scrollToPosition(position);
        TestSupport.idleUntil(() -> row.findViewHolderForAdapterPosition(position) != null, 5000);
        row.findViewHolderForAdapterPosition(position).itemView.performClick();
        idleFor(100);
    }

    /**
     * An entry counts as selected only when its view_filter_selected indicator is VISIBLE.
     */
    private static boolean marked(RecyclerView row, int position) {
        View item = row.findViewHolderForAdapterPosition(position).itemView;
        return item.findViewById(R.id.view_filter_selected).getVisibility() == View.VISIBLE;
    }

    /**
     * The method waits for all 10 brush entries and for the chosen entry's thumbnail drawable,
     * then clicks it. 600 ms of idling follow, after which drawing must be enabled.
     */
    private static OverlayBrushView pickBrush(MagicActivity magic, int position) throws Exception {
        click(magic, R.id.img_magic_brush);
        assertEquals(View.VISIBLE, magic.findViewById(R.id.ll_bursh).getVisibility());
        RecyclerView row = magic.findViewById(R.id.brush_effects_layout);
        TestSupport.idleUntil(() -> row.getAdapter() != null && row.getAdapter().getItemCount() == 10
                && row.findViewHolderForAdapterPosition(position) != null
                && ((ImageView) row.findViewHolderForAdapterPosition(position).itemView
                        .findViewById(R.id.img_brush_thumb)).getDrawable() != null, 10000);
        row.findViewHolderForAdapterPosition(position).itemView.performClick();
        idleFor(600);
        assertFalse(OverlayBrushView.drawingDisabled);
        return magic.findViewById(R.id.brushoverlay);
    }

    /**
     * Four events are sent: down at x=10, a move to the middle, a move to width-10, and up, where
     * Math.min clamps the last index to 2. For a width of 300 that is 10, 150, 290, 290, at times
     * 0 to 30 ms.
     */
    private static void drag(View view, float y) {
        float[] xs = {10, view.getWidth() / 2f, view.getWidth() - 10};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], xs[Math.min(i, 2)], y, 0));
        }
    }

    /**
     * The view is rendered into a new transparent bitmap, so any alpha above zero at the centre
     * column means the brush drew there.
     */
    private static boolean painted(View view, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return Color.alpha(bitmap.getPixel(view.getWidth() / 2, y)) > 0;
    }

    /**
     * The method builds TextActivity from the request intent, types the text and taps done. It
     * asserts RESULT_OK exactly when text_path decodes to an image, hands the result back to the
     * editor and returns the code.
     */
    private static int addText(MagicActivity magic, String text) throws Exception {
        click(magic, R.id.img_textplus);
        IntentForResult request = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), request.intent.getComponent().getClassName());
        TextActivity screen = Robolectric.buildActivity(TextActivity.class, request.intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_text)).setText(text);
        screen.findViewById(R.id.btn_text_done).performClick();
        int code = shadowOf(screen).getResultCode();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(code == Activity.RESULT_OK, result != null
                && BitmapFactory.decodeFile(result.getStringExtra("text_path")) != null);
        shadowOf(magic).receiveResult(request.intent, code, result);
        idleFor(100);
        return code;
    }

    /**
     * For example, update(2, 0, 1, 5, "New") gives
     * {"status":2,"flag":0,"notice":{"type":1,"version":5,"message":"New"}}.
     */
    private static String update(int status, int flag, int type, int version, String message) {
        return "{\"status\":" + status + ",\"flag\":" + flag + ",\"notice\":{\"type\":" + type
                + ",\"version\":" + version + ",\"message\":\"" + message + "\"}}";
    }

    /**
     * Both the action and the extra key are prefixed with the package name, and the broadcast goes
     * through LocalBroadcastManager; 100 ms of idling let the receiver act.
     */
    private static void sendUpdate(Activity activity, String json) {
        String pkg = activity.getPackageName();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA", json));
        idleFor(100);
    }

    /**
     * This reads the standard android.R.id.message text of the most recently created dialog.
     */
    private static String latestMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
