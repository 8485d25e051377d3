/*
 * Shows saved images full screen, one at a time, with zoom, next and previous navigation, and
 * delete, share and set-as-wallpaper actions. onCreate reads a start index, a count and an
 * optional JSON-encoded image from the intent. It then posts a reload that fills imageList from
 * the saved images and sets totalCount to the list size. currentIndex and currentImage are the
 * shared position state: navigation moves the index, loadCurrentImage copies that list entry into
 * currentImage, and displayImage loads it while the action buttons stay disabled. A delete posts
 * another reload, after which adjustPosition picks the next image or leaves the screen.
 */
package com.alsalix.photo.editor.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.imageutil.ImageUrlBuilder;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.model.ImageInfo;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.toast.PermissionHelper;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.zoom.ZoomImageHelper;
import com.alsalix.photo.editor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Inherits ad, progress-view and permission helpers from AdBaseActivity; getAdContext is used as
 * the Activity for dialogs, toasts and intents throughout.
 */
public class ImageViewsActivity extends AdBaseActivity {

    /**
     * Log tag for this activity, taken from the runtime class name.
     */
    private String tag = getClass().getSimpleName();

    /**
     * Shows short user messages, such as load failures or a missing file.
     */
    private PermissionHelper toaster = new PermissionHelper();

    private boolean imageLoaded = false;

    private ImageView nextImage;

    private ImageView previousImage;

    private ImageView fullImage;

    private ImageView shareImage;

    private ImageView deleteImage;

    private ImageView wallpaperImage;

    private FrameLayout nextButton;

    private FrameLayout previousButton;

    private FrameLayout shareButton;

    private FrameLayout deleteButton;

    private FrameLayout wallpaperButton;

    private ZoomImageHelper zoomHelper;

    /**
     * Backing list for navigation; it is rebuilt in place by reloadImages, so the reference itself
     * never changes.
     */
    private ArrayList<ImageInfo> imageList = new ArrayList<>();

    private AlertDialog shareDialog;

    /**
     * Zero-based position in imageList of the image on screen; it starts from the "start" extra
     * and is only moved one step at a time by the navigation methods.
     */
    private int currentIndex = 0;

    /**
     * Number of navigable images; reloadImages overwrites it with imageList.size(), so the "total"
     * extra only holds until the first posted reload runs.
     */
    private int totalCount = 0;

    /**
     * Image whose path the delete, share and wallpaper actions use; it is set from the extras or
     * from imageList.get(currentIndex).
     */
    private ImageInfo currentImage;

    private void updateArrows() {
        if (currentIndex == (totalCount - 1)) {
            dimNextArrow();
        }
        if (currentIndex == 0) {
            dimPreviousArrow();
        }
    }

    private void dimNextArrow() {
        Color.parseColor("#4D4D4D");
    }

    private void resetNextArrow() {
        Color.parseColor("#FFFFFF");
    }

    private void dimPreviousArrow() {
        Color.parseColor("#4D4D4D");
    }

    private void resetPreviousArrow() {
        Color.parseColor("#FFFFFF");
    }

    /**
     * Advances one image when not already on the last one, e.g. index 2 of totalCount 5 becomes 3
     * and that entry is loaded. In both branches the ad is rotated and the interstitial hook is
     * called, so every tap on next counts as a navigation for ads.
     */
    private void showNextImage() {
        if (currentIndex < totalCount - 1) {
            currentIndex++;
            resetNextArrow();
            resetPreviousArrow();
            loadCurrentImage();
            rotateAd();
            showInterstitial();
        } else {
            dimNextArrow();
            rotateAd();
            showInterstitial();
        }
    }

    /**
     * Mirror of showNextImage: steps back one image when currentIndex is above 0, and calls the ad
     * hooks either way.
     */
    private void showPreviousImage() {
        if (currentIndex > 0) {
            currentIndex--;
            resetNextArrow();
            resetPreviousArrow();
            loadCurrentImage();
            rotateAd();
            showInterstitial();
        } else {
            dimPreviousArrow();
            rotateAd();
            showInterstitial();
        }
    }

