package com.mivotia.powerrangers.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mivotia.powerrangers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Job 17: the effects list of MagicActivity. Filter n paints the picture with lookup table n - 1
 * (through the GPUImage stand-in), filter 0 brings the original back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicEffectsTest {

    @Test
    public void filterNUsesLookupTableNMinusOneAndFilterZeroTheOriginal() throws Exception {
        // Left half pure red, right half pure blue: red reads cell (63, 0) of tile 0, blue reads
        // cell (0, 0) of tile 63, the bottom right tile.
        Bitmap photo = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = 32; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        MagicActivity activity = Robolectric.buildActivity(MagicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MagicActivity.class)
                        .putExtra("image_uri", file.getAbsolutePath())).setup().get();
        final ImageView background = (ImageView) activity.findViewById(R.id.img_main_background);
        waitFor(() -> colour(background, 0.25f) == Color.RED && colour(background, 0.75f) == Color.BLUE);

        activity.findViewById(R.id.img_effect).performClick();
        final RecyclerView effects = (RecyclerView) activity.findViewById(R.id.effects_layout);
        waitFor(() -> effects.getAdapter() != null);
        assertEquals(21, effects.getAdapter().getItemCount());

        Bitmap table = BitmapFactory.decodeResource(activity.getResources(), R.drawable.lookup4);
        tap(effects, 5);
        final int red = table.getPixel(63, 0);
        final int blue = table.getPixel(448, 448);
        waitFor(() -> colour(background, 0.25f) == red && colour(background, 0.75f) == blue);

        tap(effects, 0);
        waitFor(() -> colour(background, 0.25f) == Color.RED && colour(background, 0.75f) == Color.BLUE);
    }

    private static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The colour at the given fraction of the width, half way down; 0 while nothing is shown. */
    private static int colour(ImageView view, float across) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel((int) (bitmap.getWidth() * across), bitmap.getHeight() / 2);
    }

    /** The image loader and the filter tasks run on their own threads and answer on the main one. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
