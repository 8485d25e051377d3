/*
 * Holds a bitmap and a Matrix that places it on the view, draws through that matrix and updates it
 * from touches. Hit tests use the matrix both ways: corners maps the bitmap's corners forward to
 * find the frame and the controls, and isOnBitmap maps a touch backward into bitmap coordinates.
 * placeBitmap builds the matrix once a bitmap and a size both exist; after that only touches
 * change it, so the sticker keeps its place across redraws.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the photo. The view fills its parent and draws its bitmap through a matrix,
 * first centred at half the view's smaller side. In edit mode it draws a frame round the sticker
 * with a delete control at the top-left corner and a scale/rotate handle at the bottom-right one.
 * One finger moves the sticker, the handle scales and rotates it; a tap on the delete
 * control calls onDelete, and any touch on the sticker calls onEdit. Touches that miss the
 * sticker are not taken, so they reach the views beneath.
 */
public class StickerView extends View {

    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int HANDLE = 2;
    private static final int DELETE = 4;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius of both corner controls, 12 dp; a touch counts as a hit within 1.5 times this
     * distance.
     */
    private final float controlRadius;
    private boolean inEdit;
    /**
     * True once the bitmap has been centred.
     */
    private boolean placed;
    private OperationListener operationListener;

    /**
     * Set on ACTION_DOWN and read by the later events of the same gesture.
     */
    private int mode = NONE;
    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;

    public interface OperationListener {
        void onDelete();

        void onEdit(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        controlRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        controlPaint.setColor(Color.parseColor("#424242"));
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed makes the next placeBitmap reset the matrix and centre the new bitmap,
        // dropping any moves made to the old one.
        placed = false;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size may come before or after the bitmap, so onDraw and onTouchEvent call
        // placeBitmap as well; the placed flag makes it a one-time step.
        placeBitmap();
    }

    /**
     * Centres the bitmap, its longer side half the view's shorter side. Runs once the view has a
     * size.
     */
    private void placeBitmap() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0)
            return;
        // Example: a 1080x1920 view and a 400x200 bitmap give scale 540 / 400 = 1.35, a 540x270
        // sticker offset by (270, 825), centred.
        float scale = Math.min(getWidth(), getHeight()) / 2f
                / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    /**
     * The bitmap's corners on the view: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(),
                0, bitmap.getHeight()};
        // The corners go through the same matrix that draws the bitmap, so the frame follows its
        // rotation and scale.
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null)
            return;
        placeBitmap();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] c = corners();
            Path frame = new Path();
            frame.moveTo(c[0], c[1]);
            frame.lineTo(c[2], c[3]);
            frame.lineTo(c[4], c[5]);
            frame.lineTo(c[6], c[7]);
            frame.close();
            canvas.drawPath(frame, framePaint);
            // The delete mark is an X of two diagonals reaching half the radius each way; the
            // handle gets a smaller white dot.
            float d = controlRadius / 2;
            canvas.drawCircle(c[0], c[1], controlRadius, controlPaint);
            canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, markPaint);
            canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, markPaint);
            canvas.drawCircle(c[4], c[5], controlRadius, controlPaint);
            canvas.drawCircle(c[4], c[5], d, markPaint);
        }
    }

    private boolean isNear(float x, float y, float px, float py) {
        // Example: with 12 dp controls, a touch within 18 dp of the corner counts, a little beyond
        // the drawn circle.
        return Math.hypot(x - px, y - py) <= controlRadius * 1.5f;
    }

    private boolean isOnBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled down to zero has no inverse, and such a sticker cannot be hit.
        if (!matrix.invert(inverse))
            return false;
        float[] point = {x, y};
        inverse.mapPoints(point);
        // The touch is mapped back into bitmap pixels, so the test follows rotation and scale
        // exactly instead of using a bounding box.
        return point[0] >= 0 && point[0] <= bitmap.getWidth()
                && point[1] >= 0 && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null)
            return false;
        placeBitmap();
        float x = event.getX();
        float y = event.getY();
        // The corners are taken before this event changes anything. The centre is the midpoint of
        // the diagonal from top-left to bottom-right, and scaling and rotating about it leave it
        // in place.
        float[] c = corners();
        float centreX = (c[0] + c[4]) / 2;
        float centreY = (c[1] + c[5]) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The controls are tested before the bitmap and only in edit mode, so a touch on a
                // control wins over a move.
                if (inEdit && isNear(x, y, c[0], c[1])) {
                    mode = DELETE;
                } else if (inEdit && isNear(x, y, c[4], c[5])) {
                    mode = HANDLE;
                    lastDistance = (float) Math.hypot(x - centreX, y - centreY);
                    lastAngle = angle(centreX, centreY, x, y);
                } else if (isOnBitmap(x, y)) {
                    mode = MOVE;
                    lastX = x;
                    lastY = y;
                    if (operationListener != null)
                        operationListener.onEdit(this);
                } else {
                    mode = NONE;
                    // Returning false on ACTION_DOWN means the rest of this gesture is not sent
                    // here, so the touch passes to the views beneath.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    // postTranslate applies the move after the current scale and rotation, so the
                    // sticker moves in screen directions.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == HANDLE) {
                    scaleAndRotate((float) Math.hypot(x - centreX, y - centreY),
                            angle(centreX, centreY, x, y), centreX, centreY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left behind would jump the sticker, so moving waits for a new touch.
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                // Delete fires only if the finger is still near the control when it lifts, so
                // sliding away cancels it.
                if (mode == DELETE && isNear(x, y, c[0], c[1]) && operationListener != null)
                    operationListener.onDelete();
                mode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
            default:
                break;
        }
        // Every event that is taken redraws, since the matrix or the frame may have changed.
        invalidate();
        return true;
    }

    /**
     * Scales by the change of distance and rotates by the change of angle, about the sticker's
     * centre.
     */
    private void scaleAndRotate(float distance, float angle, float centreX, float centreY) {
        // Example: a finger moving from 100 to 150 px from the centre scales by 1.5 about the
        // centre; zero distances are skipped to avoid dividing by zero.
        if (lastDistance > 0 && distance > 0) {
            float scale = distance / lastDistance;
            matrix.postScale(scale, scale, centreX, centreY);
        }
        // The rotation follows the change in the finger's angle around the centre, so turning the
        // handle 30 degrees turns the sticker 30.
        matrix.postRotate(angle - lastAngle, centreX, centreY);
        lastDistance = distance;
        lastAngle = angle;
    }

    private float angle(float x1, float y1, float x2, float y2) {
        // The angle in degrees from the first point to the second, as atan2 gives it, with y
        // pointing down on the screen.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
