package com.mivotia.powerrangers.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.mivotia.powerrangers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Jobs 16, 21 and 22 of the second editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicJobsTest {

    private static final int PHOTO = Color.rgb(90, 120, 150);

    static File picture(File dir, String name, int width, int height, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static MagicActivity start(int width, int height) throws Exception {
        File photo = picture(RuntimeEnvironment.getApplication().getCacheDir(),
                "magic" + width + "x" + height + ".png", width, height, PHOTO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicActivity.class)
                .putExtra("image_uri", photo.getAbsolutePath());
        MagicActivity activity = Robolectric.buildActivity(MagicActivity.class, intent).setup().get();
        ImageView background = activity.findViewById(R.id.img_main_background);
        waitFor(() -> shown(background) != null && background.getWidth() > 0);
        return activity;
    }

    @Test
    public void thePictureLoadsFittedToTheCanvasWidth() throws Exception {
        MagicActivity activity = start(160, 120);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        Bitmap bitmap = shown((ImageView) activity.findViewById(R.id.img_main_background));
        assertEquals(width, bitmap.getWidth());
        assertEquals(width * 120 / 160, bitmap.getHeight());
    }

    @Test
    public void removeAllRestoresTheBackgroundAndLockGuardsDragging() throws Exception {
        MagicActivity activity = start(200, 200);
        ImageView background = activity.findViewById(R.id.img_main_background);
        ViewGroup canvas = activity.findViewById(R.id.canvasView);

        // Crop before any photo was picked: a message, no crop screen.
        activity.findViewById(R.id.img_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.Picture_not_exist_in_memory_card),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A baked adjustment and a text sticker, then remove-all.
        activity.findViewById(R.id.img_adj).performClick();
        activity.findViewById(R.id.ll_img_brightness).performClick();
        ((SeekBar) activity.findViewById(R.id.seekbar_adjust)).setProgress(170);
        activity.findViewById(R.id.img_saveEffect).performClick();
        assertNotEquals(PHOTO, centre(shown(background)));
        activity.findViewById(R.id.img_textplus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult text = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(text.intent, Activity.RESULT_OK, new Intent().putExtra("text_path",
                picture(activity.getCacheDir(), "text.png", 40, 40, Color.RED).getAbsolutePath()));
        assertEquals(1, canvas.getChildCount());
        activity.findViewById(R.id.img_emojiremove).performClick();
        assertEquals(0, canvas.getChildCount());
        assertEquals(PHOTO, centre(shown(background)));

        // Unlocked, a drag on the picture moves it; locked again, it stays.
        View frame = activity.findViewById(R.id.layout_main_frame);
        float x = background.getLeft() + background.getWidth() / 2f;
        float y = background.getTop() + background.getHeight() / 2f;
        activity.findViewById(R.id.img_lock).performClick();
        touch(frame, MotionEvent.ACTION_DOWN, x, y);
        touch(frame, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        touch(frame, MotionEvent.ACTION_UP, x + 30, y + 20);
        assertEquals(30f, background.getTranslationX(), 0.01f);
        assertEquals(20f, background.getTranslationY(), 0.01f);
        activity.findViewById(R.id.img_lock).performClick();
        touch(frame, MotionEvent.ACTION_DOWN, x + 30, y + 20);
        touch(frame, MotionEvent.ACTION_MOVE, x + 60, y + 40);
        touch(frame, MotionEvent.ACTION_UP, x + 60, y + 40);
        assertEquals(30f, background.getTranslationX(), 0.01f);
    }

    private static void answerExitDialog(MagicActivity activity, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveOpensSharePhotoWithThePngAndBackAsksSaveOrDiscard() throws Exception {
        for (File old : new File(ShareUtils.folderPath).listFiles() == null ? new File[0]
                : new File(ShareUtils.folderPath).listFiles()) {
            old.delete();
        }
        // Back, discard: closes with nothing saved.
        MagicActivity discard = start(200, 200);
        discard.onBackPressed();
        answerExitDialog(discard, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(discard.isFinishing());
        assertEquals(0, AppUtils.getSavedFrames().size());

        // The top bar's back, save: saved, closed, no share screen.
        MagicActivity keep = start(200, 200);
        keep.findViewById(R.id.img_back).performClick();
        answerExitDialog(keep, DialogInterface.BUTTON_POSITIVE);
        waitFor(keep::isFinishing);
        assertEquals(1, AppUtils.getSavedFrames().size());
        assertNull(shadowOf(keep).getNextStartedActivity());

        // Save: the canvas as a PNG, handed to SharePhoto.
        MagicActivity save = start(200, 200);
        View frame = save.findViewById(R.id.layout_main_frame);
        save.findViewById(R.id.img_save).performClick();
        waitFor(save::isFinishing);
        Intent share = shadowOf(save).getNextStartedActivity();
        assertEquals(SharePhoto.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("image_uri");
        assertTrue(path.startsWith(ShareUtils.folderPath) && path.endsWith(".png"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(path, options);
        assertEquals("image/png", options.outMimeType);
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        assertEquals(PHOTO, centre(saved));
    }

}
