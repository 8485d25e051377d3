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
     * Absolute path of a real file holding the asset folder + fileName (folder such as
     * "emoji/smiley/", fileName a bare AssetManager.list name). The asset is copied once into the
     * cache folder under the same relative path. Glide loads the path as it is; the image loader
     * loads it as "file://" + path, which is what StickerActivity's slots and StikerEdit pass.
     */
    public static String build(Context context, String folder, String fileName) {
        String assetPath = folder.endsWith("/") ? folder + fileName : folder + "/" + fileName;
        File file = new File(context.getCacheDir(), assetPath);
        if (!file.isFile()) {
            File part = new File(file.getPath() + ".part");
            file.getParentFile().mkdirs();
            try {
                // Renamed only when complete, so a failed copy never leaves a half file behind.
                if (UriUtils.copy(context.getAssets().open(assetPath), part)) {
                    part.renameTo(file);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            part.delete();
        }
        return file.getAbsolutePath();
    }

    /**
     * Image loader URI of a saved image.
     */
    public static String buildUri(Context context, ImageInfo info) {
        return "file://" + info.path;
    }
}
