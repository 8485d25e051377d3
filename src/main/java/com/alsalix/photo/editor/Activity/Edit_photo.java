/*
 * Hosts the photo editing screen: it shows the picked image, lets the user place stickers on a
 * canvas and hands the composed layout to a crop screen. onCreate reads the image_uri extra, lists
 * emoji asset names into the dialog lists and registers a broadcast receiver. It also starts a
 * background chain that copies the sticker asset folder into ShareUtils.storageDir and then unzips
 * zipPath there. Category buttons open StickerList or the emoji dialog, whose picks go to
 * StikerEdit; an ACTION_DASH broadcast carrying sticker_path loads that file through ImageLoader
 * and adds it as a StickerView. The next button renders mainFrame to a bitmap in the background,
 * saves it and opens CropActivity with the saved path.
 */
package com.alsalix.photo.editor.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.touch.TouchCallback;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.touch.TouchHandler;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.view.StickerView;
import com.alsalix.photo.editor.R;
import com.alsalix.photo.editor.adapter.StickerAdapter;
import com.alsalix.photo.editor.model.Tag;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The image and category buttons all send their clicks to onClick, which tells them apart by view
 * id; the lock button, the sticker dialog and the stickers use their own listeners.
 */
public class Edit_photo extends AdBaseActivity implements View.OnClickListener {

    /**
     * Layout rendered to a bitmap when saving; its touch handler takes the active sticker out of
     * edit mode.
     */
    RelativeLayout mainFrame;

    ImageView btnMain;
    ImageView btnMen;
    ImageView btnWomen;
    ImageView btnCelebrity;
    ImageView btnKids;
    ImageView btnOther;
    ImageView btnNext;

    /**
     * Parent of every StickerView; stickerViews mirrors these children, so both are changed
     * together.
     */
    RelativeLayout canvasView;
    /**
     * Toggles isLocked, and its image shows the current state.
     */
    ImageView lockButton;

    /**
     * Assigned only by initImageLoader, which runs when a sticker broadcast arrives, so it is null
     * until the first one.
     */
    ImageLoader imageLoader;

    /**
     * Base name for both the extracted folder and the zip in storage: storageDir + "sticker" and
     * storageDir + "sticker.zip".
     */
    String stickerFolder = "sticker";
    String storageDir;
    String imageUri;
    Uri stickerUri;

    private AlertDialog saveDialog;

