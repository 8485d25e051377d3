/*
 * Lets the user crop an image whose file path arrives in the "image_uri" extra, then saves the
 * crop and opens MagicActivity with the saved path. onCreate reads the path, wires the views and
 * starts loading: the media scanner turns the file into a content Uri, which is loaded into the
 * crop view while a progress view is shown. The ratio buttons only change the crop frame's mode.
 * The done button, once storage permission is granted, runs cropAndSave on a background task,
 * which writes a PNG to private storage, copies it to the public Pictures folder and forwards that
 * copy's path.
 */
package com.alsalix.photo.editor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.alsalix.photo.editor.R;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Extends AdBaseActivity, which supplies getAdContext, showProgressView, the storage-permission
 * calls, permissionHelper and the ad calls used here.
 */
public class CropActivity extends AdBaseActivity {

    /**
     * Private PNG target for the current crop; the done task sets it just before cropAndSave,
     * which writes to it.
     */
    File croppedFile;
    /**
     * Path handed to MagicActivity: cropAndSave sets it to the public copy, or to croppedFile's
     * path when the copy throws.
     */
    String outputPath;
    Button doneButton;
    private CropImageView cropImageView;
    private TextView freeCropButton;
    private TextView crop11Button;
    private TextView crop43Button;
    private TextView crop169Button;
    private TextView crop34Button;
    private TextView crop916Button;
    /**
     * Used as a filesystem path, not parsed as a Uri: loadImage wraps it in a File.
     */
    private String imageUri;
    String tag = getClass().getSimpleName();

