// Stand-in for the crop view library's CropImageView (no registry serves it): an ImageView that
// loads a Uri at full resolution, draws over the image a frame of the chosen mode (the largest frame
// of that ratio that fits the image, centred; the whole image for FREE) in the given colours, and
// returns that region of the full-resolution image from getCroppedBitmap. The frame does not move.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.FileInputStream;
import java.io.InputStream;

public class CropImageView extends ImageView {

    public enum CropMode {FREE, SQUARE, RATIO_4_3, RATIO_3_4, RATIO_16_9, RATIO_9_16}

    public enum ShowMode {SHOW_ALWAYS, SHOW_ON_TOUCH, NOT_SHOW}

    private Bitmap source;
    private CropMode cropMode = CropMode.SQUARE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = Color.WHITE;
    private int handleColor = Color.WHITE;
    private int guideColor = 0xBBFFFFFF;
    // The frame in the source image's pixels.
    private final RectF frame = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        fitFrame();
        invalidate();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    /**
     * Decodes the Uri off the UI thread and shows it; the callback runs on the UI thread.
     */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        final Context context = getContext();
        new Thread(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                            : context.getContentResolver().openInputStream(uri);
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap loaded = bitmap;
                handler.post(new Runnable() {
                    public void run() {
                        if (loaded == null) {
                            if (callback != null) callback.onError();
                            return;
                        }
                        source = loaded;
                        setImageBitmap(loaded);
                        fitFrame();
                        if (callback != null) callback.onSuccess();
                    }
                });
            }
        }).start();
    }

    /**
     * The framed region of the loaded image at full resolution, or null before a load.
     */
    public Bitmap getCroppedBitmap() {
        if (source == null) return null;
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int width = Math.max(1, Math.min(source.getWidth() - left, Math.round(frame.width())));
        int height = Math.max(1, Math.min(source.getHeight() - top, Math.round(frame.height())));
        return Bitmap.createBitmap(source, left, top, width, height);
    }

    private void fitFrame() {
        if (source == null) return;
        float w = source.getWidth();
        float h = source.getHeight();
        float ratio;
        switch (cropMode) {
            case SQUARE: ratio = 1f; break;
            case RATIO_4_3: ratio = 4f / 3f; break;
            case RATIO_3_4: ratio = 3f / 4f; break;
            case RATIO_16_9: ratio = 16f / 9f; break;
            case RATIO_9_16: ratio = 9f / 16f; break;
            default: ratio = w / h; break;
        }
        // Nothing here handles touch, so this frame stays as set, whereas the library lets the
        // user drag it. For example, a 4000x3000 image in SQUARE gives fh 4000 > 3000, so the
        // frame is 3000x3000 at left 500; in RATIO_16_9 it is 4000x2250 at top 375.
        float fw = w;
        float fh = w / ratio;
        if (fh > h) {
            fh = h;
            fw = h * ratio;
        }
        frame.set((w - fw) / 2f, (h - fh) / 2f, (w + fw) / 2f, (h + fh) / 2f);
    }

    private Matrix viewMatrix() {
        Matrix m = new Matrix(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source == null) return;
        RectF r = new RectF();
        viewMatrix().mapRect(r, frame);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), r.top, paint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(frameColor);
        canvas.drawRect(r, paint);
        // SHOW_ON_TOUCH draws no guides or handles here, just as NOT_SHOW does, whereas the
        // library shows them while the frame is touched.
        if (guideShowMode == ShowMode.SHOW_ALWAYS) {
            paint.setStrokeWidth(1f);
            paint.setColor(guideColor);
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3f;
                float y = r.top + r.height() * i / 3f;
                canvas.drawLine(x, r.top, x, r.bottom, paint);
                canvas.drawLine(r.left, y, r.right, y, paint);
            }
        }
        if (handleShowMode == ShowMode.SHOW_ALWAYS) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(handleColor);
            float radius = 8f * getResources().getDisplayMetrics().density;
            canvas.drawCircle(r.left, r.top, radius, paint);
            canvas.drawCircle(r.right, r.top, radius, paint);
            canvas.drawCircle(r.left, r.bottom, radius, paint);
            canvas.drawCircle(r.right, r.bottom, radius, paint);
        }
    }
}
