/*
 * Shows one image of a numbered online set full screen with pinch zoom, steps through the set with
 * previous and next taps, and can save the shown image to local storage. onCreate reads the start
 * number and the address prefix from the intent, picks the set's last number from that prefix, and
 * loads the first image through Glide. Previous, next and the three download buttons all rebuild
 * the image address from baseUrl and position. The download buttons go through startDownload and
 * DownloadImageTask, whose finish step reads pendingAction to choose between a "set as" chooser
 * through scanAndOpenImage, a share, or only saving. The delete button removes the file the latest
 * download wrote to.
 */
package com.alsalix.photo.editor.Idea;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alsalix.photo.editor.Activity.AdBaseActivity;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.alsalix.photo.editor.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdeaWall extends AdBaseActivity implements View.OnClickListener {

    ImageView actionDownloadIcon;
    /**
     * Address prefix from the intent's imgurl_name extra; adding a number and ").jpg" gives one
     * image's address, so position 7 ends it in 7).jpg. onCreate also searches it for a set name
     * to choose pageLimit.
     */
    String baseUrl;
    FrameLayout deleteFrame;
    FrameLayout downloadFrame;
    String fileName;
    String filePath;
    ImageView nextIcon;
    ImageView photoView;
    /**
     * The set's last image number; previous and next wrap around between 1 and it. onCreate
     * replaces it according to the set name.
     */
    int pageLimit = 90;
    // What to do once the download finishes: 0 = nothing, 1 = "set as", 2 = share
    int pendingAction = 0;
    /**
     * Number of the image on screen, from the imgposition extra. Previous and next keep it within
     * 1..pageLimit; a start value of 0 goes to 1 on next and to pageLimit on previous.
     */
    int position = 0;
    ImageView previousIcon;
    ProgressBar progressBar;
    /**
     * savedPath and savedFile name the same location and are both set by startDownload. The task
     * writes to savedFile and passes savedPath on to the share and set-as steps.
     */
    String savedPath;
    File savedFile;
    ImageView setWallpaperIcon;
    FrameLayout setWallpaperFrame;
    String imageUrl;
    ImageView downloadIcon;
    ImageView shareIcon;
    /**
     * Counts previous and next taps only; taps 4, 8, 12 and so on call showInterstitialSafe.
     */
    int clickCount = 0;


    /**
     * Shows the spinner, then has Glide fit the image into photoView. Both callbacks hide the
     * spinner and return false, so Glide still draws the image or its failure state itself.
     */
    private void loadImage(String url) {
        final ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext()).load(url).fitCenter().crossFade().listener(new RequestListener<String, GlideDrawable>() {

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean fromMemoryCache, boolean firstResource) {
                progress.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception exception, String model, Target<GlideDrawable> target, boolean firstResource) {
                progress.setVisibility(View.GONE);
                return false;
            }
        }).into(photoView);
    }

    // Only compares the position with the page limit; has no side effects
    private void validatePosition(int pos) {
        if ((pos == 0 ? pageLimit : pos) == pageLimit) {
        }
    }

    /**
     * The file name joins the time to the second with the position, so position 12 ends the name
     * in _012.jpg. It goes in the folder that AppUtils.prepareStorage returns, and the copy then
     * runs in the background.
     */
    private void startDownload(String url) {
        String format = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        filePath = AppUtils.prepareStorage(getAdContext(), true);
        fileName = "Granny Photo Editor_" + format + "_0" + position + ".jpg";
        savedFile = new File(filePath + "/" + fileName);
        savedPath = filePath + "/" + fileName;
        new DownloadImageTask().execute(url);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops Glide's in-memory image cache when leaving the full-screen view.
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    @Override
    public void onClick(View view) {
        LogUtils.log("imgposition", "imgposition-PUB------>" + position);
        switch (view.getId()) {
            case R.id.img_previous:
                clickCount++;
                if (clickCount % 4 == 0) {
                    showInterstitialSafe();
                }
                validatePosition(position);
                // Wraps downward: 1 or 0 goes to pageLimit, for example 90, and anything above 1
                // steps back by one.
                position = position > 1 ? position - 1 : pageLimit;
                imageUrl = baseUrl + position + ").jpg";
                loadImage(imageUrl);
                LogUtils.log("imgposition", "imgposition------->" + position);
                return;
            case R.id.img_next:
                clickCount++;
                if (clickCount % 4 == 0) {
                    showInterstitialSafe();
                }
                validatePosition(position);
                // Wraps upward: with a limit of 60, 59 goes to 60 and 60 goes back to 1.
                position = position < pageLimit ? position + 1 : 1;
                imageUrl = baseUrl + position + ").jpg";
                loadImage(imageUrl);
                LogUtils.log("imgposition", "imgposition-+------>" + position);
                return;

            case R.id.frmSetAsWallpaper:
                // When AppUtils.isNetworkAvailable gives false, nothing is downloaded and the
                // connection-unavailable message is shown instead.
                if (AppUtils.isNetworkAvailable(getAdContext())) {
                    imageUrl = baseUrl + position + ").jpg";
                    startDownload(imageUrl);
                    // Setting pendingAction after execute still works, because onPostExecute runs
                    // on the UI thread and cannot start before this click handler returns.
                    pendingAction = 1;
                    return;
                }
                permissionHelper.showMessage(getAdContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                return;
            case R.id.frmDownload:
                if (AppUtils.isNetworkAvailable(getAdContext())) {
                    imageUrl = baseUrl + position + ").jpg";
                    startDownload(imageUrl);
                    // 0 means the finished download is only saved and reported.
                    pendingAction = 0;
                    return;
                }
                permissionHelper.showMessage(getAdContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                return;
            case R.id.action_bar_icon_downloand:
                if (AppUtils.isNetworkAvailable(getAdContext())) {
                    imageUrl = baseUrl + position + ").jpg";
                    startDownload(imageUrl);
                    // 2 sends the finished download straight to ShareUtils.shareImage.
                    pendingAction = 2;
                    return;
                }
                permissionHelper.showMessage(getAdContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                return;
            case R.id.frmdelete:
                // filePath is set only by startDownload, so before any download this does nothing.
                // After one, it deletes whatever file the latest download targeted.
                if (filePath != null) {
                    savedFile.delete();
                    // The download button comes back and the delete button hides.
                    downloadFrame.setVisibility(View.VISIBLE);
                    deleteFrame.setVisibility(View.GONE);
                    permissionHelper.showMessage(getAdContext(), getString(R.string.Deleted_successfully));
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.idea_wall);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.position = extras.getInt("imgposition", 0);
            this.baseUrl = getIntent().getExtras().getString("imgurl_name");
        }
        // Matches by substring anywhere in the prefix, and the first match wins. A prefix that
        // names none of these sets keeps the default of 90.
        if (baseUrl.contains("English")) {
            pageLimit = 144;
        } else if (baseUrl.contains("Hindi")) {
            pageLimit = 60;
        } else if (baseUrl.contains("hug")) {
            pageLimit = 144;
        } else if (baseUrl.contains("love")) {
            pageLimit = 90;
        }
        photoView = (ImageView) findViewById(R.id.imgFullPhoto);
        // Pinch and drag zoom on the full image.
        photoView.setOnTouchListener(new ImageMatrixTouchHandler(this));
        setWallpaperIcon = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        downloadIcon = (ImageView) findViewById(R.id.imgDownload);
        shareIcon = (ImageView) findViewById(R.id.imgShare);
        previousIcon = (ImageView) findViewById(R.id.img_previous);
        nextIcon = (ImageView) findViewById(R.id.img_next);
        actionDownloadIcon = (ImageView) findViewById(R.id.action_bar_icon_downloand);
        actionDownloadIcon.setOnClickListener(this);
        setWallpaperFrame = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        downloadFrame = (FrameLayout) findViewById(R.id.frmDownload);
        deleteFrame = (FrameLayout) findViewById(R.id.frmdelete);
        deleteFrame.setOnClickListener(this);
        // Hidden until a download succeeds; onDownloadFinished then shows it in place of the
        // download button.
        deleteFrame.setVisibility(View.GONE);
        nextIcon.setOnClickListener(this);
        previousIcon.setOnClickListener(this);
        setWallpaperFrame.setOnClickListener(this);
        downloadFrame.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress00);
        validatePosition(position);
        imageUrl = baseUrl + position + ").jpg";
        if (AppUtils.isNetworkAvailable(getAdContext())) {
            imageUrl = baseUrl + position + ").jpg";
            loadImage(imageUrl);
        } else {
            permissionHelper.showMessage(getAdContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
        savedPath = null;
        // Ads are set up only when a network is reported at start.
        if (AppUtils.isNetworkAvailable(getAdContext())) {
            initBannerAd(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    /**
     * Downloads the current image into savedFile off the main thread. The result is savedPath, or
     * null when the download failed.
     */
    class DownloadImageTask extends AsyncTask<String, String, String> {
        protected String downloadFile(String... urls) {
            try {
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Size in bytes as the server reports it; it is used only for the percentage
                // below.
                int contentLength = connection.getContentLength();
                // Both streams are closed whether or not the copy finishes.
                try (InputStream bufferedInputStream = new BufferedInputStream(connection.getInputStream(), 8192);
                     OutputStream fileOutputStream = new FileOutputStream(savedFile)) {
                    byte[] buffer = new byte[1024];
                    long total = 0;
                    while (true) {
                        int read = bufferedInputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        total += read;
                        // Percentage so far. total is a long, so 100 * total is done in long
                        // arithmetic: 50,000 of 200,000 bytes gives 25. onDownloadProgress ignores
                        // these values.
                        publishProgress("" + (int) ((100 * total) / contentLength));
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.flush();
                }
                return savedPath;
            } catch (Exception e) {
                // Any failure ends up here: the partial file is removed and null tells
                // onPostExecute that the download did not work.
                Log.e("Error: ", e.getMessage());
                savedFile.delete();
            }
            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute. On success it swaps the download button for
         * the delete button. It then runs the action the tapped button left in pendingAction,
         * resetting that to 0 first so the action is not repeated.
         */
        protected void onDownloadFinished(String result) {
            progressBar.setVisibility(View.GONE);
            if (result == null) {
                permissionHelper.showMessage(getAdContext(), getString(R.string.Fail_to_load_image));
                return;
            }
            permissionHelper.showMessage(getAdContext(), getString(R.string.Downloaded_successfully));
            downloadFrame.setVisibility(View.GONE);
            deleteFrame.setVisibility(View.VISIBLE);
            if (savedPath != null) {
                if (pendingAction == 1) {
                    pendingAction = 0;
                    scanAndOpenImage(savedPath);
                }
                if (pendingAction == 2) {
                    pendingAction = 0;
                    ShareUtils.shareImage(getAdContext(), savedPath, fileName);
                }
            }
        }

        /**
         * Left empty, so nothing on screen changes while bytes are copied.
         */
        protected void onDownloadProgress(String... values) {
        }

        @Override
        protected String doInBackground(String... params) {
            return downloadFile(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This spinner is hidden again in onDownloadFinished, whether the download worked or
            // failed.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            onDownloadProgress(values);
        }
    }

    /**
     * Has the media scanner index the saved file and hand back a Uri for it. It then offers a "Set
     * as:" chooser for that Uri, and falls back to a plain view of the image if starting the
     * chooser throws. A path that is not an existing file does nothing.
     */
    public void scanAndOpenImage(String path) {
        try {
            File file = new File(path);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getAdContext(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        try {
                            // The scan result is passed to the UI thread before any activity is
                            // started from it.
                            getAdContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.log(logTag, "picUri : " + uri);
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setDataAndType(uri, "image/*");
                                        intent.putExtra("mimeType", "image/*");
                                        startActivity(Intent.createChooser(intent, "Set as:"));
                                    } catch (Exception e) {
                                        LogUtils.logException(e);
                                        try {
                                            // Fallback: open the image in any viewer.
                                            Intent intent2 = new Intent();
                                            intent2.setAction(Intent.ACTION_VIEW);
                                            intent2.setDataAndType(uri, "image/*");
                                            startActivity(intent2);
                                        } catch (Exception e2) {
                                            LogUtils.logException(e2);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            LogUtils.logException(e);
                            permissionHelper.showMessage(getAdContext(), getString(R.string.Fail_to_load_image));
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            permissionHelper.showMessage(getAdContext(), getString(R.string.Fail_to_load_image));
        }
    }
}
