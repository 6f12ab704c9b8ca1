/*
 * A single test that serves as the app's start command. It runs the real launcher screen against a
 * local MoreAppsServer, gives the more-apps answer time to show, and writes a picture of the first
 * screen. The server is stopped in finally, whatever fails on the way.
 */
package com.mivotia.powerrangers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import moreapps.MoreAppsServer;

import static com.mivotia.powerrangers.Activity.JobTestSupport.*;

/**
 * Starts the app here (README: the start command): Robolectric creates MyApplication and starts the
 * launcher activity that the manifest names, with the more-apps stand-in server from stubs/ running
 * on this machine and the app's "more_apps_url" setting pointed at it, then saves the first screen
 * as a PNG (system property start.png, default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The catalogue path is resolved against the working directory.
        HttpServer server = MoreAppsServer.start(0, new File("stubs/moreapps/catalogue.txt"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            AppUtils.putStringPref(context, "more_apps_url",
                    "http://localhost:" + server.getAddress().getPort() + "/moreapps/list.php");
            // The launcher class comes from the manifest's launch intent and is loaded by name, so
            // the test follows whichever activity the manifest names.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Thirty rounds of idling with 100 ms sleeps give the answer about three seconds of
            // real time to arrive from the server and reach the screen.
            for (int i = 0; i < 30; i++) { // let the more-apps answer arrive and show
                idle();
                Thread.sleep(100);
            }
            // An empty value, or one starting with $, falls back to target/start.png.
            String path = System.getProperty("start.png", "");
            File out = png(new File(path.isEmpty() || path.startsWith("$") ? "target/start.png" : path),
                    draw(activity.getWindow().getDecorView()));
            System.out.println("started " + launcher.getSimpleName() + ", first screen: " + out.getAbsolutePath());
        } finally {
            server.stop(0);
        }
    }
}
