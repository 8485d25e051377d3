/*
 * Builds its own dim overlay with a centred indeterminate ProgressBar and attaches it straight to
 * the activity's decor view. run and stop only add and remove the view, so one instance can be
 * shown and hidden again and again. It needs an Activity context to be shown at all.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.progressview;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner in the given colour over the whole screen. It is not put into a layout: run() lays
 * it over the activity's window (again and again without harm), stop() takes it off. While it
 * shows it takes the touches, so the screen below waits.
 */
public class ColorProgressView extends FrameLayout {
    private final ProgressBar progressBar;

    public ColorProgressView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        // Being clickable makes the overlay take the taps, so nothing underneath reacts while it
        // shows.
        setClickable(true);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setColor(int color) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void run() {
        // Without an activity there is no window to attach to, and a finishing one is about to
        // lose its views anyway.
        if (!(getContext() instanceof Activity) || ((Activity) getContext()).isFinishing()) {
            return;
        }
        // Adding a view that already has a parent throws, so the overlay is only added while it is
        // detached.
        if (getParent() == null) {
            ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setVisibility(View.VISIBLE);
        // bringToFront lifts it above views that were added to the decor after it.
        bringToFront();
    }

    public void stop() {
        // Removing it from the decor detaches it fully, so the next run adds it again.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
