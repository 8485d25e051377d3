/*
 * Hosts the main photo-editing screen: it loads the image named by the "image_uri" extra into a
 * background view and lets the user layer stickers and text on a canvas, apply lookup-table
 * filters, tune brightness, contrast, saturation, exposure, hue and temperature, and paint with a
 * brush overlay. A single click listener routes every button, and other screens (stickers, text,
 * crop, gallery) report back through onActivityResult by request code. The `originalBitmap`,
 * `currentBitmap` and `edited` fields are shared by the loaders, the filter task and the save
 * flow. `edited` decides whether leaving the screen first asks to save. Saving captures the whole
 * main frame on a background task, then either finishes or opens the share screen. A local
 * broadcast receiver applies service and update status sent from elsewhere in the app.
 */
package com.alsalix.photo.editor.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.Brusheffect.BrushHelper;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.UriUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.toast.PermissionHelper;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.filter.ColorFilters;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.response.UpdateResponse;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.touch.TouchCallback;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.touch.TouchHandler;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.view.StickerView;
import com.alsalix.photo.editor.R;
import com.alsalix.photo.editor.adapter.BrushThumbAdapter;
import com.alsalix.photo.editor.adapter.FilterAdapter;
import com.alsalix.photo.editor.model.Note;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * Ad calls such as showInterstitial, hideAdView, startActivityWithAd and getAdContext are
 * inherited from AdBaseActivity. The request codes 333, 444, 292 and 393 tie the sticker, text,
 * gallery and crop launches to their onActivityResult branches.
 */
public class MagicActivity extends AdBaseActivity {
    private BrushHelper brushHelper;
    private OverlayBrushView brushOverlay;
    ImageView backButton;
    ImageView lockButton;
    ImageView saveButton;
    ImageView effectButton;
    ImageView addPhotoButton;
    ImageView textButton;
    ImageView saveEffectButton;
    ImageView cancelButton;
    ImageView emojiRemoveButton;
    ImageView cropButton;
    ImageView adjustButton;
    ImageView brightnessButton;
    ImageView contrastButton;
    ImageView saturationButton;
    ImageView exposureButton;
    ImageView hueButton;
    ImageView tempButton;
    View brightnessIndicator;
    View contrastIndicator;
    View saturationIndicator;
    View exposureIndicator;
    View hueIndicator;
    View tempIndicator;
    LinearLayout bottomMenu;
    HorizontalScrollView horizontalScrollView;
    LinearLayout brightnessLayout;
    LinearLayout contrastLayout;
    LinearLayout saturationLayout;
    LinearLayout exposureLayout;
    LinearLayout hueLayout;
    LinearLayout tempLayout;
    LinearLayout adjustSeekBarLayout;
    ImageLoader imageLoader;
    private String tag = getClass().getSimpleName();
    private String imagePath;
    /**
     * Set only when a photo is picked from the gallery (request 292). cropSelectedImage relies on
     * it, so until a photo has been picked, the crop button shows the "picture does not exist"
     * message instead of opening the cropper.
     */
    File photoFile;
    RelativeLayout mainFrame;
    ImageView emojiButton;
    ImageView backgroundImage;
    RelativeLayout canvasView;
    ImageView magicBrushButton;
    private LinearLayout brushLayout;
    private LinearLayout effectsLayout;
    private RecyclerView effectsRecycler;
    private LinearLayout brushEffectsLayout;
    private RecyclerView brushEffectsRecycler;
    private LinearLayout adjustLayout;
    private LinearLayout brushDoneLayout;
    private LinearLayout brushUndoLayout;
    private LinearLayout brushDeleteLayout;
    UpdateReceiver updateReceiver;
    private PermissionHelper dialogHelper = new PermissionHelper();

    /**
     * Starts true, so the background image ignores touches until the lock button is pressed once.
     * Each press flips this flag and attaches or detaches the touch handler.
     */
    boolean locked = true;

    /**
     * The unfiltered base image. Every FilterTask renders from it, and the sticker-remove button
     * restores it, so adjustments baked in by the save-effect button are not part of it.
     */
    private Bitmap originalBitmap;
    /**
     * The last image produced by a filter, or the same object as originalBitmap after a new image
     * is loaded or filter 0 is chosen.
     */
    private Bitmap currentBitmap;
    private StickerView selectedSticker;
    private AlertDialog dialog;
    /**
     * Guards loadEffects so the filter list and its adapter are built only on the first tap of the
     * effect button.
     */
    private boolean effectsLoaded = false;

    /**
     * Shared by every FilterTask and created in onCreate before any filter can be picked. Each run
     * swaps in a new lookup bitmap and source image before rendering.
     */
    private GPUImageLookupFilter lookupFilter;
    private GPUImage gpuImage;

    LinearLayout bottomViewColor;
    SeekBar adjustSeekBar;
    ColorSeekBar tempSeekBar;

