package com.mivotia.powerrangers.Activity;

import static com.mivotia.powerrangers.Activity.MagicJobsTest.picture;
import static com.mivotia.powerrangers.Activity.MagicJobsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.mivotia.powerrangers.R;

import org.junit.After;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** Jobs 24 (SharePhoto) and 25 (ImageViewsActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SaveShareJobsTest.MediaScanner.class)
public class SaveShareJobsTest {

    /** The media scanner as the system answers it: a media uri for the scanned file. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            if (callback != null) {
                callback.onScanCompleted(paths[0], Uri.parse("content://media/external/images/media/7"));
            }
        }
    }

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        // As on a device, Pictures lies under external storage (FileProvider's external-path);
        // FileProvider's root cache would still hold an earlier test's temp dirs.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        folderPath = ShareUtils.folderPath;
        ShareUtils.folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + "/PhotoEditor/";
    }

    private String folderPath;

    @After
    public void tearDown() {
        ShareUtils.folderPath = folderPath;
    }

    private static int centre(ImageView view) {
        if (view.getWidth() == 0 || view.getDrawable() == null) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** The picture handed to an app: sent to that package, readable through the FileProvider. */
    private void assertSentTo(String pack, Intent send, File file) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(pack, send.getPackage());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void sharePhotoShowsThePictureAndSharesIt() throws Exception {
        File file = picture(new File(ShareUtils.folderPath), "shared.png", 120, 90, Color.GREEN);
        Intent intent = new Intent(app, SharePhoto.class).putExtra("image_uri", file.getAbsolutePath());
        SharePhoto share = Robolectric.buildActivity(SharePhoto.class, intent).setup().get();
        ImageView picture = share.findViewById(R.id.img_share);
        waitFor(() -> centre(picture) == Color.GREEN);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));

        assertEquals(View.GONE, share.findViewById(R.id.share_facebook).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_whatup).getVisibility());
        share.findViewById(R.id.share_whatup).performClick();
        assertSentTo("com.whatsapp", shadowOf(share).getNextStartedActivity(), file);
        share.findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSentTo(null, chooser.getParcelableExtra(Intent.EXTRA_INTENT), file);

        share.findViewById(R.id.imgBack).performClick();
        assertTrue(share.isFinishing());
        SharePhoto again = Robolectric.buildActivity(SharePhoto.class, intent).setup().get();
        again.findViewById(R.id.imgHome).performClick();
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(again.isFinishing());
    }

    private static int shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    @Test
    public void savedPicturesPageDeleteSetAsWallpaperAndShare() throws Exception {
        File dir = new File(ShareUtils.folderPath);
        File red = picture(dir, "view_a.png", 60, 40, Color.RED);
        File green = picture(dir, "view_b.png", 60, 40, Color.GREEN);
        File blue = picture(dir, "view_c.png", 60, 40, Color.BLUE);
        // opened from My works at the middle picture
        Intent intent = new Intent(app, ImageViewsActivity.class).putExtra("start", "1").putExtra("total", "3")
                .putExtra("FrameCategory", new Gson().toJson(AppUtils.getSavedFrames().get(1)));
        ImageViewsActivity activity = Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().get();
        ImageView photo = activity.findViewById(R.id.imgFullPhoto);
        waitFor(() -> shown(photo) == Color.GREEN);
        activity.findViewById(R.id.frm_previous).performClick();
        waitFor(() -> shown(photo) == Color.RED);
        activity.findViewById(R.id.frm_previous).performClick();
        activity.findViewById(R.id.frm_next).performClick();
        waitFor(() -> shown(photo) == Color.GREEN);
        activity.findViewById(R.id.frm_next).performClick();
        waitFor(() -> shown(photo) == Color.BLUE);

        // Deleting the last picture steps back, deleting the middle one too.
        activity.findViewById(R.id.frmDownload).performClick();
        waitFor(() -> shown(photo) == Color.GREEN);
        assertFalse(blue.exists());
        activity.findViewById(R.id.frmDownload).performClick();
        waitFor(() -> shown(photo) == Color.RED);
        assertFalse(green.exists());

        activity.findViewById(R.id.frmSetAsWallpaper).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.parse("content://media/external/images/media/7"), setAs.getData());
        assertEquals("image/*", setAs.getType());

        activity.findViewById(R.id.frmShare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.share_facebook).getVisibility());
        dialog.findViewById(R.id.share_whatup).performClick();
        assertFalse(dialog.isShowing());
        assertSentTo("com.whatsapp", shadowOf(activity).getNextStartedActivity(), red);

        // Deleting the only picture left closes the screen.
        activity.findViewById(R.id.frmDownload).performClick();
        waitFor(activity::isFinishing);
        assertFalse(red.exists());
    }
}
