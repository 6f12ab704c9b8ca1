/*
 * Builds and starts intents for sharing. An image file is exposed through FileProvider with a read
 * grant, then sent either to one named app or through a chooser. Text shares and store links
 * follow the same pattern. Every start uses SHARE_REQUEST_CODE or STORE_REQUEST_CODE, so callers
 * can recognise the return in onActivityResult.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The app's picture folder and the intents that hand a picture or the store page to other apps.
 * They are started for a result, so the caller's onActivityResult runs when the user comes back.
 */
public class ShareUtils {

    /**
     * The app's folder on external storage, ending in "/".
     */
    public static String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/PhotoEditor/";

    // AdRequest test-device ids
    public static final String TEST_DEVICE_PRIMARY = "00000000000000000000000000000001";
    public static final String TEST_DEVICE_SECONDARY = "00000000000000000000000000000002";
    public static final String TEST_DEVICE_TERTIARY = "00000000000000000000000000000003";

    /**
     * The authority is the package name plus ".provider", which must match the declared
     * FileProvider. The file must lie under one of its configured paths, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static Intent imageIntent(Activity activity, String path, String subject) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Without this flag, the receiving app could not open the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void shareToApp(Activity activity, String path, String subject, String packageName) {
        Intent intent = imageIntent(activity, path, subject);
        // setPackage limits the target to that one app. If no activity there handles the intent,
        // ActivityNotFoundException is thrown, and it is not caught here.
        intent.setPackage(packageName);
        activity.startActivityForResult(intent, MessageCodes.SHARE_REQUEST_CODE);
    }

    public static void shareImage(Activity activity, String path, String subject) {
        // The chooser intent is what gets started, with the send intent wrapped inside it.
        activity.startActivityForResult(Intent.createChooser(imageIntent(activity, path, subject), "Share via"), MessageCodes.SHARE_REQUEST_CODE);
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the store address built from the running package name.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivityForResult(Intent.createChooser(intent, "Share via"), MessageCodes.SHARE_REQUEST_CODE);
    }

    public static void rateApp(Activity activity) {
        openStore(activity, "market://details?id=" + activity.getPackageName(),
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

    /**
     * The store's search for the apps under this app's package namespace.
     */
    public static void openMoreApps(Activity activity) {
        // Drops the last dot-separated segment, so a package "a.b.c" searches for "a.b".
        String namespace = activity.getPackageName().substring(0, activity.getPackageName().lastIndexOf('.'));
        openStore(activity, "market://search?q=" + namespace, "https://play.google.com/store/search?c=apps&q=" + namespace);
    }

    /**
     * The store app when one answers the market: uri, otherwise the https page.
     */
    private static void openStore(Activity activity, String marketUri, String webUri) {
        try {
            // Reaching the catch means no app handles the market scheme. The web page is then
            // opened with the same request code.
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)), MessageCodes.STORE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)), MessageCodes.STORE_REQUEST_CODE);
        }
    }
}
