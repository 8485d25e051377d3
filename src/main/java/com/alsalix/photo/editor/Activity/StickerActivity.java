/*
 * Lets the user pick an emoji image from the app's assets and opens it in StikerEdit. Five asset
 * folders (smiley, places, objects, symbols, nature) are listed in one background pass and cached
 * in arrays. The current category's names are copied into stickerNames and shown twelve at a time
 * in twelve fixed ImageViews through Universal Image Loader. A tab click goes through a show
 * method to reloadCategory and navigatePage, which either draws a page or starts the asset read
 * and is called again when that read ends. Next and Previous step through pages and, past either
 * end, move to the neighbouring category; the shared state is the five category flags,
 * currentPage, totalCount, stickerNames and assetFolder.
 */
package com.alsalix.photo.editor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.imageutil.ImageUrlBuilder;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.toast.PermissionHelper;
import com.alsalix.photo.editor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Relies on AdBaseActivity for getAdContext, initBannerAd, showInterstitialIfNeeded, hideAdView
 * and showProgressView; all paging and category state lives in the instance fields below.
 */
public class StickerActivity extends AdBaseActivity {
    /**
     * Log tag for LogUtils; photoClickListener has to write StickerActivity.this.tag because its
     * own local variable named tag shadows this field.
     */
    private String tag = getClass().getSimpleName();

    private PermissionHelper messageHelper = new PermissionHelper();

    // views
    private ImageView image01;
    private ImageView image02;
    private ImageView image03;
    private ImageView image04;
    private ImageView image05;
    private ImageView image06;
    private ImageView image07;
    private ImageView image08;
    private ImageView image09;
    private ImageView image10;
    private ImageView image11;
    private ImageView image12;
    /**
     * Arrow icons inside frmPrevious and frmNext; only their color filters change here, white to
     * show them as drawn and #4D4D4D to darken them.
     */
    private ImageView imgPrevious, imgNext;

    /**
     * Clickable containers for the arrows; pageNavListener tells them apart by reference, so they
     * must be the same objects that initViews gives the listener.
     */
    private FrameLayout frmPrevious, frmNext;


    /**
     * Tab icons, colored by tintTabIcons so that only the active category's icon carries the theme
     * color.
     */
    private ImageView imgSmiley, imgNature, imgObjects, imgPlaces, imgSymbols;
    /**
     * Tab containers; tabClickListener compares the clicked view with these fields to choose a
     * category.
     */
    private FrameLayout frmSmiley, frmNature, frmObjects, frmPlaces, frmSymbols;

    /**
     * One spinner per image slot, matched by number suffix; each is shown only while its slot's
     * image is loading.
     */
    private ProgressBar progressBar01;

    private ProgressBar progressBar02;

    private ProgressBar progressBar03;

    private ProgressBar progressBar04;

    private ProgressBar progressBar05;
    private ProgressBar progressBar06;

    private ProgressBar progressBar07;

    private ProgressBar progressBar08;

    private ProgressBar progressBar09;

    private ProgressBar progressBar10, progressBar11, progressBar12;

    /**
     * Must match the twelve image slots, because loadPage fills image01 to image12 starting at
     * index currentPage * pageSize; changing it alone would leave slots unused or names
     * unreachable.
     */
    private int pageSize = 12;
    /**
     * Zero-based. The last page index is (totalCount - 1) / pageSize, so 30 names give pages 0, 1
     * and 2, and 24 names pages 0 and 1.
     */
    private int currentPage = 0;
    /**
     * Number of names in stickerNames for the current category, set by navigatePage after the
     * names are added; 0 means this category is not loaded yet, which pageNavListener and
     * navigatePage both test.
     */
    private int totalCount = 0;
    /**
     * File names of the current category, in the order the asset listing returned them; cleared on
     * each category change, and each filled slot's tag holds one of these names.
     */
    private ArrayList<String> stickerNames = new ArrayList<>();

    /**
     * Folder that ImageUrlBuilder.build resolves names against; navigatePage replaces it with the
     * current category's folder before any page is drawn or any sticker can be tapped.
     */
    private String assetFolder = "emoji/smiley";
    /**
     * Category flags: each show method sets exactly one of them true, and navigatePage,
     * tintTabIcons, advanceCategory and retreatCategory test them in if-else chains.
     */
    private boolean smileyShown = false;
    private boolean placesShown = false;
    private boolean objectsShown = false;
    private boolean symbolsShown = false;
    private boolean natureShown = false;

    /**
     * Cached asset listings, one per category, all filled in the same pass by loadEmojiFiles; an
     * empty array means not read yet, which makes navigatePage start the background read instead
     * of adding names.
     */
    private String[] smiley_emoji_files = new String[0];
    private String[] symbols_emoji_files = new String[0];
    private String[] places_emoji_files = new String[0];
    private String[] objects_emoji_files = new String[0];
    private String[] nature_emoji_files = new String[0];


    /**
     * Shared Universal Image Loader instance from initImageLoader; clearStickerViews and loadPage
     * use it, so it must be set before initViews shows the first category.
     */
    ImageLoader imageLoader;
    /**
     * Shared by all twelve slots. A slot's tag is the bare file name set in loadPage and is reset
     * to null by clearStickerViews, so a tap on a slot past the end of a short page only logs.
     */
    View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String tag = (String) view.getTag();

