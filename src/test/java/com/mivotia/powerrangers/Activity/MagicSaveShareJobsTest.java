/*
 * Covers MagicActivity from load to save, the SharePhoto screen, and ImageViewsActivity's paging,
 * deleting, wallpaper and sharing of saved pictures. setUp grants permissions and installs a
 * package named com.whatsapp. It also puts public storage under external storage and sets
 * ShareUtils.folderPath to a PhotoEditor folder in Pictures, so saved and listed pictures share
 * one place. The MediaScanner shadow answers every scan with the fixed MEDIA uri, which lets the
 * wallpaper check know which uri to expect. Shares are checked by reading the sent stream back
 * through the content resolver and comparing its bytes with the file's.
 */
package com.mivotia.powerrangers.Activity;

import static com.mivotia.powerrangers.Activity.JobTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.MessageCodes;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.mivotia.powerrangers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** MagicActivity's loading, background and save, SharePhoto, and ImageViewsActivity's saved pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MagicSaveShareJobsTest.MediaScanner.class)
public class MagicSaveShareJobsTest {

    /**
     * The photo colour, compared exactly after load, after remove-all and after save.
     */
    private static final int PHOTO = Color.rgb(90, 120, 150);
    /**
     * The uri the scanner shadow reports, later expected as the data of the set-as intent.
     */
    private static final Uri MEDIA = Uri.parse("content://media/external/images/media/7");

