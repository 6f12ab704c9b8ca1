package com.mivotia.powerrangers.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.model.FrameImage;
import com.mivotia.powerrangers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewsZoomTest {

    private static void save(String name, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        new File(ShareUtils.folderPath).mkdirs();
        try (FileOutputStream out = new FileOutputStream(ShareUtils.folderPath + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int shownColour(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                ? ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) : 0;
    }

    private static float[] matrix(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    /** One event of a two-finger gesture along the view's middle row. */
    private static void fingers(View view, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = view.getHeight() / 2f;
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0,
                1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theZoomResetsOnTheNextPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save("zoom_a.png", Color.RED);
        save("zoom_b.png", Color.BLUE);
        // opened from My works at the first picture
        ArrayList<FrameImage> frames = AppUtils.getSavedFrames();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewsActivity.class)
                .putExtra("start", "0")
                .putExtra("total", String.valueOf(frames.size()))
                .putExtra("FrameCategory", new Gson().toJson(frames.get(0)));
        ImageViewsActivity activity =
                Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().get();
        ImageView photo = activity.findViewById(R.id.imgFullPhoto);
        waitFor(() -> shownColour(photo) != 0 && photo.getWidth() > 0);
        int firstColour = shownColour(photo);
        float[] fitted = matrix(photo);

        float c = photo.getWidth() / 2f;
        fingers(photo, MotionEvent.ACTION_DOWN, c - 20);
        fingers(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                c - 20, c + 20);
        fingers(photo, MotionEvent.ACTION_MOVE, c - 30, c + 30);
        fingers(photo, MotionEvent.ACTION_MOVE, c - 60, c + 60);
        fingers(photo, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                c - 60, c + 60);
        fingers(photo, MotionEvent.ACTION_UP, c - 60);
        assertTrue(matrix(photo)[Matrix.MSCALE_X] > fitted[Matrix.MSCALE_X] * 1.5f);

        activity.findViewById(R.id.frm_next).performClick();
        waitFor(() -> shownColour(photo) != 0 && shownColour(photo) != firstColour);
        assertArrayEquals(fitted, matrix(photo), 0.001f);
    }
}
