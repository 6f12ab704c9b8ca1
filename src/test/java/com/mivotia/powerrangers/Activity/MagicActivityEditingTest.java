/*
 * Drives MagicActivity's adjustment panel, magic brush and sticker canvas with clicks and
 * synthetic touches, reading results from pixels drawn off the views. Each test starts the editor
 * with a plain 200 x 200 photo of PHOTO_COLOUR in the cache dir and waits until it is drawn. After
 * that, any colour change can only come from the editing under test.
 */
package com.mivotia.powerrangers.Activity;

import static com.mivotia.powerrangers.Activity.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.mivotia.powerrangers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

/**
 * The second editor's adjustments, magic brush and stickers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicActivityEditingTest {

    /**
     * A mid-range colour with room to brighten in every channel, so a brightness change shows up
     * in the green channel.
     */
    private static final int PHOTO_COLOUR = Color.rgb(90, 120, 150);
    private final String cache = RuntimeEnvironment.getApplication().getCacheDir().getPath();

    /** Starts the editor as the crop screen does, and waits for the photo. */
    private MagicActivity start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicActivity.class)
                .putExtra("image_uri", picture(cache, "photo.png", 200, 200, PHOTO_COLOUR).getAbsolutePath());
        MagicActivity activity = Robolectric.buildActivity(MagicActivity.class, intent).setup().get();
        ImageView background = activity.findViewById(R.id.img_main_background);
        // Waits for layout and for the drawn centre to match, so the colour comparisons below
        // start from the photo itself.
        waitFor(() -> background.getWidth() > 0 && centre(draw(background)) == PHOTO_COLOUR);
        return activity;
    }

    @Test
    public void anAdjustmentChangesThePictureAndCancelRestoresIt() throws Exception {
        MagicActivity activity = start();
        ImageView background = activity.findViewById(R.id.img_main_background);

        activity.findViewById(R.id.img_adj).performClick();
        activity.findViewById(R.id.ll_img_brightness).performClick();
        ((SeekBar) activity.findViewById(R.id.seekbar_adjust)).setProgress(160);
        assertTrue(Color.green(centre(draw(background))) > Color.green(PHOTO_COLOUR));

        // Cancel must drop the unsaved adjustment and draw exactly the original colour.
        activity.findViewById(R.id.img_cancel).performClick();
        assertEquals(PHOTO_COLOUR, centre(draw(background)));
    }

    @Test
    public void theBrushPaintsAndUndoTakesItBack() throws Exception {
        MagicActivity activity = start();
        activity.findViewById(R.id.img_magic_brush).performClick();
        RecyclerView brushes = activity.findViewById(R.id.brush_effects_layout);
        // The brush list only has holders after layout, so the first holder is waited for.
        waitFor(() -> brushes.findViewHolderForAdapterPosition(0) != null);
        brushes.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Advances the main looper 600 ms so that work the selection posts with a delay has run
        // before painting starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        View overlay = activity.findViewById(R.id.brushoverlay);
        // The stroke runs along the overlay's middle row from 10 px inside each edge, so the
        // centre pixel lies on it.
        int y = overlay.getHeight() / 2;
        drag(overlay, 10, y, overlay.getWidth() - 10, y);
        assertNotEquals(0, Color.alpha(draw(overlay).getPixel(overlay.getWidth() / 2, y)));

        // Undo must leave that same pixel fully transparent again.
        activity.findViewById(R.id.layMagicBrushUndo).performClick();
        assertEquals(0, Color.alpha(draw(overlay).getPixel(overlay.getWidth() / 2, y)));
    }

    /** Adds a sticker the way the text screen hands one back. */
    private void returnSticker(MagicActivity activity, File file) throws Exception {
        // The click starts the text screen for a result. That screen never runs here; instead, a
        // result carrying the sticker file's path is replayed.
        activity.findViewById(R.id.img_textplus).performClick();
        idle();
        ShadowActivity shadow = shadowOf(activity);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("text_path", file.getAbsolutePath()));
        // 50 ms of looper time lets the sticker be added before the caller counts the children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void aStickerIsAddedSelectedAndRemoved() throws Exception {
        MagicActivity activity = start();
        ViewGroup canvas = activity.findViewById(R.id.canvasView);
        File sticker = picture(cache, "sticker.png", 40, 40, Color.RED);
        returnSticker(activity, sticker);
        returnSticker(activity, sticker);
        assertEquals(2, canvas.getChildCount());
        View second = canvas.getChildAt(1);

        // Both sit centred; the second (selected) one is dragged aside.
        float left = (canvas.getWidth() - 40) / 2f;
        // left and top are the shared corner of the two 40 x 40 stickers centred on the canvas;
        // with a 400-wide canvas, left is 180.
        float top = (canvas.getHeight() - 40) / 2f;
        // Dragging from the sticker's centre moves the topmost, second sticker 60 px each way,
        // uncovering the first sticker's top-left corner.
        drag(canvas, left + 20, top + 20, left + 80, top + 80);

        // A tap on the first one's corner selects it; only then does its delete handle act.
        tap(canvas, left + 2, top + 2);
        assertEquals(2, canvas.getChildCount());
        // The second tap at the same spot hits the selected sticker's delete handle, so the first
        // sticker goes and the moved one becomes the only child.
        tap(canvas, left + 2, top + 2);
        assertEquals(1, canvas.getChildCount());
        assertSame(second, canvas.getChildAt(0));
    }
}
