/*
 * Checks MagicActivity's effect list against the lookup tables it uses. A picture with a pure red
 * half and a pure blue half is loaded. Filter 5 must turn each half into the colour at the
 * matching cell of lookup4, and filter 0 must bring back the exact red and blue. Colours are read
 * from the bitmap the background shows, at a quarter and three quarters of its width.
 */
package com.mivotia.powerrangers.Activity;

import static com.mivotia.powerrangers.Activity.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.mivotia.powerrangers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The effects list of MagicActivity. Filter n paints the picture with lookup table n - 1
 * (through the GPUImage stand-in), filter 0 brings the original back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicEffectsTest {

    @Test
    public void filterNUsesLookupTableNMinusOneAndFilterZeroTheOriginal() throws Exception {
        // Left half pure red, right half pure blue: red reads cell (63, 0) of tile 0, blue reads
        // cell (0, 0) of tile 63, the bottom right tile.
        Bitmap photo = solid(64, 32, Color.RED);
        // Paints columns 32 to 63 blue, leaving columns 0 to 31 red.
        for (int x = 32; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        File file = png(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png"), photo);

        MagicActivity activity = Robolectric.buildActivity(MagicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MagicActivity.class)
                        .putExtra("image_uri", file.getAbsolutePath())).setup().get();
        final ImageView background = (ImageView) activity.findViewById(R.id.img_main_background);
        // Samples at 0.25 and 0.75 of the width (x 16 and x 48 of the 64-wide picture), so each
        // read lies inside its own half whatever size the shown bitmap is scaled to.
        waitFor(() -> colour(shown(background), 0.25f, 0.5f) == Color.RED
                && colour(shown(background), 0.75f, 0.5f) == Color.BLUE);

        activity.findViewById(R.id.img_effect).performClick();
        final RecyclerView effects = (RecyclerView) activity.findViewById(R.id.effects_layout);
        waitFor(() -> effects.getAdapter() != null);
        // The list offers 21 effects, with position 0 being the original.
        assertEquals(21, effects.getAdapter().getItemCount());

        // lookup4 is the table filter 5 must use, by the n - 1 rule.
        Bitmap table = BitmapFactory.decodeResource(activity.getResources(), R.drawable.lookup4);
        tap(effects, 5);
        final int red = table.getPixel(63, 0);
        // With 64-pixel tiles, eight to a row, tile 63 starts at (7 * 64, 7 * 64) = (448, 448).
        final int blue = table.getPixel(448, 448);
        assertNotEquals(red, blue); // a graded table keeps the halves apart; a flat one would not
        // The halves are polled until both show their table colours, since the filter result
        // arrives through waiting on the looper.
        waitFor(() -> colour(shown(background), 0.25f, 0.5f) == red
                && colour(shown(background), 0.75f, 0.5f) == blue);

        tap(effects, 0);
        waitFor(() -> colour(shown(background), 0.25f, 0.5f) == Color.RED
                && colour(shown(background), 0.75f, 0.5f) == Color.BLUE);
    }

    private static void tap(RecyclerView list, int position) {
        // Lays the list out large enough that the item at the position has a bound holder;
        // findViewHolderForAdapterPosition answers null otherwise.
        layout(list, 4000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