    /**
     * Every click first shows an interstitial and rotates the ad, then checks storage permission.
     * Without permission it only requests it and drops the click, so the user must tap again after
     * granting. With permission, any selected sticker is deselected before the branch for the
     * clicked view runs.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showInterstitial();
            rotateAd();
            boolean permission = true;
            if (!hasStoragePermission()) {
                permission = false;
                requestStoragePermission(AppConstants.STORAGE_PERMISSIONS);
            }
            if (permission) {
                clearSelection();
                if (view == cropButton) {
                    adjustLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);
                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }
                        // Cropping works on photoFile, not on the image passed in at start, so it
                        // needs a gallery pick first.
                        cropSelectedImage();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                else if (view == addPhotoButton) {
                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }
                        pickImage();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                }
                else if (view == emojiButton) {
                    adjustLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);
                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }
                        // The banner is hidden before another screen is opened and re-created in
                        // onActivityResult when that screen returns.
                        hideAdView(false);
                        Intent intent = new Intent(getAdContext(), StickerActivity.class);
                        // Whether ads are enabled decides only how the sticker screen is launched.
                        // Both paths use request code 333.
                        if (AppUtils.isAdEnabled(getAdContext())) {
                            startActivityWithAd(getAdContext(),intent,333);
                        } else {
                            startActivityForResult(intent, 333);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                }
                else if (view == textButton) {
                    adjustLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);
                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }
                        hideAdView(false);
                        Intent intent = new Intent(getAdContext(), TextActivity.class);
                        // The text screen's result comes back under request code 444 as a file
                        // path, which onActivityResult turns into a sticker.
                        if (AppUtils.isAdEnabled(getAdContext())) {
                            startActivityWithAd(getAdContext(),intent,444);
                        } else {
                            startActivityForResult(intent, 444);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                else if (view == effectButton) {

                    adjustLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);
                    try {
                        // The flag is set only after loadEffects returns without throwing, so a
                        // failure leaves the load to be retried on the next tap.
                        if (!effectsLoaded) {
                            loadEffects();
                            effectsLoaded = true;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    try {
                        // Repeated taps on the effect button toggle the filter strip between shown
                        // and hidden.
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        } else {
                            showView(effectsLayout);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                else if (view == emojiRemoveButton) {
                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }
                        // Clearing both the canvas and the tracking list keeps them in step. The
                        // background is then reset to originalBitmap, dropping any filter or baked
                        // adjustment. If no bitmap has loaded yet, the file is reloaded unscaled.
                        canvasView.removeAllViews();
                        stickerViews.clear();
                        if (originalBitmap != null) {
                            setBackground(originalBitmap);
                        } else {
                            loadImage(imagePath, false);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                else if (view == saveButton) {
                    brushLayout.setVisibility(View.GONE);
                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }
                        // With share true and finishAfter false, a successful save opens the share
                        // screen. shareImage then finishes this activity.
                        new SaveTask(true,false).execute(mainFrame);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                else if (view == lockButton) {
                    if (locked) {
                        locked = false;
                        lockButton.setImageResource(R.drawable.btn_unlock);
                        // While unlocked, the TouchHandler routes background touches to
                        // touchListener. A press there marks the work as edited and deselects the
                        // current sticker.
                        backgroundImage.setOnTouchListener(new TouchHandler(touchListener));
                    } else {
                        locked = true;
                        lockButton.setImageResource(R.drawable.btn_lock);
                        backgroundImage.setOnTouchListener(null);
                    }
                }
                else if (view == adjustButton) {
                    toggleAdjustMenu();
                }
                else if (view == magicBrushButton) {
                    clearSelection();
                    hideView(effectsLayout);
                    adjustLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.GONE);
                    try {
                        // Brush thumbnails are built once, with the same retry-on-failure
                        // behaviour as the effects list.
                        if (!brushesLoaded) {
                            loadBrushThumbs();
                            brushesLoaded = true;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                else if (view == brushDeleteLayout) {
                    brushOverlay.clearBrush();
                }
                else if (view == brushUndoLayout) {
                    brushOverlay.undo();
                }
                else if (view == brushDoneLayout) {
                    // drawingDisabled is a static flag on OverlayBrushView. Setting it stops
                    // painting until a brush thumbnail is chosen again, and the bottom menu
                    // returns in place of the brush panel.
                    OverlayBrushView.drawingDisabled = true;
                    brushLayout.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.VISIBLE);
                }
                else if (view == brightnessLayout) {
                    // Exactly one indicator is made visible. The seek-bar listener, the cancel
                    // branch and the save-effect branch all pick their adjustment by checking
                    // which indicator is VISIBLE, in the order brightness, contrast, saturation,
                    // exposure, hue, temperature.
                    hideAllIndicators();
                    brightnessIndicator.setVisibility(View.VISIBLE);
                    // Asks the horizontal strip to scroll the tapped item into view.
                    horizontalScrollView.requestChildFocus(brightnessLayout, brightnessLayout);
                    // Must run after the indicator is shown, because resetAdjustSeekBar picks its
                    // range from the visible indicator.
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility()!=View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == contrastLayout) {
                    hideAllIndicators();
                    contrastIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(contrastIndicator, contrastIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility()!=View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == saturationLayout) {
                    hideAllIndicators();
                    saturationIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(saturationIndicator, saturationIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility()!=View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == exposureLayout) {
                    hideAllIndicators();
                    exposureIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(exposureIndicator, exposureIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility()!=View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == hueLayout) {
                    hideAllIndicators();
                    hueIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(hueIndicator, hueIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility()!=View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == tempLayout) {
                    hideAllIndicators();
                    tempIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(tempIndicator, tempIndicator);
                    resetAdjustSeekBar();
                    // Temperature is the only mode that uses the colour bar instead of the numeric
                    // seek bar.
                    tempSeekBar.setVisibility(View.VISIBLE);
                    adjustSeekBar.setVisibility(View.GONE);
                    if (adjustSeekBarLayout.getVisibility()!=View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                }
                else if (view == cancelButton) {
                    // Cancel discards the live preview filter and hides the slider. It then resets
                    // the slider to its neutral point for the active mode: 100 for the numeric
                    // bar, 50 for the colour bar.
                    backgroundImage.setColorFilter(0);
                    makeGone(adjustSeekBarLayout);
                    if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        tempSeekBar.setColorBarPosition(50);
                    }
                }
                else if (view == saveEffectButton) {
                    // The save-effect button has an effect only while the colour adjustment bar is
                    // visible. Otherwise the tap does nothing.
                    if (bottomViewColor.getVisibility() == View.VISIBLE) {
                        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                            // Bakes the preview in: the image returned by
                            // AppUtils.getBitmapFromView for the view is set as the image, and the
                            // filter is dropped. Neither originalBitmap nor currentBitmap is
                            // changed.
                            Bitmap tempBitmat = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(tempBitmat);
                            makeGone(adjustSeekBarLayout);
                        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap tempBitmat = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(tempBitmat);
                            makeGone(adjustSeekBarLayout);
                        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap tempBitmat = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(tempBitmat);
                            makeGone(adjustSeekBarLayout);
                        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap tempBitmat = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(tempBitmat);
                            makeGone(adjustSeekBarLayout);
                        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap tempBitmat = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(tempBitmat);
                            makeGone(adjustSeekBarLayout);
                        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap tempBitmat = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(tempBitmat);
                            makeGone(adjustSeekBarLayout);
                        }
                    }
                }
                else if (view == backButton) {
                    // The back button mirrors onBackPressed's save prompt, but closes the screen
                    // even while the effects strip is open.
                    if (edited) {
                        clearSelection();
                        showSaveDialog();
                    } else {
                        finish();
                    }
                }
            }
        }
    };
    /**
     * Asset URIs for the brush thumbnails, filled by loadBrushThumbs. The list position is the
     * index passed to BrushHelper.getBrushResMap.
     */
    private ArrayList<String> brushThumbPaths = new ArrayList<>();
    private boolean brushesLoaded = false;

