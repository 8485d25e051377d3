/*
 * Robolectric tests of the idea picture flow: home buttons ask for storage and then open a dialog
 * of four sets, each set starts ideaGrid with its name in url_path, the grid shows six tiles per
 * page, and a tile starts IdeaWall with a position and a URL prefix. IdeaWall shows one picture,
 * moves between positions, and downloads, deletes, sets as or shares the file. Pictures come from
 * the stub server that setUp starts, and served() reads the same bytes straight from the stub
 * directory for comparison. Saved pictures are found by listing .jpg files in the directory that
 * AppUtils.prepareStorage returns, so each test expects that directory to be empty when it starts.
 */
package com.alsalix.photo.editor;

import static com.alsalix.photo.editor.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.alsalix.photo.editor.Activity.SplashActivity;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.Idea.IdeaWall;
import com.alsalix.photo.editor.Idea.ideaGrid;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The ideas set dialog, the grid of six and the full image with its actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ScanShadow.class)
public class IdeasTest {
    /**
     * The prefix a love-set tile passes as imgurl_name; served(n) reads the matching stub file,
     * with the escaped space written as a plain space.
     */
    static final String PREFIX = "http://wallpapers.example/idea/love/1%20(";
    /**
     * TILES, IMAGES and SPINNERS are parallel: index k is the k-th tile, its image and its
     * progress bar.
     */
    static final int[] TILES = {R.id.frmImage01, R.id.frmImage02, R.id.frmImage03,
            R.id.frmImage04, R.id.frmImage05, R.id.frmImage06};
    static final int[] IMAGES = {R.id.image01, R.id.image02, R.id.image03,
            R.id.image04, R.id.image05, R.id.image06};
    static final int[] SPINNERS = {R.id.progressBar01, R.id.progressBar02, R.id.progressBar03,
            R.id.progressBar04, R.id.progressBar05, R.id.progressBar06};

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.cleanUp();
    }

    @Test
    public void homeIdeasButtonsOpenTheSetDialogAndEachSetOpensTheGrid() throws Exception {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.img_ideas).performClick();
        // The permission request is awaited with a limit, since it may be recorded only after
        // queued work runs.
        idleUntil(() -> shadowOf(home).getLastRequestedPermission() != null, 5000);
        assertEquals(AppConstants.REQUEST_IDEAS, shadowOf(home).getLastRequestedPermission().requestCode);
        TestSupport.grantStorage();
        // Grant first, then deliver the result, so the handler finds storage allowed and opens the
        // set dialog.
        home.onRequestPermissionsResult(AppConstants.REQUEST_IDEAS, new String[0], new int[0]);
        Dialog dialog = latestIdeaDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.iv_close_dialog).performClick();
        assertFalse(dialog.isShowing());

        int[] sets = {R.id.ll_love, R.id.ll_english, R.id.ll_hug, R.id.ll_hindi};
        String[] names = {"love", "English", "hug", "Hindi"};
        for (int i = 0; i < sets.length; i++) {
            // Even steps use imgWhatsDp and odd steps use img_ideas, so both buttons are shown to
            // open the same dialog.
            home.findViewById(i % 2 == 0 ? R.id.imgWhatsDp : R.id.img_ideas).performClick();
            idleUntil(() -> latestIdeaDialog() != null, 5000);
            dialog = latestIdeaDialog();
            dialog.findViewById(sets[i]).performClick();
            assertFalse(dialog.isShowing());
            Intent grid = shadowOf(home).getNextStartedActivity();
            assertEquals(ideaGrid.class.getName(), grid.getComponent().getClassName());
            // Each set must start the grid with its own name, in the same case.
            assertEquals(names[i], grid.getStringExtra("url_path"));
        }
    }

    @Test
    public void gridLoadsSixImagesPagesAndATileOpensTheWall() throws Exception {
        ideaGrid grid = openGrid("love");
        // Done only when all six spinners are GONE, each image having loaded or failed.
        idleUntil(() -> spinnersDone(grid), 15000);
        for (int id : IMAGES) {
            assertNotNull(((ImageView) grid.findViewById(id)).getDrawable());
        }
        grid.findViewById(R.id.frm_next).performClick();
        // Next shows the first spinner again while page two loads; its first tile is position 7,
        // six past the first page's 1.
        assertEquals(View.VISIBLE, grid.findViewById(R.id.progressBar01).getVisibility());
        assertEquals(7, tilePosition(grid, 0));
        grid.findViewById(R.id.frm_previous).performClick();
        assertEquals(1, tilePosition(grid, 0));

        grid.findViewById(R.id.frmImage03).performClick();
        Intent wall = shadowOf(grid).getNextStartedActivity();
        assertEquals(IdeaWall.class.getName(), wall.getComponent().getClassName());
        // Tile three of page one opens position 3 with the love prefix unchanged.
        assertEquals(3, wall.getIntExtra("imgposition", -1));
        assertEquals(PREFIX, wall.getStringExtra("imgurl_name"));
    }

    @Test
    public void wallShowsMovesDownloadsAndDeletes() throws Exception {
        TestSupport.grantStorage();
        IdeaWall wall = openWall(3);
        ImageView photo = wall.findViewById(R.id.imgFullPhoto);
        idleUntil(() -> photo.getDrawable() != null
                && wall.findViewById(R.id.progress).getVisibility() == View.GONE, 10000);
        // Previous, then next twice, moves 3 to 2, back to 3 and on to 4, so the download saves
        // position 4.
        wall.findViewById(R.id.img_previous).performClick();
        wall.findViewById(R.id.img_next).performClick();
        wall.findViewById(R.id.img_next).performClick();

        File saved = download(wall, R.id.frmDownload, 4);
        assertEquals(View.GONE, wall.findViewById(R.id.frmDownload).getVisibility());
        // The saved file must hold byte for byte what the server sent for position 4.
        assertArrayEquals(served(4), Files.readAllBytes(saved.toPath()));

        // Delete removes the file and swaps the buttons back: download visible, delete gone.
        wall.findViewById(R.id.frmdelete).performClick();
        assertFalse(saved.exists());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
    }

    @Test
    public void setAsOpensTheAttachDataChooserAfterTheScan() throws Exception {
        TestSupport.grantStorage();
        IdeaWall wall = openWall(5);
        File saved = download(wall, R.id.frmSetAsWallpaper, 5);
        // The chooser can appear after the download finishes, so it is awaited.
        idleUntil(() -> shadowOf(wall).peekNextStartedActivity() != null, 5000);
        Intent chooser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("android.intent.action.ATTACH_DATA", setAs.getAction());
        assertEquals(Uri.fromFile(saved), setAs.getData());
        // The pending action runs once; a plain download after a delete starts nothing
        idleFor(300);
        assertNull(shadowOf(wall).getNextStartedActivity());
        wall.findViewById(R.id.frmdelete).performClick();
        assertFalse(saved.exists());
        download(wall, R.id.frmDownload, 5);
        idleFor(300);
        assertNull(shadowOf(wall).getNextStartedActivity());
    }

    @Test
    public void shareDownloadsThenSharesTheFile() throws Exception {
        TestSupport.grantStorage();
        IdeaWall wall = openWall(2);
        File saved = download(wall, R.id.action_bar_icon_downloand, 2);
        idleUntil(() -> shadowOf(wall).peekNextStartedActivity() != null, 5000);
        Intent started = shadowOf(wall).getNextStartedActivity();
        // The send intent may come directly or wrapped in a chooser; both are unwrapped to the
        // same ACTION_SEND.
        Intent share = Intent.ACTION_CHOOSER.equals(started.getAction())
                ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri ends with the encoded file name, because the name contains spaces.
        assertTrue(stream.toString().endsWith(Uri.encode(saved.getName())));
    }

    @Test
    public void withoutNetworkTheGridAndTheWallShowTheConnectionDialog() throws Exception {
        TestSupport.grantStorage();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network makes both screens take their offline branch.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ideaGrid grid = openGrid("love");
        assertConnectionDialog();
        assertNull(((ImageView) grid.findViewById(R.id.image01)).getDrawable());

        IdeaWall wall = openWall(1);
        assertConnectionDialog();
        // Cleared so that the next check can only be satisfied by a dialog shown by the download
        // click.
        ShadowDialog.reset();
        wall.findViewById(R.id.frmDownload).performClick();
        assertConnectionDialog();
        idleFor(300);
        assertEquals(0, savedFiles().length);
    }

    // Rules

    @Test
    public void gridWrapsAtBothEndsForTheSetLimit() throws Exception {
        ideaGrid grid = openGrid("Hindi");
        idleUntil(() -> spinnersDone(grid), 15000);
        // Before the first page: the last page of the set, loaded
        grid.findViewById(R.id.frm_previous).performClick();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.progressBar01).getVisibility());
        assertEquals(55, tilePosition(grid, 0));
        assertEquals(60, tilePosition(grid, 5));
        idleUntil(() -> spinnersDone(grid), 15000);
        ImageView first = grid.findViewById(R.id.image01);
        // A tile whose image failed still ends with its spinner gone and no drawable.
        assertNull(first.getDrawable()); // the server has no image 55
        // Past the last page: the first page again, loaded
        grid.findViewById(R.id.frm_next).performClick();
        idleUntil(() -> first.getDrawable() != null, 10000);
        assertEquals(1, tilePosition(grid, 0));
        assertEquals(6, tilePosition(grid, 5));
    }

    @Test
    public void aFailedDownloadSavesNothingAndSaysSo() throws Exception {
        TestSupport.grantStorage();
        IdeaWall wall = openWall(8); // the server has no image 8
        wall.findViewById(R.id.frmSetAsWallpaper).performClick();
        // The failure toast is awaited; afterwards the buttons must be reset, nothing saved and
        // nothing started.
        idleUntil(() -> app.getString(R.string.Fail_to_load_image).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(View.GONE, wall.findViewById(R.id.progress00).getVisibility());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
        assertEquals(0, savedFiles().length);
        assertNull(shadowOf(wall).getNextStartedActivity());
    }

    @Test
    public void downloadNameIsTimestampThenZeroThenPosition() throws Exception {
        TestSupport.grantStorage();
        IdeaWall wall = openWall(7);
        // Timestamps taken before and after bound the one in the name; equal-width digit strings
        // compare in time order.
        String before = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        File saved = download(wall, R.id.frmDownload, 7);
        String after = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String name = saved.getName();
        // For position 7 the name ends in _07.jpg: a zero and then the position.
        assertTrue(name, name.matches("Granny Photo Editor_\\d{14}_07\\.jpg"));
        String stamp = name.substring("Granny Photo Editor_".length(), name.length() - "_07.jpg".length());
        assertTrue(stamp.compareTo(before) >= 0 && stamp.compareTo(after) <= 0);
        assertEquals(new File(AppUtils.prepareStorage(app, true)), saved.getParentFile());
    }

    // Helpers

    ideaGrid openGrid(String set) {
        Intent intent = new Intent(app, ideaGrid.class).putExtra("url_path", set);
        return Robolectric.buildActivity(ideaGrid.class, intent).setup().get();
    }

    /** IdeaWall with the extras a grid tile of the love set sends. */
    IdeaWall openWall(int position) {
        Intent intent = new Intent(app, IdeaWall.class).putExtra("imgposition", position)
                .putExtra("imgurl_name", PREFIX);
        return Robolectric.buildActivity(IdeaWall.class, intent).setup().get();
    }

    /**
     * A spinner that is INVISIBLE counts as not done; only GONE counts as done.
     */
    static boolean spinnersDone(Activity grid) {
        for (int id : SPINNERS) {
            if (grid.findViewById(id).getVisibility() != View.GONE) return false;
        }
        return true;
    }

    /** The position the tile opens IdeaWall at. */
    static int tilePosition(Activity grid, int tile) {
        // Clicks the tile and consumes the intent it started; -100 is returned when the position
        // extra is missing.
        grid.findViewById(TILES[tile]).performClick();
        return shadowOf(grid).getNextStartedActivity().getIntExtra("imgposition", -100);
    }

    /** Taps the button and waits for the download to finish; returns the one saved file. */
    File download(IdeaWall wall, int button, int position) throws Exception {
        // Finished means the delete button is shown and the download spinner is gone; exactly one
        // saved .jpg is then required, and its name must end in _0 followed by the position.
        wall.findViewById(button).performClick();
        idleUntil(() -> wall.findViewById(R.id.frmdelete).getVisibility() == View.VISIBLE
                && wall.findViewById(R.id.progress00).getVisibility() == View.GONE, 10000);
        File[] files = savedFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith("_0" + position + ".jpg"));
        return files[0];
    }

    File[] savedFiles() {
        // listFiles returns null when the directory is missing, which is turned into an empty
        // array.
        File[] files = new File(AppUtils.prepareStorage(app, true))
                .listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    static byte[] served(int n) throws Exception {
        // A path relative to the working directory, so tests must run from the project root.
        return Files.readAllBytes(new File("stubs/server/files/wallpapers.example/idea/love/1 (" + n + ").jpg").toPath());
    }

    static Dialog latestIdeaDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The idea dialog is recognised by its love row, so other dialogs, such as the connection
        // one, give null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.ll_love) != null ? dialog : null;
    }

    void assertConnectionDialog() throws Exception {
        String message = app.getString(R.string.connection_not_available);
        // Waits until a showing dialog's message view holds the connection text; contentEquals
        // also matches styled text.
        idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null || !dialog.isShowing() ? null
                    : (TextView) dialog.findViewById(android.R.id.message);
            return text != null && message.contentEquals(text.getText());
        }, 5000);
    }

    static void idleFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // The limit is 5000 ms longer than the wait itself, so the deadline is always reached
        // before the limit.
        idleUntil(() -> System.currentTimeMillis() > end, ms + 5000);
    }
}
