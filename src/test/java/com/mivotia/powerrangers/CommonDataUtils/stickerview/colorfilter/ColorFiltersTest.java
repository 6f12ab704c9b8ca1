/*
 * Checks the ColorFilters factories on one known pixel. A value of zero, or white for temperature,
 * must leave the colour unchanged, and positive and negative values must move the channels in
 * opposite directions.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.colorfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorFiltersTest {

    /**
     * Channels 100, 150 and 200 sit below, near and above middle grey, so one colour shows each
     * filter's direction. Green 150 is the reference for brightness and exposure.
     */
    private static final int COLOUR = Color.rgb(100, 150, 200);

    /** Draws one pixel of the colour through the filter. */
    private static int apply(ColorFilter filter) {
        // Both bitmaps are 1 by 1 ARGB_8888 and the source is opaque, so the drawn pixel is
        // exactly the filtered colour.
        Bitmap source = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        source.eraseColor(COLOUR);
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out.getPixel(0, 0);
    }

    @Test
    public void zeroLeavesTheColourAsItIs() {
        assertEquals(COLOUR, apply(ColorFilters.brightness(0)));
        assertEquals(COLOUR, apply(ColorFilters.contrast(0)));
        assertEquals(COLOUR, apply(ColorFilters.saturation(0)));
        assertEquals(COLOUR, apply(ColorFilters.exposure(0f)));
        assertEquals(COLOUR, apply(ColorFilters.hue(0f)));
        // the temperature bar's middle is white
        assertEquals(COLOUR, apply(ColorFilters.temperature(255, 255, 255)));
    }

    @Test
    public void theSignOfTheValueGivesTheDirection() {
        assertTrue(Color.green(apply(ColorFilters.brightness(50))) > 150);
        assertTrue(Color.green(apply(ColorFilters.brightness(-50))) < 150);
        assertTrue(Color.green(apply(ColorFilters.exposure(50f))) > 150);
        assertTrue(Color.green(apply(ColorFilters.exposure(-50f))) < 150);
        // contrast moves channels away from (or towards) the middle grey
        int more = apply(ColorFilters.contrast(50));
        int less = apply(ColorFilters.contrast(-50));
        // Red 100 lies below the middle and blue 200 above it. More contrast therefore lowers red
        // and raises blue, and less contrast does the reverse.
        assertTrue(Color.red(more) < 100 && Color.blue(more) > 200);
        assertTrue(Color.red(less) > 100 && Color.blue(less) < 200);
        // saturation widens or narrows the spread between channels
        int vivid = apply(ColorFilters.saturation(50));
        int dull = apply(ColorFilters.saturation(-50));
        // The unfiltered spread is 200 - 100 = 100.
        assertTrue(Color.blue(vivid) - Color.red(vivid) > 100);
        assertTrue(Color.blue(dull) - Color.red(dull) < 100);
        // hue turns either way
        int turned = apply(ColorFilters.hue(50f));
        assertNotEquals(COLOUR, turned);
        assertNotEquals(turned, apply(ColorFilters.hue(-50f)));
        // a warm colour takes more blue away than red
        int warm = apply(ColorFilters.temperature(255, 200, 150));
        // Red must stay exactly 100 because the warm colour's red is 255, the same as white's. Its
        // blue of 150 must pull blue below 200.
        assertTrue(Color.red(warm) == 100 && Color.blue(warm) < 200);
    }
}
