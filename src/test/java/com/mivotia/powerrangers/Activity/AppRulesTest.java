/*
 * Robolectric tests for three rules that sit beneath the screens. First, the splash screen clears
 * the image memory cache and stores today's date only when the saved last_user_update date is more
 * than seven days old. Second, PathUtils maps file, media-store and documents uris to file paths.
 * Third, an update sent by local broadcast to MagicActivity sets the ad flag and whether the tools
 * are allowed. Each test prepares shared state (preferences, registered providers, the default
 * time zone) and then drives the real activity or utility.
 */
package com.mivotia.powerrangers.Activity;

import static com.mivotia.powerrangers.Activity.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.PathUtils;
import com.mivotia.powerrangers.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.TimeZone;

/**
 * The rules under the jobs: the weekly cache clear's date rule, uri-to-path resolution, and the
 * service and ad flags a remote update sets.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    /**
     * Milliseconds in 24 hours, used to move the stored date back by a whole number of days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void theImageCacheIsClearedOnlyWhenMoreThanSevenDaysHavePassed() {
        Application app = RuntimeEnvironment.getApplication();
        offline();
        long now = new Date().getTime();
        // Exactly seven days back is the boundary, so the first splash launch must leave both the
        // stored date and the cached bitmap alone.
        String sevenDaysAgo = AppUtils.formatDate(now - 7 * DAY, "dd-MM-yyyy");
        AppUtils.putStringPref(app, "last_user_update", sevenDaysAgo);
        // The loader's memory cache holds weak references: the test keeps the bitmap reachable.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        ImageLoader.getInstance().getMemoryCache().put("cached", bitmap);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(sevenDaysAgo, AppUtils.getStringPref(app, "last_user_update", ""));
        assertEquals(bitmap, ImageLoader.getInstance().getMemoryCache().get("cached"));

        // Eight days back passes the rule, so the second launch rewrites the date as today's
        // dd-MM-yyyy string and empties the memory cache.
        AppUtils.putStringPref(app, "last_user_update", AppUtils.formatDate(now - 8 * DAY, "dd-MM-yyyy"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(AppUtils.formatDate(now, "dd-MM-yyyy"), AppUtils.getStringPref(app, "last_user_update", ""));
        assertNull(ImageLoader.getInstance().getMemoryCache().get("cached"));

        // Whole days, also across a daylight-saving change (a 23-hour day).
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // This span holds a clock change, so it is 7 × 24 − 1 = 167 hours. Dividing
            // milliseconds by a day would give 167/24 = 6 in integer arithmetic, so the expected 7
            // needs whole calendar days to be counted.
            assertEquals(7, AppUtils.getDayDifference("2024-03-05", "2024-03-12"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The media store as far as PathUtils reads it: the _data column of the asked-for row. */
    public static class MediaRows extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns are whatever the caller projects, and the single row holds one value, so
            // it answers a query for one column: the path.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A documents lookup passes the id as a selection argument ("image:7" gives 7), while
            // a plain media uri carries its id as the last segment (…/media/42 gives
            // /storage/pictures/42.jpg).
            String id = args != null ? args[0] : uri.getLastPathSegment();
            cursor.addRow(new Object[]{"/storage/pictures/" + id + ".jpg"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Registers a resolver entry for the documents-provider intent under the given authority, so
     * that uris with that authority count as document uris.
     */
    private static void addDocumentsProvider(Context context, String authority) {
        ResolveInfo info = new ResolveInfo();
        info.providerInfo = new ProviderInfo();
        info.providerInfo.authority = authority;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
    }

    @Test
    public void cameraAndPickerUrisResolveToFilePaths() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(MediaRows.class).create(MediaStore.AUTHORITY);
        addDocumentsProvider(context, "com.android.providers.media.documents");
        addDocumentsProvider(context, "com.android.externalstorage.documents");

        assertEquals("/storage/DCIM/IMG_1.jpg", PathUtils.getPath(context, Uri.parse("file:///storage/DCIM/IMG_1.jpg")));
        assertEquals("/storage/pictures/42.jpg",
                PathUtils.getPath(context, Uri.parse("content://media/external/images/media/42")));
        assertEquals("/storage/pictures/7.jpg", PathUtils.getPath(context,
                DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:7")));
        // A primary external-storage document id is split at the colon, and the rest is appended
        // to the external storage directory.
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/a.jpg", PathUtils.getPath(context,
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:DCIM/a.jpg")));
    }

    /**
     * Delivers the JSON synchronously, so the activity's receiver has run before the next
     * assertion. The action and the extra key are both prefixed with the package name.
     */
    private static void sendUpdate(MagicActivity activity, String json) {
        String action = activity.getPackageName() + ".UPDATE_ACTION";
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
                new Intent(action).putExtra(activity.getPackageName() + ".SPLASH_DATA", json));
    }

    @Test
    public void aRemoteUpdateSetsTheServiceAndAdFlags() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicActivity.class)
                .putExtra("image_uri", "/missing.png");
        MagicActivity activity = Robolectric.buildActivity(MagicActivity.class, intent).setup().get();
        assertTrue(AppUtils.isAdEnabled(activity));
        assertTrue(activity.isAllowed());

        // Status 1 keeps the tools allowed, and enabled 0 turns ads off.
        sendUpdate(activity, "{\"status\":1,\"enabled\":0}");
        assertFalse(AppUtils.isAdEnabled(activity));
        assertTrue(activity.isAllowed());

        // Status 3 blocks the tools and shows the no-service dialog. After that dialog is
        // dismissed, a tap on the effect button opens a new dialog with the same message.
        sendUpdate(activity, "{\"status\":3}");
        assertFalse(activity.isAllowed());
        String noService = activity.getString(R.string.no_service_available);
        assertEquals(noService, message());
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        activity.findViewById(R.id.img_effect).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != first);
        assertEquals(noService, message());

        // Status 2 allows the tools again, and enabled 1 turns ads back on. The update block's
        // message appears in a dialog that cannot be cancelled.
        sendUpdate(activity, "{\"status\":2,\"enabled\":1,\"update\":{\"type\":2,\"version\":99,\"message\":\"A new version\"}}");
        assertTrue(activity.isAllowed());
        assertTrue(AppUtils.isAdEnabled(activity));
        assertEquals("A new version", message());
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }
}
