/*
 * Base class of the app's screens. It keeps one reusable progress dialog and checks or requests
 * the camera and storage permissions as a set. Banner work goes to MyApplication: the banner is
 * paused in onPause and resumed in onResume. startAdActivity builds a new interstitial on each
 * call and holds the next screen back until that ad closes or fails to load. Remote-update state
 * is read from preferences: applyUpdateSettings puts the banner back, isAllowed checks the
 * unavailable flag, and showMessage explains a refusal.
 */
package com.mivotia.powerrangers.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.MessageCodes;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.dialog.MessageDialog;
import com.mivotia.powerrangers.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * What every screen shares: the progress indicator, MyApplication's shared banner, interstitials,
 * the storage and camera permissions, and the service state that a remote update sets.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Resolved at run time from the concrete subclass, so each screen logs under its own class
     * name.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected MessageDialog messageHelper = new MessageDialog();
    /**
     * Created on first show and reused after that, so repeated show and hide calls never stack
     * dialogs.
     */
    private ProgressDialog progressDialog;
    /**
     * True while a screen of another app that this one opened (camera, gallery, store, share) is
     * in front.
     */
    protected boolean externalActivityOpen = false;

    /**
     * hasPermissions and askPermissions both use this one list, so all three permissions are
     * checked and requested together.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public Activity getActivity() {
        return this;
    }

    public void setProgressVisible(boolean visible) {
        if (visible) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void setExternalActivityOpen(boolean open) {
        externalActivityOpen = open;
    }

    public boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            // Stops at the first permission not granted; the result is true only when all three
            // are granted.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void askPermissions(int requestCode) {
        // The answer arrives in the activity's onRequestPermissionsResult with the same
        // requestCode.
        ActivityCompat.requestPermissions(this, PERMISSIONS, requestCode);
    }

    private MyApplication app() {
        // Requires the manifest's application class to be MyApplication, or this cast throws
        // ClassCastException.
        return (MyApplication) getApplication();
    }

    /**
     * Puts MyApplication's shared banner into the container. After a failed load MyApplication
     * stores "reload_ad_view", and a new banner is built here.
     */
    public void loadAd(int containerId) {
        try {
            if (AppUtils.getBooleanPref(this, "reload_ad_view", false)) {
                // Cleared before destroying, so only the first loadAd after a failure rebuilds the
                // banner.
                AppUtils.putBooleanPref(this, "reload_ad_view", false);
                app().destroyAdView(this);
            }
            View adView = app().getAdView(this);
            ViewGroup container = (ViewGroup) findViewById(containerId);
            if (adView != null && container != null) {
                // A view may have only one parent; emptying the container first keeps a banner
                // added by an earlier call from being added twice.
                container.removeAllViews();
                container.addView(adView);
            }
        } catch (Exception e) {
            // Any exception while getting or adding the banner is only logged, and the screen
            // stays without one.
            Logger.logException(e);
        }
    }

    /**
     * Pauses the banner while a child screen is open (false) and resumes it after (true).
     */
    public void toggleAds(boolean on) {
        if (on) {
            app().resumeAdView();
        } else {
            app().pauseAdView();
        }
    }

    /**
     * Takes the banner off the screen; with destroy it is destroyed too, and the next loadAd
     * builds a new one.
     */
    public void releaseAds(boolean destroy) {
        // With destroy false the banner is only detached from its parent, so a later loadAd can
        // add the same instance to another container.
        if (destroy) {
            app().destroyAdView(this);
        } else if (app().adView != null && app().adView.getParent() != null) {
            ((ViewGroup) app().adView.getParent()).removeView(app().adView);
        }
    }

    /**
     * Shows an interstitial and starts the intent for requestCode once the ad closes or fails.
     */
    public void startAdActivity(final Activity activity, final Intent intent, final int requestCode) {
        final InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The intent starts either after the shown ad closes or when loading fails, so the user
        // reaches the next screen in both cases.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }

            @Override
            public void onAdClosed() {
                // Started from the given activity, so the result returns to that activity's
                // onActivityResult with requestCode.
                activity.startActivityForResult(intent, requestCode);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                activity.startActivityForResult(intent, requestCode);
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The home screen, the one screen that calls this, overrides it to load an interstitial and
     * show it once loaded.
     */
    public void loadFacebookInterstitial() {
    }

    public void onEditNotSaved() {
        // Leaving an edit unsaved calls the interstitial hook; on screens that don't override it
        // nothing happens.
        loadFacebookInterstitial();
    }

    /**
     * After a remote update: the banner goes back into R.id.adLayout while ads are enabled.
     */
    public void applyUpdateSettings() {
        if (AppUtils.isAdEnabled(this)) {
            loadAd(R.id.adLayout);
        }
    }

    /**
     * False once a remote update has marked the service unavailable.
     */
    public boolean isAllowed() {
        return !AppUtils.getBooleanPref(this, MessageCodes.SERVICE_UNAVAILABLE, false);
    }

    public void showMessage(int code) {
        // Other codes show nothing.
        if (code == MessageCodes.NOT_ALLOWED) {
            messageHelper.showMessage(this, getString(R.string.no_service_available));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        app().resumeAdView();
    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, so it runs
        // only while the screen is in front.
        app().pauseAdView();
        super.onPause();
    }
}
