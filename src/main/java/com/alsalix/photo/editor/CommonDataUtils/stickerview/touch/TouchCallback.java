/*
 * A single-method hook that TouchHandler calls after it has applied each event to the view.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives every touch event that a TouchHandler has applied to its view.
 */
public interface TouchCallback {

    void onTouch(View view, MotionEvent event);
}
