/*
 * Robolectric tests of the home screen that the package's launch intent opens. They cover what it
 * stores and sets up on start, the popup menu's share, rate and more-apps rows, the rate and
 * more-apps buttons online and offline, the camera and gallery paths into Edit_photo, and back
 * while offline. setUp builds a fresh home activity for every test. The helpers read the next
 * activity started for a result (next), choose a popup row (menu), and choose a row of the start
 * dialog (pick).
 */
package com.mivotia.powerrangers.Activity;

import static com.mivotia.powerrangers.Activity.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.MessageCodes;
import com.mivotia.powerrangers.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Home-screen jobs (start, menu, rate and more apps, picking a photo, back offline), on the home
 * screen the launcher intent opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The store uris that the rate and more-apps actions must open.
     */
    private static final String RATE = "market://details?id=com.mivotia.powerrangers";
    private static final String MORE = "market://search?q=com.mivotia";
    private Application app;
    private SplashActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Checks that the launcher entry is SplashActivity before driving it, so the tests run on
        // what the launcher opens.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        home = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /**
     * Returns null when no further activity was started for a result, which the offline checks
     * rely on.
     */
    private IntentForResult next() {
        return shadowOf(home).getNextStartedActivityForResult();
    }

    private void menu(int position) {
        home.findViewById(R.id.imgMenu).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, position, 0);
    }

    private void pick(int entry) {
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    @Test
    public void startStoresTheUserAgentSetsUpTheLoaderAndLaysOutTheButtons() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The stored agent is the system http.agent with (versionCode;versionName) appended.
        assertEquals(System.getProperty("http.agent") + "(" + info.versionCode + ";" + info.versionName + ")",
                AppUtils.getStringPref(app, "User_Agent", ""));
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(ImageLoader.getInstance().getDiskCache() instanceof UnlimitedDiskCache);

        int w = home.getWindowManager().getDefaultDisplay().getWidth();
        int h = home.getWindowManager().getDefaultDisplay().getHeight();
        View start = home.findViewById(R.id.img_lets_start);
        // Positions and sizes are percentages of the display width, including vertical ones. On a
        // 320 px wide display the start button sits at x 144 and is 32 px wide.
        assertEquals(45 * w / 100, start.getX(), 0);
        assertEquals(10 * w / 100, start.getLayoutParams().width);
        View rate = home.findViewById(R.id.img_rate_us);
        assertEquals(107 * w / 100, rate.getY(), 0);
        View more = home.findViewById(R.id.img_more_app);
        assertEquals(60 * w / 100, more.getX(), 0);
        // Only the more-apps button's bottom edge is checked against the display height, to keep
        // it on screen.
        assertTrue(more.getY() + more.getLayoutParams().height <= h);
    }

    @Test
    public void menuSharesTheAppRatesItAndOpensMoreApps() {
        menu(0);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
        menu(1);
        assertEquals(RATE, shadowOf(home).getNextStartedActivity().getDataString());
        menu(2);
        // Share and rate use a plain start, while more apps starts for a result, hence next().
        assertEquals(MORE, next().intent.getDataString());
    }

    @Test
    public void rateUsAndMoreAppsOpenTheStoreOnlineAndSayNoConnectionOffline() {
        home.findViewById(R.id.img_rate_us).performClick();
        // Online, both buttons start the store for a result.
        assertEquals(RATE, next().intent.getDataString());
        home.findViewById(R.id.img_more_app).performClick();
        assertEquals(MORE, next().intent.getDataString());

        offline();
        int toasts = ShadowToast.shownToastCount();
        home.findViewById(R.id.img_rate_us).performClick();
        home.findViewById(R.id.img_more_app).performClick();
        // Offline, each tap shows one no-connection toast and starts nothing.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(home.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void aPhotoFromTheCameraOrTheGalleryOpensTheEditor() throws Exception {
        // Without a camera, the no-camera message appears before any permission is requested.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        pick(R.id.ll_select_from_camera);
        assertEquals(home.getString(R.string.camera_not_found), message());
        assertNull(shadowOf(home).getLastRequestedPermission());

        externalStorage();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        pick(R.id.ll_select_from_camera);
        // With a camera, permissions are requested first. The capture intent is sent only after a
        // result in which every grant is 0 (granted), and its output uri is the provider uri of
        // the activity's photoFile.
        assertEquals(MessageCodes.CAMERA_REQUEST_CODE, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().intent.getAction());
        grantPermissions();
        home.onRequestPermissionsResult(MessageCodes.CAMERA_REQUEST_CODE, PERMISSIONS, new int[]{0, 0, 0});
        IntentForResult camera = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", home.photoFile), output);
        // Three bytes are written to photoFile, and the editor's image_uri must then name that
        // same 3-byte file.
        OutputStream out = new FileOutputStream(home.photoFile); // the camera writes the picture
        out.write(new byte[]{1, 2, 3});
        out.close();
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult editor = next();
        assertEquals(Edit_photo.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(3, new File(editor.intent.getStringExtra("image_uri")).length());

        File picked = new File(app.getCacheDir(), "picked.jpg");
        assertTrue(picked.createNewFile());
        pick(R.id.ll_select_from_gallery);
        IntentForResult gallery = next();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // A gallery result with a file uri gives the editor that file's absolute path.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        editor = next();
        assertEquals(Edit_photo.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(picked.getAbsolutePath(), editor.intent.getStringExtra("image_uri"));

        // A picked file that does not exist shows the not-in-memory message and starts no editor.
        pick(R.id.ll_select_from_gallery);
        shadowOf(home).receiveResult(next().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.jpg"))));
        assertEquals(home.getString(R.string.Picture_not_exist_in_memory_card), message());
        assertNull(next());
    }

    @Test
    public void backOfflineClosesTheApp() {
        offline();
        // Offline, back finishes the home screen without starting any other activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
