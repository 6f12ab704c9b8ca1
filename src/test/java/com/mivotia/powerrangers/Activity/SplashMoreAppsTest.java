/*
 * Tests both outcomes of the home screen's more-apps download. When MoreAppsServer serves a
 * two-line catalogue, the list shows both apps and a tap opens the store page. When the network is
 * off, a toast appears and there is no list. The online test points more_apps_url at the server
 * before SplashActivity is built, which replaces the unreachable address TestMyApplication sets.
 */
package com.mivotia.powerrangers.Activity;

import static com.mivotia.powerrangers.Activity.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import moreapps.MoreAppsServer;

/**
 * The home screen's more-apps list, fetched from the more-apps stand-in server whose
 * address the "more_apps_url" setting gives.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashMoreAppsTest {

    @Test
    public void onlineTheListComesFromTheServerAndATapOpensTheStorePage() throws Exception {
        // Each line holds four tab-separated fields, and the third is the package the store link
        // uses. The quotes in the first name check that it reaches the list unchanged.
        File catalogue = File.createTempFile("catalogue", ".txt");
        Files.write(catalogue.toPath(), ("Photo \"Frames\"\thttp://localhost/a.png\tcom.example.frames\thttp://localhost/a.jpg\n"
                + "Sticker Maker\thttp://localhost/b.png\tcom.example.stickers\thttp://localhost/b.jpg\n")
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, which is read back from the server's address to
        // build the URL.
        HttpServer server = MoreAppsServer.start(0, catalogue);
        try {
            AppUtils.putStringPref(RuntimeEnvironment.getApplication(), "more_apps_url",
                    "http://localhost:" + server.getAddress().getPort() + "/moreapps/list.php");
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
            // The answer comes from a real server, so the adapter stays null until it arrives and
            // the test waits for it.
            waitFor(() -> list.getAdapter() != null);
            assertEquals(2, list.getAdapter().getItemCount());

            // Lays the list out at 2000 by 300 so that position 0 gets a view holder; without a
            // layout, findViewHolderForAdapterPosition gives null.
            layout(list, 2000, 300);
            View first = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Photo \"Frames\"", ((TextView) first.findViewById(R.id.txt_name)).getText().toString());
            first.performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.example.frames", store.getDataString());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void offlineAToastAndNoList() {
        offline();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The text is matched exactly as the app spells it.
        assertEquals("Please cheked your internet connection!!", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter());
        assertEquals(View.GONE, activity.findViewById(R.id.tvAdvertising).getVisibility());
    }
}