    /** The media scanner as the system answers it: a media uri for the scanned file. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // A null callback gets nothing. Otherwise the first path is reported as scanned to
            // MEDIA at once, on the calling thread.
            if (callback != null) {
                callback.onScanCompleted(paths[0], MEDIA);
            }
        }
    }

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        grantPermissions();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // With a package of this name installed, the share_whatup buttons are expected to show.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        // Must run before folderPath is built, so that Pictures lies under the shadow's external
        // storage and the FileProvider roots are rebuilt for it.
        externalStorage();
        ShareUtils.folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/PhotoEditor/";
    }

    private MagicActivity startMagic(int width, int height) throws Exception {
        // The width goes into the file name, so pictures of different sizes get separate files.
        File photo = picture(app.getCacheDir().getPath(), "magic" + width + ".png", width, height, PHOTO);
        Intent intent = new Intent(app, MagicActivity.class).putExtra("image_uri", photo.getAbsolutePath());
        MagicActivity activity = Robolectric.buildActivity(MagicActivity.class, intent).setup().get();
        // Loading has not finished when setup returns, so the test waits until the background
        // shows a bitmap.
        waitFor(() -> shown(activity.findViewById(R.id.img_main_background)) != null);
        return activity;
    }

    @Test
    public void magicLoadsThePictureFittedToTheCanvasWidth() throws Exception {
        MagicActivity activity = startMagic(160, 120);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        Bitmap bitmap = shown(activity.findViewById(R.id.img_main_background));
        // The loaded bitmap is scaled to the display width and keeps its aspect ratio, computed in
        // integers as width * 120 / 160; a 480-wide display gives 360.
        assertEquals(width, bitmap.getWidth());
        assertEquals(width * 120 / 160, bitmap.getHeight());
    }

    @Test
    public void magicRemoveAllRestoresTheBackgroundAndLockGuardsDragging() throws Exception {
        MagicActivity activity = startMagic(200, 200);
        // A baked adjustment and a text sticker, then remove-all.
        activity.findViewById(R.id.img_adj).performClick();
        activity.findViewById(R.id.ll_img_brightness).performClick();
        ((SeekBar) activity.findViewById(R.id.seekbar_adjust)).setProgress(170);
        // img_saveEffect keeps the brightness change in the background bitmap, so its centre no
        // longer equals PHOTO.
        activity.findViewById(R.id.img_saveEffect).performClick();
        assertNotEquals(PHOTO, centre(shown(activity.findViewById(R.id.img_main_background))));
        activity.findViewById(R.id.img_textplus).performClick();
        idle();
        // Replays the text screen's result with a 40 x 40 red file, which adds exactly one
        // sticker.
        ShadowActivity.IntentForResult text = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(text.intent, Activity.RESULT_OK, new Intent().putExtra("text_path",
                picture(app.getCacheDir().getPath(), "text.png", 40, 40, Color.RED).getAbsolutePath()));
        ViewGroup canvas = activity.findViewById(R.id.canvasView);
        assertEquals(1, canvas.getChildCount());
        // Remove-all must both clear the stickers and undo the kept adjustment.
        activity.findViewById(R.id.img_emojiremove).performClick();
        assertEquals(0, canvas.getChildCount());
        assertEquals(PHOTO, centre(shown(activity.findViewById(R.id.img_main_background))));

        // Unlocked, a drag on the picture moves it; locked again, it stays.
        View frame = activity.findViewById(R.id.layout_main_frame);
        View background = activity.findViewById(R.id.img_main_background);
        // The drag starts at the background's centre, found from its left and top plus half its
        // size.
        float x = background.getLeft() + background.getWidth() / 2f;
        float y = background.getTop() + background.getHeight() / 2f;
        // The first click unlocks, so the 30 x 20 drag moves the background and translationY
        // becomes 20.
        activity.findViewById(R.id.img_lock).performClick();
        drag(frame, x, y, x + 30, y + 20);
        assertEquals(20f, background.getTranslationY(), 0.01f);
        // Locked again, a further drag must leave translationX at the 30 from before.
        activity.findViewById(R.id.img_lock).performClick();
        drag(frame, x + 30, y + 20, x + 60, y + 40);
        assertEquals(30f, background.getTranslationX(), 0.01f);
    }

    private static void answerExitDialog(int button) {
        // Idles before reading the dialog so that it is shown, and again after the click so the
        // effects the click posts have run.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void magicSaveOpensSharePhotoWithThePngAndBackAsksSaveOrDiscard() throws Exception {
        MagicActivity discard = startMagic(200, 200);
        // Back must ask before leaving; the negative button discards, so nothing is saved.
        discard.onBackPressed();
        answerExitDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(discard.isFinishing());
        assertEquals(0, AppUtils.getSavedFrames().size());

        // The top bar's back, then save: saved and closed, no share screen.
        MagicActivity keep = startMagic(200, 200);
        keep.findViewById(R.id.img_back).performClick();
        // The positive button saves and closes; the finish is waited for because it completes
        // through the looper.
        answerExitDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(keep::isFinishing);
        assertEquals(1, AppUtils.getSavedFrames().size());
        // Saving from the exit dialog opens no further screen.
        assertNull(shadowOf(keep).getNextStartedActivity());

        MagicActivity save = startMagic(200, 200);
        View frame = save.findViewById(R.id.layout_main_frame);
        // img_save saves the frame and starts SharePhoto with the file path in image_uri.
        save.findViewById(R.id.img_save).performClick();
        waitFor(save::isFinishing);
        Intent share = shadowOf(save).getNextStartedActivity();
        assertEquals(SharePhoto.class.getName(), share.getComponent().getClassName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image_uri"), options);
        // outMimeType confirms the file is a PNG, and its size equals the frame's laid-out size.
        assertEquals("image/png", options.outMimeType);
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        assertEquals(PHOTO, centre(saved));
    }

    /** The picture handed to an app: sent to that package, readable through the FileProvider. */
    private void assertSentTo(String pack, Intent send, File file) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(pack, send.getPackage());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The stream extra is opened through the app's own content resolver; its bytes must equal
        // the file's.
        try (InputStream in = app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void sharePhotoShowsThePictureAndSharesIt() throws Exception {
        File file = picture(ShareUtils.folderPath, "shared.png", 120, 90, Color.GREEN);
        Intent intent = new Intent(app, SharePhoto.class).putExtra("image_uri", file.getAbsolutePath());
        SharePhoto share = Robolectric.buildActivity(SharePhoto.class, intent).setup().get();
        waitFor(() -> ((ImageView) share.findViewById(R.id.img_share)).getDrawable() != null);
        // At this point, the latest toast's text begins with "Error: ".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));

        // share_facebook stays hidden, and share_whatup shows because of the package installed in
        // setUp.
        assertEquals(View.GONE, share.findViewById(R.id.share_facebook).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_whatup).getVisibility());
        share.findViewById(R.id.share_whatup).performClick();
        assertSentTo("com.whatsapp", shadowOf(share).getNextStartedActivity(), file);
        share.findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Inside the chooser, the send intent names no package.
        assertSentTo(null, chooser.getParcelableExtra(Intent.EXTRA_INTENT), file);

        share.findViewById(R.id.imgBack).performClick();
        assertTrue(share.isFinishing());
        // A fresh screen is built for the home button, since the first one is already finishing.
        SharePhoto again = Robolectric.buildActivity(SharePhoto.class, intent).setup().get();
        again.findViewById(R.id.imgHome).performClick();
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        // Home goes to SplashActivity in a new, cleared task, with exactly those two flags and no
        // others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(again.isFinishing());

        // with ads turned off no banner is put in or loaded
        AppUtils.putBooleanPref(app, MessageCodes.UPDATE_ENABLED, false);
        // Once the preference is false, setup must leave banner_container with no children.
        SharePhoto noAds = Robolectric.buildActivity(SharePhoto.class, intent).setup().get();
        assertEquals(0, ((ViewGroup) noAds.findViewById(R.id.banner_container)).getChildCount());
    }

