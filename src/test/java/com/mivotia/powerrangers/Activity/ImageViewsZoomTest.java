/*
 * Checks that a pinch zoom in the saved-pictures viewer does not carry over to the next picture.
 * Two pictures of the same size but different colours are written to ShareUtils.folderPath. The
 * viewer is opened at the first one with the extras the list screen passes, and the image matrix
 * fitted on load is recorded. A two-finger spread then scales that matrix, and once frm_next shows
 * the other picture, the matrix must equal the recorded one again.
 */
package com.mivotia.powerrangers.Activity;

import static com.mivotia.powerrangers.Activity.JobTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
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

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewsZoomTest {

    /**
     * Copies the nine values of the view's current image matrix, so states before and after can be
     * compared by index, such as Matrix.MSCALE_X.
     */
    private static float[] matrix(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void theZoomResetsOnTheNextPicture() throws Exception {
        grantPermissions();
        picture(ShareUtils.folderPath, "zoom_a.png", 120, 90, Color.RED);
        picture(ShareUtils.folderPath, "zoom_b.png", 120, 90, Color.BLUE);
        // opened from My works at the first picture
        ArrayList<FrameImage> frames = AppUtils.getSavedFrames();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewsActivity.class)
                .putExtra("start", "0")
                .putExtra("total", String.valueOf(frames.size()))
                .putExtra("FrameCategory", new Gson().toJson(frames.get(0)));
        ImageViewsActivity activity =
                Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().get();
        ImageView photo = activity.findViewById(R.id.imgFullPhoto);
        // Waits until a bitmap with a non-zero corner pixel is set and the view has a width, since
        // the fitted matrix depends on both.
        waitFor(() -> colour(shown(photo), 0, 0) != 0 && photo.getWidth() > 0);
        int firstColour = colour(shown(photo), 0, 0);
        float[] fitted = matrix(photo);

        // c is the horizontal centre; fingers puts every pointer on the middle row, so the pinch
        // is symmetric about the view's centre.
        float c = photo.getWidth() / 2f;
        fingers(photo, MotionEvent.ACTION_DOWN, c - 20);
        // The second finger goes down as pointer index 1, which must be encoded in the action
        // bits. The gap between the fingers grows from 40 to 60 to 120 pixels, three times the
        // starting span.
        fingers(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                c - 20, c + 20);
        fingers(photo, MotionEvent.ACTION_MOVE, c - 30, c + 30);
        fingers(photo, MotionEvent.ACTION_MOVE, c - 60, c + 60);
        fingers(photo, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                c - 60, c + 60);
        fingers(photo, MotionEvent.ACTION_UP, c - 60);
        // The threefold spread must raise the horizontal scale above 1.5 times the fitted value.
        assertTrue(matrix(photo)[Matrix.MSCALE_X] > fitted[Matrix.MSCALE_X] * 1.5f);

        activity.findViewById(R.id.frm_next).performClick();
        // Both pictures are 120 x 90, so once the new colour shows, its fitted matrix must match
        // the first picture's within 0.001.
        waitFor(() -> colour(shown(photo), 0, 0) != 0 && colour(shown(photo), 0, 0) != firstColour);
        assertArrayEquals(fitted, matrix(photo), 0.001f);
    }
}
