/*
 * Produces file URLs for the image loaders. Asset images are written once as cache files and
 * reused on later calls, while saved images already carry their own path.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.imageutil;

import android.content.Context;

import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.UriUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.model.ImageInfo;

import java.io.File;

/**
 * Turns images into strings the loaders can read.
 */
public class ImageUrlBuilder {

    /**
     * "file://" URL of a real file holding the asset folder + fileName (folder such as
     * "emoji/smiley/", with its trailing slash; fileName a bare AssetManager.list name). The asset
     * is copied once into the cache folder under the same relative path. Both loaders read the
     * URL: the image loader in StickerActivity's slots, and Glide and the image loader in StikerEdit.
     */
    public static String build(Context context, String folder, String fileName) {
        String assetPath = folder + fileName;
        // The cache file mirrors the asset path, so two folders holding the same file name do not
        // collide.
        File file = new File(context.getCacheDir(), assetPath);
        if (!file.isFile()) {
            // Parent folders are created first, because the FileOutputStream inside copy does not
            // create them.
            file.getParentFile().mkdirs();
            try {
                UriUtils.copy(context.getAssets().open(assetPath), file);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        // The URL is returned even when the copy failed; the next call finds no file and tries the
        // copy again.
        return "file://" + file.getAbsolutePath();
    }

    /**
     * Image loader URI of a saved image.
     */
    public static String buildUri(Context context, ImageInfo info) {
        return "file://" + info.path;
    }
}
