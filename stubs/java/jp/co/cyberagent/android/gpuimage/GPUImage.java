// Stand-in for GPUImage's renderer (the served GPUImage needs OpenGL, which the test device lacks):
// holds an image and a lookup filter and renders the filtered image on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;
    private GPUImageLookupFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageLookupFilter filter) {
        this.filter = filter;
    }

    /**
     * The image with the filter applied, or the image itself with no filter; null with no image.
     */
    public Bitmap getBitmapWithFilterApplied() {
        if (image == null || filter == null) {
            return image;
        }
        return filter.apply(image);
    }
}