    /**
     * Creates dst's parent folders and dst itself when missing, then copies src into it; an
     * existing dst is truncated by FileOutputStream and overwritten. Both channels are closed in
     * the finally block, even when the transfer throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = null;
        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();
        if (!dst.exists())
            dst.createNewFile();
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // A single transfer starting at position 0, with the source's full size as the count.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * When the extra is absent or empty, finish() is called, but it only schedules the close, so
     * onCreate still goes on to initViews afterwards.
     */
    private void readImageUri() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("image_uri")) {
            imageUri = bundle.getString("image_uri");
            LogUtils.log(tag, "file_path:" + imageUri);
        }
        if (imageUri == null || imageUri.length() == 0) {
            LogUtils.log(tag, "finish!!!");
            finish();
        }
    }

    /**
     * Binds the done button and the six ratio buttons to the shared clickListener and styles the
     * crop view. It ends by starting the image load, so the views must be bound before loadImage
     * runs.
     */
    private void initViews() {
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(clickListener);
        cropImageView = (CropImageView) findViewById(R.id.cropimageview);
        // Square is the starting mode, matching the 1:1 button.
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        cropImageView.setFrameColor(ContextCompat.getColor(getAdContext(), R.color.frame));
        cropImageView.setHandleColor(ContextCompat.getColor(getAdContext(), R.color.handle));
        cropImageView.setGuideColor(ContextCompat.getColor(getAdContext(), R.color.guide));
        freeCropButton = (TextView) findViewById(R.id.free_crop_btn);
        crop11Button = (TextView) findViewById(R.id.crop_11_btn);
        crop43Button = (TextView) findViewById(R.id.crop_43_btn);
        crop169Button = (TextView) findViewById(R.id.crop_169_btn);
        crop34Button = (TextView) findViewById(R.id.crop_34_btn);
        crop916Button = (TextView) findViewById(R.id.crop_916_btn);
        freeCropButton.setOnClickListener(clickListener);
        crop11Button.setOnClickListener(clickListener);
        crop43Button.setOnClickListener(clickListener);
        crop169Button.setOnClickListener(clickListener);
        crop34Button.setOnClickListener(clickListener);
        crop916Button.setOnClickListener(clickListener);
        loadImage();

    }

    /**
     * Writes the crop to croppedFile, then copies it to the public Pictures folder and keeps that
     * path in outputPath, or the private path when the copy fails. Returns the private path, while
     * the caller forwards outputPath.
     */
    private String cropAndSave() {
        Bitmap croppedImage = cropImageView.getCroppedBitmap();
        // try-with-resources closes the stream even when compress fails; an IOException is only
        // printed, so the scan and copy below still run on whatever was written.
        try (FileOutputStream out = new FileOutputStream(croppedFile)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            croppedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((MyApplication) getApplication()).scanMedia(this.croppedFile);
        LogUtils.log(tag, "crop_path:" + croppedFile.getAbsolutePath());
        /*Output Image*/
        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Granny Photo Editor/" + "cropped_" + System.currentTimeMillis() / 1000 + ".png";
        File outputfile = new File(outputPath);
        try {
            copyFile(croppedFile, outputfile);
        } catch (IOException e) {
            e.printStackTrace();
            outputPath = croppedFile.getAbsolutePath();
        }

        return this.croppedFile.getAbsolutePath();
    }

    /**
     * One listener serves all seven buttons and tells them apart by view identity. Every click
     * first checks storage permission; when it is missing, the request is made and the click is
     * otherwise dropped, so the user has to tap again after granting.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            boolean permissionsRequested = false;
            if (!hasStoragePermission()) {
                permissionsRequested = true;
                requestStoragePermission(AppConstants.STORAGE_PERMISSIONS);
            }

            if (!permissionsRequested) {
                if (view == doneButton) {
                    try {
                        // The PNG encoding and file copy run off the UI thread; onPreExecute shows
                        // the progress view before doInBackground starts.
                        new AsyncTask<Void, Void, Void>() {
                            // Set only by the catch in doInBackground and read in onPostExecute,
                            // which AsyncTask runs after it on the UI thread.
                            boolean failed;

                            protected Void doInBackground(Void... params) {
                                try {
                                    // A new private file for each press, named by whole seconds
                                    // like the public copy; it must be set here because
                                    // cropAndSave writes to it.
                                    croppedFile = new File(getFilesDir(), "cropped_" + System.currentTimeMillis() / 1000 + ".png");
                                    cropAndSave();
                                    // The next screen is started and this one finished from the
                                    // background thread; on success onPostExecute calls finish()
                                    // once more.
                                    Intent intent = new Intent(getApplicationContext(), MagicActivity.class);
                                    // MagicActivity receives the public copy, not the private
                                    // file, unless the copy failed.
                                    intent.putExtra("image_uri", outputPath);
                                    startActivity(intent);
                                    finish();
                                } catch (Exception e) {
                                    // cropAndSave catches its own IOExceptions, so only other
                                    // exceptions reach here, for example a null cropped bitmap,
                                    // and they flag the run as failed.
                                    LogUtils.logError(getAdContext(), "cropped_", e);
                                    failed = true;
                                }
                                return null;
                            }

                            // Runs even when doInBackground caught an exception, so the progress
                            // view is hidden either way. A failed crop says so and keeps the
                            // screen open for another try.
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                showProgressView(false);
                                if (failed) {
                                    permissionHelper.showMessage(getAdContext(), getString(R.string.failed_to_save));
                                } else {
                                    finish();
                                }
                            }

                            protected void onPreExecute() {
                                super.onPreExecute();
                                showProgressView(true);
                            }
                        }.execute();
                    } catch (Exception e) {
                        // Catches only errors from creating or starting the task; errors inside
                        // the task go to its own catch.
                        LogUtils.logError(getAdContext(), "cropped_", e);
                    }
                } else if (view == freeCropButton) {
                    try {
                        // The ratio buttons only switch the frame's mode; the image is not touched
                        // until done is pressed.
                        cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (view == crop11Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (view == crop43Button) {
                    try {
                        // RATIO_4_3 and RATIO_16_9 are the landscape frames; RATIO_3_4 and
                        // RATIO_9_16 below are their portrait counterparts.
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (view == crop169Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (view == crop34Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (view == crop916Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        }
    };

    // Scans the source file so the crop view can load it through its content Uri.
    private void loadImage() {

        LogUtils.log(tag, "file_path:" + imageUri);
        try {
            // The progress view is hidden on every outcome: load success or error, a null scan
            // result, a path that is not a file, or an exception.
            showProgressView(true);
            // A null imageUri makes this File constructor throw NullPointerException, which the
            // outer catch turns into the load-failure message.
            File src_file = new File(imageUri);
            // isFile is false for a missing path or a directory, and that case goes straight to
            // the failure message.
            if (src_file.isFile()) {

                // Passing null for the MIME types lets the scanner infer the type from the file
                // extension.
                MediaScannerConnection.scanFile(getAdContext(), new String[]{src_file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    // The scan result arrives off the UI thread, so loading into the view is
                    // posted back to it. A null uri means the scan gave nothing: no load starts
                    // and the failure is shown.
                    public void onScanCompleted(String path, final Uri uri) {
                        if (uri != null) {
                            try {
                                getAdContext().runOnUiThread(new Runnable() {
                                    public void run() {
                                        LogUtils.log(tag, "picUri : " + uri);
                                        try {
                                            // startLoad reports through LoadCallback; both onError
                                            // and onSuccess hide the progress view.
                                            cropImageView.startLoad(uri, new LoadCallback() {
                                                public void onError() {
                                                    showProgressView(false);
                                                    permissionHelper.showMessage(getAdContext(), getString(R.string.Fail_to_load_image));
                                                }

                                                public void onSuccess() {
                                                    showProgressView(false);
                                                }
                                            });
                                        } catch (Exception e) {
                                            LogUtils.logError(getAdContext(), tag, e);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                LogUtils.logError(getAdContext(), tag, e);
                                showProgressView(false);
                                permissionHelper.showMessage(getAdContext(), getString(R.string.Fail_to_load_image));
                            }
                        } else {
                            getAdContext().runOnUiThread(new Runnable() {
                                public void run() {
                                    showProgressView(false);
                                    permissionHelper.showMessage(getAdContext(), getString(R.string.Fail_to_load_image));
                                }
                            });
                        }
                    }
                });
            } else {
                showProgressView(false);
                permissionHelper.showMessage(getAdContext(), getString(R.string.Fail_to_load_image));
            }
        } catch (Exception e) {
            LogUtils.logError(getAdContext(), tag, e);
            showProgressView(false);
            permissionHelper.showMessage(getAdContext(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Hides the progress view when any result comes back, whatever the request code.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        showProgressView(false);
    }

    /**
     * Order matters: initViews needs the layout set and imageUri read, since it ends by loading
     * the image.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Hides the status bar for the crop screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        readImageUri();
        initViews();
        // The banner and interstitial are set up only when AppUtils reports ads as enabled.
        if (AppUtils.isAdEnabled(getAdContext())) {
            initBannerAd(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    public void onDestroy() {
        // hideAdView is wrapped so that an exception from it cannot stop super.onDestroy from
        // running.
        try {
            hideAdView(true);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }


}