    @Test
    public void savedPicturesPageDeleteSetAsWallpaperAndShare() throws Exception {
        File red = picture(ShareUtils.folderPath, "view_a.png", 60, 40, Color.RED);
        File green = picture(ShareUtils.folderPath, "view_b.png", 60, 40, Color.GREEN);
        File blue = picture(ShareUtils.folderPath, "view_c.png", 60, 40, Color.BLUE);
        // opened from My works at the middle picture
        Intent intent = new Intent(app, ImageViewsActivity.class).putExtra("start", "1").putExtra("total", "3")
                .putExtra("FrameCategory", new Gson().toJson(AppUtils.getSavedFrames().get(1)));
        // start and total are passed as strings; start 1 opens the screen at the middle, green
        // picture.
        ImageViewsActivity activity = Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().get();
        // deletes the first of three (the second shows), then the last of two
        int[] steps = {R.id.frm_previous, Color.RED, R.id.frm_previous, Color.RED, R.id.frm_next, Color.GREEN,
                R.id.frm_previous, Color.RED, R.id.frmDownload, Color.GREEN, R.id.frm_next, Color.BLUE,
                R.id.frmDownload, Color.GREEN};
        // The middle picture must be showing before stepping begins.
        waitFor(() -> centre(shown(activity.findViewById(R.id.imgFullPhoto))) == Color.GREEN);
        // steps pairs each button with the centre colour expected after it. Previous twice stays
        // on red at the first picture, then next and previous move between green and red.
        // frmDownload on red deletes it and shows green, next shows blue, and frmDownload on blue
        // deletes it and shows green again.
        for (int i = 0; i < steps.length; i += 2) {
            activity.findViewById(steps[i]).performClick();
            int colour = steps[i + 1];
            waitFor(() -> centre(shown(activity.findViewById(R.id.imgFullPhoto))) == colour);
        }
        // Only the green file is left.
        assertFalse(red.exists() || blue.exists());

        activity.findViewById(R.id.frmSetAsWallpaper).performClick();
        // The started intent is a chooser; its EXTRA_INTENT attaches the MEDIA uri that the
        // scanner shadow reported.
        Intent setAs = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(MEDIA, setAs.getData());

        activity.findViewById(R.id.frmShare).performClick();
        // Share here opens a dialog holding the share buttons, and share_facebook in it is hidden.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.share_facebook).getVisibility());
        dialog.findViewById(R.id.share_whatup).performClick();
        // Choosing share_whatup closes the dialog and sends the green file to the package.
        assertFalse(dialog.isShowing());
        assertSentTo("com.whatsapp", shadowOf(activity).getNextStartedActivity(), green);

        // Deleting the only picture left closes the screen.
        activity.findViewById(R.id.frmDownload).performClick();
        // Deleting the only picture left finishes the screen; this is waited for because it
        // completes through the looper.
        waitFor(activity::isFinishing);
        assertFalse(green.exists());
    }
}
