/*
 * A View.OnTouchListener that keeps a small state machine (none, drag, pinch) and changes the
 * view's translation, scale and rotation by the difference between one event and the next. Every
 * pointer is first mapped into the parent's coordinates, so the differences do not feed back on
 * the transform they change. After the transform step the same event goes to the optional
 * callback, and the listener always takes the event.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger and scales and rotates it with two, then forwards each
 * event to the callback. Positions are taken in the parent's coordinates, so they do not shift
 * while the view itself moves.
 */
public class TouchHandler implements View.OnTouchListener {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int PINCH = 2;

    private final TouchCallback touchCallback;
    private int mode = NONE;
    /**
     * The last position, distance and angle hold the previous event's values, so each move applies
     * only the change since then.
     */
    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;

    public TouchHandler(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Computed before the switch, so every case works with parent coordinates.
        float[] points = toParent(view, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                lastX = points[0];
                lastY = points[1];
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first two pointers count. Their distance and angle are recorded here so
                // that the first move changes nothing.
                if (event.getPointerCount() >= 2) {
                    mode = PINCH;
                    lastDistance = distance(points);
                    lastAngle = angle(points);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Example: a finger moving from x 100 to 110 in the parent adds 10 to
                    // translationX.
                    view.setTranslationX(view.getTranslationX() + points[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + points[1] - lastY);
                    lastX = points[0];
                    lastY = points[1];
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    float distance = distance(points);
                    float angle = angle(points);
                    // A zero distance, with both fingers on one point, would divide by zero or
                    // shrink the view to nothing, so scaling is skipped then.
                    if (lastDistance > 0 && distance > 0) {
                        // Example: fingers moving from 100 to 150 apart multiply the scale by 1.5;
                        // both axes take the same factor, so the aspect ratio stays.
                        view.setScaleX(view.getScaleX() * distance / lastDistance);
                        view.setScaleY(view.getScaleY() * distance / lastDistance);
                    }
                    // The rotation grows by the change in angle: a finger line turning from 0 to
                    // 30 degrees adds 30.
                    view.setRotation(view.getRotation() + angle - lastAngle);
                    lastDistance = distance;
                    lastAngle = angle;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left behind would jump the view, so moving waits for a new touch.
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
            default:
                break;
        }
        if (touchCallback != null) {
            touchCallback.onTouch(view, event);
        }
        // Returning true keeps the view getting the rest of the gesture.
        return true;
    }

    /**
     * The event's pointers as x, y pairs in the parent's coordinates.
     */
    private float[] toParent(View view, MotionEvent event) {
        float[] points = new float[event.getPointerCount() * 2];
        for (int i = 0; i < event.getPointerCount(); i++) {
            points[i * 2] = event.getX(i);
            points[i * 2 + 1] = event.getY(i);
        }
        // The view's matrix holds its translation, scale and rotation and maps local touch points
        // to positions relative to its layout corner; adding left and top then gives parent
        // coordinates.
        view.getMatrix().mapPoints(points);
        for (int i = 0; i < points.length; i += 2) {
            points[i] += view.getLeft();
            points[i + 1] += view.getTop();
        }
        return points;
    }

    private float distance(float[] points) {
        // Uses pointers 0 and 1 only; the callers call it only when at least two pointers are
        // down.
        return (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
    }

    private float angle(float[] points) {
        return (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
    }
}
