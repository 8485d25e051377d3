package com.alsalix.photo.editor.CommonDataUtils.stickerview.model;

/**
 * One saved image of "My works". Travels between MyWorksActivity and ImageViewsActivity as Gson
 * JSON, so it keeps the implicit no-argument constructor.
 */
public class ImageInfo {
    /**
     * Absolute path of the saved file. Null or empty means the picture is missing.
     */
    public String path;
}
