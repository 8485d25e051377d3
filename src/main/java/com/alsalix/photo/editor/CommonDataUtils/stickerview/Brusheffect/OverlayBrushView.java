/*
 * Records each stroke as a list of stamps, each a bitmap and a centre point, and redraws every
 * stamp of every stroke on each onDraw. Touch handling builds the strokes: down opens one, move
 * adds evenly spaced stamps, any other action closes it. The brush list is set from outside and
 * read by the touch code; while it is empty the view ignores touches.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Transparent layer that paints the chosen brush: a drag stamps the brush images in turn along the
 * finger's path and makes one stroke. undo removes the last stroke, clearBrush all of them. While
 * drawingDisabled is set, or before a brush is chosen, touches pass through to the views below.
 */
public class OverlayBrushView extends View {

    /**
     * Static, so one switch covers every instance; it starts disabled.
     */
    public static boolean drawingDisabled = true;

    private ArrayList<Bitmap> brushes = new ArrayList<>();
    private final ArrayList<ArrayList<Stamp>> strokes = new ArrayList<>();
    private ArrayList<Stamp> currentStroke;
    private float lastX;
    private float lastY;
    private final float density;
    /**
     * Reused by onDraw so no rectangle is allocated per stamp.
     */
    private final RectF stampRect = new RectF();

    private static class Stamp {
        final Bitmap bitmap;
        final float x;
        final float y;

        Stamp(Bitmap bitmap, float x, float y) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
        }
    }

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * The brush for the next strokes; strokes already painted keep theirs.
     */
    public void setBrushResFoundMap(ArrayList<Bitmap> brushes) {
        this.brushes = brushes != null ? brushes : new ArrayList<Bitmap>();
    }

    public void clearBrush() {
        strokes.clear();
        currentStroke = null;
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
        }
        currentStroke = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawingDisabled || brushes.isEmpty()) {
            // Returning false on down means this view gets no further events of that gesture, so
            // they reach the views below.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new ArrayList<>();
                // Added to strokes at once, so undo during a drag removes the stroke in progress.
                strokes.add(currentStroke);
                addStamp(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    // Stamps follow the segment from the last stamp at a fixed spacing, so a fast
                    // drag leaves no gaps.
                    float spacing = spacing();
                    float distance = (float) Math.hypot(x - lastX, y - lastY);
                    // Each pass places a stamp exactly spacing further along and moves lastX and
                    // lastY there, shrinking distance by spacing, so the loop ends; with spacing
                    // 48 and a move from 0 to 120, stamps land at 48 and 96 and the remaining 24
                    // carries into the next move.
                    while (distance >= spacing) {
                        float fraction = spacing / distance;
                        addStamp(lastX + (x - lastX) * fraction, lastY + (y - lastY) * fraction);
                        distance = (float) Math.hypot(x - lastX, y - lastY);
                    }
                }
                break;
            default:
                // Up, cancel and any other action close the stroke; later moves add nothing until
                // the next down.
                currentStroke = null;
                break;
        }
        invalidate();
        return true;
    }

    private void addStamp(float x, float y) {
        // Images cycle with the stamp count: with 3 images the stamps take image 0, 1, 2, 0, 1,
        // and so on.
        currentStroke.add(new Stamp(brushes.get(currentStroke.size() % brushes.size()), x, y));
        lastX = x;
        lastY = y;
    }

    private float spacing() {
        Bitmap first = brushes.get(0);
        // The first image's largest side at drawn size: 40 px at density 2 gives 48 px; the floor
        // of 2 keeps spacing positive so the move loop always ends.
        return Math.max(2f, Math.max(first.getWidth(), first.getHeight()) * density * 0.6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ArrayList<Stamp> stroke : strokes) {
            for (Stamp stamp : stroke) {
                // Drawn scaled by density and centred on the stamp point.
                float halfWidth = stamp.bitmap.getWidth() * density / 2f;
                float halfHeight = stamp.bitmap.getHeight() * density / 2f;
                stampRect.set(stamp.x - halfWidth, stamp.y - halfHeight, stamp.x + halfWidth, stamp.y + halfHeight);
                canvas.drawBitmap(stamp.bitmap, null, stampRect, null);
            }
        }
    }
}
