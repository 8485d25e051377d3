/*
 * Holds the single PhotoViewAttacher made for the given ImageView when the helper is built, and
 * forwards scale-type, refresh and reset calls to it; the helper keeps no zoom state of its own.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.zoom;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pinch zoom, double-tap zoom and pan for a plain ImageView. The work is done by PhotoView's
 * attacher, which this hands on to.
 */
public class ZoomImageHelper {

    private PhotoViewAttacher attacher;

    public ZoomImageHelper(ImageView imageView) {
        attacher = new PhotoViewAttacher(imageView);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        attacher.setScaleType(scaleType);
    }

    /**
     * Call after the view gets a new drawable, so the zoom state matches the new picture.
     */
    public void refresh() {
        attacher.update();
    }

    /**
     * Back to the unzoomed picture.
     */
    public void resetScale() {
        // A scale of 1 is the attacher's base scale, with no zoom on top of the fit the scale type
        // sets.
        attacher.setScale(1f);
    }
}
