/*
 * Lets the user recolor a sticker image whose file path arrives in the "sticker_path" intent
 * extra, then saves the result. onCreate starts two loaders for that path, and each one stores the
 * untinted bitmap in originalBitmap. A tap on one of ten preset swatches, the transparent default
 * or a color from the picker dialog recomputes filteredBitmap from originalBitmap and resets the
 * opacity seek bar. Moving that bar makes adjustedBitmap from filteredBitmap, while a second bar
 * sets a hue filter on the preview view itself. The OK button runs SaveImageTask on the preview,
 * which saves it, broadcasts the saved file name and closes the activity.
 */
package com.alsalix.photo.editor.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.filter.ColorFilters;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StikerEdit extends AdBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
    /**
     * Untinted sticker from the most recent loader callback. Every tint starts from this bitmap,
     * so picking a second color replaces the first one instead of stacking on it.
     */
    Bitmap originalBitmap;
    /**
     * Current tinted sticker. The opacity seek bar always derives its output from this bitmap, not
     * from the preview.
     */
    Bitmap filteredBitmap;
    /**
     * Hex strings for the transparent default and the ten presets, set in onCreate. Each one is
     * parsed twice: once to fill its swatch and once in onClick to tint the sticker, so a swatch
     * always shows the color it applies.
     */
    String defaultColorHex;
    String colorHex1;
    String colorHex2;
    String colorHex3;
    String colorHex4;
    String colorHex5;
    String colorHex6;
    String colorHex7;
    String colorHex8;
    String colorHex9;
    String colorHex10;

    ImageView defaultSwatch;
    ImageView colorSwatch1;
    ImageView colorSwatch2;
    ImageView colorSwatch3;
    ImageView colorSwatch4;
    ImageView colorSwatch5;
    ImageView colorSwatch6;
    ImageView colorSwatch7;
    ImageView colorSwatch8;
    ImageView colorSwatch9;
    ImageView colorSwatch10;
    ImageView colorPickButton;
    /**
     * Output of the most recent opacity change. It is only displayed and is never used as input to
     * a later step.
     */
    Bitmap adjustedBitmap;
    Button okButton;
    Button backButton;
    String stickerPath;

    ImageLoader imageLoader;
    /**
     * -1 is 0xFFFFFFFF, opaque white, which is the picker dialog's starting color until the user
     * confirms a pick.
     */
    private int selectedColor = -1;
    ImageView stickerPreview;
    /**
     * There is one indicator per selectable choice: the default, the ten swatches and the picker.
     * Each selection path hides all of them and then shows its own, so after onCreate exactly one
     * is visible.
     */
    ImageView defaultIndicator;
    ImageView colorSwatch1Indicator;
    ImageView colorSwatch2Indicator;
    ImageView colorSwatch3Indicator;
    ImageView colorSwatch4Indicator;
    ImageView colorSwatch5Indicator;
    ImageView colorSwatch6Indicator;
    ImageView colorSwatch7Indicator;
    ImageView colorSwatch8Indicator;
    ImageView colorSwatch9Indicator;
    ImageView colorSwatch10Indicator;
    ImageView pickerIndicator;

    SeekBar colorSeekBar;
    /**
     * Listener for the second seek bar. It maps progress to a signed offset centered on 100 and
     * passes it to ColorFilters.adjustHue.
     */
    SeekBar.OnSeekBarChangeListener hueChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekbar, int current, boolean fromUser) {
            LogUtils.log(logTag, "Hue Adjust Seekbar");
            float pvalue;
            // Progress 130 gives 30 and progress 40 gives -60. At 100 both branches give 0.
            if (current == 100) {
                pvalue = 0.0f;
            } else {
                pvalue = current - 100.0f;
            }
            // The filter is set on the ImageView and not drawn into any bitmap, so it stays in
            // place when the opacity bar or a swatch swaps the displayed bitmap.
            stickerPreview.setColorFilter(ColorFilters.adjustHue(pvalue));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekbar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekbar) {
        }
    };
    SeekBar adjustSeekBar;
    /**
     * Set by saveBitmapToTempFile. It stays null until a loader has finished and the temp folder
     * could be made.
     */
    File tempFile;
    File storageDir;
    /**
     * Returns a new ARGB_8888 bitmap the size of the input, tinted with overlayColor. The input
     * bitmap is not modified.
     */
    public static Bitmap applyColorOverlay(Bitmap image, int overlayColor) {
        // No sticker loaded yet: nothing to tint
        if (image == null) {
            return null;
        }

        // Create a blank bitmap with the same dimensions
        Paint paint = new Paint();
        Bitmap blackAndWhite = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blackAndWhite);
        paint.setColorFilter(new PorterDuffColorFilter(overlayColor, PorterDuff.Mode.OVERLAY));
        canvas.drawBitmap(image, 0, 0, paint);

        Bitmap finalImage = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(finalImage);
        // With SRC_ATOP the filter color is composited onto each pixel, which keeps the pixel's
        // alpha. An opaque color such as #8d5524 turns every visible pixel that color, so the
        // sticker becomes a flat shape in it. The default #00000000 has zero alpha, so (1 - Sa) is
        // 1 and every pixel passes through unchanged.
        paint.setColorFilter(new PorterDuffColorFilter(overlayColor, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(image, 0, 0, paint);

        return finalImage;
    }
    /**
     * Writes the given bitmap as PNG to the shared temp file and records that file in tempFile.
     * Failures are only logged, so the caller cannot tell whether the write succeeded.
     */
    private void saveBitmapToTempFile(Bitmap currentModifiedBitmap) {

        tempFile = getTempFile();
        if (tempFile == null) {
            Log.d(logTag, "Error creating media file, check storage permissions: ");
            return;
        }

        try {
            FileOutputStream fos = new FileOutputStream(tempFile);
            // PNG is lossless, so Android ignores the quality argument here.
            currentModifiedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(logTag, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(logTag, "Error accessing file: " + e.getMessage());
        }

    }
    private void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }
    /**
     * Every call returns the same path under a hidden ".TEMP" folder on external storage, so each
     * save overwrites the previous one.
     */
    private File getTempFile() {
        File destinationFolder = new File(Environment.getExternalStorageDirectory() + "/.TEMP");
        // Because of short-circuiting, mkdirs runs only when the folder is missing. Null is
        // returned only when the folder is missing and cannot be created.
        if (destinationFolder.exists() || destinationFolder.mkdirs()) {
            return new File(destinationFolder.getPath() + File.separator + "img.png");
        } else {
            return null;
        }
    }
    /**
     * Redraws the bitmap into a new one with the paint alpha applied, so the source bitmap keeps
     * its full opacity and can be faded again later.
     */
    public Bitmap applyAlpha(Bitmap bitmapToAlter, int alphaLevel) {
        if (bitmapToAlter == null) {
            return null;
        }

        // needed to ensure transparency
        Bitmap bmpWithTransparency = Bitmap.createBitmap(
                bitmapToAlter.getWidth(), bitmapToAlter.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bmpWithTransparency);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        // Paint alpha scales each pixel's own alpha. With a level of 128, an opaque pixel ends at
        // about 50% and a pixel that was already at 50% ends at about 25%.
        paint.setAlpha(alphaLevel);
        canvas.drawBitmap(bitmapToAlter, 0, 0, paint);
        return bmpWithTransparency;

    }
    /**
     * "0" until the first loader callback saves the untinted sticker to the temp file, then "1".
     * This limits that save to one even though two loaders report.
     */
    String savedFlag;
    /**
     * Passed to AppUtils.saveBitmap when the OK button saves the preview.
     */
    private int saveQuality = 100;
    private String saveFormat = "png";
    /**
     * "0" after a color is chosen and "1" after an opacity change. It records which kind of edit
     * came last.
     */
    String editMode;
    /**
     * Hides all twelve indicators. Callers show the one for the new choice right after this.
     */
    public void hideAllIndicators() {
        defaultIndicator.setVisibility(View.GONE);
        colorSwatch1Indicator.setVisibility(View.GONE);
        colorSwatch2Indicator.setVisibility(View.GONE);
        colorSwatch3Indicator.setVisibility(View.GONE);
        colorSwatch4Indicator.setVisibility(View.GONE);
        colorSwatch5Indicator.setVisibility(View.GONE);
        colorSwatch6Indicator.setVisibility(View.GONE);
        colorSwatch7Indicator.setVisibility(View.GONE);
        colorSwatch8Indicator.setVisibility(View.GONE);
        colorSwatch9Indicator.setVisibility(View.GONE);
        colorSwatch10Indicator.setVisibility(View.GONE);
        pickerIndicator.setVisibility(View.GONE);
    }
    /**
     * Every click, including OK and Back, first resets the "Common_Counter" preference and runs
     * the shared ad handling. Only the first two calls are inside the try, so only their failures
     * are caught and logged.
     */
    @Override
    public void onClick(View v) {
        try {
            AppUtils.putIntPreference(getAdContext(), "Common_Counter", 0);
            AppUtils.handleCommonClick(getAdContext());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        showInterstitial();
        rotateAd();
        // The view id chooses the action. All color cases follow the same order: tint from
        // originalBitmap, show it, move the indicator, then reset opacity.
        switch (v.getId()) {

            // Color.parseColor accepts "#RRGGBB", so "#ffe0bd" becomes the opaque color
            // 0xFFFFE0BD. If no sticker has loaded yet, applyColorOverlay returns null and the
            // preview is cleared.
            case R.id.c1:
                editMode = "0";
                filteredBitmap = applyColorOverlay(originalBitmap, Color.parseColor(colorHex1));
                stickerPreview.setImageBitmap(
                        filteredBitmap
                );
                hideAllIndicators();
                colorSwatch1Indicator.setVisibility(View.VISIBLE);
                // This comes after editMode is set to "0". If the bar was elsewhere, the change
                // fires onProgressChanged, which sets editMode to "1" and shows a fully opaque
                // copy. At 255 already, SeekBar fires no callback, and the bitmap just shown is
                // already fully opaque.
                colorSeekBar.setProgress(255);
                break;

            case R.id.c2:
                editMode = "0";
                filteredBitmap = applyColorOverlay(originalBitmap, Color.parseColor(colorHex2));

                stickerPreview.setImageBitmap(
                        filteredBitmap
                );
                hideAllIndicators();
                colorSwatch2Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;

            case R.id.c3:
                editMode = "0";
                filteredBitmap = applyColorOverlay(originalBitmap, Color.parseColor(colorHex3));

                stickerPreview.setImageBitmap(
                        filteredBitmap
                );
                hideAllIndicators();
                colorSwatch3Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;

            case R.id.c4:
                editMode = "0";
                filteredBitmap = applyColorOverlay(originalBitmap, Color.parseColor(colorHex4));

                stickerPreview.setImageBitmap(
                        filteredBitmap
                );
                hideAllIndicators();
                colorSwatch4Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;

            case R.id.c5:
                editMode = "0";
                filteredBitmap = applyColorOverlay(originalBitmap, Color.parseColor(colorHex5));

                stickerPreview.setImageBitmap(
                        filteredBitmap
                );
                hideAllIndicators();
                colorSwatch5Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;

            case R.id.c6:
                editMode = "0";
                filteredBitmap = applyColorOverlay(originalBitmap, Color.parseColor(colorHex6));

                stickerPreview.setImageBitmap(
                        filteredBitmap
                );
                hideAllIndicators();
                colorSwatch6Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;

            case R.id.c7:
                editMode = "0";
                filteredBitmap = applyColorOverlay(originalBitmap, Color.parseColor(colorHex7));

                stickerPreview.setImageBitmap(
                        filteredBitmap
                );
                hideAllIndicators();
                colorSwatch7Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c8:
                editMode = "0";
                filteredBitmap = applyColorOverlay(originalBitmap, Color.parseColor(colorHex8));

                stickerPreview.setImageBitmap(
                        filteredBitmap
                );
                hideAllIndicators();
                colorSwatch8Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;

            case R.id.c9:
                editMode = "0";
                filteredBitmap = applyColorOverlay(originalBitmap, Color.parseColor(colorHex9));

                stickerPreview.setImageBitmap(
                        filteredBitmap
                );
                hideAllIndicators();
                colorSwatch9Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c10:
                editMode = "0";
                filteredBitmap = applyColorOverlay(originalBitmap, Color.parseColor(colorHex10));

                stickerPreview.setImageBitmap(
                        filteredBitmap
                );
                hideAllIndicators();
                colorSwatch10Indicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;

            // The default color is fully transparent, so this restores the sticker's own colors.
            case R.id.img_default:
                editMode = "0";
                filteredBitmap = applyColorOverlay(originalBitmap, Color.parseColor(defaultColorHex));

                stickerPreview.setImageBitmap(filteredBitmap);
                hideAllIndicators();
                defaultIndicator.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;

            // Opens the color picker dialog, starting from the last confirmed color. Only the
            // positive button changes anything, and its color is used as an int without parsing.
            case R.id.img_color_pk:
                ColorPickerDialogBuilder.with(this)
                        .setTitle("Choose color")
                        .initialColor(selectedColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(10)
                        .setOnColorChangedListener(new OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int color) {
                                Log.d("ColorPicker", "onColorChanged: 0x" + Integer.toHexString(color));
                            }
                        })
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // The pick is stored before anything else, so the next dialog
                                // opens with this color even if the tint below is skipped.
                                setSelectedColor(selectedColor);
                                // The tint, indicator and opacity reset run only when the dialog
                                // passes a non-null allColors array.
                                if (allColors != null) {
                                    StringBuilder sb = null;
                                    for (Integer color : allColors) {
                                        if (color == null)
                                            continue;
                                        if (sb == null)
                                            sb = new StringBuilder("Color List:");
                                        sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                                    }
                                    filteredBitmap = applyColorOverlay(originalBitmap, selectedColor);

                                    stickerPreview.setImageBitmap(filteredBitmap);
                                    hideAllIndicators();
                                    pickerIndicator.setVisibility(View.VISIBLE);
                                    editMode = "0";
                                    colorSeekBar.setProgress(255);
                                }
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .showBorder(false)
                        .showColorEdit(true)
                        .showAlphaSlider(false)
                        .showLightnessSlider(true)
                        .setColorEditTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_bright))
                        .build()
                        .show();
                break;

            // tempFile is non-null only after a loader has finished. While it is null, the log
            // line throws, the catch logs the exception, and no save task starts.
            case R.id.btn_ok:
                try {
                    LogUtils.log(logTag, "" + tempFile.getAbsolutePath());

                    // The arguments ask for a broadcast, not an immediate finish. The preview view
                    // is the task's only parameter.
                    new SaveImageTask(true, false).execute(stickerPreview);

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                break;
            // The activity closes without saving. The ad calls above have already run for this
            // click.
            case R.id.btn_back:
                finish();
                break;

        }
    }

    /**
     * Wires the layout, presets, swatch drawables and click handling, then starts loading the
     * sticker. Colors can be chosen before the sticker arrives, but the preview stays empty until
     * a loader callback sets originalBitmap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stiker_edit);
        // Banner and interstitial ads are set up only when AppUtils reports ads enabled.
        if (AppUtils.isAdEnabled(getAdContext())) {
            initBannerAd(R.id.adLayout);
            showInterstitialIfNeeded();
        }
        // Reset here so the first loader callback of this activity writes the temp file.
        savedFlag = "0";
        editMode = "0";
        storageDir = Environment.getExternalStorageDirectory();
        defaultColorHex = "#00000000";
        colorHex1 = "#ffe0bd";
        colorHex2 = "#ffcd94";
        colorHex3 = "#eac086";
        colorHex4 = "#ffad60";
        colorHex5 = "#ffe39f";
        colorHex6 = "#8d5524";
        colorHex7 = "#c68642";
        colorHex8 = "#e0ac69";
        colorHex9 = "#f1c27d";
        colorHex10 = "#ffdbac";
        okButton = (Button) findViewById(R.id.btn_ok);
        backButton = (Button) findViewById(R.id.btn_back);
        stickerPreview = (ImageView) findViewById(R.id.img_stiker);
        defaultSwatch = (ImageView) findViewById(R.id.img_default);
        colorSeekBar = (SeekBar) findViewById(R.id.seekbar_color);
        colorSeekBar.setOnSeekBarChangeListener(this);
        colorSwatch1 = (ImageView) findViewById(R.id.c1);
        colorSwatch2 = (ImageView) findViewById(R.id.c2);
        colorSwatch3 = (ImageView) findViewById(R.id.c3);
        colorSwatch4 = (ImageView) findViewById(R.id.c4);
        colorSwatch5 = (ImageView) findViewById(R.id.c5);
        colorSwatch6 = (ImageView) findViewById(R.id.c6);
        colorSwatch7 = (ImageView) findViewById(R.id.c7);
        colorSwatch8 = (ImageView) findViewById(R.id.c8);
        colorSwatch9 = (ImageView) findViewById(R.id.c9);
        colorSwatch10 = (ImageView) findViewById(R.id.c10);

        colorPickButton = (ImageView) findViewById(R.id.img_color_pk);
        defaultIndicator = (ImageView) findViewById(R.id.img_default_r);
        colorSwatch1Indicator = (ImageView) findViewById(R.id.c1_r);
        colorSwatch2Indicator = (ImageView) findViewById(R.id.c2_r);
        colorSwatch3Indicator = (ImageView) findViewById(R.id.c3_r);
        colorSwatch4Indicator = (ImageView) findViewById(R.id.c4_r);
        colorSwatch5Indicator = (ImageView) findViewById(R.id.c5_r);
        colorSwatch6Indicator = (ImageView) findViewById(R.id.c6_r);
        colorSwatch7Indicator = (ImageView) findViewById(R.id.c7_r);
        colorSwatch8Indicator = (ImageView) findViewById(R.id.c8_r);
        colorSwatch9Indicator = (ImageView) findViewById(R.id.c9_r);
        colorSwatch10Indicator = (ImageView) findViewById(R.id.c10_r);
        pickerIndicator = (ImageView) findViewById(R.id.img_color_pk_r);
        hideAllIndicators();
        defaultIndicator.setVisibility(View.VISIBLE);
        try {
            // The stored theme string defaults to "#424242". If the stored value is malformed,
            // parseColor throws, the catch logs it and the picker button keeps its untinted look.
            int color = Color.parseColor(AppUtils.getStringPreference(getAdContext(), "APP_COLOR_THEME", "#424242"));
            colorPickButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Each swatch gets its own drawable filled with the same hex used for its tint, with a
        // corner radius of 5 pixels.
        GradientDrawable colorSwatchGradientDrawable1 = new GradientDrawable();
        colorSwatchGradientDrawable1.setColor(Color.parseColor(colorHex1)); // Changes this drawbale to use a single color instead of a gradient
        colorSwatchGradientDrawable1.setCornerRadius(5);
        colorSwatch1.setImageDrawable(colorSwatchGradientDrawable1);

        GradientDrawable colorSwatchGradientDrawable2 = new GradientDrawable();
        colorSwatchGradientDrawable2.setColor(Color.parseColor(colorHex2)); // Changes this drawbale to use a single color instead of a gradient
        colorSwatchGradientDrawable2.setCornerRadius(5);
        colorSwatch2.setImageDrawable(colorSwatchGradientDrawable2);

        GradientDrawable colorSwatchGradientDrawable3 = new GradientDrawable();
        colorSwatchGradientDrawable3.setColor(Color.parseColor(colorHex3)); // Changes this drawbale to use a single color instead of a gradient
        colorSwatchGradientDrawable3.setCornerRadius(5);
        colorSwatch3.setImageDrawable(colorSwatchGradientDrawable3);

        GradientDrawable colorSwatchGradientDrawable4 = new GradientDrawable();
        colorSwatchGradientDrawable4.setColor(Color.parseColor(colorHex4)); // Changes this drawbale to use a single color instead of a gradient
        colorSwatchGradientDrawable4.setCornerRadius(5);
        colorSwatch4.setImageDrawable(colorSwatchGradientDrawable4);

        GradientDrawable colorSwatchGradientDrawable5 = new GradientDrawable();
        colorSwatchGradientDrawable5.setColor(Color.parseColor(colorHex5)); // Changes this drawbale to use a single color instead of a gradient
        colorSwatchGradientDrawable5.setCornerRadius(5);
        colorSwatch5.setImageDrawable(colorSwatchGradientDrawable5);

        GradientDrawable colorSwatchGradientDrawable6 = new GradientDrawable();
        colorSwatchGradientDrawable6.setColor(Color.parseColor(colorHex6)); // Changes this drawbale to use a single color instead of a gradient
        colorSwatchGradientDrawable6.setCornerRadius(5);
        colorSwatch6.setImageDrawable(colorSwatchGradientDrawable6);

        GradientDrawable colorSwatchGradientDrawable7 = new GradientDrawable();
        colorSwatchGradientDrawable7.setColor(Color.parseColor(colorHex7)); // Changes this drawbale to use a single color instead of a gradient
        colorSwatchGradientDrawable7.setCornerRadius(5);
        colorSwatch7.setImageDrawable(colorSwatchGradientDrawable7);

        GradientDrawable colorSwatchGradientDrawable8 = new GradientDrawable();
        colorSwatchGradientDrawable8.setColor(Color.parseColor(colorHex8)); // Changes this drawbale to use a single color instead of a gradient
        colorSwatchGradientDrawable8.setCornerRadius(5);
        colorSwatch8.setImageDrawable(colorSwatchGradientDrawable8);

        GradientDrawable colorSwatchGradientDrawable9 = new GradientDrawable();
        colorSwatchGradientDrawable9.setColor(Color.parseColor(colorHex9)); // Changes this drawbale to use a single color instead of a gradient
        colorSwatchGradientDrawable9.setCornerRadius(5);
        colorSwatch9.setImageDrawable(colorSwatchGradientDrawable9);

        GradientDrawable colorSwatchGradientDrawable10 = new GradientDrawable();
        colorSwatchGradientDrawable10.setColor(Color.parseColor(colorHex10)); // Changes this drawbale to use a single color instead of a gradient
        colorSwatchGradientDrawable10.setCornerRadius(5);
        colorSwatch10.setImageDrawable(colorSwatchGradientDrawable10);
        // Every clickable view goes to onClick, which tells them apart by id.
        defaultSwatch.setOnClickListener(this);
        colorSwatch1.setOnClickListener(this);
        colorSwatch2.setOnClickListener(this);
        colorSwatch3.setOnClickListener(this);
        colorSwatch4.setOnClickListener(this);
        colorSwatch5.setOnClickListener(this);
        colorSwatch6.setOnClickListener(this);
        colorSwatch7.setOnClickListener(this);
        colorSwatch8.setOnClickListener(this);
        colorSwatch9.setOnClickListener(this);
        colorSwatch10.setOnClickListener(this);
        colorPickButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();
        // May be null if the extra is absent. The same string is given to both loaders below.
        stickerPath = getIntent().getStringExtra("sticker_path");
        LogUtils.log(logTag, "stiker_path--------" + stickerPath);

        // First of two loads of the same path. Whichever callback runs later overwrites
        // originalBitmap and the preview, and any tint chosen before that is replaced by the
        // default.
        Glide.with(getApplicationContext()).load(stickerPath).asBitmap().into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                originalBitmap = bitmap;
                filteredBitmap = applyColorOverlay(originalBitmap, Color.parseColor(defaultColorHex));

                stickerPreview.setImageBitmap(filteredBitmap);
                // Only the first callback to finish writes the temp file, and it writes the
                // untinted bitmap, not the tinted one.
                if (savedFlag.equals("0")) {
                    savedFlag = "1";
                    saveBitmapToTempFile(originalBitmap);
                }
            }
        });

        imageLoader.loadImage("file://" + stickerPath,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        originalBitmap = bitmap;
                        filteredBitmap = applyColorOverlay(originalBitmap, Color.parseColor(defaultColorHex));

                        stickerPreview.setImageBitmap(filteredBitmap);
                        if (savedFlag.equals("0")) {
                            savedFlag = "1";
                            saveBitmapToTempFile(originalBitmap);
                        }
                    }

                    // A failed load is ignored. The Glide load above may still fill the preview.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                }
        );
        // Wired last, after both loads have started.
        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_color);
        adjustSeekBar.setOnSeekBarChangeListener(hueChangeListener);
    }

    /**
     * The progress value is used directly as Paint alpha, which takes 0 to 255. Until the sticker
     * has loaded filteredBitmap is null, and the preview stays empty.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any change, from the user or from setProgress in a color case, marks the last edit as an
        // opacity change.
        editMode = "1";
        // Built from filteredBitmap and not from adjustedBitmap, so fades never compound: moving
        // to 128 twice gives the same result as moving there once.
        adjustedBitmap = applyAlpha(filteredBitmap, progress);
        stickerPreview.setImageBitmap(adjustedBitmap);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    /**
     * Saves whatever the preview view yields, off the main thread, and then reports the result on
     * it. The two flags choose what happens after a save that returned a name.
     */
    private class SaveImageTask extends AsyncTask<ImageView, Void, String> {

        /**
         * finish takes precedence over broadcastResult. With both false, a save only hides the
         * progress view.
         */
        final boolean broadcastResult;
        final boolean finish;

        public SaveImageTask(boolean broadcastResult, boolean finish) {
            this.broadcastResult = broadcastResult;
            this.finish = finish;
        }

        /**
         * params[0] is the ImageView passed to execute. Any exception is logged and gives null,
         * which handleSaveResult treats as a failed save.
         */
        protected String saveStickerImage(ImageView... params) {
            String filename = null;
            try {
                Bitmap bitmap = AppUtils.getBitmapFromView(params[0]);
                if (bitmap != null) {
                    filename = AppUtils.saveBitmap(getAdContext(), bitmap, "temp", saveQuality, saveFormat);
                }
            } catch (Exception e) {
                LogUtils.logError(getAdContext(), "SaveFilesTask", e);
            }
            return filename;
        }

        /**
         * Always hides the progress view first. A null or empty name keeps the activity open
         * without a message, and the toast shows only if the steps below throw.
         */
        protected void handleSaveResult(String filename) {
            super.onPostExecute(filename);
            try {
                showProgressView(false);
                if (filename != null && !filename.isEmpty()) {
                    if (this.finish) {
                        getAdContext().finish();
                    } else if (this.broadcastResult) {
                        // Sends two broadcasts in order: "ACTION_LIST" carrying FINISHLIST=FINISH,
                        // then "ACTION_DASH" carrying the saved file name under "sticker_path".
                        // The activity closes only after both are sent.
                        Intent intent = new Intent();
                        intent.setAction("ACTION_LIST");
                        Bundle bundle = new Bundle();
                        bundle.putString("FINISHLIST", "FINISH");
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                        Intent intent2 = new Intent();
                        intent2.setAction("ACTION_DASH");
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("sticker_path", filename);
                        intent2.putExtras(bundle2);
                        sendBroadcast(intent2);
                        finish();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getAdContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                LogUtils.logException(e);
            }
        }
        /**
         * Runs on a background thread. It only delegates, so the save logic sits in
         * saveStickerImage.
         */
        @Override
        protected String doInBackground(ImageView... params) {
            return saveStickerImage(params);
        }
        @Override
        protected void onPostExecute(String filename) {
            handleSaveResult(filename);
        }

        /**
         * Runs on the main thread before the background work. The progress view shown here is
         * hidden again in handleSaveResult.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressView(true);
        }
    }
}
