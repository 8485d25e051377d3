/*
 * Loads brush images from the app's assets on demand through one shared instance bound to the
 * application context. Nothing is cached: every getBrushResMap call opens and decodes the asset
 * files again and returns new bitmaps.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Hands out the images of each magic brush. Brush position p (0..9, the order of the thumbs
 * brushthumb/b1..b10) is drawn with the assets brush/brush(p+1)_1.png .. brush(p+1)_3.png.
 */
public class BrushHelper {

    private static final int IMAGES_PER_BRUSH = 3;
    private static BrushHelper instance;
    private final Context context;

    private BrushHelper(Context context) {
        this.context = context;
    }

    public static synchronized BrushHelper getInstance(Context context) {
        // Holds the application context, never the caller's, so no screen is kept alive; the
        // instance is rebuilt only when a different application context arrives.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new BrushHelper(appContext);
        }
        return instance;
    }

    /**
     * The images of the brush at position, in order; images that cannot be read are left out.
     */
    public ArrayList<Bitmap> getBrushResMap(int position) {
        ArrayList<Bitmap> brushes = new ArrayList<>();
        for (int k = 1; k <= IMAGES_PER_BRUSH; k++) {
            try {
                // Position 0 opens brush/brush1_1.png to brush1_3.png; a missing file throws here,
                // is logged and skipped, so the list can hold 0 to 3 images.
                InputStream in = context.getAssets().open("brush/brush" + (position + 1) + "_" + k + ".png");
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        brushes.add(bitmap);
                    }
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return brushes;
    }
}