    /**
     * Drives the five numeric adjustments. The bar runs from 0 to 200, with 100 as the neutral
     * point. Temperature has no branch here because it uses the colour bar.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // 100 is the neutral position of the seek bar
            if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                // Brightness effect
                LogUtils.log(tag, "Brightness Adjust Seekbar");
                // Shifts the range to -100..100. For example, progress 150 gives 50 and progress
                // 30 gives -70. Progress 100 gives 0, the same value the subtraction would
                // produce.
                progress = progress != 100 ? progress - 100 : 0;
                backgroundImage.setColorFilter(ColorFilters.adjustBrightness(progress));
            } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                // Contrast effect
                LogUtils.log(tag, "Contrast Adjust Seekbar");
                progress = progress != 100 ? progress - 100 : 0;
                backgroundImage.setColorFilter(ColorFilters.adjustContrast(progress));
            } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                // Saturation effect
                LogUtils.log(tag, "Saturation Adjust Seekbar");
                progress = progress != 100 ? progress - 100 : 0;
                backgroundImage.setColorFilter(ColorFilters.adjustSaturation(progress));
            } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                // Exposure effect
                LogUtils.log(tag, "Exposure Adjust Seekbar");
                progress = progress != 100 ? progress - 100 : 0;
                backgroundImage.setColorFilter(ColorFilters.adjustExposure(progress));
            } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                // Hue effect
                LogUtils.log(tag, "Hue Adjust Seekbar");
                progress = progress != 100 ? progress - 100 : 0;
                backgroundImage.setColorFilter(ColorFilters.adjustHue(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * The colour bar reports a picked colour. In temperature mode, that colour's red, green and
     * blue parts feed ColorFilters.adjustTemperature as a live preview.
     */
    ColorSeekBar.OnColorChangeListener colorListener = new ColorSeekBar.OnColorChangeListener() {
        @Override
        public void onColorChange(int progress, int percentage, int color) {
            if (tempIndicator.getVisibility() == View.VISIBLE) {
                // temperature effect
                LogUtils.log(tag, "Tempature Adjust Seekbar");
                backgroundImage.setColorFilter(ColorFilters.adjustTemperature(Color.red(color), Color.green(color), Color.blue(color)));
            }
        }
    };

    /**
     * Mirrors the sticker views added to canvasView. Entries are removed on a sticker's delete and
     * all are cleared by the remove button.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * When true, leaving the screen asks whether to save. It is set by any new background bitmap,
     * sticker, filter pick or background touch, and cleared only after a successful save.
     */
    boolean edited = false;