    /**
     * The size check guards against the list still being empty, for example before the posted
     * reload has run. In that case nothing is shown and currentImage keeps its old value. Any
     * other failure, such as a negative index, is caught and only logged.
     */
    private void loadCurrentImage() {
        try {
            if (imageList.size() > currentIndex) {
                currentImage = imageList.get(currentIndex);
                displayImage();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void displayImage() {
        // Clears the view first, so the previous picture is not left on screen while the new one
        // loads.
        fullImage.setImageResource(android.R.color.transparent);
        fullImage.setImageBitmap(null);
        // The URI comes from ImageUrlBuilder for currentImage, and the listener callbacks run on
        // the main thread, so they can touch views directly.
        imageLoader.displayImage(ImageUrlBuilder.buildUri(getAdContext(), currentImage), fullImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The action buttons stay disabled until onLoadingComplete. The failure and cancel
                // paths only hide the progress view, so after a failed load delete, share and
                // wallpaper remain disabled until a later load succeeds.
                showProgressView(true);
                disableButtons();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                try {
                    showProgressView(false);

                    // The zoom helper is refreshed for the new bitmap and its scale reset, so a
                    // zoom level from the previous image is not carried over.
                    zoomHelper.refresh();
                    zoomHelper.resetScale();

                    imageLoaded = true;

                    enableButtons();
                    updateArrows();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    showProgressView(false);
                    toaster.showMessage(getAdContext(),getString(R.string.Fail_to_load_image));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    showProgressView(false);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    private void enableButtons() {
        deleteButton.setEnabled(true);
        wallpaperButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    private void disableButtons() {
        deleteButton.setEnabled(false);
        wallpaperButton.setEnabled(false);
        shareButton.setEnabled(false);
    }

    /**
     * Both dismisses and cancels the dialog, then drops the reference. This lets showShareDialog
     * always build a fresh dialog, and a second call does nothing once the field is null.
     */
    private void dismissShareDialog() {
        try {
            if (shareDialog != null) {
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                shareDialog.cancel();
                shareDialog = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Caller must ensure currentImage is non-null, as actionClickListener does. An empty or null
     * path only shows the missing-picture message.
     */
    private void onWallpaperClicked() {
        if (currentImage.path != null && currentImage.path.length() > 0) {
            setAsWallpaper(currentImage.path);
        } else {
            toaster.showMessage(getAdContext(),getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * "start" and "total" arrive as String extras and are parsed with Integer.parseInt, so a
     * non-numeric value throws NumberFormatException here, outside any catch. "FrameCategory"
     * holds an ImageInfo as JSON; when present, initViews displays it directly instead of waiting
     * for the list.
     */
    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("start")) {
                currentIndex = Integer.parseInt(extras.getString("start"));
            }
            if (extras.containsKey("total")) {
                totalCount = Integer.parseInt(extras.getString("total"));
            }
            if (extras.containsKey("FrameCategory")) {
                String imageDetais = extras.getString("FrameCategory");
                LogUtils.log(tag, "FrameCategory Image Deatails::" + imageDetais);

                currentImage = new Gson().fromJson(imageDetais, ImageInfo.class);
            }
        }
    }


    /**
     * Shared Universal Image Loader instance, also used for the share-dialog preview. It must be
     * configured before displayImage is called.
     */
    ImageLoader imageLoader;

    /**
     * getInstance returns the library singleton. If the call fails, the field stays null and later
     * displayImage calls throw inside their own handlers.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void initViews() {

        nextImage = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navigationClickListener);

        previousImage = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navigationClickListener);

        shareImage = (ImageView) findViewById(R.id.imgShare);
        shareButton = (FrameLayout) findViewById(R.id.frmShare);
        shareButton.setOnClickListener(actionClickListener);

        // The view with id imgDownload is given the delete icon, and its frame is the button
        // actionClickListener treats as delete.
        deleteImage = (ImageView) findViewById(R.id.imgDownload);
        deleteImage.setImageResource(R.drawable.ic_delete);
        deleteButton = (FrameLayout) findViewById(R.id.frmDownload);
        deleteButton.setOnClickListener(actionClickListener);

        wallpaperImage = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        wallpaperButton = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperButton.setOnClickListener(actionClickListener);

        fullImage = (ImageView) findViewById(R.id.imgFullPhoto);

        // Pinch zoom is layered on fullImage. CENTER_INSIDE fits the whole picture on screen
        // without upscaling it.
        zoomHelper = new ZoomImageHelper(fullImage);
        zoomHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        resetArrowColors();

        if (currentImage != null) {
            displayImage();
        } else {
            loadCurrentImage();
        }
    }

    /**
     * Shared by the delete, wallpaper and share buttons, which are told apart by reference
     * equality with the view fields. Without storage permission, only the permission request is
     * made and no action runs, so the user must tap again after granting it.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean hasError = false;
            if (!hasStoragePermission()) {
                hasError = true;
                requestStoragePermission(AppConstants.STORAGE_PERMISSIONS);
            }

            if (!hasError && currentImage != null) {
                if (v == deleteButton) {
                    // this button deletes the saved image, then the list is reloaded
                    if (currentImage.path != null && currentImage.path.length() > 0) {
                        File file = new File(currentImage.path);
                        AppUtils.deleteImage(getAdContext(), file);
                        reloadImages(1);
                    } else {
                        toaster.showMessage(getAdContext(),getString(R.string.Picture_not_exist_in_memory_card));
                    }
                } else if (v == wallpaperButton) {
                    onWallpaperClicked();
                } else if (v == shareButton) {
                    onShareClicked();
                }
            }
        }
    };

    /**
     * Shared by the next and previous frames, again compared by reference.
     */
    View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                showNextImage();
            } else if (v == previousButton) {
                showPreviousImage();
            }
        }
    };

    /**
     * Runs after a delete has shrunk totalCount while currentIndex is unchanged. If the deleted
     * image was the last one, currentIndex equals totalCount: with 0 left the screen is closed via
     * onBackPressed, otherwise showPreviousImage steps back, e.g. index 2 with totalCount now 2
     * moves to 1. With one image left at index 0 it is reloaded in place. At index 0 with more
     * images left it calls showNextImage, and any other index calls showPreviousImage.
     */
    private void adjustPosition() {
        if (currentIndex == totalCount) {
            if (totalCount == 0) {
                getAdContext().onBackPressed();
            } else {
                showPreviousImage();
            }
        } else {
            if (totalCount == 1 && currentIndex == 0) {
                loadCurrentImage();
            } else if (totalCount > 1 && currentIndex == 0) {
                showNextImage();
            } else {
                showPreviousImage();
            }
        }
    }

    /**
     * The activity parameter is not read; all dialog and intent work uses getAdContext. Each share
     * target dismisses the dialog, turns on the progress view and hands imagePath to ShareUtils;
     * onActivityResult turns the progress off again.
     */
    public void showShareDialog(Activity activity, final String imagePath) {
        try {
            dismissShareDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getAdContext()));

            LayoutInflater inflater = getAdContext().getLayoutInflater();
            View convertView = inflater.inflate(R.layout.dialog_share_photo_layout, null);
            builder.setView(convertView);

            ImageView cropPhoto = (ImageView) convertView.findViewById(R.id.crop_photo);
            // Evicting the file URI from both the memory and disk caches makes the preview decode
            // the current file contents, rather than reuse an older cached bitmap stored under the
            // same path.
            MemoryCacheUtils.removeFromCache("file://" + imagePath, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache("file://" + imagePath, imageLoader.getDiskCache());
            imageLoader.displayImage("file://" + imagePath, cropPhoto);

            ImageView facebook = (ImageView) convertView.findViewById(R.id.share_facebook);
            facebook.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showProgressView(true);
                        // The last argument is the package name of the target app, the same one
                        // that controls this icon's visibility further down.
                        ShareUtils.shareToApp(getAdContext(), imagePath, getString(R.string.app_name), "com.facebook.katana");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            ImageView whatsUp = (ImageView) convertView.findViewById(R.id.share_whatup);
            whatsUp.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        dismissShareDialog();
                        showProgressView(true);
                        ShareUtils.shareToApp(getAdContext(), imagePath, getString(R.string.app_name), "com.whatsapp");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            ImageView instagram = (ImageView) convertView.findViewById(R.id.share_instagram);
            instagram.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        dismissShareDialog();
                        showProgressView(true);
                        ShareUtils.shareToApp(getAdContext(), imagePath, getString(R.string.app_name), "com.instagram.android");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            ImageView gPlus = (ImageView) convertView.findViewById(R.id.share_gplus);
            gPlus.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showProgressView(true);
                        ShareUtils.shareToApp(getAdContext(), imagePath, getString(R.string.app_name), "com.google.android.apps.plus");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            ImageView twitter = (ImageView) convertView.findViewById(R.id.share_twitter);
            twitter.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showProgressView(true);
                        ShareUtils.shareToApp(getAdContext(), imagePath, getString(R.string.app_name), "com.twitter.android");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            ImageView other = (ImageView) convertView.findViewById(R.id.share_other);
            other.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the app-specific targets, only the dismiss is guarded. An exception
                    // from the generic share would escape this click handler.
                    try {
                        dismissShareDialog();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    showProgressView(true);
                    ShareUtils.shareImage(getAdContext(), imagePath, getString(R.string.app_name));
                }
            });
            // Each app-specific icon is shown only when its package is installed; the generic
            // "other" target is never hidden.
            if (AppUtils.isPackageInstalled(getAdContext(), "com.facebook.katana")) {

                facebook.setVisibility(View.VISIBLE);
            }
            else
            {
                facebook.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getAdContext(), "com.whatsapp")) {

                whatsUp.setVisibility(View.VISIBLE);
            }
            else
            {
                whatsUp.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getAdContext(), "com.instagram.android")) {

                instagram.setVisibility(View.VISIBLE);
            }
            else
            {
                instagram.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getAdContext(), "com.google.android.apps.plus")) {

                gPlus.setVisibility(View.VISIBLE);
            }
            else
            {
                gPlus.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getAdContext(), "com.twitter.android")) {

                twitter.setVisibility(View.VISIBLE);
            }
            else
            {
                twitter.setVisibility(View.GONE);
            }

            shareDialog = builder.create();


            // getButton is called only after show, because AlertDialog creates its buttons when it
            // is shown. The color comes from the "APP_COLOR_THEME" preference, default "#424242".
            // An unparsable stored value throws in parseColor and is caught below, after the
            // dialog is already visible.
            shareDialog.show();
            int color = Color.parseColor(AppUtils.getStringPreference(getAdContext(), "APP_COLOR_THEME", "#424242"));
            shareDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
            shareDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Does nothing when the path is not an existing regular file. Otherwise the file is scanned
     * first to get a media content Uri, which the wallpaper intent is then given.
     */
    public void setAsWallpaper(final String imagePath) {
        try {
            File file = new File(imagePath);

            if (file.isFile()) {
                MediaScannerConnection.scanFile(getAdContext(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri picUri) {
                        try {
                            getAdContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressView(false);
                                    LogUtils.log(tag, "picUri : " + picUri);
                                    try {
                                        // ACTION_ATTACH_DATA with an image MIME type asks the
                                        // system which app should use the picture, e.g. as
                                        // wallpaper. If starting the chooser throws, a plain
                                        // ACTION_VIEW of the same Uri is tried instead.
                                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setDataAndType(picUri, "image/*");
                                        intent.putExtra("mimeType", "image/*");
                                        startActivity(Intent.createChooser(intent, "Set as:"));
                                    } catch (Exception e) {
                                        LogUtils.logException(e);
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(picUri, "image/*");
                                            startActivity(intent);
                                        } catch (Exception ex) {
                                            LogUtils.logException(ex);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            LogUtils.logException(e);

                            showProgressView(false);
                            toaster.showMessage(getAdContext(),getString(R.string.Fail_to_load_image));
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.logException(e);

            showProgressView(false);
            toaster.showMessage(getAdContext(),getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Created during field initialization on the thread building the activity, so posted reloads
     * run on the main thread's message loop.
     */
    Handler reloadHandler = new Handler();

    /**
     * The list is rebuilt on a later pass of the main thread's message loop, not inside this call.
     * totalCount then always equals the list size, which replaces any "total" extra. Without
     * storage permission the list stays empty and totalCount is 0. Pass 1 to reposition after a
     * delete, or 0 to refresh the list, which also shows the image at currentIndex when none came
     * in the extras.
     */
    public void reloadImages(final int adjustAfterLoad) {
        reloadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing before addAll keeps repeated reloads from piling up duplicate entries.
                // Without permission, the list is left empty.
                imageList.clear();
                if (hasStoragePermission()) {
                    imageList.addAll(AppUtils.getSavedImages());
                }
                totalCount = imageList.size();

                // Any value other than 1 falls into the refresh branch, which loads an image only
                // when none came from the extras.
                if (adjustAfterLoad == 1) {
                    adjustPosition();
                } else if (currentImage == null) {
                    loadCurrentImage();
                }
            }
        });
    }

    public void resetArrowColors() {
        try {
            Color.parseColor("#FFFFFF");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Caller must ensure currentImage is non-null. A null or empty path shows the missing-picture
     * message instead of the dialog.
     */
    public void onShareClicked() {
        if (currentImage.path != null && currentImage.path.length() > 0) {
            showShareDialog(getAdContext(), currentImage.path);
        } else {
            toaster.showMessage(getAdContext(),getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        showProgressView(false);
    }

    /**
     * Order matters here. readExtras must come before initViews, which picks displayImage or
     * loadCurrentImage depending on whether an image came in the extras. initImageLoader must also
     * run first, because displayImage uses imageLoader. reloadImages only posts its work, so
     * imageList is still empty while initViews runs; the posted reload shows the image then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_views);

        readExtras();
        initImageLoader();
        reloadImages(0);

        initViews();

        // The banner and the interstitial check are only set up when ads are enabled; otherwise no
        // ad view is attached.
        if (AppUtils.isAdEnabled(getAdContext())) {
            initBannerAd(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    @Override
    public void onDestroy() {
        try {
            hideAdView(true);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }



}
