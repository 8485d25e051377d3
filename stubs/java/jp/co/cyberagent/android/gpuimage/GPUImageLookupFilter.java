// Stand-in for GPUImage's lookup filter (the served GPUImage needs OpenGL, which the test device
// lacks): holds the colour lookup table and maps each pixel through it on the CPU, with the
// standard 512x512 table of 8x8 tiles (blue picks the tile, red and green the place in it) scaled
// to the size the table bitmap has, so a solid-colour table maps every pixel to that colour.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GPUImageLookupFilter {

    private int[] table;
    private int tableWidth;
    private int tableHeight;

    public void setBitmap(Bitmap bitmap) {
        tableWidth = bitmap.getWidth();
        tableHeight = bitmap.getHeight();
        table = new int[tableWidth * tableHeight];
        bitmap.getPixels(table, 0, tableWidth, 0, 0, tableWidth, tableHeight);
    }

    /**
     * Returns a copy of the image with every pixel looked up in the table; alpha is kept.
     */
    Bitmap apply(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        if (table != null) {
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = lookup(pixels[i]);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private int lookup(int color) {
        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float blue = Color.blue(color) / 255f * 63f;
        int low = (int) Math.floor(blue);
        int high = (int) Math.ceil(blue);
        int c1 = sample(low, r, g);
        int c2 = sample(high, r, g);
        float f = blue - low;
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(c1) + (Color.red(c2) - Color.red(c1)) * f),
                Math.round(Color.green(c1) + (Color.green(c2) - Color.green(c1)) * f),
                Math.round(Color.blue(c1) + (Color.blue(c2) - Color.blue(c1)) * f));
    }

    private int sample(int tile, float r, float g) {
        float quadY = tile / 8;
        float quadX = tile - quadY * 8;
        float x = quadX * 0.125f + 0.5f / 512f + (0.125f - 1f / 512f) * r;
        float y = quadY * 0.125f + 0.5f / 512f + (0.125f - 1f / 512f) * g;
        int px = Math.min(tableWidth - 1, (int) (x * tableWidth));
        int py = Math.min(tableHeight - 1, (int) (y * tableHeight));
        return table[py * tableWidth + px];
    }
}
