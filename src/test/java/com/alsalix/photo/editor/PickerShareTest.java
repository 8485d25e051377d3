/*
 * Robolectric tests drive the emoji picker and the share screen by clicking views and idling the
 * main looper, then check slot tags, tab tints and the intents the clicks start. The picker checks
 * compute each slot's expected tag from the asset names under emoji/<category> as index
 * page*12+slot, so the paging rules are measured against the real asset counts. The share check
 * installs packages in the shadow package manager, saves a bitmap through AppUtils and opens
 * SharePhoto on its path. Each test then follows its clicks through send, chooser, back and home,
 * and leaves cleanup to TestSupport.cleanUp.
 */
package com.alsalix.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.alsalix.photo.editor.Activity.SharePhoto;
import com.alsalix.photo.editor.Activity.SplashActivity;
import com.alsalix.photo.editor.Activity.StickerActivity;
import com.alsalix.photo.editor.Activity.StikerEdit;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.progressview.ColorProgressView;
import java.io.InputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The emoji picker (StickerActivity) and the share screen (SharePhoto). */
@RunWith(RobolectricTestRunner.class)
public class PickerShareTest {
    /**
     * CATEGORIES, TABS and TAB_ICONS are parallel: entry t of each belongs to the same category,
     * which the tab loop and assertShows rely on.
     */
    private static final String[] CATEGORIES = {"smiley", "nature", "objects", "places", "symbols"};
    private static final int[] TABS = {R.id.frm_smiley_emoji, R.id.frm_nature_emoji,
            R.id.frm_objects_emoji, R.id.frm_places_emoji, R.id.frm_symbols_emoji};
    private static final int[] TAB_ICONS = {R.id.img_smiley_emoji, R.id.img_nature_emoji,
            R.id.img_objects_emoji, R.id.img_places_emoji, R.id.img_symbols_emoji};
    /**
     * Twelve slots make one page, so page p, slot i shows asset index p*12+i.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04,
            R.id.image05, R.id.image06, R.id.image07, R.id.image08, R.id.image09, R.id.image10,
            R.id.image11, R.id.image12};

    /**
     * Runs after every test so pending Volley answers, the image loader singleton and
     * FileProvider's cache don't reach the next test.
     */
    @After
    public void tearDown() {
        TestSupport.cleanUp();
    }

    // ---- emoji picker ----

    @Test
    public void emojiPickerPagesCategoriesAndOpensStickerEditor() throws Exception {
        StickerActivity picker = openPicker();
        assertShows(picker, "smiley", 0);
        for (int slot : SLOTS) {
            ImageView view = picker.findViewById(slot);
            // A tag only names the asset, so each slot is also polled until its bitmap has a
            // visible centre pixel.
            TestSupport.idleUntil(() -> showsImage(view), 10000);
        }
        click(picker, R.id.frm_next);
        assertShows(picker, "smiley", 1);
        click(picker, R.id.frm_previous);
        assertShows(picker, "smiley", 0);
        // Tabs are clicked from last to first so each click switches category, and the loop ends
        // back on smiley page 0 for the slot click below.
        for (int t = TABS.length - 1; t >= 0; t--) {
            click(picker, TABS[t]);
            assertShows(picker, CATEGORIES[t], 0);
        }

        // image02 is slot 1 of smiley page 0, so it should hold asset index 0*12+1 = 1, the same
        // name read as list(...)[1] below.
        click(picker, R.id.image02);
        Intent edit = shadowOf(picker).getNextStartedActivity();
        assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
        // The extra holds a Uri string; its path is decoded and compared pixel for pixel with the
        // asset through sameAs.
        Bitmap sticker = BitmapFactory.decodeFile(Uri.parse(edit.getStringExtra("sticker_path")).getPath());
        assertNotNull(sticker);
        String name = picker.getAssets().list("emoji/smiley")[1];
        try (InputStream in = picker.getAssets().open("emoji/smiley/" + name)) {
            assertTrue(sticker.sameAs(BitmapFactory.decodeStream(in)));
        }
        assertTrue(picker.isFinishing());
        // The editor is built from the exact intent the picker sent, and the check passes once its
        // preview has any drawable.
        StikerEdit colour = Robolectric.buildActivity(StikerEdit.class, edit).setup().get();
        ImageView preview = colour.findViewById(R.id.img_stiker);
        TestSupport.idleUntil(() -> preview.getDrawable() != null, 10000);
    }

