/*
 * Robolectric tests that start each screen with the intent its caller recorded, work it as a user
 * would, and check what reaches the screen at the other end. What arrives there is a sticker added
 * to the editor's or MagicActivity's canvas, a crop path or crop result back in MagicActivity, a
 * saved picture shown full size, or the exit screen's answer. Each test grants permissions in
 * setUp and then opens its host screen through openEditor or openMagic, which wait until the
 * host's background loading has finished. Screens started for a result are built from the recorded
 * intent, and their result goes back through receiveResult so that the host's result handling
 * runs.
 */
package com.mivotia.powerrangers.Activity;

import static com.mivotia.powerrangers.Activity.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.model.FrameImage;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.sticker.StickerItemView;
import com.mivotia.powerrangers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Each screen started the way the app starts it, with its hand-off checked at the other end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenHandOffTest {

    /**
     * Set again in setUp before every test. The helpers build intents against it, and most tests
     * read started activities from its shadow.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Done in setUp so that it comes before every screen the tests build.
        grantPermissions();
    }

    /**
     * Writes a 200 by 150 solid blue PNG named photo.png in the cache directory and returns its
     * absolute path. Every call uses the same name, so each call returns the same path.
     */
    private String photo() throws Exception {
        return picture(app.getCacheDir().getPath(), "photo.png", 200, 150, Color.BLUE).getAbsolutePath();
    }

    /** Edit_photo as the home screen opens it, once its sticker pack is unzipped. */
    private Edit_photo openEditor() throws Exception {
        // The image_uri extra carries a plain file path, not a content or file URI.
        Intent intent = new Intent(app, Edit_photo.class).putExtra("image_uri", photo());
        Edit_photo editor = Robolectric.buildActivity(Edit_photo.class, intent).setup().get();
        // Readiness is judged on disk: the pack counts as unpacked once sticker.zip is gone and
        // sticker/men/hair_style holds at least one entry.
        final File zip = new File(ShareUtils.folderPath + "sticker.zip");
        final File men = new File(ShareUtils.folderPath + "sticker/men/hair_style");
        // list() gives null while the folder does not exist yet, hence the null check before the
        // length. The tests below count files in these folders, so they must not run before this
        // wait ends.
        idleUntil(() -> !zip.exists() && men.list() != null && men.list().length > 0);
        return editor;
    }

    private MagicActivity openMagic() throws Exception {
        Intent intent = new Intent(app, MagicActivity.class).putExtra("image_uri", photo());
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class, intent).setup().get();
        final ImageView background = (ImageView) magic.findViewById(R.id.img_main_background);
        // The background image is set asynchronously. Until it holds a BitmapDrawable the photo is
        // not loaded, and the tests that compare bitmaps would read the wrong one.
        idleUntil(() -> background.getDrawable() instanceof BitmapDrawable);
        return magic;
    }

    /** Clicks a MagicActivity button; the interstitial stand-in fails and the screen starts. */
    private static ShadowActivity.IntentForResult openFromMagic(MagicActivity magic, int button) {
        magic.findViewById(button).performClick();
        // Idling lets the failing ad's callback run, and that callback is what starts the screen.
        // Reading before it would give null.
        idle();
        // Pops the intent together with its request code, which the tests check and later hand
        // back to receiveResult.
        return shadowOf(magic).getNextStartedActivityForResult();
    }

    private static void assertStickerAdded(final ViewGroup canvas, final int before) throws Exception {
        // Waits for the new child, then requires exactly one more and requires it at index before,
        // so the sticker must be appended at the end. With before = 3 the count must be 4 and
        // child 3 must be a StickerItemView.
        idleUntil(() -> canvas.getChildCount() > before);
        assertEquals(before + 1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(before) instanceof StickerItemView);
    }

    @Test
    public void stickerListPutsTheTappedStickerOnTheEditorCanvas() throws Exception {
        Edit_photo editor = openEditor();

        // Each click's intent is taken off the application's queue right away, so the second
        // click's getNextStartedActivity returns the men list and not the kids one.
        editor.findViewById(R.id.img_kids).performClick();
        StickerList kids = Robolectric.buildActivity(StickerList.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // One entry per file in sticker/kids, which the wait in openEditor has unpacked.
        assertEquals(new File(ShareUtils.folderPath + "sticker/kids/").list().length, kids.stickers.size());

        editor.findViewById(R.id.img_men).performClick();
        StickerList men = Robolectric.buildActivity(StickerList.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Entries carry full file paths under the unpacked men folder, not names relative to it.
        assertTrue(men.stickers.get(0).text.startsWith(ShareUtils.folderPath + "sticker/men/"));
        ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.canvasView);
        int before = canvas.getChildCount();
        // No result is handed back to the editor here. Tapping a sticker must therefore finish
        // StickerList and also put the sticker on the editor's canvas by itself.
        clickItem((RecyclerView) men.findViewById(R.id.recyclerView), 0);
        assertTrue(men.isFinishing());
        assertStickerAdded(canvas, before);
    }

    @Test
    public void stikerEditPutsTheCelebrityStickerOnTheEditorCanvas() throws Exception {
        Edit_photo editor = openEditor();
        editor.findViewById(R.id.img_celebrity).performClick();
        // The celebrity button opens a dialog, not a screen, and tapping the dialog's first emoji
        // is what starts StikerEdit.
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickItem((RecyclerView) dialog.findViewById(R.id.recyclerViewEmojie), 0);

        StikerEdit edit = Robolectric.buildActivity(StikerEdit.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.canvasView);
        int before = canvas.getChildCount();
        // As with the sticker list, no result is passed back: Done must finish StikerEdit and add
        // the sticker to the editor, which stays open.
        edit.findViewById(R.id.btn_done).performClick();
        assertTrue(edit.isFinishing());
        assertStickerAdded(canvas, before);
    }

    @Test
    public void editorNextCropsAndOpensMagicActivityWithTheCrop() throws Exception {
        Edit_photo editor = openEditor();
        editor.findViewById(R.id.img_next).performClick();
        // A lambda cannot assign a local variable, so a one-element array carries the intent out
        // of the wait. The crop screen is not started at once after the click, hence the wait.
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CropActivity.class.getName(), started[0].getComponent().getClassName());

        CropActivity crop = Robolectric.buildActivity(CropActivity.class, started[0]).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) crop.findViewById(R.id.img_crop)).getDrawable()).getBitmap());
        // CropActivity was not started for a result here, so Done starts MagicActivity directly.
        // The crop's path travels under image_uri and must lie in the cache directory.
        crop.findViewById(R.id.btn_done).performClick();
        Intent magicIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(MagicActivity.class.getName(), magicIntent.getComponent().getClassName());
        String cropPath = magicIntent.getStringExtra("image_uri");
        assertTrue(cropPath.startsWith(app.getCacheDir().getAbsolutePath()));

        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class, magicIntent).setup().get();
        final ImageView background = (ImageView) magic.findViewById(R.id.img_main_background);
        idleUntil(() -> background.getDrawable() instanceof BitmapDrawable);
        assertTrue(background.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void cropStartedForResultReturnsTheCropToMagicActivity() throws Exception {
        // Bitmaps are compared by identity, so each wait below ends when the background holds a
        // new Bitmap object, not when its pixels change.
        MagicActivity magic = openMagic();
        final ImageView background = (ImageView) magic.findViewById(R.id.img_main_background);
        final Bitmap launched = ((BitmapDrawable) background.getDrawable()).getBitmap();
        ShadowActivity.IntentForResult pick = openFromMagic(magic, R.id.img_add_photo);
        // Plays the picker answering img_add_photo with the blue photo, so the crop below works on
        // a picked picture and not on the launch one.
        shadowOf(magic).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(photo()))));
        idleUntil(() -> ((BitmapDrawable) background.getDrawable()).getBitmap() != launched);
        final Bitmap picked = ((BitmapDrawable) background.getDrawable()).getBitmap();

        ShadowActivity.IntentForResult request = openFromMagic(magic, R.id.img_crop);
        // The request code MagicActivity uses for the crop; it is handed back unchanged with the
        // result below.
        assertEquals(393, request.requestCode);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        // Marks the crop screen as started for a result. This makes Done set a result instead of
        // starting MagicActivity, as it did in the test above.
        shadowOf(crop).setCallingActivity(new ComponentName(app, MagicActivity.class));
        // Drains every intent recorded so far, so the null check after Done sees only what Done
        // itself starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        crop.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The crop's result intent goes back under the same request, and the background must then
        // show a bitmap other than the picked one.
        shadowOf(magic).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        idleUntil(() -> ((BitmapDrawable) background.getDrawable()).getBitmap() != picked);
        assertNotSame(picked, ((BitmapDrawable) background.getDrawable()).getBitmap());
    }

    @Test
    public void stickerActivityReturnsAStickerToMagicActivity() throws Exception {
        MagicActivity magic = openMagic();
        ShadowActivity.IntentForResult request = openFromMagic(magic, R.id.img_emoji);
        // The emoji request code. The sticker screen must list every asset in the folders emoji1
        // to emoji5 taken together.
        assertEquals(333, request.requestCode);
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, request.intent).setup().get();
        int count = 0;
        for (int i = 1; i <= 5; i++) {
            count += app.getAssets().list("emoji" + i).length;
        }
        assertEquals(count, stickers.stickers.size());

        // Tapping only sets StickerActivity's result. That code and intent are then fed to
        // MagicActivity, which must add the sticker to its canvas.
        clickItem((RecyclerView) stickers.findViewById(R.id.recyclerView), 0);
        ViewGroup canvas = (ViewGroup) magic.findViewById(R.id.canvasView);
        int before = canvas.getChildCount();
        shadowOf(magic).receiveResult(request.intent, shadowOf(stickers).getResultCode(),
                shadowOf(stickers).getResultIntent());
        assertStickerAdded(canvas, before);
    }

    @Test
    public void textActivityReturnsTheTextAsAStickerAndNothingWhenEmpty() throws Exception {
        MagicActivity magic = openMagic();
        ShadowActivity.IntentForResult request = openFromMagic(magic, R.id.img_textplus);
        assertEquals(444, request.requestCode);
        TextActivity text = Robolectric.buildActivity(TextActivity.class, request.intent).setup().get();
        ((EditText) text.findViewById(R.id.edt_text)).setText("Go");
        // With "Go" typed, Done returns a result that MagicActivity turns into exactly one
        // sticker.
        text.findViewById(R.id.btn_done).performClick();
        ViewGroup canvas = (ViewGroup) magic.findViewById(R.id.canvasView);
        int before = canvas.getChildCount();
        shadowOf(magic).receiveResult(request.intent, shadowOf(text).getResultCode(),
                shadowOf(text).getResultIntent());
        assertStickerAdded(canvas, before);

        // A second TextActivity built from the same intent starts with an empty field. Done then
        // finishes it with RESULT_CANCELED and no intent, so MagicActivity has nothing to add.
        TextActivity empty = Robolectric.buildActivity(TextActivity.class, request.intent).setup().get();
        empty.findViewById(R.id.btn_done).performClick();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertNull(shadowOf(empty).getResultIntent());
    }

    @Test
    public void myWorksOpensTheTappedPictureInImageViewsActivity() throws Exception {
        // The returned path is how the test later finds this picture among all the saved ones.
        String saved = AppUtils.saveBitmap(app, solid(200, 150, Color.BLUE), "work", 100, "png");
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.imgSavedPhoto).performClick();
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ArrayList<FrameImage> frames = AppUtils.getSavedFrames();
        RecyclerView grid = (RecyclerView) works.findViewById(R.id.recyclerView);
        // One cell per saved frame, in the order AppUtils.getSavedFrames lists them.
        assertEquals(frames.size(), grid.getAdapter().getItemCount());
        int index = 0;
        // Finds the cell of the picture saved above. If the path were missing, the loop would run
        // past the end and get would throw IndexOutOfBoundsException.
        while (!frames.get(index).path.equals(saved)) {
            index++;
        }

        clickItem(grid, index);
        Intent intent = shadowOf(works).getNextStartedActivity();
        // Position and count travel as strings: for index 2 of 5 frames the extras are "2" and
        // "5".
        assertEquals(String.valueOf(index), intent.getStringExtra("start"));
        assertEquals(String.valueOf(frames.size()), intent.getStringExtra("total"));
        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().get();
        final ImageView full = (ImageView) viewer.findViewById(R.id.imgFullPhoto);
        idleUntil(() -> full.getDrawable() instanceof BitmapDrawable);
        // A pixel inside the picture must be the saved blue, which shows the viewer opened this
        // picture and not another.
        assertEquals(Color.BLUE, ((BitmapDrawable) full.getDrawable()).getBitmap().getPixel(10, 10));
    }

    @Test
    public void exitScreenLeavesOnYesAndReturnsHomeOnNo() throws Exception {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back on the home screen does not leave at once; it starts ExitMoreApp.
        home.onBackPressed();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitMoreApp.class.getName(), intent.getComponent().getClassName());

        // The same intent builds two separate exit screens, one per answer. No restarts the home
        // screen and finishes; Yes finishes without starting anything.
        ExitMoreApp no = Robolectric.buildActivity(ExitMoreApp.class, intent).setup().get();
        no.findViewById(R.id.btn_no).performClick();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(no).getNextStartedActivity().getComponent().getClassName());
        assertTrue(no.isFinishing());

        ExitMoreApp yes = Robolectric.buildActivity(ExitMoreApp.class, intent).setup().get();
        yes.findViewById(R.id.btn_yes).performClick();
        assertTrue(yes.isFinishing());
        assertNull(shadowOf(yes).getNextStartedActivity());
    }
}