    /**
     * With the screen starting locked, the first tap unlocks and gives btnMain a TouchHandler; the
     * next tap removes it again, so the base image takes touches only while unlocked.
     */
    View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearActiveSticker();
            if (v == lockButton) {
                if (isLocked) {
                    isLocked = false;
                    lockButton.setImageResource(R.drawable.btn_unlock);
                    btnMain.setOnTouchListener(new TouchHandler(stickerTouchListener));
                } else {
                    isLocked = true;
                    lockButton.setImageResource(R.drawable.btn_lock);
                    btnMain.setOnTouchListener(null);
                }
            }
        }
    };

    /**
     * Shared by mainFrame and, while unlocked, btnMain; any touch on them drops the active sticker
     * out of edit mode.
     */
    TouchCallback stickerTouchListener = new TouchCallback() {
        @Override
        public void onTouch(View view, MotionEvent event) {
            clearActiveSticker();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            }
        }
    };
    /**
     * Registered in onCreate and unregistered in onDestroy, so stickers arrive only while the
     * activity exists; only intents carrying a sticker_path extra are acted on.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_DASH")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey("sticker_path")) {
                        // loadStickerImage reads imageLoader, and this is the only place it gets
                        // assigned, so this call has to come first.
                        initImageLoader();
                        String stickerPath = extras.getString("sticker_path");
                        LogUtils.log(logTag, "sticker_path:--NEW " + stickerPath);

                        loadStickerImage(stickerPath);
                    }
                }
            }
        }
    };
    /**
     * Set in onCreate; extractStickerZip reads it both to unzip the archive and to delete it
     * afterwards.
     */
    String zipPath;
    private Dialog stickerDialog;
    /**
     * At most one sticker is in edit mode. This holds the last one selected or added, and it stays
     * set after clearActiveSticker turns its edit mode off.
     */
    private StickerView activeSticker;
    private ArrayList<View> stickerViews;
    /**
     * Both lists hold Tag entries whose label is an asset-relative path; the sticker dialog's
     * adapter is given emojiItems.
     */
    ArrayList<Tag> stickerItems = new ArrayList<>();
    ArrayList<Tag> emojiItems = new ArrayList<>();
    /**
     * Starts true, which matches btnMain having no touch handler until the lock button is first
     * tapped.
     */
    boolean isLocked = true;
    /**
     * Set by every onClick; while true, a back press shows the save dialog instead of leaving.
     */
    boolean hasUnsavedChanges = false;
    String assetFolder = "sticker";
    /**
     * Passed with saveFormat and saveFileName to AppUtils.saveBitmap in SaveLayoutTask.
     */
    private int saveQuality = 100;
    private String saveFormat = "png";
    private String saveFileName = "temp";

    /**
     * stickerViews is created before onCreate runs, so addStickerView always has a list to add to.
     */
    public Edit_photo() {
        stickerViews = new ArrayList<>();
    }

    /**
     * Exceptions are printed rather than thrown, so a failed registration does not stop onCreate.
     */
    private void registerStickerReceiver() {
        try {
            registerReceiver(stickerReceiver,
                    new IntentFilter("ACTION_DASH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; the catch
     * keeps onDestroy from failing in that case.
     */
    private void unregisterStickerReceiver() {
        try {
            unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void dismissSaveDialog() {
        // The dialog is dismissed only if it is showing, then cancelled and the field cleared, so
        // showSaveDialog always builds a new one; exceptions are only logged.
        try {
            if (saveDialog != null) {
                if (saveDialog.isShowing())
                    saveDialog.dismiss();
                saveDialog.cancel();
                saveDialog = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Both lists are cleared before refilling so repeated loads do not duplicate entries. An
     * IOException leaves them as they were.
     */
    private void loadStickerAssets() {
        // Asset listing runs in doInBackground. Each name gets the "emoji1/" prefix, so a file
        // "a.png" becomes the label "emoji1/a.png", the path the dialog later appends to
        // "/android_asset/".
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(
                    Void... params) {
                try {
                    String[] imgA = getAssets().list("emoji1");
                    String[] imgF = getAssets().list("emoji1");

                    // The lists are read by the sticker dialog's adapter, so they change on the
                    // main thread only.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stickerItems.clear();
                            Tag item_tag;
                            for (String aFile : imgA) {
                                item_tag = new Tag();
                                item_tag.label = "emoji1/" + aFile;
                                stickerItems.add(item_tag);
                            }
                            emojiItems.clear();
                            for (String file : imgF) {
                                item_tag = new Tag();
                                item_tag.label = "emoji1/" + file;
                                emojiItems.add(item_tag);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        };

        asyncTask.execute();

    }

    /**
     * The previous sticker leaves edit mode before the switch, so only one shows edit controls. A
     * null argument throws inside the try and is only logged.
     */
    private void setActiveSticker(StickerView stickerView) {
        try {

            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            activeSticker = stickerView;
            activeSticker.setInEdit(true);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; write uses bytesRead, so the last, shorter
     * chunk is not padded. Neither stream is closed here, because the caller owns both.
     */
    private void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * The copy runs off the main thread, and extraction is started from onPostExecute, so
     * unzipping begins only after every asset file has been written. extractStickerZip hides the
     * progress view shown here once it finishes.
     */
    private void copyAssetsZip() {
        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LogUtils.log(logTag, "##COPYAZIP");
                showProgressView(true);
            }

            @Override
            protected Void doInBackground(
                    Void... params) {

                try {
                    copyAssetFiles();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;

            }

            @Override
            protected void onPostExecute(Void res) {

                LogUtils.log(logTag, "##extractZIP START");
                // Extraction reads zipPath, which this copy produces when the asset folder holds a
                // file named sticker.zip.
                extractStickerZip();

            }

            @Override
            protected void onProgressUpdate(String... params) {

            }

        }.execute();
    }

    /**
     * Copies each file listed directly in assetFolder into ShareUtils.storageDir under the same
     * name, replacing any file already there.
     */
    private void copyAssetFiles() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {

            files = assetManager.list(assetFolder);

        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }

        for (String filename : files) {
            System.out.println("File name => " + filename);

            // The name is appended with no separator added, as zipPath is in onCreate, so
            // storageDir has to end with one. Both streams are closed whether or not the copy
            // finishes; a failure on one file is logged and the loop moves on to the next.
            try (InputStream in = assetManager.open(assetFolder + "/" + filename);
                 OutputStream out = new FileOutputStream(ShareUtils.storageDir + filename)) {
                Log.e(logTag, "assets Path : " + assetFolder + "/" + filename);
                copyStream(in, out);
                out.flush();

            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }

        }
    }

    /**
     * ImageLoader.getInstance returns the library's shared singleton; an exception is logged and
     * leaves imageLoader as it was.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void showStickerDialog(Context mContext) {

        // Any open instance is dismissed first, so repeated taps do not stack dialogs.
        if (stickerDialog != null) {
            stickerDialog.dismiss();
            stickerDialog = null;
        }

        stickerDialog = new Dialog(
                this,
                android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        stickerDialog.getWindow().setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        stickerDialog.setCanceledOnTouchOutside(false);

        RecyclerView recyclerViewEmojie = (RecyclerView) stickerDialog.findViewById(R.id.recyclerViewEmojie);
        // Two columns. The side padding is half the spacing value given to SpaceItemDecoration;
        // for an inline_padding of 16px, each side gets 8px.
        recyclerViewEmojie.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerViewEmojie.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        recyclerViewEmojie.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2,
                0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);
        StickerAdapter emoji = new StickerAdapter(this, emojiItems);
        recyclerViewEmojie.setAdapter(emoji);
        emoji.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A label "emoji1/a.png" gives "/android_asset/emoji1/a.png" for both values.
                // StikerEdit receives it as the sticker_path extra, and the dialog closes once the
                // start call returns.
                stickerUri =
                        Uri.parse("/android_asset/" + emojiItems.get(position).label);
                String stickerPath = "/android_asset/" + emojiItems.get(position).label;
                System.out.println("stiker_path--------1" + stickerUri.toString());
                try {
                    Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
                    intent.putExtra("sticker_path", stickerPath);
                    startActivity(intent);
                    stickerDialog.dismiss();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });


        ImageView imgBack = (ImageView) stickerDialog
                .findViewById(R.id.imgBack);
        imgBack.setImageResource(R.drawable.ic_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only the dialog and leaves the editor as it was.
                stickerDialog.dismiss();
            }
        });

        stickerDialog.show();
    }

    public void addStickerView(final Bitmap bitmap) {
        // A null bitmap is ignored. Each sticker fills canvasView, centered; it is recorded in
        // stickerViews and becomes the active sticker.
        if (bitmap != null)
            try {
                final StickerView stickerView = new StickerView(this);
                stickerView.setBitmap(bitmap);
                stickerView
                        .setOperationListener(new StickerView.OperationListener() {
                            @Override
                            public void onDelete() {
                                // List and canvas are changed together so they stay in step.
                                stickerViews.remove(stickerView);
                                canvasView.removeView(stickerView);
                            }

                            @Override
                            public void onEdit(StickerView stickerView) {
                                // A tap on another sticker makes it the edit target and takes the
                                // previous one out of edit mode.
                                activeSticker.setInEdit(false);
                                activeSticker = stickerView;
                                activeSticker.setInEdit(true);
                            }

                        });

                RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                relativeParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasView.addView(stickerView, relativeParam);
                stickerViews.add(stickerView);
                setActiveSticker(stickerView);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
    }

    public void loadStickerImage(String sticker_path) {
        LogUtils.log(logTag, "sticker_path OLD:" + sticker_path);
        MemoryCacheUtils.removeFromCache("file://" + sticker_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + sticker_path, imageLoader.getDiskCache());
        imageLoader.loadImage("file://" + sticker_path,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        showProgressView(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                                  View view, FailReason failReason) {
                        showProgressView(false);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                  View view, Bitmap loadedImage) {
                        // Every callback hides the progress view that onLoadingStarted shows, and
                        // only a non-null result becomes a sticker.
                        showProgressView(false);
                        if (loadedImage != null) {
                            LogUtils.log(logTag, " photoImg.getHeight():" + loadedImage.getHeight());
                            LogUtils.log(logTag, "photoImg.getWidth():" + loadedImage.getWidth());
                            addStickerView(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                  View view) {
                        showProgressView(false);
                    }
                });

    }

    /**
     * Extracts every entry of zipFile under location and skips entries that resolve outside it.
     * mkdir creates only the last path element, so location's parent must already exist. Any
     * exception ends the loop and is logged, and entries already written stay in place.
     */
    public void unzipFile(String zipFile, String location) {
        int BUFFER_SIZE = 2048;
        File f = new File(zipFile);
        try (ZipFile zipFiles = new ZipFile(f)) {

            File futureDir = new File(location);
            futureDir.mkdir();
            // Computed once, so each entry is compared against the same resolved base.
            String canonicalBase = futureDir.getCanonicalPath();
            for (Enumeration e = zipFiles.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                String entryName = entry.getName();
                File destFile = new File(location, entryName);
                if (!isInsideDirectory(canonicalBase, destFile)) {
                    LogUtils.log(logTag, "ERROR: skipping entry outside target: " + entryName);
                    continue;
                }
                // Parents are created for every entry. A directory entry itself is not created
                // here; it appears once a file inside it is written.
                File destinationParent = destFile.getParentFile();

                destinationParent.mkdirs();

                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(zipFiles.getInputStream(entry));
                    int currentByte;

                    byte data[] = new byte[BUFFER_SIZE];

                    FileOutputStream fos = new FileOutputStream(destFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos,
                            BUFFER_SIZE);

                    // read returns the number of bytes it filled, and exactly that many are
                    // written; -1 ends the entry.
                    while ((currentByte = is.read(data, 0, BUFFER_SIZE)) != -1) {
                        dest.write(data, 0, currentByte);
                    }
                    dest.flush();
                    dest.close();
                    is.close();
                }
            }

        } catch (Exception e) {
            LogUtils.log(logTag, "ERROR: " + e.getMessage());
        }

    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. A separator is appended to
     * the base so that a sibling sharing the prefix is rejected: with base "/a/b", "/a/b/c"
     * passes, "/a/bc" fails, and an entry "../x" resolving to "/a/x" fails. The base itself also
     * counts as inside.
     */
    private boolean isInsideDirectory(String canonicalBase, File file) throws IOException {
        String canonicalPath = file.getCanonicalPath();
        String basePrefix = canonicalBase.endsWith(File.separator)
                ? canonicalBase : canonicalBase + File.separator;
        return canonicalPath.equals(canonicalBase) || canonicalPath.startsWith(basePrefix);
    }

    /**
     * Unzips zipPath into storageDir off the main thread. It then deletes
     * the zip on the main thread and hides the progress view that copyAssetsZip showed.
     */
    public void extractStickerZip() {
        AsyncTask<Void, String, Void> asyncTask = new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(
                    Void... params) {

                try {
                    // Unpacks into storageDir, the same folder the asset copy wrote the archive
                    // into.
                    unzipFile(zipPath, storageDir);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... progress) {
                super.onProgressUpdate(progress);
            }

            @Override
            protected void onPostExecute(Void res) {
                super.onPostExecute(res);

                // If the plain delete leaves the file behind, two more tries follow: deleteFile
                // with the bare name, which acts on the app's private files directory, and a
                // delete through the canonical path.
                File file = new File(zipPath);
                file.delete();

                if (file.exists()) {
                    try {
                        getApplicationContext().deleteFile(file.getName());
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // Hides the progress view that copyAssetsZip showed before the copy.
                showProgressView(false);
                LogUtils.log(logTag, "##extractZIP DONE");
            }

        };
        asyncTask.execute();
    }


    /**
     * Only turns off edit mode; activeSticker keeps its reference, so setActiveSticker and onEdit
     * can still switch away from it.
     */
    public void clearActiveSticker() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }

    }

    /**
     * Any earlier save dialog is torn down first. Save marks changes as pending and keeps the
     * activity open; discard finishes the activity through getAdContext().
     */
    public void showSaveDialog() {
        try {
            dismissSaveDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    AppUtils.getDialogContext(
                            getAdContext()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                if (dialog != null)
                                    dialog.dismiss();
                                hasUnsavedChanges = true;
                                Toast.makeText(getApplicationContext(), "GO Ahed", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    });
            builder.setNegativeButton(R.string.discard,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                if (dialog != null)
                                    dialog.dismiss();
                                getAdContext().finish();
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    });
            saveDialog = builder.create();
            saveDialog.show();
            // getButton returns the buttons only after show, so the colors are set here. The
            // positive color comes from the APP_COLOR_THEME preference, with a fixed fallback
            // string; Color.parseColor throws on a malformed value, and the catch logs it.
            int theme_color = Color.parseColor(AppUtils.getStringPreference(
                    getAdContext(), "APP_COLOR_THEME", "#424242"));
            saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    getResources().getColor(R.color.txt_light_gray));
            saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    theme_color);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Renders a layout to a bitmap and saves it off the main thread, then opens CropActivity with
     * the saved file path.
     */
    private class SaveLayoutTask extends AsyncTask<RelativeLayout, String, String> {

        final boolean cropAfter;
        final boolean finishAfter;

        public SaveLayoutTask(boolean cropAfter, boolean finishAfter) {
            super();
            this.cropAfter = cropAfter;
            this.finishAfter = finishAfter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressView(true);
        }

        @Override
        protected String doInBackground(RelativeLayout... layouts) {
            String imgPath = null;
            try {
                // Only the first layout passed to execute is rendered. An exception or a null
                // bitmap yields a null path.
                Bitmap mBitmap = AppUtils.getBitmapFromView(layouts[0]);
                if (mBitmap != null) {
                    imgPath = AppUtils.saveBitmap(getAdContext(), mBitmap, saveFileName, saveQuality, saveFormat);
                }
            } catch (Exception ignored) {
                LogUtils.logError(getAdContext(), "SaveFilesTask", ignored);
            }
            return imgPath;
        }

        @Override
        protected void onPostExecute(String imgPath) {
            super.onPostExecute(imgPath);
            openCropActivity(imgPath);
        }

        /**
         * Progress is hidden first, so it clears even when nothing was saved. A null or empty path
         * starts nothing, and a failure to start CropActivity shows the failed_to_save toast.
         */
        protected void openCropActivity(String imgPath) {
            try {
                showProgressView(false);
                if (imgPath != null && imgPath.length() != 0) {
                    Intent intent = new Intent(getApplicationContext(),
                            CropActivity.class);
                    intent.putExtra("image_uri", imgPath);
                    startActivity(intent);
                }
            } catch (Exception ex) {
                Toast.makeText(getAdContext(),
                        R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                LogUtils.logException(ex);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Edit mode is cleared before deciding; while changes are pending, the save dialog decides
        // whether the activity finishes.
        clearActiveSticker();
        if (hasUnsavedChanges) {

            showSaveDialog();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including one that only clears edit mode, marks changes as pending and runs
        // the interstitial and ad rotation before the switch on the view id.
        hasUnsavedChanges = true;
        clearActiveSticker();
        showInterstitial();
        rotateAd();

        switch (v.getId()) {
            case R.id.img_main:
                clearActiveSticker();
                break;
            case R.id.img_men:
                // StickerList gets a value in c and asset folder paths in c1 to c20; slots without
                // a folder get NO/NO/NO, so all twenty keys are always present.
                Intent menint = new Intent(getApplicationContext(), StickerList.class);
                menint.putExtra("c", "one");
                menint.putExtra("c1", "sticker/men/hair_style/");
                menint.putExtra("c2", "sticker/men/mustache/");
                menint.putExtra("c3", "sticker/men/beard/");
                menint.putExtra("c4", "sticker/men/goggles/");
                menint.putExtra("c5", "sticker/men/caps/");
                menint.putExtra("c6", "sticker/men/turben/");
                menint.putExtra("c7", "sticker/men/tie/");
                menint.putExtra("c8", "sticker/men/eye_lence/");
                menint.putExtra("c9", "sticker/men/suit/");
                menint.putExtra("c10", "sticker/men/jacket/");
                menint.putExtra("c11", "sticker/men/kurta/");
                menint.putExtra("c12", "sticker/men/shirt/");
                menint.putExtra("c13", "sticker/men/sherwani/");
                menint.putExtra("c14", "sticker/men/tshirt/");
                menint.putExtra("c15", "sticker/men/police_suit/");
                menint.putExtra("c16", "sticker/men/six_pack/");
                menint.putExtra("c17", "NO/NO/NO");
                menint.putExtra("c18", "NO/NO/NO");
                menint.putExtra("c19", "NO/NO/NO");
                menint.putExtra("c20", "NO/NO/NO");
                startActivity(menint);
                break;
            case R.id.img_women:
                Intent womanint = new Intent(getApplicationContext(), StickerList.class);
                womanint.putExtra("c", "two");
                womanint.putExtra("c1", "sticker/women/hairstyle/");
                womanint.putExtra("c2", "sticker/women/flower_crown/");
                womanint.putExtra("c3", "sticker/women/gold_crown/");
                womanint.putExtra("c4", "sticker/women/chain/");
                womanint.putExtra("c5", "sticker/women/neckless/");
                womanint.putExtra("c6", "sticker/women/bindi/");
                womanint.putExtra("c7", "sticker/women/eyebrow/");
                womanint.putExtra("c8", "sticker/women/eyelashes/");
                womanint.putExtra("c9", "sticker/women/earing/");
                womanint.putExtra("c10", "sticker/women/piercing/");
                womanint.putExtra("c11", "sticker/women/lips/");
                womanint.putExtra("c12", "sticker/women/caps/");
                womanint.putExtra("c13", "sticker/women/goggles/");
                womanint.putExtra("c14", "sticker/women/short_dress/");
                womanint.putExtra("c15", "sticker/women/long_dress/");
                womanint.putExtra("c16", "sticker/women/shari/");
                womanint.putExtra("c17", "sticker/women/sweatshirt/");
                womanint.putExtra("c18", "sticker/women/tshirt/");
                womanint.putExtra("c19", "NO/NO/NO");
                womanint.putExtra("c20", "NO/NO/NO");
                startActivity(womanint);
                break;
            case R.id.img_celebrity:
                clearActiveSticker();
                showStickerDialog(getAdContext());
                break;
            case R.id.img_kids:
                Intent kidint = new Intent(getApplicationContext(), StickerList.class);
                // Unlike the other categories, kids passes only sticker_type.
                kidint.putExtra("sticker_type", "kid");
                startActivity(kidint);
                break;
            case R.id.img_other:
                Intent otherint = new Intent(getApplicationContext(), StickerList.class);
                otherint.putExtra("c", "three");
                otherint.putExtra("c1", "sticker/other/birthday/");
                otherint.putExtra("c2", "sticker/other/love/");
                otherint.putExtra("c3", "sticker/other/monstar/");
                otherint.putExtra("c4", "sticker/other/text/");
                otherint.putExtra("c5", "sticker/other/dogy_face/");
                otherint.putExtra("c6", "sticker/other/emoji/");
                otherint.putExtra("c7", "sticker/other/flower/");
                otherint.putExtra("c8", "sticker/other/creackers/");
                otherint.putExtra("c9", "sticker/other/animal/");
                otherint.putExtra("c10", "sticker/other/girl/");
                otherint.putExtra("c11", "NO/NO/NO");
                otherint.putExtra("c12", "NO/NO/NO");
                otherint.putExtra("c13", "NO/NO/NO");
                otherint.putExtra("c14", "NO/NO/NO");
                otherint.putExtra("c15", "NO/NO/NO");
                otherint.putExtra("c16", "NO/NO/NO");
                otherint.putExtra("c17", "NO/NO/NO");
                otherint.putExtra("c18", "NO/NO/NO");
                otherint.putExtra("c19", "NO/NO/NO");
                otherint.putExtra("c20", "NO/NO/NO");
                startActivity(otherint);
                break;
            case R.id.img_next:
                try {
                    // Saves the whole mainFrame as it is currently drawn, then CropActivity opens
                    // with the saved path.
                    new SaveLayoutTask(true, false).execute(mainFrame);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_photo);

        // Listing runs in the background, and the lists are filled on the main thread when it
        // finishes.
        loadStickerAssets();
        // Without an image_uri extra there is nothing to edit, so the activity finishes.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("image_uri")) {
            imageUri = getIntent().getExtras().getString("image_uri");
            LogUtils.log(logTag, "file_path:" + imageUri);
        } else {
            finish();
        }

        registerStickerReceiver();
        canvasView = (RelativeLayout) findViewById(R.id.canvasView);

        lockButton = (ImageView) this.findViewById(R.id.img_lock);
        lockButton.setOnClickListener(lockClickListener);
        storageDir = ShareUtils.storageDir;
        // For a storageDir of "/x/", this gives "/x/sticker.zip", and the folder below becomes
        // "/x/sticker".
        zipPath = ShareUtils.storageDir + stickerFolder
                + ".zip";
        File folder = new File(ShareUtils.storageDir + stickerFolder);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        // Any touch on the frame takes the active sticker out of edit mode.
        mainFrame.setOnTouchListener(new TouchHandler(stickerTouchListener));

        // find views.....................
        btnCelebrity = (ImageView) findViewById(R.id.img_celebrity);
        btnMain = (ImageView) findViewById(R.id.img_main);
        btnMain.setOnClickListener(this);
        btnMen = (ImageView) findViewById(R.id.img_men);
        btnWomen = (ImageView) findViewById(R.id.img_women);
        btnKids = (ImageView) findViewById(R.id.img_kids);
        btnOther = (ImageView) findViewById(R.id.img_other);
        btnNext = (ImageView) findViewById(R.id.img_next);

        // Glide loads the image_uri string asynchronously into btnMain.
        Glide
                .with(getAdContext())
                .load(imageUri)
                .into(btnMain);

        // set events.........................
        btnCelebrity.setOnClickListener(this);
        btnMen.setOnClickListener(this);
        btnWomen.setOnClickListener(this);
        btnKids.setOnClickListener(this);
        btnOther.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // Ad setup runs only when AppUtils reports ads as enabled; onResume repeats the same
        // check.
        if (AppUtils.isAdEnabled(getAdContext())) {
            initBannerAd(R.id.adLayout);
            showInterstitialIfNeeded();
        }

        // Copy and extraction run in the background, and the progress view stays up until
        // extraction ends.
        copyAssetsZip();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerStickerReceiver in onCreate.
        unregisterStickerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, including right after onCreate.
        if (AppUtils.isAdEnabled(getAdContext())) {
            initBannerAd(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

}
