// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImage, which draws with OpenGL that
// the host here lacks: the filter is applied to the image on the CPU instead. Only the lookup
// filter exists here, so setFilter takes it directly.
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

    public Bitmap getBitmapWithFilterApplied() {
        // Without setFilter this throws NullPointerException, unlike GPUImage, which starts with a
        // pass-through filter.
        return filter.apply(image);
    }
}
