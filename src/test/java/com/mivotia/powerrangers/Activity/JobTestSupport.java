/*
 * Static helpers shared by the Robolectric activity tests, built on the application from
 * RuntimeEnvironment and the shadow of the main looper. They set up the environment (permissions,
 * no network, external storage), write pictures to disk and read pixels back. They also drive the
 * paused main looper until a condition holds, and send synthetic touch events. Every touch helper
 * goes through dispatch, which runs the looper after each event, so posted click and gesture
 * effects have happened before the caller asserts.
 */
package com.mivotia.powerrangers.Activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests share: permissions, storage, waiting, pictures, pixels and touches. */
public final class JobTestSupport {

    /** The permissions the app asks for: camera and storage. */
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Grants the app PERMISSIONS. */
    public static void grantPermissions() {
        // Grants are recorded on the application's shadow, so they hold for every activity built
        // afterwards in the same test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /** Takes the network away. */
    public static void offline() {
        // A null active network makes the connectivity manager report that there is no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * As on a device, the public folders (DCIM, Pictures) lie under external storage; FileProvider's
     * static root cache would still hold an earlier test's temp dirs.
     */
    public static void externalStorage() throws Exception {
        // Points the public directory at the shadow's external storage root, so folders requested
        // by type resolve beneath it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // sCache is FileProvider's private static map of path strategies; clearing it through
        // reflection makes the next lookup rebuild its roots from the current directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, 20 ms at a time, while background work (AsyncTask, image loader,
     * filters) goes on, until the condition holds, up to 10 s; answers whether it held.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked once before any waiting, so a condition that already holds
        // costs no time.
        boolean held = condition.getAsBoolean();
        // At most 500 rounds of 20 ms, about 10 s. Each round sleeps on the real clock so
        // background threads can progress, then advances the looper's clock by the same step so
        // delayed main-thread posts run.
        for (int i = 0; i < 500 && !held; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            held = condition.getAsBoolean();
        }
        return held;
    }

    /** idleUntil, asserting that the condition held. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails the test when the condition still does not hold after the full wait.
        assertTrue(idleUntil(condition));
    }

    /** A bitmap of one colour. */
    public static Bitmap solid(int width, int height, int colour) {
        // ARGB_8888 keeps the exact colour, alpha included, so pixels read back compare equal to
        // the colour passed in.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /** Writes the bitmap to the file as a PNG. */
    public static File png(File file, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the decoded pixels equal the
            // bitmap's.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A one-colour PNG file in dir, which is made if missing. */
    public static File picture(String dir, String name, int width, int height, int colour) throws IOException {
        // The result of mkdirs is ignored; an existing folder is fine, and a folder that could not
        // be made surfaces as an IOException when the stream opens.
        new File(dir).mkdirs();
        return png(new File(dir, name), solid(width, height, colour));
    }

    /** The bitmap the image view shows; null while it shows none. */
    public static Bitmap shown(ImageView view) {
        // Any other drawable type, or no drawable, counts as no bitmap.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** The view drawn into a bitmap of its size. */
    public static Bitmap draw(View view) {
        // The view must be laid out first: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pixel at the given fractions of the width and the height; 0 for no bitmap. */
    public static int colour(Bitmap bitmap, float across, float down) {
        // The fractions must be below 1, because across = 1.0 gives an x equal to the width and
        // getPixel throws. For a 64-wide bitmap, 0.25 reads x 16 and 0.75 reads x 48.
        return bitmap == null ? 0
                : bitmap.getPixel((int) (bitmap.getWidth() * across), (int) (bitmap.getHeight() * down));
    }

    /** The middle pixel; 0 for no bitmap. */
    public static int centre(Bitmap bitmap) {
        return colour(bitmap, 0.5f, 0.5f);
    }

    /** The message of the latest dialog. */
    public static String message() {
        // Expects a dialog to have been shown that holds a TextView with the id
        // android.R.id.message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Measures and lays out the view at exactly width x height. */
    public static void layout(View view, int width, int height) {
        // EXACTLY specs make the view take the given size whatever its layout params say. Laying
        // it out at (0, 0) lets a list create holders for every item that fits.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Runs the main looper, then clicks the list's item at the position. */
    public static void clickItem(RecyclerView list, int position) {
        // Idling first lets a pending layout finish so that the holder exists; the call fails if
        // there is still no holder at the position.
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Dispatches the event to the view, then runs the main looper (a tap's effects are posted). */
    private static void dispatch(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        // The event is recycled right after dispatch, so views must not keep a reference to it.
        event.recycle();
        idle();
    }

    /** Dispatches a one-finger event at (x, y) to the view, then runs the main looper. */
    public static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0, and the meta state is empty.
        dispatch(view, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A tap at (x, y): down and up. */
    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A drag from (x, y) to (toX, toY): down, one move, up. */
    public static void drag(View view, float x, float y, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** One event of a gesture with a finger at each of xs, along the view's middle row. */
    public static void fingers(View view, int action, float... xs) {
        // Pointer ids equal their indices, so a finger keeps its id across events as long as the
        // xs keep their order.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            // Every finger sits on the middle row, so during a gesture only the horizontal
            // distance between fingers changes.
            coords[i].y = view.getHeight() / 2f;
        }
        // Passes the pointer count, properties and coords with zero meta and button state,
        // precision 1, and zero device, edge flags, source and flags. For POINTER_DOWN and
        // POINTER_UP the action must carry the pointer index.
        dispatch(view, MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
