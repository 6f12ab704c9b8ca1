/*
 * Static helpers used across the screens. They cover preference access through the default shared
 * preferences, package and camera checks, view capture, and file handling under
 * ShareUtils.folderPath. saveBitmap writes a bitmap into that folder and has MyApplication refresh
 * the gallery for it, and getSavedFrames lists the same folder back. The date helpers format and
 * parse with Locale.US, so digits and month names never depend on the device language.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.mivotia.powerrangers.Activity.MyApplication;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.model.FrameImage;
import com.mivotia.powerrangers.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {

    /**
     * Logger prints only when debug is true.
     */
    public static void initialize(boolean debug, Context context) {
        // context is not used; only the Logger flag is set.
        Logger.debug = debug;
    }

    // Preferences: the app's default shared preferences.
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putStringPref(Context context, String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a get
        // right after already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putIntPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setPermissionPending(Context context, boolean pending) {
        putBooleanPref(context, "permission_pending", pending);
    }

    /**
     * Counts a click in "Common_Counter", which SplashActivity resets.
     */
    public static void onViewClicked(Context context) {
        // A missing counter starts from 0, so the first click stores 1.
        putIntPref(context, "Common_Counter", prefs(context).getInt("Common_Counter", 0) + 1);
    }

    /**
     * True until a remote update stores MessageCodes.UPDATE_ENABLED false.
     */
    public static boolean isAdEnabled(Context context) {
        return getBooleanPref(context, MessageCodes.UPDATE_ENABLED, true);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            // NameNotFoundException is the only failure caught; any package the PackageManager can
            // see counts as installed.
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            return 0;
        }
    }

    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA_ANY is true for a front, back or external camera.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static void showToast(Activity activity, String text) {
        ((MyApplication) activity.getApplication()).showToast(activity, text);
    }

    /**
     * The support AlertDialog needs an AppCompat theme; dialogs are built on this context.
     */
    public static Context getDialogContext(Context context) {
        return new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
    }

    public static Typeface getTitleTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getTextTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    /**
     * The view as it is drawn now, at its laid-out size.
     */
    public static Bitmap captureView(View view) {
        // The view must be laid out: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes ShareUtils.folderPath + name + "." + format ("png", "jpeg" or "webp") and returns
     * its path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name, int quality, String format) throws IOException {
        // mkdirs creates missing parent folders and does nothing when the folder exists, so the
        // first save also works when the folder is not there yet.
        new File(ShareUtils.folderPath).mkdirs();
        File file = new File(ShareUtils.folderPath + name + "." + format);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The enum constant comes from the upper-cased format, so png maps to PNG, while a
            // format with no constant, such as jpg, throws IllegalArgumentException.
            bitmap.compress(Bitmap.CompressFormat.valueOf(format.toUpperCase(Locale.US)), quality, out);
        } finally {
            // Closed in finally so the stream is released even when compress throws.
            out.close();
        }
        ((MyApplication) context.getApplicationContext()).refreshGalleryQuietly(file);
        return file.getAbsolutePath();
    }

    public static void deleteImageFile(Context context, File file) {
        // The gallery is refreshed whether or not the delete succeeded.
        file.delete();
        ((MyApplication) context.getApplicationContext()).refreshGallery(file);
    }

    /**
     * The pictures saved in ShareUtils.folderPath, in name order.
     */
    public static ArrayList<FrameImage> getSavedFrames() {
        ArrayList<FrameImage> frames = new ArrayList<>();
        File[] files = new File(ShareUtils.folderPath).listFiles();
        if (files == null) {
            return frames;
        }
        // File sorts by path text, not by number, so img10.png comes before img2.png.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            // The extension check ignores case, so PHOTO.JPG counts, and folders and other files
            // are skipped.
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                FrameImage frame = new FrameImage();
                frame.path = file.getAbsolutePath();
                frames.add(frame);
            }
        }
        return frames;
    }

    /**
     * A new empty file in the camera folder for the camera to write its picture into.
     */
    public static File createImageFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        // createTempFile puts a random part between prefix and suffix, so two pictures taken in
        // the same second still get different names.
        return File.createTempFile("IMG_" + formatDate(new Date().getTime(), "yyyyMMdd_HHmmss") + "_", ".jpg", dir);
    }

    public static String formatDate(long millis, String pattern) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * The date re-written in the other pattern, or the date as given when it does not parse.
     */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (ParseException e) {
            Logger.logException(e);
            // Returning the input keeps the caller's text unchanged when it does not match
            // fromPattern.
            return date;
        }
    }

    /**
     * Whole days from the first yyyy-MM-dd date to the second, or 0 when one does not parse. The
     * dates are read in UTC, so a daylight-saving change never makes a day 23 hours long.
     */
    public static int getDayDifference(String fromDate, String toDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Both dates parse to UTC midnights, so the difference divides into whole days; dates
            // three days apart give 3, and swapped they give -3.
            return (int) ((format.parse(toDate).getTime() - format.parse(fromDate).getTime()) / (24L * 60 * 60 * 1000));
        } catch (ParseException e) {
            Logger.logException(e);
            return 0;
        }
    }
}
