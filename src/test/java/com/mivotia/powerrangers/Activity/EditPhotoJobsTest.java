/*
 * Robolectric tests of the Edit_photo screen, run with native graphics so that views really draw.
 * They cover showing the photo, unpacking the bundled sticker zip into the shared folder, and
 * adding stickers from the category lists and the celebrity dialog. They also cover dragging the
 * photo only when unlocked, saving the canvas before cropping, and asking before leaving after a
 * change. Every test starts from openEditor, which first deletes any unpacked stickers so each run
 * repeats the copy and the unzip.
 */
package com.mivotia.powerrangers.Activity;

import static com.mivotia.powerrangers.Activity.JobTestSupport.*;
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
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The first editor's jobs on the Edit_photo side; ScreenHandOffTest follows the hand-offs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Deletes children before their directory, because File.delete fails on a non-empty directory.
     * listFiles returns null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /**
     * Counts plain files under dir at any depth. dir must exist, because otherwise listFiles
     * returns null and the loop throws.
     */
    private static int count(File dir) {
        int n = 0;
        for (File file : dir.listFiles()) {
            n += file.isDirectory() ? count(file) : 1;
        }
        return n;
    }

    /** Opened as SplashActivity.openEditor opens it; waits until the sticker pack is unzipped. */
    private Edit_photo openEditor() throws Exception {
        delete(new File(ShareUtils.folderPath + "sticker"));
        Intent intent = new Intent(app, Edit_photo.class).putExtra("image_uri",
                picture(app.getCacheDir().getPath(), "photo.png", 200, 150, Color.BLUE).getAbsolutePath());
        Edit_photo editor = Robolectric.buildActivity(Edit_photo.class, intent).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the progress of copy and unzip
        return editor;
    }

    @Test
    public void thePhotoShowsAndTheStickerPackIsUnzipped() throws Exception {
        Edit_photo editor = openEditor();
        View photo = editor.findViewById(R.id.img_main);
        waitFor(() -> centre(draw(photo)) == Color.BLUE);

        ZipInputStream zip = new ZipInputStream(app.getAssets().open("sticker/sticker.zip"));
        int entries = 0;
        // Every entry must exist under the shared folder with its uncompressed size. readAllBytes
        // reads only to the end of the current entry.
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; entries++) {
            assertEquals(zip.readAllBytes().length, new File(ShareUtils.folderPath + entry.getName()).length());
        }
        zip.close();
        // The file count must equal the entry count, so nothing extra was written, and the copied
        // zip itself must be removed after unpacking.
        assertEquals(entries, count(new File(ShareUtils.folderPath + "sticker")));
        assertFalse(new File(ShareUtils.folderPath + "sticker.zip").exists());
    }

    @Test
    public void categoriesListTheirStickersAndAStickerIsSelectedAndDeleted() throws Exception {
        Edit_photo editor = openEditor();
        ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.canvasView);
        String[] categories = {"men", "women", "other"};
        int[] buttons = {R.id.img_men, R.id.img_women, R.id.img_other};
        StickerList list = null;
        for (int i = 0; i < 3; i++) { // kids: ScreenHandOffTest
            editor.findViewById(buttons[i]).performClick();
            list = Robolectric.buildActivity(StickerList.class, shadowOf(app).getNextStartedActivity()).setup().get();
            // Each category list holds exactly the files unpacked into that category's folder.
            assertEquals(count(new File(ShareUtils.folderPath + "sticker/" + categories[i])), list.stickers.size());
        }
        clickItem((RecyclerView) list.findViewById(R.id.recyclerView), 0);
        waitFor(() -> canvas.getChildCount() == 1);

        // A tap on the photo deselects the new sticker: a tap on its corner selects it, a second deletes it.
        View frame = editor.findViewById(R.id.layout_main_frame);
        // A tap at (3, 3) lands on the photo away from the sticker, which deselects the sticker.
        tap(frame, 3, 3);
        // The test takes the sticker as 48 px square and centred. For a 480 by 640 frame its
        // top-left corner is (216, 296), and the tap lands 2 px inside that corner.
        float left = (frame.getWidth() - 48) / 2f;
        float top = (frame.getHeight() - 48) / 2f;
        tap(frame, left + 2, top + 2);
        assertEquals(1, canvas.getChildCount());
        tap(frame, left + 2, top + 2);
        assertEquals(0, canvas.getChildCount());
    }

    @Test
    public void celebrityDialogOpensStikerEditWithThePickedSticker() throws Exception {
        Edit_photo editor = openEditor();
        editor.findViewById(R.id.img_celebrity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = (RecyclerView) dialog.findViewById(R.id.recyclerViewEmojie);
        String[] emoji = app.getAssets().list("emoji1");
        // Uses the last picture, whose extra must be an asset path under /android_asset/emoji1
        // rather than a file path.
        int last = emoji.length - 1;
        // Runs pending work so the grid has laid out its cells before the count check and
        // findViewHolderForAdapterPosition.
        idle();
        assertEquals(emoji.length, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(last).itemView.performClick(); // position 0: ScreenHandOffTest
        assertFalse(dialog.isShowing());
        assertEquals("/android_asset/emoji1/" + emoji[last],
                shadowOf(app).getNextStartedActivity().getStringExtra("sticker_path"));
    }

    @Test
    public void unlockedThePhotoDragsAndLockedItDoesNot() throws Exception {
        Edit_photo editor = openEditor();
        View frame = editor.findViewById(R.id.layout_main_frame);
        View photo = editor.findViewById(R.id.img_main);
        View lock = editor.findViewById(R.id.img_lock);
        // The first click unlocks, so the 40 by 30 drag moves the photo by exactly that amount.
        // The second click locks, so the same drag leaves the translation at 40 and 30.
        for (int pass = 0; pass < 2; pass++) { // unlock and drag, then lock and drag: it stays put
            lock.performClick();
            drag(frame, 50, 50, 90, 80);
            assertEquals(40, photo.getTranslationX(), 0.01);
            assertEquals(30, photo.getTranslationY(), 0.01);
        }
    }

    @Test
    public void nextSavesTheCanvasWithoutTheStickerFrameAndOpensCrop() throws Exception {
        Edit_photo editor = openEditor();
        ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.canvasView);
        // Sending the broadcast directly adds a 48 px green sticker without going through either
        // list.
        app.sendBroadcast(new Intent("ACTION_DASH") // as StickerList and StikerEdit hand a sticker over
                .putExtra("sticker_path",
                        picture(app.getCacheDir().getPath(), "sticker.png", 48, 48, Color.GREEN).getAbsolutePath()));
        waitFor(() -> canvas.getChildCount() == 1);
        editor.findViewById(R.id.img_next).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());

        // The picture handed to crop is stored outside the shared works folder.
        assertFalse(crop.getStringExtra("image-path").startsWith(ShareUtils.folderPath)); // not in My works
        Bitmap saved = BitmapFactory.decodeFile(crop.getStringExtra("image-path"));
        assertEquals(canvas.getHeight(), saved.getHeight()); // the canvas fills the saved frame
        int left = (canvas.getWidth() - 48) / 2;
        int top = (canvas.getHeight() - 48) / 2;
        // The sticker's centre must be green, and a point 4 px above its top-left corner must
        // still show blue photo. This shows the selection frame and handle were not saved into the
        // image.
        assertEquals(Color.GREEN, saved.getPixel(left + 24, top + 24));
        assertEquals(Color.BLUE, saved.getPixel(left + 4, top - 4)); // no delete handle
    }

    @Test
    public void backAsksOnlyAfterAChangeSaveStaysDiscardCloses() throws Exception {
        Edit_photo unchanged = openEditor();
        // With no change, the first back press finishes the screen without a dialog.
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());

        Edit_photo editor = openEditor();
        // Opening a category counts as a change.
        editor.findViewById(R.id.img_men).performClick();
        // The positive (save) button leaves the editor open, and the negative (discard) button
        // finishes it. The dialog closes either way.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            editor.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog(); // not the progress dialog
            dialog.getButton(button).performClick();
            idle();
            assertFalse(dialog.isShowing());
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE, editor.isFinishing());
        }
    }
}
