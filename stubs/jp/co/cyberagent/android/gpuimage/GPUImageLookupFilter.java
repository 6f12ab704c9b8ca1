// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter, on the CPU. The
// lookup table is 512x512: 8x8 tiles of 64x64 cells. A pixel's blue (0-63) picks the tile, left to
// right then top to bottom, and its red and green (0-63) pick the cell's column and row in that
// tile; the cell's colour replaces the pixel's, whose alpha is kept. A table decoded at another
// density is read at the same relative place.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GPUImageLookupFilter {
    private Bitmap lookup;

    public void setBitmap(Bitmap bitmap) {
        lookup = bitmap;
    }

    Bitmap apply(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        int size = lookup.getWidth();
        int[] table = new int[size * size];
        lookup.getPixels(table, 0, size, 0, 0, size, size);
        for (int i = 0; i < pixels.length; i++) {
            int red = (Color.red(pixels[i]) * 63 + 127) / 255;
            int green = (Color.green(pixels[i]) * 63 + 127) / 255;
            // Blue is rounded to a single tile here, whereas GPUImage's shader blends the two
            // tiles either side of blue*63 by its fraction, so gradients can band.
            int blue = (Color.blue(pixels[i]) * 63 + 127) / 255;
            int x = ((blue % 8) * 64 + red) * size / 512;
            int y = ((blue / 8) * 64 + green) * size / 512;
            pixels[i] = (pixels[i] & 0xff000000) | (table[y * size + x] & 0x00ffffff);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
