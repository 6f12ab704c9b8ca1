package com.mivotia.powerrangers.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.mivotia.powerrangers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The first editor's jobs 9-14, on the Edit_photo side (ScreenHandOffTest follows the hand-offs).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private String picture(String name, int w, int h, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private static int count(File dir) {
        int n = 0;
        for (File file : dir.listFiles()) {
            n += file.isDirectory() ? count(file) : 1;
        }
        return n;
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Opened as SplashActivity.openEditor opens it; waits until the sticker pack is unzipped. */
    private Edit_photo openEditor() throws Exception {
        delete(new File(ShareUtils.folderPath + "sticker"));
        Intent intent = new Intent(app, Edit_photo.class)
                .putExtra("image_uri", picture("photo.png", 200, 150, Color.BLUE));
        Edit_photo editor = Robolectric.buildActivity(Edit_photo.class, intent).setup().get();
        File zip = new File(ShareUtils.folderPath + "sticker.zip");
        File kids = new File(ShareUtils.folderPath + "sticker/kids");
        waitUntil(() -> !zip.exists() && kids.list() != null && kids.list().length == 2
                && !ShadowDialog.getLatestDialog().isShowing());
        return editor;
    }

    private static ViewGroup canvas(Edit_photo editor) {
        return (ViewGroup) editor.findViewById(R.id.canvasView);
    }

    private void addSticker(Edit_photo editor, String path) throws Exception {
        int before = canvas(editor).getChildCount();
        app.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", path));
        waitUntil(() -> canvas(editor).getChildCount() == before + 1);
    }

    @Test
    public void thePhotoShowsAndTheStickerPackIsUnzipped() throws Exception {
        Edit_photo editor = openEditor();
        View photo = editor.findViewById(R.id.img_main);
        waitUntil(() -> draw(photo).getPixel(photo.getWidth() / 2, photo.getHeight() / 2) == Color.BLUE);

        ZipInputStream zip = new ZipInputStream(app.getAssets().open("sticker/sticker.zip"));
        int entries = 0;
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            File file = new File(ShareUtils.folderPath + entry.getName());
            if (!entry.isDirectory()) {
                entries++;
                assertEquals(entry.getName(), zip.readAllBytes().length, file.length());
            }
        }
        zip.close();
        assertEquals(entries, count(new File(ShareUtils.folderPath + "sticker")));
    }

    @Test
    public void categoriesListTheirStickersAndAStickerIsSelectedAndDeleted() throws Exception {
        Edit_photo editor = openEditor();
        StickerList list = null;
        for (String category : new String[]{"men", "women", "other"}) {
            int button = category.equals("men") ? R.id.img_men
                    : category.equals("women") ? R.id.img_women : R.id.img_other;
            editor.findViewById(button).performClick();
            list = Robolectric.buildActivity(StickerList.class, shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals(category, count(new File(ShareUtils.folderPath + "sticker/" + category)), list.stickers.size());
        }
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.recyclerView);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil(() -> canvas(editor).getChildCount() == 1);

        // A tap on the photo deselects the new sticker: a tap on its corner selects it, a second deletes it.
        View frame = editor.findViewById(R.id.layout_main_frame);
        tap(frame, 3, 3);
        float left = (frame.getWidth() - 48) / 2f;
        float top = (frame.getHeight() - 48) / 2f;
        tap(frame, left + 2, top + 2);
        assertEquals(1, canvas(editor).getChildCount());
        tap(frame, left + 2, top + 2);
        assertEquals(0, canvas(editor).getChildCount());
    }

    @Test
    public void celebrityDialogOpensStikerEditWithThePickedSticker() throws Exception {
        Edit_photo editor = openEditor();
        editor.findViewById(R.id.img_celebrity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = (RecyclerView) dialog.findViewById(R.id.recyclerViewEmojie);
        String[] emoji = app.getAssets().list("emoji1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(emoji.length, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(emoji.length - 1).itemView.performClick();
        assertFalse(dialog.isShowing());
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("/android_asset/emoji1/" + emoji[emoji.length - 1], edit.getStringExtra("sticker_path"));
    }

    @Test
    public void unlockedThePhotoDragsAndLockedItDoesNot() throws Exception {
        Edit_photo editor = openEditor();
        View frame = editor.findViewById(R.id.layout_main_frame);
        View photo = editor.findViewById(R.id.img_main);
        View lock = editor.findViewById(R.id.img_lock);
        for (int pass = 0; pass < 2; pass++) { // unlock and drag, then lock and drag: it stays put
            lock.performClick();
            touch(frame, MotionEvent.ACTION_DOWN, 50, 50);
            touch(frame, MotionEvent.ACTION_MOVE, 90, 80);
            touch(frame, MotionEvent.ACTION_UP, 90, 80);
            assertEquals(40, photo.getTranslationX(), 0.01);
            assertEquals(30, photo.getTranslationY(), 0.01);
            assertEquals(0, frame.getTranslationX(), 0.01);
        }
    }

    @Test
    public void nextSavesTheCanvasWithoutTheStickerFrameAndOpensCrop() throws Exception {
        Edit_photo editor = openEditor();
        addSticker(editor, picture("sticker.png", 48, 48, Color.GREEN));
        View frame = editor.findViewById(R.id.layout_main_frame);
        editor.findViewById(R.id.img_next).performClick();
        Intent[] started = new Intent[1];
        waitUntil(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CropActivity.class.getName(), started[0].getComponent().getClassName());

        Bitmap saved = BitmapFactory.decodeFile(started[0].getStringExtra("image-path"));
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        int left = (frame.getWidth() - 48) / 2;
        int top = (frame.getHeight() - 48) / 2;
        assertEquals(Color.GREEN, saved.getPixel(left + 24, top + 24));
        assertEquals(Color.BLUE, saved.getPixel(left + 4, top - 4)); // no delete handle
    }

    @Test
    public void backAsksOnlyAfterAChangeSaveStaysDiscardCloses() throws Exception {
        Edit_photo unchanged = openEditor();
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());

        Edit_photo editor = openEditor();
        editor.findViewById(R.id.img_men).performClick();
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            editor.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(editor.getString(R.string.save_changes_msg),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE, editor.isFinishing());
        }
    }
}