            if (tag != null) {
                openStickerEditor(tag);
            } else {
                LogUtils.log(StickerActivity.this.tag, "No photo");
            }

        }
    };
    /**
     * tintTabIcons runs here while the old flags are still set; the show method then reaches
     * reloadCategory, which tints again with the new flag. Each tab passes -2, which opens its
     * category on page 0.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            tintTabIcons();


            if (view == frmSmiley) {
                showSmiley(-2);
            } else if (view == frmNature) {
                showNature(-2);
            } else if (view == frmObjects) {
                showObjects(-2);
            } else if (view == frmPlaces) {
                showPlaces(-2);
            } else if (view == frmSymbols) {
                showSymbols(-2);
            }

        }
    };
    /**
     * Next and Previous step one page within the category and switch category at either end.
     * Before the current category is loaded (totalCount 0), either arrow only asks navigatePage
     * for page 0, which also triggers the load.
     */
    View.OnClickListener pageNavListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (totalCount != 0) {
                // Logs totalCount / pageSize, which is 2 for 30 names; the value only goes to the
                // log and steers nothing.
                LogUtils.log(StickerActivity.this.tag, "page number:" + (totalCount / pageSize));

                if (view == frmNext) {

                    // Example: with 30 names, 29 / 12 = 2, so Next on page 2 moves to the next
                    // category instead of page 3.
                    if (currentPage == (totalCount - 1) / pageSize) {
                        // last page of this category reached: move on to the next category
                        resetNextIcon();
                        // advanceCategory reloads the next category from page 0; the tint and
                        // arrow updates after it run with the new flags, and with totalCount 0 if
                        // that category's names are still being read.
                        advanceCategory();
                        tintTabIcons();
                        updateNavButtons();
                    } else {
                        // Example: with 30 names on page 0, 0 is not (30 - 1) / 12 = 2, so
                        // navigatePage(1) moves to page 1 and loadPage shows names 12 to 23.
                        resetPreviousIcon();
                        resetNextIcon();
                        navigatePage(1);
                        tintTabIcons();
                        updateNavButtons();

                    }


                } else if (view == frmPrevious) {
                    if (currentPage == 0) {
                        // first page of this category reached: go back to the previous category
                        retreatCategory();
                        tintTabIcons();
                        updateNavButtons();
                    } else {
                        // currentPage is at least 1 in this branch, so navigatePage(-1) cannot go
                        // below page 0.
                        resetNextIcon();
                        resetPreviousIcon();
                        navigatePage(-1);
                        tintTabIcons();
                        updateNavButtons();

                    }

                }
            } else {
                // Reached when an arrow is tapped before the current category's names are loaded;
                // navigatePage(0) sets page 0 and then adds the cached names or starts the
                // background read.
                LogUtils.log(StickerActivity.this.tag, "total page is " + totalCount);
                navigatePage(0);

            }


        }
    };

    /**
     * Binds every view, hides all spinners, themes the arrows and spinners, and shows the smiley
     * category; it must run after setContentView and initImageLoader.
     */
    private void initViews() {

        imgSmiley = (ImageView) findViewById(R.id.img_smiley_emoji);
        frmSmiley = (FrameLayout) findViewById(R.id.frm_smiley_emoji);
        // All five tabs share tabClickListener, which tells them apart by comparing the clicked
        // view with these fields.
        frmSmiley.setOnClickListener(tabClickListener);
        imgNature = (ImageView) findViewById(R.id.img_nature_emoji);
        frmNature = (FrameLayout) findViewById(R.id.frm_nature_emoji);
        frmNature.setOnClickListener(tabClickListener);
        imgObjects = (ImageView) findViewById(R.id.img_objects_emoji);
        frmObjects = (FrameLayout) findViewById(R.id.frm_objects_emoji);
        frmObjects.setOnClickListener(tabClickListener);
        imgPlaces = (ImageView) findViewById(R.id.img_places_emoji);
        frmPlaces = (FrameLayout) findViewById(R.id.frm_places_emoji);
        frmPlaces.setOnClickListener(tabClickListener);
        imgSymbols = (ImageView) findViewById(R.id.img_symbols_emoji);
        frmSymbols = (FrameLayout) findViewById(R.id.frm_symbols_emoji);
        frmSymbols.setOnClickListener(tabClickListener);
        imgNext = (ImageView) findViewById(R.id.img_next);
        frmNext = (FrameLayout) findViewById(R.id.frm_next);
        // Both arrows share pageNavListener, which checks which container was tapped.
        frmNext.setOnClickListener(pageNavListener);
        imgPrevious = (ImageView) findViewById(R.id.img_previous);
        frmPrevious = (FrameLayout) findViewById(R.id.frm_previous);
        frmPrevious.setOnClickListener(pageNavListener);
        image01 = findViewById(R.id.image01);
        // All twelve slots share photoClickListener and differ only by the tag that loadPage sets.
        image01.setOnClickListener(photoClickListener);
        image02 = findViewById(R.id.image02);
        image02.setOnClickListener(photoClickListener);
        image03 = findViewById(R.id.image03);
        image03.setOnClickListener(photoClickListener);
        image04 = findViewById(R.id.image04);
        image04.setOnClickListener(photoClickListener);
        image05 = findViewById(R.id.image05);
        image05.setOnClickListener(photoClickListener);
        image06 = findViewById(R.id.image06);
        image06.setOnClickListener(photoClickListener);
        image07 = findViewById(R.id.image07);
        image07.setOnClickListener(photoClickListener);
        image08 = findViewById(R.id.image08);
        image08.setOnClickListener(photoClickListener);
        image09 = findViewById(R.id.image09);
        image09.setOnClickListener(photoClickListener);
        image10 = findViewById(R.id.image10);
        image10.setOnClickListener(photoClickListener);
        image11 = findViewById(R.id.image11);
        image11.setOnClickListener(photoClickListener);
        image12 = findViewById(R.id.image12);
        image12.setOnClickListener(photoClickListener);
        progressBar01 = findViewById(R.id.progressBar01);
        // Spinners start hidden; a slot's listener in loadPage shows its spinner only while that
        // slot is loading.
        progressBar01.setVisibility(View.GONE);
        progressBar02 = findViewById(R.id.progressBar02);
        progressBar02.setVisibility(View.GONE);
        progressBar03 = findViewById(R.id.progressBar03);
        progressBar03.setVisibility(View.GONE);
        progressBar04 = findViewById(R.id.progressBar04);
        progressBar04.setVisibility(View.GONE);
        progressBar05 = findViewById(R.id.progressBar05);
        progressBar05.setVisibility(View.GONE);
        progressBar06 = findViewById(R.id.progressBar06);
        progressBar06.setVisibility(View.GONE);
        progressBar07 = findViewById(R.id.progressBar07);
        progressBar07.setVisibility(View.GONE);
        progressBar08 = findViewById(R.id.progressBar08);
        progressBar08.setVisibility(View.GONE);
        progressBar09 = findViewById(R.id.progressBar09);
        progressBar09.setVisibility(View.GONE);
        progressBar10 = findViewById(R.id.progressBar10);
        progressBar10.setVisibility(View.GONE);
        progressBar11 = findViewById(R.id.progressBar11);
        progressBar11.setVisibility(View.GONE);
        progressBar12 = findViewById(R.id.progressBar12);
        progressBar12.setVisibility(View.GONE);


        // applyThemeColors touches both arrows and all twelve spinners, so it has to come after
        // every lookup above.
        applyThemeColors();

        smileyShown = false;
        placesShown = true;
        objectsShown = false;
        symbolsShown = false;
        natureShown = false;
        // -2 is none of the page-step values, so navigatePage keeps currentPage at the 0 that
        // reloadCategory sets.
        showSmiley(-2);

    }

    /**
     * Puts the white filter back on Next when on the last page and on Previous when on page 0.
     * With totalCount 0, (0 - 1) / 12 is 0 in Java's truncating division, so page 0 counts as both
     * first and last.
     */
    private void updateNavButtons() {
        if (currentPage == (totalCount - 1) / pageSize) {
            resetNextIcon();
        }

        if (currentPage == 0) {
            resetPreviousIcon();
        }
    }

    /**
     * Multiplying by #4D4D4D scales each channel to 77/255, about 30 percent, darkening the arrow;
     * only advanceCategory calls it, and only when no category flag is set.
     */
    private void dimNextIcon() {
        String hexColor = "#4D4D4D";
        int colorInt = Color.parseColor(hexColor);
        imgNext.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);


    }

    /**
     * Multiplying by white leaves every channel unchanged, so the arrow shows its drawn colors
     * again; this undoes dimNextIcon.
     */
    private void resetNextIcon() {
        String hexColor = "#FFFFFF";
        int colorInt = Color.parseColor(hexColor);
        imgNext.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);


    }

    /**
     * Same darkening as dimNextIcon, applied to the Previous arrow; only retreatCategory calls it,
     * when no category flag is set.
     */
    private void dimPreviousIcon() {
        String hexColor = "#4D4D4D";
        int colorInt = Color.parseColor(hexColor);
        imgPrevious.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);


    }

    /**
     * Undoes dimPreviousIcon with the neutral white multiply, as resetNextIcon does for Next.
     */
    private void resetPreviousIcon() {
        String hexColor = "#FFFFFF";
        int colorInt = Color.parseColor(hexColor);
        imgPrevious.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);


    }

    /**
     * Empties all twelve slots before a page is drawn, so slots past the end of a short last page
     * show the transparent drawable and carry no tag. One try block covers everything, so an
     * exception in one slot skips the slots and spinners after it.
     */
    private void clearStickerViews() {
        try {


            if (image01 != null) {
                image01.invalidate();
                image01.setImageBitmap(null);
                image01.setImageResource(R.drawable.transperent_full);
                // A null tag is what photoClickListener treats as an empty slot.
                image01.setTag(null);
                // Cancelling the pending load keeps a slower image from the previous page from
                // landing in this slot after the new page is drawn.
                imageLoader.cancelDisplayTask(image01);

            }


            if (image02 != null) {
                image02.invalidate();
                image02.setImageBitmap(null);
                image02.setImageResource(R.drawable.transperent_full);
                image02.setTag(null);
                imageLoader.cancelDisplayTask(image02);

            }

            if (image03 != null) {
                image03.invalidate();
                image03.setImageBitmap(null);
                image03.setImageResource(R.drawable.transperent_full);
                image03.setTag(null);
                imageLoader.cancelDisplayTask(image03);

            }
            if (image04 != null) {
                image04.invalidate();
                image04.setImageBitmap(null);
                image04.setImageResource(R.drawable.transperent_full);
                image04.setTag(null);
                imageLoader.cancelDisplayTask(image04);

            }
            if (image05 != null) {
                image05.invalidate();
                image05.setImageBitmap(null);
                image05.setImageResource(R.drawable.transperent_full);
                image05.setTag(null);
                imageLoader.cancelDisplayTask(image05);

            }
            if (image06 != null) {
                image06.invalidate();
                image06.setImageBitmap(null);
                image06.setImageResource(R.drawable.transperent_full);
                image06.setTag(null);
                imageLoader.cancelDisplayTask(image06);

            }
            if (image07 != null) {
                image07.invalidate();
                image07.setImageBitmap(null);
                image07.setImageResource(R.drawable.transperent_full);
                image07.setTag(null);
                imageLoader.cancelDisplayTask(image07);

            }
            if (image08 != null) {
                image08.invalidate();
                image08.setImageBitmap(null);
                image08.setImageResource(R.drawable.transperent_full);
                image08.setTag(null);
                imageLoader.cancelDisplayTask(image08);

            }
            if (image09 != null) {
                image09.invalidate();
                image09.setImageBitmap(null);
                image09.setImageResource(R.drawable.transperent_full);
                image09.setTag(null);
                imageLoader.cancelDisplayTask(image09);

            }
            if (image10 != null) {
                image10.invalidate();
                image10.setImageBitmap(null);
                image10.setImageResource(R.drawable.transperent_full);
                image10.setTag(null);
                imageLoader.cancelDisplayTask(image10);

            }
            if (image11 != null) {
                image11.invalidate();
                image11.setImageBitmap(null);
                image11.setImageResource(R.drawable.transperent_full);
                image11.setTag(null);
                imageLoader.cancelDisplayTask(image11);

            }
            if (image12 != null) {
                image12.invalidate();
                image12.setImageBitmap(null);
                image12.setImageResource(R.drawable.transperent_full);
                image12.setTag(null);
                imageLoader.cancelDisplayTask(image12);

            }

            // Hides each slot's spinner so that none stays visible from the previous page.
            if (progressBar01 != null) {
                setLoadingBar01(false);

            }
            if (progressBar02 != null) {
                setLoadingBar02(false);
            }

            if (progressBar03 != null) {
                setLoadingBar03(false);
            }


            if (progressBar04 != null) {
                setLoadingBar04(false);
            }


            if (progressBar05 != null) {
                setLoadingBar05(false);
            }


            if (progressBar06 != null) {
                setLoadingBar06(false);
            }


            if (progressBar07 != null) {
                setLoadingBar07(false);
            }

            if (progressBar08 != null) {
                setLoadingBar08(false);
            }


            if (progressBar09 != null) {
                setLoadingBar09(false);
            }


            if (progressBar10 != null) {
                setLoadingBar10(false);
            }


            if (progressBar11 != null) {
                setLoadingBar11(false);
            }

            if (progressBar12 != null) {
                setLoadingBar12(false);
            }


        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * Sends the tapped sticker's full path, built from the current assetFolder and the slot's file
     * name, to StikerEdit under the extra key sticker_path. Any exception, including one from
     * building the path, is only logged, and the picker stays open.
     */
    private void openStickerEditor(String simileyPath) {
        try {


            Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
            // open the sticker editor with the chosen image
            intent.putExtra("sticker_path", ImageUrlBuilder.build(getAdContext(), assetFolder, simileyPath));


            startActivity(intent);
            // finish removes this screen from the back stack, so leaving the editor does not
            // return to the picker.
            finish();

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Each show method sets only its own flag and reloads. option is passed through unchanged: -2
     * from the tabs and advanceCategory opens page 0, and -3 from retreatCategory opens the last
     * page.
     */
    private void showSmiley(int option) {
        smileyShown = true;
        placesShown = false;
        objectsShown = false;
        symbolsShown = false;
        natureShown = false;


        reloadCategory(option);
    }

    /**
     * Same as showSmiley, for the nature category; advanceCategory reaches it after symbols, and
     * retreatCategory reaches it before smiley.
     */
    private void showNature(int option) {
        smileyShown = false;
        placesShown = false;
        objectsShown = false;
        symbolsShown = false;
        natureShown = true;


        reloadCategory(option);
    }

    /**
     * Same as showSmiley, for the objects category; it comes after places and before symbols in
     * the category cycle.
     */
    private void showObjects(int option) {
        smileyShown = false;
        placesShown = false;
        objectsShown = true;
        symbolsShown = false;
        natureShown = false;


        reloadCategory(option);
    }

    /**
     * Same as showSmiley, for places; advanceCategory picks it after smiley, and retreatCategory
     * picks it before objects.
     */
    private void showPlaces(int option) {
        smileyShown = false;
        placesShown = true;
        objectsShown = false;
        symbolsShown = false;
        natureShown = false;
        reloadCategory(option);
    }

    /**
     * Same as showSmiley, for symbols; it comes after objects and before nature in the category
     * cycle.
     */
    private void showSymbols(int option) {
        smileyShown = false;
        placesShown = false;
        objectsShown = false;
        symbolsShown = true;
        natureShown = false;


        reloadCategory(option);
    }

    /**
     * Resets paging and sets totalCount to 0, so navigatePage takes its loading branch and re-adds
     * names from the cached listing. The arrows go back to white here, ending any earlier
     * darkening.
     */
    private void reloadCategory(int option) {
        currentPage = 0;
        totalCount = 0;
        // Clearing is required because navigatePage adds the cached names with addAll, which would
        // otherwise append the new category to the old list.
        stickerNames.clear();
        resetPreviousIcon();
        resetNextIcon();
        tintTabIcons();
        navigatePage(option);
    }

    /**
     * Reads all five asset folders in the background in one pass, then calls navigatePage again
     * with the same option, and this time the filled arrays take the addAll path. Only -2, -3 and
     * 0 reach this load: navigatePage leaves currentPage unchanged for -2 and -3 and sets it to 0
     * for 0, so the second call lands on the same page.
     */
    private void loadEmojiFiles(final int option) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // If list throws, the catch skips the remaining folders, which keep their
                    // previous arrays.
                    smiley_emoji_files = getAssets()
                            .list("emoji/smiley");


                    symbols_emoji_files = getAssets()
                            .list("emoji/symbols");


                    places_emoji_files = getAssets()
                            .list("emoji/places");


                    objects_emoji_files = getAssets()
                            .list("emoji/objects");


                    nature_emoji_files = getAssets().list("emoji/nature");


                } catch (IOException e) {
                    LogUtils.logException(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs on the main thread after doInBackground has finished, so
                // navigatePage sees the arrays written there.
                showProgressView(false);
                navigatePage(option);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Paired with showProgressView(false) in onPostExecute; onActivityResult also
                // calls it with false.
                showProgressView(true);
            }
        }.execute();


    }

    /**
     * Draws the current page: slot n takes the name at currentPage * 12 + n - 1 if the list is
     * that long, and the remaining slots stay as clearStickerViews left them. Example: 30 names on
     * page 2 start at 24, so image01 to image06 get names 24 to 29 and image07 to image12 stay
     * empty. An empty list draws nothing.
     */
    private void loadPage(final int option) {


        if (stickerNames.size() > 0) {

            // -3 means "open the last page". Example: 30 names give 29 / 12 = 2, and page 2 shows
            // items 24 to 29.
            if (option == -3) {
                // navigatePage left currentPage at 0 for -3, so this is the only place the last
                // page is chosen.
                currentPage = (totalCount - 1) / pageSize;

                LogUtils.log(tag, "page number:" + currentPage);
            }


            // Index of the first name on this page. It is effectively final, which lets the
            // listener callbacks below read it.
            int itemIndex = currentPage * pageSize;


            // Runs after any -3 jump, so the arrows are checked against the page actually shown.
            updateNavButtons();

            if (stickerNames.size() > itemIndex) {

                // The tag carries the bare file name to photoClickListener, which rebuilds the
                // full path from assetFolder on tap.
                image01.setTag(stickerNames.get(itemIndex));

                // displayImage loads asynchronously; the listener turns this slot's spinner on at
                // start and off on completion, failure or cancellation.
                imageLoader.displayImage(
                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex)),
                        image01, new ImageLoadingListener() {


                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setLoadingBar01(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                setLoadingBar01(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // On failure the spinner is hidden and the same path is requested
                                // once more without a listener, so this second attempt shows no
                                // spinner and is not retried.
                                setLoadingBar01(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex)),
                                        image01);


                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setLoadingBar01(false);


                            }

                        });

            }

            // Same pattern as slot 1, offset by one; each slot drives only its own spinner, so the
            // spinners of different slots never interfere.
            if (stickerNames.size() > itemIndex + 1) {

                image02.setTag(stickerNames.get(itemIndex + 1));

                imageLoader.displayImage(
                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 1)),
                        image02, new ImageLoadingListener() {


                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setLoadingBar02(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                setLoadingBar02(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setLoadingBar02(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 1)),
                                        image02);


                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setLoadingBar02(false);


                            }

                        });


            }


            // Slot 3; on page 0 it shows name 2, and on page 1 it shows name 14.
            if (stickerNames.size() > itemIndex + 2) {
                image03.setTag(stickerNames.get(itemIndex + 2));

                imageLoader.displayImage(
                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 2)),
                        image03, new ImageLoadingListener() {


                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setLoadingBar03(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                setLoadingBar03(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setLoadingBar03(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 2)),
                                        image03);

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setLoadingBar03(false);

                            }

                        });

            }
            // Slot 4 is filled only when the list holds more than itemIndex + 3 names; with 27
            // names on page 2 (start 24), it shows name 27 only if it exists, so here it stays
            // empty.
            if (stickerNames.size() > itemIndex + 3) {
                image04.setTag(stickerNames.get(itemIndex + 3));
                imageLoader.displayImage(
                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 3)),
                        image04, new ImageLoadingListener() {


                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setLoadingBar04(true);


                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                setLoadingBar04(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setLoadingBar04(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 3)),
                                        image04);

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setLoadingBar04(false);

                            }

                        });

            }

            // Slot 5; a page shows five or more names only when at least itemIndex + 5 names are
            // loaded.
            if (stickerNames.size() > itemIndex + 4) {
                image05.setTag(stickerNames.get(itemIndex + 4));
                imageLoader.displayImage(
                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 4)),
                        image05, new ImageLoadingListener() {


                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setLoadingBar05(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                setLoadingBar05(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setLoadingBar05(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 4)),
                                        image05);

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setLoadingBar05(false);

                            }

                        });
            }

            // Slot 6; with 30 names on page 2, this is the last filled slot, at index 24 + 5 = 29.
            if (stickerNames.size() > itemIndex + 5) {
                image06.setTag(stickerNames.get(itemIndex + 5));
                imageLoader.displayImage(
                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 5)),
                        image06, new ImageLoadingListener() {


                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setLoadingBar06(true);

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                setLoadingBar06(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setLoadingBar06(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 5)),
                                        image06);

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setLoadingBar06(false);

                            }

                        });
            }
            // Slot 7; with 30 names on page 2 this condition fails (30 > 30 is false), so image07
            // stays transparent and untagged.
            if (stickerNames.size() > itemIndex + 6) {
                image07.setTag(stickerNames.get(itemIndex + 6));
                imageLoader.displayImage(
                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 6)),
                        image07, new ImageLoadingListener() {


                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setLoadingBar07(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                setLoadingBar07(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setLoadingBar07(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 6)),
                                        image07);

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setLoadingBar07(false);

                            }

                        });
            }


            // Slot 8, at offset 7 from the page start.
            if (stickerNames.size() > itemIndex + 7) {
                image08.setTag(stickerNames.get(itemIndex + 7));
                imageLoader.displayImage(
                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 7)),
                        image08, new ImageLoadingListener() {


                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setLoadingBar08(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                setLoadingBar08(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setLoadingBar08(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 7)),
                                        image08);

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setLoadingBar08(false);

                            }

                        });
            }

            // Slot 9, at offset 8 from the page start.
            if (stickerNames.size() > itemIndex + 8) {
                image09.setTag(stickerNames.get(itemIndex + 8));
                imageLoader.displayImage(
                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 8)),
                        image09, new ImageLoadingListener() {


                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setLoadingBar09(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                setLoadingBar09(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setLoadingBar09(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 8)),
                                        image09);

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setLoadingBar09(false);

                            }

                        });
            }

            // Slot 10, at offset 9 from the page start.
            if (stickerNames.size() > itemIndex + 9) {
                image10.setTag(stickerNames.get(itemIndex + 9));
                imageLoader.displayImage(
                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 9)),
                        image10, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setLoadingBar10(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                setLoadingBar10(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setLoadingBar10(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 9)),
                                        image10);

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setLoadingBar10(false);

                            }

                        });
            }


            // Slot 11, at offset 10 from the page start.
            if (stickerNames.size() > itemIndex + 10) {
                image11.setTag(stickerNames.get(itemIndex + 10));
                imageLoader.displayImage(
                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 10)),
                        image11, new ImageLoadingListener() {


                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setLoadingBar11(true);

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                setLoadingBar11(false);

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setLoadingBar11(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 10)),
                                        image11);

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setLoadingBar11(false);

                            }

                        });
            }

            // Slot 12 holds the last name of a full page; on page 1 that is index 12 + 11 = 23.
            if (stickerNames.size() > itemIndex + 11) {
                image12.setTag(stickerNames.get(itemIndex + 11));
                imageLoader.displayImage(
                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 11)),
                        image12, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setLoadingBar12(true);

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                setLoadingBar12(false);

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setLoadingBar12(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.build(getAdContext(), assetFolder, stickerNames.get(itemIndex + 11)),
                                        image12);

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setLoadingBar12(false);

                            }

                        });
            }
        }
    }

    /**
     * Fetches the process-wide ImageLoader; this class does not configure it.
     */
    private void initImageLoader() {
        try {


            imageLoader = ImageLoader.getInstance();

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Moves currentPage by option (1 forward, -1 back, 0 to the first page, and any other value
     * such as -2 or -3 leaves it unchanged) and shows that page. It draws at once if the names
     * cover this page or the list is complete; otherwise it fills stickerNames from the cached
     * listing, or starts loadEmojiFiles and is called again when the read ends.
     */
    public void navigatePage(int option) {
        try {
            // Clearing first means a page that ends up drawing nothing, such as one waiting for
            // the background read, shows empty slots rather than the previous page.
            clearStickerViews();

            if (option == 1) {
                this.currentPage = this.currentPage + 1;
            } else if (option == -1) {
                this.currentPage = this.currentPage - 1;
            } else if (option == 0) {
                this.currentPage = 0;
            }


            // End of the page, exclusive. Example: page 1 gives 1 * 12 + 12 = 24, so 24 or more
            // loaded names mean the whole page is available.
            int itemIndex = (this.currentPage * this.pageSize) + this.pageSize;

            if (stickerNames.size() >= itemIndex) {
                loadPage(option);
            } else if (this.totalCount != 0 && (this.totalCount == stickerNames.size())) {
                loadPage(option);
            } else {

                // file lists not read yet: load them in the background, which calls back here
                if (smileyShown) {
                    // assetFolder is switched here, before any page is drawn, so image paths and
                    // taps resolve in the current category's folder.
                    assetFolder = "emoji/smiley" + "/";
                    // An empty cached listing means it has not been read yet; the background read
                    // calls navigatePage again later, and stickerNames stays empty for now.
                    if (smiley_emoji_files != null && smiley_emoji_files.length == 0) {
                        loadEmojiFiles(option);
                    } else {
                        // Later visits to a category take this branch, because loadEmojiFiles
                        // filled all five arrays in its single pass.
                        Collections.addAll(stickerNames, smiley_emoji_files);
                    }


                } else if (placesShown) {
                    assetFolder = "emoji/places" + "/";

                    if (places_emoji_files != null && places_emoji_files.length == 0) {
                        loadEmojiFiles(option);
                    } else {
                        Collections.addAll(stickerNames, places_emoji_files);
                    }


                } else if (objectsShown) {
                    assetFolder = "emoji/objects" + "/";
                    if (objects_emoji_files != null && objects_emoji_files.length == 0) {
                        loadEmojiFiles(option);
                    } else {
                        Collections.addAll(stickerNames, objects_emoji_files);
                    }

                } else if (symbolsShown) {
                    assetFolder = "emoji/symbols" + "/";
                    if (symbols_emoji_files != null && symbols_emoji_files.length == 0) {
                        loadEmojiFiles(option);
                    } else {
                        Collections.addAll(stickerNames, symbols_emoji_files);
                    }


                } else if (natureShown) {
                    assetFolder = "emoji/nature" + "/";
                    if (nature_emoji_files != null && nature_emoji_files.length == 0) {
                        loadEmojiFiles(option);
                    } else {
                        Collections.addAll(stickerNames, nature_emoji_files);
                    }

                }

                // Stays 0 while a background read is pending, which skips loadPage below and makes
                // pageNavListener treat the category as not loaded.
                totalCount = (stickerNames.size());


                // Right after the assignment above the second comparison holds, so this draws the
                // page whenever any names were added.
                if (totalCount != 0 && (totalCount == stickerNames.size())) {
                    loadPage(option);
                }


            }
        } catch (Exception e) {
            // An exception while paging is only logged, and the slots stay as clearStickerViews
            // left them or partly drawn.
            LogUtils.logException(e);
        }
    }

    /**
     * Shows or hides slot 1's spinner. GONE, rather than INVISIBLE, means a hidden spinner takes
     * no layout space.
     */
    public void setLoadingBar01(boolean show) {

        if (show) {
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            progressBar01.setVisibility(View.GONE);
        }
    }

    /**
     * Slot 2's spinner, driven by that slot's load callbacks in loadPage and reset by
     * clearStickerViews.
     */
    public void setLoadingBar02(boolean show) {

        if (show) {
            progressBar02.setVisibility(View.VISIBLE);
        } else {
            progressBar02.setVisibility(View.GONE);
        }
    }

    /**
     * Slot 3's spinner, with the same visible or gone rule as the others.
     */
    public void setLoadingBar03(boolean show) {
        if (show) {
            progressBar03.setVisibility(View.VISIBLE);
        } else {
            progressBar03.setVisibility(View.GONE);
        }
    }

    /**
     * Slot 4's spinner, with the same visible or gone rule as the others.
     */
    public void setLoadingBar04(boolean show) {
        if (show) {
            progressBar04.setVisibility(View.VISIBLE);
        } else {
            progressBar04.setVisibility(View.GONE);
        }
    }

    /**
     * Sets both arrows to the neutral white multiply and tints every spinner's indeterminate
     * drawable with the theme color stored under APP_COLOR_THEME, which defaults to #424242. If
     * Color.parseColor rejects the stored value, it throws before any spinner is tinted, and the
     * catch only logs.
     */
    public void applyThemeColors() {
        try {

            String hexColor = "#FFFFFF";
            int colorInt = Color.parseColor(hexColor);
            imgNext.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);

            imgPrevious.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);

            hexColor = AppUtils.getStringPreference(getAdContext(), "APP_COLOR_THEME", "#424242");
            int colorIntThm = Color.parseColor(hexColor);

            progressBar01.getIndeterminateDrawable().setColorFilter(colorIntThm, PorterDuff.Mode.MULTIPLY);
            progressBar02.getIndeterminateDrawable().setColorFilter(colorIntThm, PorterDuff.Mode.MULTIPLY);
            progressBar03.getIndeterminateDrawable().setColorFilter(colorIntThm, PorterDuff.Mode.MULTIPLY);
            progressBar04.getIndeterminateDrawable().setColorFilter(colorIntThm, PorterDuff.Mode.MULTIPLY);
            progressBar05.getIndeterminateDrawable().setColorFilter(colorIntThm, PorterDuff.Mode.MULTIPLY);
            progressBar06.getIndeterminateDrawable().setColorFilter(colorIntThm, PorterDuff.Mode.MULTIPLY);
            progressBar07.getIndeterminateDrawable().setColorFilter(colorIntThm, PorterDuff.Mode.MULTIPLY);
            progressBar08.getIndeterminateDrawable().setColorFilter(colorIntThm, PorterDuff.Mode.MULTIPLY);
            progressBar09.getIndeterminateDrawable().setColorFilter(colorIntThm, PorterDuff.Mode.MULTIPLY);
            progressBar10.getIndeterminateDrawable().setColorFilter(colorIntThm, PorterDuff.Mode.MULTIPLY);
            progressBar11.getIndeterminateDrawable().setColorFilter(colorIntThm, PorterDuff.Mode.MULTIPLY);
            progressBar12.getIndeterminateDrawable().setColorFilter(colorIntThm, PorterDuff.Mode.MULTIPLY);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Slot 5's spinner, with the same visible or gone rule as the others.
     */
    public void setLoadingBar05(boolean show) {
        if (show) {
            progressBar05.setVisibility(View.VISIBLE);
        } else {
            progressBar05.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all five tab icons to white, then multiplies the active tab's icon by the theme
     * color, so only the tab whose flag is set looks highlighted; with no flag set, no tab is
     * highlighted.
     */
    public void tintTabIcons() {
        String hexColor = "#FFFFFF";
        int colorInt = Color.parseColor(hexColor);
        imgSmiley.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);
        imgSymbols.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);
        imgObjects.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);
        imgPlaces.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);
        imgNature.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);

        // Unlike applyThemeColors, nothing here catches a malformed stored color, so it
        // propagates to the caller of the show method.
        hexColor = AppUtils.getStringPreference(getAdContext(), "APP_COLOR_THEME", "#424242");
        colorInt = Color.parseColor(hexColor);

        if (smileyShown) {
            imgSmiley.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);

        } else if (placesShown) {

            imgPlaces.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);


        } else if (objectsShown) {

            imgObjects.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);

        } else if (symbolsShown) {
            imgSymbols.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);

        } else if (natureShown) {
            imgNature.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);

        }
    }

    /**
     * Slot 6's spinner, with the same visible or gone rule as the others.
     */
    public void setLoadingBar06(boolean show) {
        if (show) {
            progressBar06.setVisibility(View.VISIBLE);
        } else {
            progressBar06.setVisibility(View.GONE);
        }
    }

    // switches to the following category: places, objects, symbols, nature, smiley, places ...
    public void advanceCategory() {

        // Passes -2, so the next category opens on page 0. The cycle covers all five categories,
        // so Next keeps moving forward as long as some flag is set.
        if (placesShown) {

            LogUtils.log(tag, "places_emojis_loaded:");

            showObjects(-2);

        } else if (objectsShown) {
            LogUtils.log(tag, "objects_emojis_loaded:");

            showSymbols(-2);
        } else if (symbolsShown) {
            LogUtils.log(tag, "symbols_emojis_loaded:");

            showNature(-2);

        } else if (natureShown) {
            LogUtils.log(tag, "nature_emojis_loaded:");

            showSmiley(-2);

        } else if (smileyShown) {
            LogUtils.log(tag, "smiley_emojis_loaded:");

            showPlaces(-2);

        } else {
            // Reached only when no category flag is set; the arrow is darkened and no category is
            // loaded.
            dimNextIcon();
        }
    }

    /**
     * Slot 7's spinner, with the same visible or gone rule as the others.
     */
    public void setLoadingBar07(boolean show) {
        if (show) {
            progressBar07.setVisibility(View.VISIBLE);
        } else {
            progressBar07.setVisibility(View.GONE);
        }
    }

    /**
     * Slot 8's spinner, with the same visible or gone rule as the others.
     */
    public void setLoadingBar08(boolean show) {
        if (show) {
            progressBar08.setVisibility(View.VISIBLE);
        } else {
            progressBar08.setVisibility(View.GONE);
        }
    }

    /**
     * Slot 9's spinner, with the same visible or gone rule as the others.
     */
    public void setLoadingBar09(boolean show) {
        if (show) {
            progressBar09.setVisibility(View.VISIBLE);
        } else {
            progressBar09.setVisibility(View.GONE);
        }
    }

    /**
     * Slot 10's spinner, with the same visible or gone rule as the others.
     */
    public void setLoadingBar10(boolean show) {
        if (show) {
            progressBar10.setVisibility(View.VISIBLE);
        } else {
            progressBar10.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the progress view whenever any started activity returns, whatever the request or
     * result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgressView(false);


    }

    /**
     * Order matters: views exist only after setContentView, and initImageLoader must come before
     * initViews because showSmiley draws through imageLoader. Ads are set up only when
     * AppUtils.isAdEnabled returns true for the ad context.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker);

        initImageLoader();
        initViews();
        if (AppUtils.isAdEnabled(getAdContext())) {
            initBannerAd(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    /**
     * Calls hideAdView(true), cancels pending image loads and empties the slots, then drops every
     * image reference before the superclass runs its own teardown.
     */
    @Override
    public void onDestroy() {
        hideAdView(true);
        clearStickerViews();

        recycleImages();
        super.onDestroy();
    }

    /**
     * Slot 11's spinner, with the same visible or gone rule as the others.
     */
    public void setLoadingBar11(boolean show) {
        if (show) {
            progressBar11.setVisibility(View.VISIBLE);
        } else {
            progressBar11.setVisibility(View.GONE);
        }
    }

    /**
     * Slot 12's spinner, with the same visible or gone rule as the others.
     */
    public void setLoadingBar12(boolean show) {
        if (show) {
            progressBar12.setVisibility(View.VISIBLE);
        } else {
            progressBar12.setVisibility(View.GONE);
        }
    }

    // switches to the preceding category and opens its last page
    public void retreatCategory() {
        // Passes -3, so loadPage opens the last page of the preceding category and Previous keeps
        // moving backward through the names. The order is the reverse of advanceCategory: places
        // to smiley, smiley to nature, and so on.
        if (placesShown) {

            LogUtils.log(tag, "places_emojis_loaded:");

            showSmiley(-3);

        } else if (objectsShown) {
            LogUtils.log(tag, "objects_emojis_loaded:");

            showPlaces(-3);
        } else if (symbolsShown) {
            LogUtils.log(tag, "symbols_emojis_loaded:");

            showObjects(-3);

        } else if (natureShown) {
            LogUtils.log(tag, "nature_emojis_loaded:");

            showSymbols(-3);

        } else if (smileyShown) {
            LogUtils.log(tag, "smiley_emojis_loaded:");

            showNature(-3);

        } else {
            // Reached only when no category flag is set; the Previous arrow is darkened and no
            // category is loaded.
            dimPreviousIcon();
        }
    }

    /**
     * Clears the bitmap, resource and drawable of all twelve slots in three separate try blocks,
     * so a failure in one pass does not skip the next.
     */
    public void recycleImages() {
        try {
            image01.setImageBitmap(null);
            image02.setImageBitmap(null);
            image03.setImageBitmap(null);
            image04.setImageBitmap(null);
            image05.setImageBitmap(null);
            image06.setImageBitmap(null);
            image07.setImageBitmap(null);
            image08.setImageBitmap(null);
            image09.setImageBitmap(null);
            image10.setImageBitmap(null);
            image11.setImageBitmap(null);
            image12.setImageBitmap(null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            // Resource id 0 never names a real resource, so this leaves each slot without an image
            // resource.
            image01.setImageResource(0);
            image02.setImageResource(0);
            image03.setImageResource(0);
            image04.setImageResource(0);
            image05.setImageResource(0);
            image06.setImageResource(0);
            image07.setImageResource(0);
            image08.setImageResource(0);
            image09.setImageResource(0);
            image10.setImageResource(0);
            image11.setImageResource(0);
            image12.setImageResource(0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            image01.setImageDrawable(null);
            image02.setImageDrawable(null);
            image03.setImageDrawable(null);
            image04.setImageDrawable(null);
            image05.setImageDrawable(null);
            image06.setImageDrawable(null);
            image07.setImageDrawable(null);
            image08.setImageDrawable(null);
            image09.setImageDrawable(null);
            image10.setImageDrawable(null);
            image11.setImageDrawable(null);
            image12.setImageDrawable(null);

        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }


}
