/*
 * Shows the images returned by AppUtils.getSavedImages in a paged grid of nine thumbnail slots and
 * opens a viewer for the one tapped. loadFrames posts a task on the main-thread handler that
 * refills the shared items list and passes its argument to changePage. changePage resets every
 * slot, moves pageIndex, then binds items from pageIndex * pageSize onward through the image
 * loader. The page buttons and the viewer's return both go through changePage, and each slot
 * carries its ImageInfo as its view tag so the click listener can work out its position in items.
 */
package com.alsalix.photo.editor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alsalix.photo.editor.R;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.imageutil.ImageUrlBuilder;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.model.ImageInfo;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.toast.PermissionHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class MyWorksActivity extends AdBaseActivity {

    /**
     * Class simple name, used as the log tag for every LogUtils.log call here.
     */
    private String tag = getClass().getSimpleName();


    private PermissionHelper helper = new PermissionHelper();
    /**
     * Shared Universal Image Loader instance. initImageLoader sets it in onCreate before initViews
     * queues the first load, and loadThumbnails and resetThumbnails both use it.
     */
    ImageLoader imageLoader;

    /**
     * Message that updateEmptyState shows when the saved image list is empty and hides otherwise.
     */
    private TextView emptyText;
    /**
     * loadThumbnails writes pageIndex + 1 here, so the first page reads as 1.
     */
    private TextView pageText;

    private ImageView nextIcon;
    private ImageView previousIcon;
    /**
     * Both page buttons share pageClickListener, which tells them apart by identity; changePage
     * also taps previousButton from code.
     */
    private FrameLayout nextButton;
    private FrameLayout previousButton;

    /**
     * One spinner per thumbnail with the same number, shown while that slot's image loads and
     * hidden when the load ends, fails or is cancelled, or when the slot is reset.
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

    /**
     * The nine grid slots in order: slot NN shows the item at pageIndex * pageSize + NN - 1, and
     * the click listener relies on the same order to rebuild that position.
     */
    private ImageView thumbnail01;
    private ImageView thumbnail02;
    private ImageView thumbnail03;
    private ImageView thumbnail04;
    private ImageView thumbnail05;
    private ImageView thumbnail06;
    private ImageView thumbnail07;
    private ImageView thumbnail08;
    private ImageView thumbnail09;

    /**
     * Created by a field initializer while the framework constructs the activity on the main
     * thread, so it is bound to the main looper and loadFrames runs its reload there after the
     * current message.
     */
    private Handler frameHandler = new Handler();
    /**
     * Every saved image from the last reload; page starts, slot positions and the viewer's start
     * extra are all indexes into this list.
     */
    private ArrayList<ImageInfo> items = new ArrayList<ImageInfo>();

    /**
     * Opens the viewer for the tapped slot, using the ImageInfo that loadThumbnails stored as the
     * view's tag.
     */
    View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean showDialog = false;
            // Without storage permission the tap only asks for it and opens nothing, so the user
            // has to tap again once it is granted.
            if (!hasStoragePermission()) {
                showDialog = true;
                requestStoragePermission(AppConstants.STORAGE_PERMISSIONS);
            }

            if (!showDialog) {
                ImageInfo item = (ImageInfo) v.getTag();
                // Slots past the end of the list keep the null tag left by resetThumbnails, so
                // tapping them only logs.
                if (item != null) {
                    // Turns the slot into a position in items: pageIndex 2 and thumbnail04 give 2
                    // * 9 + 3 = 21, the same index loadThumbnails used to fill that slot.
                    int number = pageIndex * pageSize;
                    if (v == thumbnail01) {
                        number = number + 0;
                    } else if (v == thumbnail02) {
                        number = number + 1;
                    } else if (v == thumbnail03) {
                        number = number + 2;
                    } else if (v == thumbnail04) {
                        number = number + 3;
                    } else if (v == thumbnail05) {
                        number = number + 4;
                    } else if (v == thumbnail06) {
                        number = number + 5;
                    } else if (v == thumbnail07) {
                        number = number + 6;
                    } else if (v == thumbnail08) {
                        number = number + 7;
                    } else if (v == thumbnail09) {
                        number = number + 8;
                    }
                    openImageViewer(item, number);
                } else {
                    LogUtils.log(tag, "No photo");
                }

            }

        }
    };

    /**
     * Moves one page forward or back, or stays put at either end. Every tap on either button,
     * whether or not the page moves, also calls showInterstitial and rotateAd.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // totalCount stays 0 until loadThumbnails has seen at least one image, so with nothing
            // loaded the buttons only log.
            if (totalCount != 0) {
                if (v == nextButton) {
                    LogUtils.log(tag, "page number:" + totalCount / pageSize);
                    // totalCount / pageSize is the last page's index unless the count is an exact
                    // multiple of nine, when it is one past the last page; for 20 images it is 2,
                    // the page holding items 18 and 19.
                    if (pageIndex == (totalCount / pageSize)) {
                        applyDarkNextColor();
                        showInterstitial();
                        rotateAd();

                    } else {
                        // Catches the exact-multiple case the test above misses: with 18 images on
                        // pageIndex 1, 18 / 9 is 2 so that test fails, but start is 18, equal to
                        // the size, so there is no next page and the index stays.
                        int start = (pageIndex + 1) * pageSize;
                        if (items.size() == start) {
                            applyDarkNextColor();
                            showInterstitial();
                            rotateAd();

                        } else {
                            applyDefaultNextColor();
                            applyDefaultPrevColor();
                            // changePage does no bounds check of its own, so these tests are what
                            // keep pageIndex inside the list.
                            changePage(1);
                            showInterstitial();
                            rotateAd();
                        }
                    }
                } else if (v == previousButton) {
                    // Page 0 is the lower bound; apart from the ad calls, a tap here changes
                    // nothing.
                    if (pageIndex == 0) {
                        applyDarkPrevColor();
                        showInterstitial();
                        rotateAd();

                    } else {
                        applyDefaultNextColor();
                        applyDefaultPrevColor();
                        changePage(-1);
                        showInterstitial();
                        rotateAd();
                    }
                }
            } else {
                LogUtils.log(tag, "total page is " + totalCount);
            }

        }
    };

    /**
     * Nine images per page, matching the nine thumbnail and spinner fields; the click offsets and
     * the nine guards in loadThumbnails all assume this value.
     */
    private int pageSize = 9;
    /**
     * Zero-based index of the page shown; only changePage changes it.
     */
    private int pageIndex = 0;
    /**
     * Image count from the last load that found any; pageClickListener, updatePageButtons and
     * openImageViewer read it.
     */
    private int totalCount = 0;

    private void applyDarkNextColor() {
        Color.parseColor("#4D4D4D");
    }

    private void applyDefaultNextColor() {
        Color.parseColor("#424242");
    }

    private void applyDarkPrevColor() {
        Color.parseColor("#4D4D4D");
    }

    private void applyDefaultPrevColor() {
        Color.parseColor("#424242");
    }

    /**
     * Binds up to nine items, starting at pageIndex * pageSize, to the slots in order. It stores
     * each ImageInfo as the slot's tag and loads its image with spinner callbacks. Slots with no
     * item are left untouched, so resetThumbnails must run first, which changePage ensures. With
     * an empty list it returns without changing totalCount or any view.
     */
    private void loadThumbnails() {
        int total = items.size();
        if (total > 0) {
            totalCount = total;
            LogUtils.log(tag, "total images :" + totalCount);
            // Shown 1-based: pageIndex 0 displays 1.
            pageText.setText(pageIndex + 1 + "");
            // Index in items of slot 1. With pageIndex 1, slots 1 to 9 take items 9 to 17, and
            // each slot whose index is at or past the size is skipped by its guard below.
            int start = pageIndex * pageSize;

            updatePageButtons();


            // Each guard checks the slot's own index against the size, so a last page holding 3
            // images binds only slots 1 to 3.
            if (items.size() > start) {
                thumbnail01.setTag(items.get(start));
                // Slot 1's spinner is progressBar01, which setLoadingVisible01 shows and hides.
                imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start)), thumbnail01, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingVisible01(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingVisible01(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingVisible01(false);
                        // Retries the same URI once with no listener, so a second failure stops
                        // there instead of looping, and the spinner stays hidden during the retry.
                        imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start)), thumbnail01);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingVisible01(false);
                    }
                });
            }

            // Slot 2 takes items[start + 1]; slots 3 to 9 repeat this guard and listener shape
            // with offsets 2 to 8 and their own spinner setters.
            if (items.size() > start + 1) {
                thumbnail02.setTag(items.get(start + 1));
                // Slot 2's spinner is progressBar02, which setLoadingVisible02 shows and hides.
                imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start + 1)), thumbnail02, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingVisible02(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingVisible02(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingVisible02(false);
                        imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start + 1)), thumbnail02);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingVisible02(false);
                    }
                });
            }
            if (items.size() > start + 2) {
                thumbnail03.setTag(items.get(start + 2));
                imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start + 2)), thumbnail03, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingVisible03(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingVisible03(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingVisible03(false);
                        imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start + 2)), thumbnail03);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingVisible03(false);
                    }
                });
            }
            if (items.size() > start + 3) {
                thumbnail04.setTag(items.get(start + 3));
                imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start + 3)), thumbnail04, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingVisible04(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingVisible04(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingVisible04(false);
                        imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start + 3)), thumbnail04);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingVisible04(false);
                    }
                });
            }
            if (items.size() > start + 4) {
                thumbnail05.setTag(items.get(start + 4));
                imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start + 4)), thumbnail05, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingVisible05(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingVisible05(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingVisible05(false);
                        imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start + 4)), thumbnail05);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingVisible05(false);
                    }
                });
            }
            if (items.size() > start + 5) {
                thumbnail06.setTag(items.get(start + 5));
                imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start + 5)), thumbnail06, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingVisible06(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingVisible06(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingVisible06(false);
                        imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start + 5)), thumbnail06);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingVisible06(false);
                    }
                });
            }
            if (items.size() > start + 6) {
                thumbnail07.setTag(items.get(start + 6));
                imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start + 6)), thumbnail07, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingVisible07(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingVisible07(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingVisible07(false);
                        imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start + 6)), thumbnail07);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingVisible07(false);
                    }
                });
            }
            if (items.size() > start + 7) {
                thumbnail08.setTag(items.get(start + 7));
                imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start + 7)), thumbnail08, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingVisible08(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingVisible08(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingVisible08(false);
                        imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start + 7)), thumbnail08);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingVisible08(false);
                    }
                });
            }
            if (items.size() > start + 8) {
                thumbnail09.setTag(items.get(start + 8));
                imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start + 8)), thumbnail09, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingVisible09(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingVisible09(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingVisible09(false);
                        imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), items.get(start + 8)), thumbnail09);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingVisible09(false);
                    }
                });
            }
        }
    }

    /**
     * Returns every slot to an empty state: transparent placeholder, no tag, no pending load and
     * spinner hidden. changePage calls it before every rebind, and onDestroy calls it too.
     * Everything runs in one try, so an exception partway leaves the later slots as they were.
     */
    private void resetThumbnails() {
        try {

            if (thumbnail01 != null) {
                thumbnail01.invalidate();
                thumbnail01.setImageBitmap(null);
                // The transparent drawable replaces the cleared bitmap, so a slot that gets no
                // item on the new page shows nothing instead of the previous page's image.
                thumbnail01.setImageResource(R.drawable.transperent_full);
                // Dropping the tag makes a tap on an unfilled slot log instead of opening the
                // previous page's image.
                thumbnail01.setTag(null);
                // Cancels any load still running for this view, so an image from the previous page
                // cannot arrive after the slot is rebound.
                imageLoader.cancelDisplayTask(thumbnail01);
            }
            if (thumbnail02 != null) {
                thumbnail02.invalidate();
                thumbnail02.setImageBitmap(null);
                thumbnail02.setImageResource(R.drawable.transperent_full);
                thumbnail02.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail02);
            }
            if (thumbnail03 != null) {
                thumbnail03.invalidate();
                thumbnail03.setImageBitmap(null);
                thumbnail03.setImageResource(R.drawable.transperent_full);
                thumbnail03.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail03);
            }
            if (thumbnail04 != null) {
                thumbnail04.invalidate();
                thumbnail04.setImageBitmap(null);
                thumbnail04.setImageResource(R.drawable.transperent_full);
                thumbnail04.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail04);
            }
            if (thumbnail05 != null) {
                thumbnail05.invalidate();
                thumbnail05.setImageBitmap(null);
                thumbnail05.setImageResource(R.drawable.transperent_full);
                thumbnail05.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail05);
            }
            if (thumbnail06 != null) {
                thumbnail06.invalidate();
                thumbnail06.setImageBitmap(null);
                thumbnail06.setImageResource(R.drawable.transperent_full);
                thumbnail06.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail06);
            }
            if (thumbnail07 != null) {
                thumbnail07.invalidate();
                thumbnail07.setImageBitmap(null);
                thumbnail07.setImageResource(R.drawable.transperent_full);
                thumbnail07.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail07);
            }
            if (thumbnail08 != null) {
                thumbnail08.invalidate();
                thumbnail08.setImageBitmap(null);
                thumbnail08.setImageResource(R.drawable.transperent_full);
                thumbnail08.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail08);
            }
            if (thumbnail09 != null) {
                thumbnail09.invalidate();
                thumbnail09.setImageBitmap(null);
                thumbnail09.setImageResource(R.drawable.transperent_full);
                thumbnail09.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail09);
            }

            // The null checks skip spinners that initViews has not found yet.
            if (progressBar01 != null) {
                setLoadingVisible01(false);
            }
            if (progressBar02 != null) {
                setLoadingVisible02(false);
            }
            if (progressBar03 != null) {
                setLoadingVisible03(false);
            }
            if (progressBar04 != null) {
                setLoadingVisible04(false);
            }
            if (progressBar05 != null) {
                setLoadingVisible05(false);
            }

            if (progressBar06 != null) {
                setLoadingVisible06(false);
            }
            if (progressBar07 != null) {
                setLoadingVisible07(false);
            }
            if (progressBar08 != null) {
                setLoadingVisible08(false);
            }
            if (progressBar09 != null) {
                setLoadingVisible09(false);
            }


        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Starts ImageViewsActivity with the tapped item as Gson JSON and its position and the total
     * as strings. Request code 555 is the one onActivityResult answers with a reload.
     */
    private void openImageViewer(ImageInfo val, int number) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(val);
            LogUtils.log(tag, "FrameCategory::" + json);

            Intent intent = new Intent(this, ImageViewsActivity.class);
            // number is the index into items worked out by the click listener, sent as a string
            // like the total.
            intent.putExtra("start", "" + number);
            intent.putExtra("total", "" + totalCount);
            intent.putExtra("FrameCategory", json);
            startActivityForResult(intent, 555);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Fetches the image loader singleton; if that throws, the exception is logged and imageLoader
     * stays null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Looks up and wires every view, then tints the spinners and starts the first load. Tinting
     * must come after the progress bars are found, because tintProgressBars
     * dereferences all nine.
     */
    private void initViews() {


        // The empty message starts hidden; updateEmptyState shows it after the first load if no
        // images were found.
        emptyText = (TextView) findViewById(R.id.imgNoMedia);
        emptyText.setBackgroundResource(R.drawable.bg_white);
        emptyText.setText(R.string.no_download);
        emptyText.setVisibility(View.GONE);

        // The page label starts INVISIBLE; loadThumbnails only changes its text.
        pageText = (TextView) findViewById(R.id.txt_page);
        pageText.setVisibility(View.INVISIBLE);
        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(pageClickListener);
        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(pageClickListener);
        thumbnail01 = (ImageView) findViewById(R.id.image01);
        // All nine slots share one listener, which tells them apart by comparing the view with
        // each thumbnail field.
        thumbnail01.setOnClickListener(thumbnailClickListener);
        thumbnail02 = (ImageView) findViewById(R.id.image02);
        thumbnail02.setOnClickListener(thumbnailClickListener);
        thumbnail03 = (ImageView) findViewById(R.id.image03);
        thumbnail03.setOnClickListener(thumbnailClickListener);
        thumbnail04 = (ImageView) findViewById(R.id.image04);
        thumbnail04.setOnClickListener(thumbnailClickListener);
        thumbnail05 = (ImageView) findViewById(R.id.image05);
        thumbnail05.setOnClickListener(thumbnailClickListener);
        thumbnail06 = (ImageView) findViewById(R.id.image06);
        thumbnail06.setOnClickListener(thumbnailClickListener);
        thumbnail07 = (ImageView) findViewById(R.id.image07);
        thumbnail07.setOnClickListener(thumbnailClickListener);
        thumbnail08 = (ImageView) findViewById(R.id.image08);
        thumbnail08.setOnClickListener(thumbnailClickListener);
        thumbnail09 = (ImageView) findViewById(R.id.image09);
        thumbnail09.setOnClickListener(thumbnailClickListener);

        // Spinners start GONE and appear only when a load starts in their slot.
        progressBar01 = (ProgressBar) findViewById(R.id.progressBar01);
        progressBar01.setVisibility(View.GONE);
        progressBar02 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar02.setVisibility(View.GONE);
        progressBar03 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar03.setVisibility(View.GONE);
        progressBar04 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar04.setVisibility(View.GONE);
        progressBar05 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar05.setVisibility(View.GONE);

        progressBar06 = (ProgressBar) findViewById(R.id.progressBar06);
        progressBar06.setVisibility(View.GONE);
        progressBar07 = (ProgressBar) findViewById(R.id.progressBar07);
        progressBar07.setVisibility(View.GONE);
        progressBar08 = (ProgressBar) findViewById(R.id.progressBar08);
        progressBar08.setVisibility(View.GONE);
        progressBar09 = (ProgressBar) findViewById(R.id.progressBar09);
        progressBar09.setVisibility(View.GONE);
        tintProgressBars();


        // -2 loads the current page without changing the page index
        loadFrames(-2);

    }

    /**
     * Runs after every reload. It shows the empty message when items holds nothing, which also
     * happens when storage permission is missing because loadFrames clears the list before
     * checking, and hides it otherwise.
     */
    private void updateEmptyState() {
        if (items != null && items.isEmpty()) {
            if (emptyText.getVisibility() == View.GONE) {
                emptyText.setVisibility(View.VISIBLE);
            }
            applyDarkPrevColor();
            applyDarkNextColor();

        } else {
            if (emptyText.getVisibility() == View.VISIBLE) {
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same bounds as pageClickListener: page totalCount / pageSize counts as the end, and
     * page 0 as the start.
     */
    private void updatePageButtons() {
        if (pageIndex == (totalCount / pageSize)) {
            applyDarkNextColor();
        }
        if (pageIndex == 0) {
            applyDarkPrevColor();
        }
    }

    /**
     * Reloads items from AppUtils.getSavedImages on a later main-thread message, then passes start
     * to changePage as a direction. Without storage permission the list is only cleared:
     * changePage is not called, so pageIndex and the slots keep their state. updateEmptyState runs
     * in both cases.
     */
    public void loadFrames(final int start) {
        frameHandler.post(new Runnable() {

            @Override
            public void run() {
                // Clearing first means a reload never appends to the previous list, and missing
                // permission leaves it empty.
                items.clear();
                if (hasStoragePermission()) {
                    items.addAll(AppUtils.getSavedImages());
                    changePage(start);
                }
                updateEmptyState();
            }
        });
    }

    // 1 = next page, -1 = previous page, 0 = first page,
    // 2 = stay on the current page unless it no longer has images
    public void changePage(int direction) {

        try {
            // The reset comes first, so slots with no item on the new page end up empty and old
            // loads are cancelled before rebinding.
            resetThumbnails();
            // 1 and -1 are not clamped, because pageClickListener checks the bounds before passing
            // them; values outside the four listed leave pageIndex unchanged.
            if (direction == 1) {
                pageIndex++;
            } else if (direction == -1) {
                pageIndex--;
            } else if (direction == 0) {
                pageIndex = 0;
            } else if (direction == 2) {
                // With 10 images on pageIndex 1, deleting one in the viewer leaves 9. The start,
                // 9, is then not below the size, so this steps back through the previous button
                // to the last page with images.
                // That button reloads page 0 and also shows an interstitial. loadThumbnails below
                // then binds page 0 again.
                if (items.size() > 0) {
                    // Index of the current page's first item; if it is not below the size, the
                    // page has become empty.
                    int start = pageIndex * pageSize;
                    LogUtils.log(tag, "frameData.size():" + items.size());
                    LogUtils.log(tag, "start:" + start);
                    if (items.size() > start) {
                        LogUtils.log(tag, "No Need previous click");
                    } else {
                        // For 19 images on pageIndex 2 cut to 18 in the viewer, start 18 is not
                        // below 18, so the next line sets pageIndex to (18 - 1) / 9 + 1 = 2, and
                        // the click then moves it to 1, the page holding items 9 to 17.
                        LogUtils.log(tag, "Need previous click");
                        // This only works if totalCount is non-zero, because the click listener
                        // ignores taps when it is 0. Starting one past the last page that still
                        // has images, the tap steps back onto it.
                        pageIndex = (items.size() - 1) / pageSize + 1;
                        previousButton.performClick();
                    }
                }


            }
            // Binds whatever page pageIndex now points at. An exception in the switch or the
            // binding is logged, and the grid stays as far as it got.
            loadThumbnails();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Each setLoadingVisibleNN maps true to VISIBLE and false to GONE for its own spinner, so a
     * hidden spinner takes no layout space. Each one needs initViews to have found its bar
     * already.
     */
    public void setLoadingVisible01(boolean value) {
        if (value) {
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            progressBar01.setVisibility(View.GONE);
        }
    }

    public void setLoadingVisible02(boolean value) {
        if (value) {
            progressBar02.setVisibility(View.VISIBLE);
        } else {
            progressBar02.setVisibility(View.GONE);
        }
    }

    public void setLoadingVisible03(boolean value) {
        if (value) {
            progressBar03.setVisibility(View.VISIBLE);
        } else {
            progressBar03.setVisibility(View.GONE);
        }
    }

    public void setLoadingVisible04(boolean value) {
        if (value) {
            progressBar04.setVisibility(View.VISIBLE);
        } else {
            progressBar04.setVisibility(View.GONE);
        }
    }

    /**
     * Tints all nine spinners with the color stored under APP_COLOR_THEME, defaulting to #424242.
     * MULTIPLY keeps the drawable's own shading and scales it by that color.
     */
    public void tintProgressBars() {
        try {
            // Color.parseColor throws IllegalArgumentException for a stored value it cannot parse;
            // the catch below logs it, and the spinners keep their default look.
            int color = Color.parseColor(AppUtils.getStringPreference(getAdContext(), "APP_COLOR_THEME", "#424242"));
            // The bars are tinted in slot order, so an exception on one leaves every later bar
            // untinted.
            progressBar01.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar02.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar03.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar04.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar05.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            progressBar06.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar07.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar08.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar09.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    public void setLoadingVisible05(boolean value) {
        if (value) {
            progressBar05.setVisibility(View.VISIBLE);
        } else {
            progressBar05.setVisibility(View.GONE);
        }
    }

    /**
     * Strips every slot of its image through three different setters. Each pass has its own try,
     * so an exception in one still lets the next pass run. onDestroy calls it after
     * resetThumbnails.
     */
    public void clearThumbnailImages() {
        try {
            thumbnail01.setImageBitmap(null);
            thumbnail02.setImageBitmap(null);
            thumbnail03.setImageBitmap(null);
            thumbnail04.setImageBitmap(null);
            thumbnail05.setImageBitmap(null);
            thumbnail06.setImageBitmap(null);
            thumbnail07.setImageBitmap(null);
            thumbnail08.setImageBitmap(null);
            thumbnail09.setImageBitmap(null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }


        try {
            thumbnail01.setImageResource(0);
            thumbnail02.setImageResource(0);
            thumbnail03.setImageResource(0);
            thumbnail04.setImageResource(0);
            thumbnail05.setImageResource(0);
            thumbnail06.setImageResource(0);
            thumbnail07.setImageResource(0);
            thumbnail08.setImageResource(0);
            thumbnail09.setImageResource(0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }


        try {
            thumbnail01.setImageDrawable(null);
            thumbnail02.setImageDrawable(null);
            thumbnail03.setImageDrawable(null);
            thumbnail04.setImageDrawable(null);
            thumbnail05.setImageDrawable(null);
            thumbnail06.setImageDrawable(null);
            thumbnail07.setImageDrawable(null);
            thumbnail08.setImageDrawable(null);
            thumbnail09.setImageDrawable(null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    public void setLoadingVisible06(boolean value) {
        if (value) {
            progressBar06.setVisibility(View.VISIBLE);
        } else {
            progressBar06.setVisibility(View.GONE);
        }
    }

    public void setLoadingVisible07(boolean value) {
        if (value) {
            progressBar07.setVisibility(View.VISIBLE);
        } else {
            progressBar07.setVisibility(View.GONE);
        }
    }

    public void setLoadingVisible08(boolean value) {
        if (value) {
            progressBar08.setVisibility(View.VISIBLE);
        } else {
            progressBar08.setVisibility(View.GONE);
        }
    }

    public void setLoadingVisible09(boolean value) {
        if (value) {
            progressBar09.setVisibility(View.VISIBLE);
        } else {
            progressBar09.setVisibility(View.GONE);
        }
    }

    /**
     * Any result for request 555, whatever its result code, triggers a reload with direction 2.
     * Changes made in the viewer then show up, and the user stays on the same page if it still has
     * images.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request code, before the 555 check.
        showProgressView(false);
        if (requestCode == 555) {
            try {
                loadFrames(2);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById lookups depend on it.
        setContentView(R.layout.activity_gallary);
        // Must come before initViews, which queues the first load, and that load binds thumbnails
        // through imageLoader.
        initImageLoader();
        initViews();
        // Banner and interstitial setup only happen when isAdEnabled allows it. The thumbnail
        // grid loads either way.
        if (AppUtils.isAdEnabled(getAdContext())) {
            initBannerAd(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    @Override
    public void onDestroy() {
        hideAdView(true);
        // Cancels loads still running for each slot, so none lands on a view being destroyed;
        // clearThumbnailImages then drops the images that remain.
        resetThumbnails();
        clearThumbnailImages();
        super.onDestroy();
    }

}
