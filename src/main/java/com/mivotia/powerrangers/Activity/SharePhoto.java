/*
 * Shows an image passed in the image_uri extra and offers buttons to share it. onCreate reads the
 * extra, loads a preview with Glide, shows ads when AppUtils allows them, and wires each button:
 * five target one app each by package name through ShareUtils.shareToApp, and one uses the general
 * ShareUtils.shareImage path. Buttons whose app is not installed are hidden, so only reachable
 * targets appear. Back closes the screen, while home restarts from SplashActivity in a fresh task.
 */
package com.mivotia.powerrangers.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.mivotia.powerrangers.R;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

/**
 * Relies on BaseActivity for getActivity, loadAd and setExternalActivityOpen.
 */
public class SharePhoto extends BaseActivity {

    ImageView shareImage;
    ImageView backButton;
    ImageView homeButton;

    /**
     * Read from the image_uri extra and used both for the preview and for every share action.
     */
    private String imageUri;

    /**
     * Builds a 50dp-high banner from the com.facebook.ads library and adds it to banner_container;
     * loading starts only after the listener is set, so every callback is received. Each callback
     * just shows a long toast.
     */
    public void loadBannerAd() {
        //create banner ad
        AdView bannerAd = new AdView(this, "", AdSize.BANNER_HEIGHT_50);

        ((LinearLayout) findViewById(R.id.banner_container)).addView(bannerAd);

        //set Listener
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Toast.makeText(SharePhoto.this.getActivity(), "Ad loaded!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Toast.makeText(SharePhoto.this.getActivity(), "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Toast.makeText(SharePhoto.this.getActivity(), "Ad clicked!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Toast.makeText(SharePhoto.this.getActivity(), "Impression logged!", Toast.LENGTH_LONG).show();
            }
        });

        bannerAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo);
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imageUri = getIntent().getExtras().getString("image_uri");


        } else {
            finish();
        }


        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        homeButton = (ImageView) findViewById(R.id.imgHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SharePhoto.this, SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the existing back stack, so
                // SplashActivity becomes the only activity and back will not return to this
                // screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
        shareImage = (ImageView) findViewById(R.id.img_share);
        // Glide loads the image off the main thread and sets it on the view when ready.
        Glide.with(getActivity()).load(imageUri).into(shareImage);
        // The ad layout and the banner both depend on isAdEnabled.
        if (AppUtils.isAdEnabled(getActivity())) {
            // This loadAd is BaseActivity's and fills adLayout, while the banner below goes into
            // banner_container.
            loadAd(R.id.adLayout);
            loadBannerAd();
        }
        ImageView fb_share = (ImageView) findViewById(R.id.share_facebook);

        fb_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // shareToApp aims at a single package; any exception it throws is logged and
                    // the tap has no further effect.
                    ShareUtils.shareToApp(getActivity(), imageUri, getString(R.string.app_name), "com.facebook.katana");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        ImageView whatup_share = (ImageView) findViewById(R.id.share_whatup);

        whatup_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    ShareUtils.shareToApp(getActivity(), imageUri, getString(R.string.app_name), "com.whatsapp");

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        ImageView insta_share = (ImageView) findViewById(R.id.share_instagram);

        insta_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    ShareUtils.shareToApp(getActivity(), imageUri, getString(R.string.app_name), "com.instagram.android");

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        ImageView gplus_share = (ImageView) findViewById(R.id.share_gplus);

        gplus_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    ShareUtils.shareToApp(getActivity(), imageUri, getString(R.string.app_name), "com.google.android.apps.plus");

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        ImageView twitter_share = (ImageView) findViewById(R.id.share_twitter);

        twitter_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShareUtils.shareToApp(getActivity(), imageUri, getString(R.string.app_name), "com.twitter.android");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        ImageView other_share = (ImageView) findViewById(R.id.share_other);
        other_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records through BaseActivity that an outside activity is about to open, before
                // handing the image to the general share path, which names no package.
                setExternalActivityOpen(true);
                ShareUtils.shareImage(getActivity(), imageUri, getString(R.string.app_name));
            }
        });
        // Each of the five targeted buttons is visible only when its package is installed; the
        // package names here match those passed to shareToApp above.
        if (AppUtils.isAppInstalled(getActivity(), "com.facebook.katana")) {
            fb_share.setVisibility(View.VISIBLE);
        } else
            fb_share.setVisibility(View.GONE);

        if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
            whatup_share.setVisibility(View.VISIBLE);
        } else
            whatup_share.setVisibility(View.GONE);


        if (AppUtils.isAppInstalled(getActivity(), "com.instagram.android")) {
            insta_share.setVisibility(View.VISIBLE);
        } else
            insta_share.setVisibility(View.GONE);

        if (AppUtils.isAppInstalled(getActivity(), "com.google.android.apps.plus")) {
            gplus_share.setVisibility(View.VISIBLE);
        } else
            gplus_share.setVisibility(View.GONE);

        if (AppUtils.isAppInstalled(getActivity(), "com.twitter.android")) {
            twitter_share.setVisibility(View.VISIBLE);
        } else
            twitter_share.setVisibility(View.GONE);


    }

}