    @Test
    public void nextAndPreviousMoveToTheNeighbourCategoryAtTheEnds() throws Exception {
        StickerActivity picker = openPicker();
        // Integer division gives the last page index: with 30 smiley files, 30/12 = 2, so page 2
        // holds indexes 24 to 29 and slots 6 to 11 are expected to be untagged.
        int lastSmiley = picker.getAssets().list("emoji/smiley").length / 12;
        int lastNature = picker.getAssets().list("emoji/nature").length / 12;
        // The neighbours expected here are nature before smiley and places after it, which is not
        // the order of CATEGORIES.
        click(picker, R.id.frm_previous);
        assertShows(picker, "nature", lastNature);
        click(picker, R.id.frm_next);
        assertShows(picker, "smiley", 0);
        // lastSmiley clicks step from page 0 to the last page, the last one before the jump to the
        // next category.
        for (int page = 0; page < lastSmiley; page++) {
            click(picker, R.id.frm_next);
        }
        assertShows(picker, "smiley", lastSmiley);
        click(picker, R.id.frm_next);
        assertShows(picker, "places", 0);
        click(picker, R.id.frm_previous);
        assertShows(picker, "smiley", lastSmiley);
    }

    /** Opened the way MagicActivity opens it; waits for the first page. */
    private StickerActivity openPicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StickerActivity picker = Robolectric.buildActivity(StickerActivity.class,
                new Intent(app, StickerActivity.class)).setup().get();
        // The first page is ready once image01 carries a tag; a null tag means it is not filled
        // yet.
        TestSupport.idleUntil(() -> picker.findViewById(R.id.image01).getTag() != null, 10000);
        return picker;
    }

    /** The twelve slots hold page {@code page} of the category, whose tab alone is tinted. */
    private static void assertShows(StickerActivity picker, String category, int page)
            throws Exception {
        String[] names = picker.getAssets().list("emoji/" + category);
        for (int i = 0; i < SLOTS.length; i++) {
            // Past the end of the list the slot must have a null tag: page 2 of 30 names, slot 6
            // gives index 30, so null.
            int index = page * SLOTS.length + i;
            assertEquals(category + " page " + page + " slot " + i,
                    index < names.length ? names[index] : null,
                    picker.findViewById(SLOTS[i]).getTag());
        }
        // Only the selected tab's icon may carry this MULTIPLY filter of #424242; every other icon
        // must not match it.
        PorterDuffColorFilter tint = new PorterDuffColorFilter(Color.parseColor("#424242"),
                PorterDuff.Mode.MULTIPLY);
        for (int t = 0; t < TAB_ICONS.length; t++) {
            ImageView icon = picker.findViewById(TAB_ICONS[t]);
            assertEquals(CATEGORIES[t] + " tab tint", CATEGORIES[t].equals(category),
                    tint.equals(icon.getColorFilter()));
        }
    }

    /** The slot shows a loaded bitmap rather than the transparent placeholder. */
    private static boolean showsImage(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A non-bitmap drawable, or a bitmap whose centre pixel has zero alpha, counts as the
        // placeholder.
        if (!(drawable instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) > 0;
    }

    // ---- share screen ----

    @Test
    public void sharePhotoSharesToInstalledAppsChooserHomeAndBack() throws Exception {
        // Only one package is installed, so the test expects the button for an uninstalled app to
        // be gone and the other one shown.
        SharePhoto share = openShare("com.whatsapp");
        ImageView image = share.findViewById(R.id.img_share);
        TestSupport.idleUntil(() -> image.getDrawable() != null, 10000);
        assertEquals(View.GONE, share.findViewById(R.id.share_facebook).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_whatup).getVisibility());

        click(share, R.id.share_whatup);
        // getNextStartedActivity removes the oldest pending intent; openShare has already drained
        // the setup's intents, so this one comes from the click.
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));

        click(share, R.id.share_other);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The progress view must be a direct child of the decor view while the chooser is open and
        // be gone once its result is received.
        assertTrue(showsProgress(share));
        shadowOf(share).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(showsProgress(share));

        // Finishing only marks the activity, so the home button can still be clicked afterwards.
        click(share, R.id.imgBack);
        assertTrue(share.isFinishing());

        click(share, R.id.imgHome);
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags demands both are set while leaving any other flags allowed.
        assertEquals(clearTask, home.getFlags() & clearTask);
    }

    /** Saves a picture as MagicActivity's save does and opens the share screen with its path. */
    private SharePhoto openShare(String... installed) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.grantStorage();
        // Each name becomes a PackageInfo whose applicationInfo carries the same package name
        // before it is installed in the shadow package manager.
        for (String pkg : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // A 40x30 red PNG at quality 100 is saved; the nanoTime suffix keeps names from clashing
        // across tests.
        String path = AppUtils.saveBitmap(app, picture, "share_" + System.nanoTime(), 100, "png");
        Intent intent = new Intent(app, SharePhoto.class).putExtra("image_uri", path);
        SharePhoto share = Robolectric.buildActivity(SharePhoto.class, intent).setup().get();
        // Drains whatever setup started so later reads see only what the clicks start.
        while (shadowOf(share).getNextStartedActivity() != null) {
            // only what the clicks start is looked at
        }
        return share;
    }

    private static boolean showsProgress(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only direct children of the decor view are searched.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ColorProgressView) return true;
        }
        return false;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs work the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
