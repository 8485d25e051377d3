/*
 * Draws a horizontal gradient bar with a round thumb, maps touches along the bar to a position
 * from 0 to 100, and takes the thumb's colour from the same colour stops that the gradient uses.
 * Touches and setColorBarPosition share one path, so the listener gets the same values either way.
 * The bar's geometry is set in onSizeChanged and read by both onDraw and onTouchEvent.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.colorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of colours from warm through white to cool with a thumb the user drags. The position runs
 * 0..100, and 50, the middle, is white. Every move, and setColorBarPosition, reports the position and
 * the colour under the thumb to the listener.
 */
public class ColorSeekBar extends View {

    private static final int MAX_POSITION = 100;
    private static final int[] COLORS = {0xFFFF8A1E, 0xFFFFC88F, Color.WHITE, 0xFFABD0FF, 0xFF4C96FF};

    private OnColorChangeListener onColorChangeListener;
    /**
     * Starts in the middle, so the thumb sits on white before any move.
     */
    private int position = MAX_POSITION / 2;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final float density;

    public interface OnColorChangeListener {
        void onColorChange(int progress, int percentage, int color);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        onColorChangeListener = listener;
    }

    /**
     * Moves the thumb to position (0..100) and reports the colour there.
     */
    public void setColorBarPosition(int position) {
        // Clamping holds drags past either end at 0 or 100.
        this.position = Math.max(0, Math.min(MAX_POSITION, position));
        invalidate();
        if (onColorChangeListener != null) {
            // The second value equals the first, because the range is already 0..100.
            onColorChangeListener.onColorChange(this.position, this.position * 100 / MAX_POSITION, colorAt(this.position));
        }
    }

    private int colorAt(int position) {
        // The position is spread over the four gaps between the five stops. Example: 30 gives
        // place 1.2, so index 1 and fraction 0.2, a colour one fifth of the way from the second
        // stop to the third.
        float place = (float) position / MAX_POSITION * (COLORS.length - 1);
        // The min keeps index + 1 in range at 100, where place is 4.0: index becomes 3 and
        // fraction 1, which gives exactly the last stop.
        int index = Math.min(COLORS.length - 2, (int) place);
        float fraction = place - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    private float thumbRadius() {
        return 10f * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is the thumb's diameter plus vertical padding; resolveSize lets an
        // exact or smaller limit from the parent win.
        int height = resolveSize((int) (thumbRadius() * 2 + getPaddingTop() + getPaddingBottom()), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float half = 3f * density;
        // The bar is inset by the thumb radius at each end so a thumb at 0 or 100 stays fully
        // inside the view; it is 6 dp tall and centred vertically.
        barRect.set(getPaddingLeft() + thumbRadius(), h / 2f - half, w - getPaddingRight() - thumbRadius(), h / 2f + half);
        // The gradient spaces the stops evenly, matching colorAt's linear blend, so the thumb's
        // fill matches the bar under it.
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(barRect, barRect.height() / 2, barRect.height() / 2, barPaint);
        float x = barRect.left + barRect.width() * position / MAX_POSITION;
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(colorAt(position));
        canvas.drawCircle(x, getHeight() / 2f, thumbRadius(), thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(2f * density);
        thumbPaint.setColor(Color.GRAY);
        canvas.drawCircle(x, getHeight() / 2f, thumbRadius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // The parent is asked not to intercept, so a scrolling container cannot take over the
            // drag. With no break, the case falls through to ACTION_MOVE, so a plain tap also
            // moves the thumb.
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            case MotionEvent.ACTION_MOVE:
                // The width is zero before onSizeChanged has run, and this check avoids dividing
                // by it.
                if (barRect.width() > 0) {
                    // Example: a touch a quarter of the way along the bar gives 25; touches beyond
                    // either end are clamped by setColorBarPosition.
                    setColorBarPosition(Math.round((event.getX() - barRect.left) / barRect.width() * MAX_POSITION));
                }
                return true;
            // Returning true for every action keeps the rest of the gesture coming to this view.
            default:
                return true;
        }
    }
}
