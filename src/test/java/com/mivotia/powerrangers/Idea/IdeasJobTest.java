/*
 * Follows the ideas entry from the home screen to its picture grid. The ideas button opens a
 * dialog once the ad attempt fails, the dialog's hug entry starts ideaGrid, and the grid must show
 * one cell per asset in ideas/hug. The expected count and first path are read from the packaged
 * assets at run time.
 */
package com.mivotia.powerrangers.Idea;

import static com.mivotia.powerrangers.Activity.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.mivotia.powerrangers.Activity.SplashActivity;
import com.mivotia.powerrangers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IdeasJobTest {

    @Test
    public void ideasDialogEntryOpensTheGridOfThatCategory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        grantPermissions();
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The interstitial stand-in fails, after which the ideas dialog opens.
        home.findViewById(R.id.img_ideas).performClick();
        // The dialog does not exist until that failure callback has run on the looper.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_hug).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ideaGrid.class.getName(), intent.getComponent().getClassName());
        ideaGrid grid = Robolectric.buildActivity(ideaGrid.class, intent).setup().get();
        RecyclerView pictures = (RecyclerView) grid.findViewById(R.id.recyclerView);
        // Required to be non-zero below, so an empty folder fails the test instead of matching an
        // empty grid.
        int hugPictures = app.getAssets().list("ideas/hug").length;
        assertTrue(hugPictures > 0);
        assertEquals(hugPictures, pictures.getAdapter().getItemCount());
        // Entries hold asset paths relative to the asset root, in the order AssetManager lists
        // them.
        assertEquals("ideas/hug/" + app.getAssets().list("ideas/hug")[0], grid.pictures.get(0).text);
    }
}
