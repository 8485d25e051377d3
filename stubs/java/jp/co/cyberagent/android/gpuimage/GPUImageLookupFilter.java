// Stand-in for GPUImage's lookup filter (the served GPUImage needs OpenGL, which the test device
// lacks): holds the colour lookup table and maps each pixel through it on the CPU. The table is an
// 8x8 grid of 64 tiles: a pixel's blue picks the tile, its red and green the cell in that tile, all
// scaled to the size the table bitmap has, so a solid-colour table maps every pixel to that colour.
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
        // Blue 200 picks tile 50 (column 2, row 6); on a 512x512 table, red 128 gives x = 128 + 32
        // = 160. GPUImage's shader blends two tiles and applies an intensity, while here one cell
        // is read.
        int tile = Color.blue(color) / 4;
        int tileWidth = tableWidth / 8;
        int tileHeight = tableHeight / 8;
        int x = (tile % 8) * tileWidth + Color.red(color) * tileWidth / 256;
        int y = (tile / 8) * tileHeight + Color.green(color) * tileHeight / 256;
        return (table[y * tableWidth + x] & 0x00FFFFFF) | (color & 0xFF000000);
    }
}