    /**
     * Only ACTION_DOWN acts. The up and move branches are empty.
     */
    TouchCallback touchListener = new TouchCallback() {
        @Override
        public void onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                edited = true;
                clearSelection();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            }
        }
    };

    /**
     * Passed unchanged to AppUtils.saveBitmap for every save.
     */
    private int quality = 100;
    private String format = "png";
    /**
     * Computed once per activity instance from the current time in seconds, so repeated saves in
     * the same session reuse the same name.
     */
    private String fileName = "Granny Photo Editor_" + System.currentTimeMillis() / 1000L;
    /**
     * One entry per filter button. Its enabled flag marks the selected filter for FilterAdapter.
     */
    private ArrayList<Note> filters = new ArrayList<>();

    /**
     * Must run before initViews, whose final loadImage call uses imageLoader.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Binds every view and attaches the shared click, seek-bar and colour listeners. It ends by
     * loading the starting image scaled to the screen width, so imagePath must already be set.
     */
    private void initViews() {
        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);

        backgroundImage = (ImageView) findViewById(R.id.img_main_background);
        canvasView = (RelativeLayout) findViewById(R.id.canvasView);

        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);

        cropButton = (ImageView) findViewById(R.id.img_crop);
        cropButton.setOnClickListener(clickListener);

        addPhotoButton = (ImageView) findViewById(R.id.img_add_photo);
        addPhotoButton.setOnClickListener(clickListener);

        emojiButton = (ImageView) findViewById(R.id.img_emoji);
        emojiButton.setOnClickListener(clickListener);

        textButton = (ImageView) findViewById(R.id.img_textplus);
        textButton.setOnClickListener(clickListener);

        effectButton = (ImageView) findViewById(R.id.img_effect);
        effectButton.setOnClickListener(clickListener);

        emojiRemoveButton = (ImageView) findViewById(R.id.img_emojiremove);
        emojiRemoveButton.setOnClickListener(clickListener);

        saveButton = (ImageView) findViewById(R.id.img_save);
        saveButton.setOnClickListener(clickListener);

        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(clickListener);

        adjustButton = (ImageView) findViewById(R.id.img_adj);
        adjustButton.setOnClickListener(clickListener);

        magicBrushButton = (ImageView) findViewById(R.id.img_magic_brush);
        magicBrushButton.setOnClickListener(clickListener);

        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);

        brightnessButton = (ImageView) findViewById(R.id.img_brightness);
        contrastButton = (ImageView) findViewById(R.id.img_contrast);
        saturationButton = (ImageView) findViewById(R.id.img_saturation);
        exposureButton = (ImageView) findViewById(R.id.img_exposure);
        hueButton = (ImageView) findViewById(R.id.img_hue);
        tempButton = (ImageView) findViewById(R.id.img_temp);

        cancelButton = (ImageView) findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(clickListener);

        saveEffectButton = (ImageView) findViewById(R.id.img_saveEffect);
        saveEffectButton.setOnClickListener(clickListener);
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(clickListener);

        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust);
        tempSeekBar = (ColorSeekBar)findViewById(R.id.seekbar_adjustTemp);
        // Both adjustment bars are wired up here, but only one of them is shown at a time.
        adjustSeekBar.setOnSeekBarChangeListener(seekBarListener);
        tempSeekBar.setOnColorChangeListener(colorListener);

        brightnessLayout = (LinearLayout) findViewById(R.id.ll_img_brightness);
        contrastLayout = (LinearLayout) findViewById(R.id.ll_img_contrast);
        saturationLayout = (LinearLayout) findViewById(R.id.ll_img_saturation);
        exposureLayout = (LinearLayout) findViewById(R.id.ll_img_exposure);
        hueLayout = (LinearLayout) findViewById(R.id.ll_img_hue);
        tempLayout = (LinearLayout) findViewById(R.id.ll_img_temp);

        brightnessLayout.setOnClickListener(clickListener);
        contrastLayout.setOnClickListener(clickListener);
        saturationLayout.setOnClickListener(clickListener);
        exposureLayout.setOnClickListener(clickListener);
        hueLayout.setOnClickListener(clickListener);
        tempLayout.setOnClickListener(clickListener);

        brightnessIndicator = findViewById(R.id.indicator_brightness);
        contrastIndicator = findViewById(R.id.indicator_contrast);
        saturationIndicator = findViewById(R.id.indicator_saturation);
        exposureIndicator = findViewById(R.id.indicator_exposure);
        hueIndicator = findViewById(R.id.indicator_hue);
        tempIndicator = findViewById(R.id.indicator_temp);

        adjustSeekBarLayout = (LinearLayout)findViewById(R.id.ll_adjustSeekbar);
        bottomViewColor = (LinearLayout)findViewById(R.id.bottom_view_color);
        adjustLayout = (LinearLayout) findViewById(R.id.ll_adj);
        brushLayout = (LinearLayout) findViewById(R.id.ll_bursh);

        // Magic Brush Layout
        this.brushHelper = BrushHelper.getInstance(getAdContext());
        // Both recyclers get a horizontal layout; their adapters are attached later, when brushes
        // or effects are first opened.
        this.brushOverlay = (OverlayBrushView) findViewById(R.id.brushoverlay);

        this.brushDeleteLayout = (LinearLayout) findViewById(R.id.layMagicBrushDelete);
        this.brushDeleteLayout.setOnClickListener(clickListener);

        this.brushUndoLayout = (LinearLayout) findViewById(R.id.layMagicBrushUndo);
        this.brushUndoLayout.setOnClickListener(clickListener);

        this.brushDoneLayout = (LinearLayout) findViewById(R.id.layMagicBrushDone);
        this.brushDoneLayout.setOnClickListener(clickListener);

        this.brushEffectsLayout = (LinearLayout) findViewById(R.id.brush_effects_hor);

        this.brushEffectsRecycler = (RecyclerView) findViewById(R.id.brush_effects_layout);
        LinearLayoutManager brushLayoutManager = new LinearLayoutManager(this);
        brushLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.brushEffectsRecycler.setLayoutManager(brushLayoutManager);
        this.brushEffectsRecycler.setItemAnimator(new DefaultItemAnimator());

        effectsLayout = (LinearLayout) findViewById(R.id.effects_hor);
        adjustLayout = (LinearLayout) findViewById(R.id.ll_adj);

        effectsRecycler = (RecyclerView) findViewById(R.id.effects_layout);
        LinearLayoutManager effectsLayoutManager = new LinearLayoutManager(this);
        effectsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectsRecycler.setLayoutManager(effectsLayoutManager);
        effectsRecycler.setItemAnimator(new DefaultItemAnimator());

        // Scaled load: the starting image is fitted to the display width minus the image margins.
        loadImage(imagePath, true);
    }

    /**
     * Shows the progress view while the ten thumbnail URIs are collected off the main thread. It
     * then attaches the adapter on the main thread and hides the progress view again.
     */
    private void loadBrushThumbs() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressView(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Clearing first keeps the list at ten entries if this is ever run again.
                    brushThumbPaths.clear();
                    brushThumbPaths.add("assets://brushthumb/b1.png");
                    brushThumbPaths.add("assets://brushthumb/b2.png");
                    brushThumbPaths.add("assets://brushthumb/b3.png");
                    brushThumbPaths.add("assets://brushthumb/b4.png");
                    brushThumbPaths.add("assets://brushthumb/b5.png");
                    brushThumbPaths.add("assets://brushthumb/b6.png");
                    brushThumbPaths.add("assets://brushthumb/b7.png");
                    brushThumbPaths.add("assets://brushthumb/b8.png");
                    brushThumbPaths.add("assets://brushthumb/b9.png");
                    brushThumbPaths.add("assets://brushthumb/b10.png");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                BrushThumbAdapter brushAdapter = new BrushThumbAdapter(MagicActivity.this, brushThumbPaths, imageLoader);
                brushEffectsRecycler.setAdapter(brushAdapter);
                brushAdapter.setOnItemClickListener(new BrushThumbAdapter.OnItemClickListener() {
                    public void onItemClick(View view, final int position) {
                        // After a 500 ms delay, the chosen brush's resource map is handed to the
                        // overlay and drawing is re-enabled. The brush panel must be open for the
                        // overlay to receive strokes.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                brushOverlay.setBrushResFoundMap(brushHelper.getBrushResMap(position));
                                OverlayBrushView.drawingDisabled = false;
                            }
                        }, 500);
                    }
                });
                showProgressView(false);
            }
        }.execute();
    }

    /**
     * Opening the adjust menu always hides the brush panel and effects strip. The menu itself
     * toggles on each call.
     */
    private void toggleAdjustMenu() {
        brushLayout.setVisibility(View.GONE);
        hideView(effectsLayout);
        if (adjustLayout.getVisibility() == View.VISIBLE) {
            hideView(adjustLayout);
        } else {
            showView(adjustLayout);
        }
    }

    /**
     * The action name is this package's name plus ".UPDATE_ACTION". Registering through
     * LocalBroadcastManager limits delivery to broadcasts sent inside this app's process. Failures
     * are printed and otherwise ignored.
     */
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getAdContext().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getAdContext()).registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check covers the case where registration failed before the receiver was created.
     */
    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null) {
                LocalBroadcastManager.getInstance(getAdContext()).unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Keeps at most one dialog alive: any existing one is dismissed, cancelled and forgotten
     * before a new one is built.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Builds 21 entries, "filter_0" to "filter_20", all unselected. Index 0 stands for the
     * unfiltered image.
     */
    private void loadFilters() {
        filters.clear();
        for (int i = 0; i < 21; i++) {
            filters.add(new Note("filter_" + i, false));
        }
    }

    /**
     * Fills the filter list in the background, then on the main thread marks the first entry
     * selected and attaches the adapter. Each item click starts a FilterTask for that position.
     */
    private void loadEffects() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressView(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    loadFilters();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Marks the unfiltered entry as the starting selection.
                if (filters.size() > 0) {
                    filters.get(0).enabled = true;
                }
                FilterAdapter filterAdapter = new FilterAdapter(MagicActivity.this, filters);
                effectsRecycler.setAdapter(filterAdapter);
                filterAdapter.setOnItemClickListener(new FilterAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Clears every flag before setting the clicked one, so exactly one filter
                        // shows as selected.
                        for (int j = 0; j < filters.size(); j++) {
                            filters.get(j).enabled = false;
                        }
                        filters.get(position).enabled = true;
                        edited = true;
                        new FilterTask(position).execute();
                    }
                });
                showProgressView(false);
            }
        }.execute();
    }

    private void makeVisible(View v) {
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Turns off edit mode on the previous sticker before enabling it on the new one. A null
     * argument throws at setInEdit, and the exception is caught and logged.
     */
    private void setSelectedSticker(StickerView selectedSticker) {
        try {
            if (this.selectedSticker != null) {
                this.selectedSticker.setInEdit(false);
            }
            this.selectedSticker = selectedSticker;
            this.selectedSticker.setInEdit(true);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * Loads a local file through the image loader. When isScaled is true, the result is first
     * fitted to the screen width. Either way it ends in setBackground, which resets both bitmaps
     * and marks the work edited.
     */
    private void loadImage(String imagePath, final boolean isScaled) {
        LogUtils.log(tag, "file_path:" + imagePath);
        // Evicting the file URI from both caches makes a file rewritten at the same path, such as
        // a crop output, load fresh instead of coming from cache.
        MemoryCacheUtils.removeFromCache("file://" + imagePath, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + imagePath, imageLoader.getDiskCache());
        imageLoader.loadImage("file://" + imagePath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                LogUtils.log(tag, "onLoadingStarted");
                showProgressView(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LogUtils.log(tag, "onLoadingFailed");
                showProgressView(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LogUtils.log(tag, "Image Loaded");
                showProgressView(false);
                // Scaling is used for the starting image and crop results. Gallery picks and
                // reloads after removing stickers keep the loaded size.
                if (isScaled) {
                    float scale = computeFitScale(loadedImage);
                    Bitmap data = scaleBitmap(loadedImage, scale);
                    setBackground(data);
                } else {
                    setBackground(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LogUtils.log(tag, "onLoadingCancelled");
                showProgressView(false);
            }
        });
    }

    /**
     * Fits the bitmap to the display width minus the image view's left and right margins. For
     * example, a 1080 px display with 20 px margins and a 2080 px wide bitmap gives (1080 - 40) /
     * 2080 = 0.5.
     */
    private float computeFitScale(Bitmap bitmap) {
        Display dm = getWindowManager().getDefaultDisplay();
        float displayWidth = dm.getWidth();
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        return (displayWidth - (imageParams.leftMargin + imageParams.rightMargin)) / bitmap.getWidth();
    }

    private void makeGone(View v) {
        v.setVisibility(View.GONE);
    }

    /**
     * The path goes in the "image_uri" extra. The cropper's result returns under request code 393
     * with the new file in "cropp_path".
     */
    private void openCrop(String path) {
        hideAdView(false);
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("image_uri", path);
        if (AppUtils.isAdEnabled(getAdContext())) {
            startActivityWithAd(getAdContext(),intent,393);
        } else {
            startActivityForResult(intent, 393);
        }
    }

    /**
     * Captures the layout given to execute (mainFrame) as a bitmap off the main thread and writes
     * it with the class-wide name, quality and format. The UI is then updated on the main thread.
     */
    private class SaveTask extends AsyncTask<RelativeLayout, Void, String> {

        final boolean finishAfter;
        final boolean share;

        /**
         * The arguments come in the order (share, finishAfter). The save button passes (true,
         * false) and the save dialog passes (true, true); in the second case onPostExecute
         * finishes before share is checked, so nothing is shared.
         */
        public SaveTask(boolean share, boolean finishAfter) {
            this.share = share;
            this.finishAfter = finishAfter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressView(true);
        }

        @Override
        protected String doInBackground(RelativeLayout... params) {
            String path = null;
            try {
                // If the view capture returns null, path stays null and the task ends with no file
                // and no message.
                Bitmap b = AppUtils.getBitmapFromView(params[0]);
                if (b != null) {
                    path = AppUtils.saveBitmap(getAdContext(), b, fileName, quality, format);
                }
            } catch (Exception e) {
                LogUtils.logError(getAdContext(), "SaveFilesTask", e);
            }
            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            try {
                showProgressView(false);
                // A failed save only hides the progress view. edited stays true, so the save
                // prompt still appears on leaving.
                if (path == null || path.length() == 0) {
                    return;
                }

                // Clearing the flag here means a successful save lets the next back press leave
                // without the prompt.
                edited = false;

                if(finishAfter) {
                    getAdContext().finish();
                } else if(share) {
                    shareImage(path);
                }
            } catch (Exception e) {
                Toast.makeText(getAdContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                LogUtils.logException(e);
            }
        }
    }

    /**
     * A null bitmap is ignored and changes nothing. Otherwise it replaces both bitmaps, so any
     * earlier filter is dropped and the next filter renders from this image. It also marks the
     * work edited, even for the image loaded at start.
     */
    private void setBackground(Bitmap data) {
        if (data != null) {
            edited = true;
            originalBitmap = data;
            currentBitmap = originalBitmap;
            backgroundImage.setImageBitmap(originalBitmap);
        }
    }

    /**
     * The new size is truncated to whole pixels. A 2080 x 1561 bitmap at scale 0.5 becomes 1040 x
     * 780.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
    }

    /**
     * Renders one filter choice off the main thread and shows the result. The result is also kept
     * in currentBitmap.
     */
    private class FilterTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Overwritten by the constructor with the adapter position, which is 0 to 20.
         */
        int filterIndex = 1;

        public FilterTask(int filterIndex) {
            this.filterIndex = filterIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressView(true);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // index 0 is the unfiltered image, the others use the lookup drawables
                if (filterIndex == 0) {
                    currentBitmap = originalBitmap;
                } else {
                    // Position n loads drawable "lookup" + (n - 1). For example, position 3 uses
                    // lookup2, so the 20 filtered entries use lookup0 to lookup19.
                    lookupFilter.setBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("lookup" + (filterIndex - 1), "drawable", getPackageName())));
                    gpuImage.setImage(originalBitmap);
                    gpuImage.setFilter(lookupFilter);
                    // The filter always starts from originalBitmap, so picking filters one after
                    // another does not stack them.
                    currentBitmap = gpuImage.getBitmapWithFilterApplied();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            // On an exception, currentBitmap keeps its previous value, and that value is what gets
            // shown.
            return currentBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            showProgressView(false);
            if (bitmap != null) {
                backgroundImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Wraps the bitmap in a StickerView, tracks it, adds it to the canvas and makes it the
     * selected sticker. A null bitmap is ignored.
     */
    public void addStickerFromBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                edited = true;
                final StickerView stickerView = new StickerView(this);
                stickerView.setBitmap(bitmap);
                stickerView.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDelete() {
                        // Delete removes the sticker from both the tracking list and the canvas so
                        // the two stay in step.
                        stickerViews.remove(stickerView);
                        canvasView.removeView(stickerView);
                    }

                    @Override
                    public void onEdit(StickerView view) {
                        // Moves edit mode from the previously selected sticker to the one the user
                        // is editing.
                        selectedSticker.setInEdit(false);
                        selectedSticker = view;
                        edited = true;
                        selectedSticker.setInEdit(true);
                    }
                });
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Each sticker view fills the canvas.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Every sticker fills the canvas, so a sticker's position and size are held inside
                // its own view rather than in layout params.
                canvasView.addView(stickerView, layoutParams);
                stickerViews.add(stickerView);
                setSelectedSticker(stickerView);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Opens the share screen with the saved file's path and closes this editor.
     */
    public void shareImage(String imagePath) {
        // launch shareActivity
        Intent intent = new Intent(getApplicationContext(), SharePhoto.class);
        intent.putExtra("image_uri", imagePath);
        startActivity(intent);
        finish();
    }

    /**
     * On Jelly Bean and later, the view fades to transparent over 100 ms and becomes INVISIBLE
     * when the fade ends. Older versions hide it at once. INVISIBLE keeps the view's space in the
     * layout.
     */
    public void hideView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate()
                    .alpha(0.0F)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            view.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Uses INVISIBLE rather than GONE so the indicator row keeps its layout while only one marker
     * shows.
     */
    public void hideAllIndicators() {
        brightnessIndicator.setVisibility(View.INVISIBLE);
        contrastIndicator.setVisibility(View.INVISIBLE);
        exposureIndicator.setVisibility(View.INVISIBLE);
        hueIndicator.setVisibility(View.INVISIBLE);
        saturationIndicator.setVisibility(View.INVISIBLE);
        tempIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Puts the slider for the visible mode at its neutral point: 100 out of 200 for the numeric
     * modes, or position 50 on the colour bar for temperature. With no indicator visible, it does
     * nothing.
     */
    public void resetAdjustSeekBar() {
        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
            tempSeekBar.setColorBarPosition(50);
        }
    }

    /**
     * Leaves selectedSticker set. Only its edit mode is turned off.
     */
    public void clearSelection() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }

    /**
     * The progress view is hidden first, because pickImage shows it before leaving. Each handled
     * request code re-creates the banner ad when ads are enabled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgressView(false);
        LogUtils.log(tag, "requestCode: " + requestCode);
        LogUtils.log(tag, "resultCode : " + resultCode);
        // Text result: the file at "text_path" is decoded and added as a new sticker. A missing or
        // empty path returns early, and a file that fails to decode is skipped.
        if (requestCode == 444) {
            if (AppUtils.isAdEnabled(getAdContext())) {
                initBannerAd(R.id.adLayout);
            }
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("text_path")) {
                String filePath = data.getStringExtra("text_path");
                if (filePath == null || filePath.length() == 0) {
                    return;
                }
                try {
                    Bitmap textBitmap = BitmapFactory.decodeFile(filePath);
                    if (textBitmap != null) {
                        LogUtils.log(tag, "decodeFile getHeight is " + textBitmap.getHeight());
                        LogUtils.log(tag, "decodeFile getHeight is " + textBitmap.getWidth());
                        addStickerFromBitmap(textBitmap);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

            }

        } else if (requestCode == 292) {
            if (AppUtils.isAdEnabled(getAdContext())) {
                initBannerAd(R.id.adLayout);
            }
            // Only a successful gallery pick continues. The interstitial is shown before the
            // picked image is processed.
            if (resultCode == Activity.RESULT_OK) {
                showInterstitial();
                if (data != null && data.getData() != null) {
                    Uri fileUri = data.getData();
                    LogUtils.log(tag, "tmp_fileUri : " + fileUri.getPath());
                    // The content URI is turned into a file path through UriUtils. When that
                    // yields a non-empty path, it becomes photoFile, which later crops also use.
                    String selectedImagePath = UriUtils.getPath(getAdContext(), fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        LogUtils.log(tag, "selectedImagePath : " + selectedImagePath);
                        photoFile = new File(selectedImagePath);
                        LogUtils.log(tag, "fileUri : " + photoFile.getAbsolutePath());
                    }
                }
                // The picked file is loaded at full size and becomes imagePath, the file the
                // sticker-remove button reloads when no bitmap is held.
                if (photoFile != null && photoFile.exists()) {
                    imagePath = photoFile.getAbsolutePath();
                    LogUtils.log(tag, "file_path::" + imagePath);
                    loadImage(imagePath, false);
                } else {
                    dialogHelper.showMessage(getAdContext(), getString(R.string.Picture_not_exist_in_memory_card));
                }
            }
        } else if (requestCode == 393) {
            if (AppUtils.isAdEnabled(getAdContext())) {
                initBannerAd(R.id.adLayout);
            }
            // Crop result: the cropped file at "cropp_path" is loaded scaled to the screen width,
            // replacing the background.
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("cropp_path")) {
                String filePath = data.getStringExtra("cropp_path");
                if (filePath == null || filePath.length() == 0) {
                    return;
                }
                loadImage(filePath, true);
            }
        }
    }

    /**
     * Back first closes an open effects strip. Otherwise, unsaved work brings up the save dialog,
     * and only with no edits does the screen close.
     */
    @Override
    public void onBackPressed() {
        if (effectsLayout.getVisibility() == View.VISIBLE) {
            hideView(effectsLayout);
        } else if (edited) {
            clearSelection();
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Order matters here: imagePath, the image loader and the GPU filter objects must exist before
     * initViews, which starts the first image load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
        } else {
            // finish() does not end onCreate early, so the initialisation below still runs.
            finish();
        }

        initImageLoader();
        registerUpdateReceiver();
        lookupFilter = new GPUImageLookupFilter();
        gpuImage = new GPUImage(getAdContext());
        initViews();

    }

    /**
     * Releases the ad view and the broadcast receiver before the activity is torn down. Errors are
     * logged so super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        try {
            hideAdView(true);
            unregisterUpdateReceiver();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }

    /**
     * The view fades toward full opacity over 100 ms and is switched to VISIBLE only when the
     * animation ends. Before Jelly Bean it is shown at once.
     */
    public void showView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate()
                    .alpha(1.0F)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            view.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the "save changes" dialog, replacing any earlier one. Save starts a SaveTask that
     * finishes the activity on success, and Discard finishes at once without saving.
     */
    public void showSaveDialog() {
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getAdContext()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // finishAfter is true here, so a successful save closes the screen instead
                        // of sharing.
                        new SaveTask(true,true).execute(mainFrame);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        getAdContext().finish();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            dialog = builder.create();
            dialog.show();
            // Buttons can be coloured only after show(), because getButton returns null before the
            // dialog is created. A malformed colour preference makes parseColor throw after the
            // dialog is already showing, and the catch only logs it.
            int color = Color.parseColor(AppUtils.getStringPreference(getAdContext(),"APP_COLOR_THEME", "#424242"));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Opens the system picker for any image type, with request code 292. The progress view shown
     * here stays up until onActivityResult hides it.
     */
    public void pickImage() {
        try {
            hideAdView(false);
            showProgressView(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // Keeps the picker screen out of the recent-apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            if (AppUtils.isAdEnabled(getAdContext())) {
                startActivityWithAd(getAdContext(),intent,292);
            } else {
                startActivityForResult(intent, 292);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Crops only a file picked from the gallery. The local imagePath here shadows the field and
     * does not change it.
     */
    public void cropSelectedImage() {
        if (photoFile != null && photoFile.exists()) {
            String imagePath = photoFile.getAbsolutePath();
            LogUtils.log(tag, "file_path::" + imagePath);
            openCrop(imagePath);
        } else {
            dialogHelper.showMessage(getAdContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Handles the app's update broadcast. Its extras carry a JSON string under this package's name
     * plus ".SPLASH_DATA", which Gson parses into an UpdateResponse.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.log(tag, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            // The filter registers only this action, and the check repeats it before the extras
            // are read.
            if (intent.getAction().equals(getAdContext().getPackageName() + ".UPDATE_ACTION")) {
                LogUtils.log(tag, "UpdateAppData UPDATE_ACTION Call:");
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey(getAdContext().getPackageName() + ".SPLASH_DATA")) {
                    String response = bundle.getString(getAdContext().getPackageName() + ".SPLASH_DATA");
                    if (response != null && response.length() > 0) {
                        LogUtils.log(tag, "UpdateAppData response:" + response);
                        Type updateResponseType = new TypeToken<UpdateResponse>() {
                        }.getType();
                        // Status 1 or 2 marks the service unavailable and applies the update flag
                        // and notice. Status 3 marks it available and shows an alert. Any other
                        // status, or a null parse result, changes nothing.
                        UpdateResponse updateResponse = new Gson().fromJson(response, updateResponseType);
                        if (updateResponse != null && (updateResponse.status == 1 || updateResponse.status == 2)) {

                            // Service status
                            AppUtils.putPreference(getAdContext(), AppConstants.IS_SERVICE_AVAILABLE, false);
                            // Update flag
                            if (updateResponse.flag == 1) {
                                // An update flag of 1 stores that an update is available and
                                // releases the ads. Any other value stores false.
                                AppUtils.putPreference(getAdContext(), AppConstants.IS_UPDATE_AVAILABLE, true);
                                releaseAds();
                            } else {
                                AppUtils.putPreference(getAdContext(), AppConstants.IS_UPDATE_AVAILABLE, false);
                            }

                            //Notice show dialog
                            if (updateResponse.notice != null && (updateResponse.notice.type == 1 || updateResponse.notice.type == 2)) {
                                // A notice is shown only when its version is greater than the
                                // installed version code. For example, notice version 12 on
                                // version code 10 shows it, and version 10 does not.
                                if (updateResponse.notice.version > AppUtils.getVersionCode(getAdContext())) {
                                    dialogHelper.showNotice(getAdContext(), updateResponse.notice.type, updateResponse.notice.message);
                                }
                            }
                        } else if (updateResponse != null && updateResponse.status == 3) {
                            // Status 3 stores that the service is available and shows the
                            // no-service alert.
                            AppUtils.putPreference(getAdContext(), AppConstants.IS_SERVICE_AVAILABLE, true);
                            dialogHelper.showAlert(getAdContext(), getString(R.string.no_service_available), false, true);
                        }
                    }
                }
            }
        }
    }

}
