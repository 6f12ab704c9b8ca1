/*
 * Runs the app's home screen: it sizes and places image buttons as percentages of the display,
 * sends their taps to a photo picker, a saved-works screen, an ideas dialog and a share/rate menu,
 * and fills a horizontal list of other apps fetched over the network. A photo from the camera or
 * the gallery is stored in photoFile, checked by processSelectedFile and passed to Edit_photo, and
 * an OK result from the editor finishes this screen. Actions that need storage call hasPermissions
 * first; if it fails they call askPermissions with a request code, and onRequestPermissionsResult
 * maps that code back to the same action. Interstitial and native ads load from onCreate and from
 * the ideas buttons, and onDestroy releases the interstitial and any pending network retry.
 */
package com.mivotia.powerrangers.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.DoubleBackHelper;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.MessageCodes;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.NetworkUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.PathUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.SessionCleaner;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.mivotia.powerrangers.Idea.IdeaItem;
import com.mivotia.powerrangers.Idea.ideaGrid;
import com.mivotia.powerrangers.R;
import com.mivotia.powerrangers.adapter.IdeaAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so bindViews can register this activity on each button and
 * onClick can dispatch on the view id.
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Looked up in bindViews; all of these except imageMoreApp and imageRateUs get this activity
     * as their click listener.
     */
    ImageView imageMenu, imageStart, imageWhatsDp, imageSavedPhoto, imageLetsStart, imageIdeas, imageSavePhoto, imageMoreApp, imageRateUs;
    ImageView imageMenuLogo;
    /**
     * Filled by layoutViews from the default display in pixels and used as the base for every size
     * and offset set there.
     */
    int screenWidth, screenHeight;
    //Image loader
    ImageLoader imageLoader;
    //File
    File photoFile;
    //Fb ads
    public InterstitialAd facebookInterstitial;
    /**
     * Created only after the native ads manager reports its ads loaded.
     */
    private NativeAdScrollView nativeAdView;
    private NativeAdsManager nativeAdManager;
    //Admob
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * Set to true when openEditor launches Edit_photo.
     */
    boolean editPending = false;
    //more apps
    RecyclerView recyclerView;
    private TextView advertisingText;
    /**
     * Replaced with an empty list at each loadMoreApps call and then filled from the response;
     * showIdeaList and its click handler index into this same list, so adapter positions match
     * indices here.
     */
    private ArrayList<IdeaItem> ideaItems;
    /**
     * Set to this in onCreate before loadNativeAd and loadMoreApps, which both pass it as their
     * context.
     */
    private Activity activity;
    //Pending task
    Runnable networkRetryTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the handler two seconds after a result with request code 111; if the network
            // is still down, nothing is queued again, so another retry needs another such result.
            if (NetworkUtils.isNetworkAvailable(getActivity())) onNetworkAvailable();
        }
    };

    /**
     * Records whether the launch intent carried the notify_open extra, as 1 or 0 in
     * notification_open. When the intent has no extras at all, nothing is written and the value
     * stored on an earlier launch stays.
     */
    private void handleNotificationIntent() {
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().hasExtra("notify_open")) {
                    AppUtils.putIntPref(getActivity(), "notification_open", 1);
                } else {
                    AppUtils.putIntPref(getActivity(), "notification_open", 0);
                }
            }
        }
    }

    /**
     * Must run before layoutViews, which sets layout params and positions on these same views.
     * imageMoreApp, imageRateUs and imageMenuLogo are looked up but get no click listener here.
     */
    private void bindViews() {
        //ImageViews
        imageMenu = (ImageView) findViewById(R.id.imgMenu);
        imageMenu.setOnClickListener(this);
        //imgLetsStart
        imageLetsStart = (ImageView) findViewById(R.id.img_lets_start);
        imageLetsStart.setOnClickListener(this);
        //imgStart
        imageStart = (ImageView) findViewById(R.id.imgStart);
        imageStart.setOnClickListener(this);
        //imgWhatsDp
        imageWhatsDp = (ImageView) findViewById(R.id.imgWhatsDp);
        imageWhatsDp.setOnClickListener(this);
        //imgSavedPhoto
        imageSavedPhoto = (ImageView) findViewById(R.id.imgSavedPhoto);
        imageSavedPhoto.setOnClickListener(this);
        //imgIdeas
        imageIdeas = (ImageView) findViewById(R.id.img_ideas);
        imageIdeas.setOnClickListener(this);
        //imgSavePhoto
        imageSavePhoto = (ImageView) findViewById(R.id.img_save_photo);
        imageSavePhoto.setOnClickListener(this);
        //imgMoreApp
        imageMoreApp = (ImageView) findViewById(R.id.img_more_app);
        //imgRateUs
        imageRateUs = (ImageView) findViewById(R.id.img_rate_us);

        imageMenuLogo = (ImageView) findViewById(R.id.menu_logo);
    }

    private void layoutViews() {
        // Display.getWidth and getHeight give the pixel size of the default display.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        //imgMenuLogo
        RelativeLayout.LayoutParams layoutParamMenuLogo = new RelativeLayout.LayoutParams(20 * screenWidth / 100, 20 * screenHeight / 100);
        // Sizes are percentages computed with integer division, so fractions are dropped: on a
        // 1080 x 1920 display the logo is 216 x 384 and is placed at 324, 324.
        imageMenuLogo.setLayoutParams(layoutParamMenuLogo);
        imageMenuLogo.setX(30 * screenWidth / 100);
        imageMenuLogo.setY(30 * screenWidth / 100);

        RelativeLayout.LayoutParams layoutParamLetsStart = new RelativeLayout.LayoutParams(20 * screenWidth / 100, 20 * screenHeight / 100);
        // Each size is a percentage of the width by a percentage of the height; on 1080 x 1920,
        // layoutParamLsStart is 108 x 134 (7 * 1920 / 100 = 134.4, truncated) and
        // layoutParamOpButton is 129 x 153.
        RelativeLayout.LayoutParams layoutParamLsStart = new RelativeLayout.LayoutParams(10 * screenWidth / 100, 7 * screenHeight / 100);
        RelativeLayout.LayoutParams layoutParamSavePhoto = new RelativeLayout.LayoutParams(12 * screenWidth / 100, 6 * screenHeight / 100);
        RelativeLayout.LayoutParams layoutParamOpButton = new RelativeLayout.LayoutParams(12 * screenWidth / 100, 8 * screenHeight / 100);
        RelativeLayout.LayoutParams layoutParamOpButtons = new RelativeLayout.LayoutParams(12 * screenWidth / 100, 7 * screenHeight / 100);

        // imageLetsStart and imageIdeas receive the same LayoutParams instance, so they share its
        // width and height.
        imageLetsStart.setLayoutParams(layoutParamLsStart);
        imageIdeas.setLayoutParams(layoutParamLsStart);
        imageSavePhoto.setLayoutParams(layoutParamSavePhoto);
        imageMoreApp.setLayoutParams(layoutParamOpButtons);
        imageRateUs.setLayoutParams(layoutParamOpButton);

        // Both the X and the Y offsets are scaled by screenWidth, so positions follow the display
        // width only; on a 1080-wide screen imageRateUs sits at 302, 1155.
        imageRateUs.setX(28 * screenWidth / 100);
        imageRateUs.setY(107 * screenWidth / 100);

        imageSavePhoto.setX(18 * screenWidth / 100);
        imageSavePhoto.setY(78 * screenWidth / 100);

        imageIdeas.setX(71 * screenWidth / 100);
        imageIdeas.setY(77 * screenWidth / 100);

        imageLetsStart.setX(45 * screenWidth / 100);
        imageLetsStart.setY(57 * screenWidth / 100);

        imageMoreApp.setX(60 * screenWidth / 100);
        imageMoreApp.setY(108 * screenWidth / 100);


    }

    /**
     * Sends the app name as the subject and a store listing link built from the package name as
     * plain text, through a chooser so the user picks the target app.
     */
    private void shareApp() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        startActivity(Intent.createChooser(i, "Share via"));
    }

    private void openMarket() {
        System.out.println("launchMarket........................." + getPackageName());
        // The market scheme needs an installed app that handles it; without one, startActivity
        // throws ActivityNotFoundException and a toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A failure is only logged and imageLoader stays null. checkDailyUpdate gets its own
     * instance and does not read this field.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Builds a full-screen, untitled dialog with a transparent background and four category rows;
     * each row dismisses the dialog and opens ideaGrid with its own url_path value. If the dialog
     * has no window, nothing is shown.
     */
    private void showIdeaDialog() {
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(R.layout.dialog_idea, null);
            ImageView iv_close_dialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
            LinearLayout ll_love = (LinearLayout) view.findViewById(R.id.ll_love);
            LinearLayout ll_english = (LinearLayout) view.findViewById(R.id.ll_english);
            LinearLayout ll_hug = (LinearLayout) view.findViewById(R.id.ll_hug);
            LinearLayout ll_hindi = (LinearLayout) view.findViewById(R.id.ll_hindi);

            dialog.setContentView(view);
            dialog.show();

            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ll_love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The love and English rows also start an interstitial load, which is shown as
                    // soon as it arrives; the hug and Hindi rows do not.
                    loadInterstitialAd();
                    dialog.dismiss();
                    // Permissions are checked again at tap time; if they are missing, the request
                    // uses IDEAS_REQUEST_CODE, and granting it reopens this dialog rather than the
                    // chosen category.
                    if (!hasPermissions()) {
                        askPermissions(MessageCodes.IDEAS_REQUEST_CODE);
                    } else {
                        try {
                            Intent intent = new Intent(getActivity(), ideaGrid.class);
                            intent.putExtra("url_path", "love");
                            startActivityForResult(intent, MessageCodes.IDEAS_REQUEST_CODE);
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }
                }
            });
            ll_english.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadInterstitialAd();
                    dialog.dismiss();
                    if (!hasPermissions()) {
                        askPermissions(MessageCodes.IDEAS_REQUEST_CODE);
                    } else {
                        try {
                            Intent intent = new Intent(getActivity(), ideaGrid.class);
                            intent.putExtra("url_path", "English");
                            startActivityForResult(intent, MessageCodes.IDEAS_REQUEST_CODE);
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }
                }
            });
            ll_hug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!hasPermissions()) {
                        askPermissions(MessageCodes.IDEAS_REQUEST_CODE);
                    } else {
                        try {
                            Intent intent = new Intent(getActivity(), ideaGrid.class);
                            intent.putExtra("url_path", "hug");
                            startActivityForResult(intent, MessageCodes.IDEAS_REQUEST_CODE);
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }
                }
            });
            ll_hindi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!hasPermissions()) {
                        askPermissions(MessageCodes.IDEAS_REQUEST_CODE);
                    } else {
                        try {
                            Intent intent = new Intent(getActivity(), ideaGrid.class);
                            intent.putExtra("url_path", "Hindi");
                            startActivityForResult(intent, MessageCodes.IDEAS_REQUEST_CODE);
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts to the URL stored under more_apps_url, with a built-in fallback address, and expects a
     * JSON object whose FontView array holds a name, logo, package and image for each app. Each
     * call creates a new request queue and empties ideaItems before the reply arrives.
     */
    private void loadMoreApps() {
        ideaItems = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, AppUtils.getStringPref(activity, "more_apps_url", "https://apps.example/moreapps/list.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("response -->  " + response);
                            // optJSONArray returns null when FontView is absent, so the length
                            // call in the loop throws; the catch only prints the message and
                            // showIdeaList is not reached. A missing field in an entry becomes an
                            // empty string through optString.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.optJSONArray("FontView");
                            System.out.println("jsonArray -->  " + jsonArray);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject category = jsonArray.getJSONObject(i);
                                ideaItems.add(new IdeaItem(
                                        category.optString("name"),
                                        category.optString("logo"),
                                        category.optString("package"),
                                        category.optString("image")));
                            }
                            // Volley delivers responses on the main thread, so the adapter can be
                            // set here directly.
                            showIdeaList();
                        } catch (Exception ex) {
                            System.out.println("response --> " + ex.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("response --> " + error.getMessage());
                    }
                }
        );
        // Uses a 60000 ms timeout per attempt and keeps Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(activity).add(stringRequest);
    }

    private void onNetworkAvailable() {
        loadMoreApps();
    }

    /**
     * Makes the heading visible and binds a new IdeaAdapter to ideaItems; tapping an item opens
     * the store web page for that item's package through ACTION_VIEW.
     */
    private void showIdeaList() {
        advertisingText.setVisibility(View.VISIBLE);
        IdeaAdapter mAdapter = new IdeaAdapter(activity, ideaItems);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new IdeaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String app_package = ideaItems.get(position).getAppPackage();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app_package));
                startActivity(intent);
            }
        });
    }

    /**
     * The popup is anchored to imageMenu. Share and rate are handled in this class; the more entry
     * marks an external activity as open before handing off to ShareUtils.
     */
    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(this, imageMenu);
        popup.getMenuInflater().inflate(R.menu.menu_more, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.m_share:
                        shareApp();
                        break;
                    case R.id.m_rate:
                        openMarket();
                        break;
                    case R.id.m_more:
                        try {
                            setExternalActivityOpen(true);
                            ShareUtils.openMoreApps(getActivity());
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * A null or empty path shows the not-in-memory-card message and returns. Otherwise the path
     * goes to Edit_photo as image_uri under request code 9824, and onActivityResult handles the
     * result.
     */
    private void openEditor(String cropp_path) {
        if (cropp_path == null || cropp_path.length() == 0) {
            messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
            return;
        }
        Logger.log(TAG, "cropp_path::" + cropp_path);
        editPending = true;
        Intent intent = new Intent(getActivity(), Edit_photo.class);
        intent.putExtra("image_uri", cropp_path);
        startActivityForResult(intent, 9824);
    }

    ///Ideas
    public void showIdeasIfPermitted() {
        if (!hasPermissions()) {
            askPermissions(MessageCodes.IDEAS_REQUEST_CODE);
        } else {
            try {
                showIdeaDialog();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Creates a new interstitial on every call. The listener is attached after loadAd, and its
     * onAdLoaded shows the ad at once.
     */
    public void loadInterstitialAd() {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adMobInterstitial.show();
            }
        });
    }

    /**
     * photoFile is assigned before the camera starts, so onActivityResult with code 191 can find
     * the image the camera writes there. From Android N (API 24) on, the file is passed as a
     * content URI from the FileProvider whose authority is the package name plus .provider,
     * because file URIs handed to other apps throw FileUriExposedException there; earlier versions
     * get a file URI. Any exception is logged and no camera opens.
     */
    public void openCamera() {
        try {
            setExternalActivityOpen(true);
            Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera_intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            camera_intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            photoFile = AppUtils.createImageFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log(TAG, "SDK >= N 24");
                camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", photoFile));
            } else {
                Logger.log(TAG, "SDK: " + Build.VERSION.SDK_INT);
                camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
            startActivityForResult(camera_intent, 191);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Asks any app that can return an image for content; the chosen URI comes back to
     * onActivityResult under code 292.
     */
    public void openGallery() {
        try {
            setExternalActivityOpen(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Final step for both camera and gallery: photoFile must be set and exist on disk, otherwise
     * the not-in-memory-card message is shown and the editor is not opened.
     */
    public void processSelectedFile() {
        if (photoFile == null) {
            messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
            return;
        }
        if (!photoFile.exists()) {
            messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
            return;
        }
        String camera_image_path = photoFile.getAbsolutePath();
        Logger.log(TAG, "file_path::" + camera_image_path);
        openEditor(camera_image_path);
    }

    /**
     * Requests up to five native ads; once they load, a HEIGHT_120 scroll view of them replaces
     * anything already in the native_ad container. Errors are ignored, so the container keeps
     * whatever it held before.
     */
    public void loadNativeAd() {
        nativeAdManager = new NativeAdsManager(activity, "", 5);
        nativeAdManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                nativeAdView = new NativeAdScrollView(activity, nativeAdManager, NativeAdView.Type.HEIGHT_120);
                LinearLayout nativeAdLayout = (LinearLayout) findViewById(R.id.native_ad);
                nativeAdLayout.removeAllViews();
                nativeAdLayout.addView(nativeAdView);
            }

            @Override
            public void onAdError(AdError adError) {

            }
        });
        nativeAdManager.loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    ///Dialog
    public void showPickPhotoDialog() {
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(R.layout.dialog_pick_photo, null);
            //Heading
            TextView tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);
            tvTitleText.setTypeface(AppUtils.getTitleTypeface(getActivity()));
            ImageView iv_close_dialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
            LinearLayout ll_select_from_camera = (LinearLayout) view.findViewById(R.id.ll_select_from_camera);
            LinearLayout ll_select_from_gallery = (LinearLayout) view.findViewById(R.id.ll_select_from_gallery);


            TextView tv_camera = (TextView) view.findViewById(R.id.tvcamera);
            tv_camera.setTypeface(AppUtils.getTextTypeface(getActivity()));

            TextView tv_gallery = (TextView) view.findViewById(R.id.tvgallery);
            tv_gallery.setTypeface(AppUtils.getTextTypeface(getActivity()));

            dialog.setContentView(view);
            dialog.show();

            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ll_select_from_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    checkGalleryAndPick();
                }
            });
            ll_select_from_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!AppUtils.hasCamera(getActivity())) {
                        messageHelper.showMessage(getActivity(), getString(R.string.camera_not_found));
                    } else {
                        checkCameraAndCapture();
                    }
                }
            });
        }
    }

    /**
     * Runs the three imageLoader calls once more than seven days have passed since the stored
     * date: a gap of 8 days runs them, 7 does not. The fallback date lies far in the past, so a
     * fresh install passes on first launch. Both dates are converted to yyyy-MM-dd before they are
     * compared.
     */
    public void checkDailyUpdate() {
        // Both the stored and the current date use dd-MM-yyyy, the same format written back after
        // the caches are cleared.
        String last_update = AppUtils.getStringPref(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        int day_different = AppUtils.getDayDifference(
                AppUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"),
                AppUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
        Logger.log(TAG, "last_update:" + last_update);
        Logger.log(TAG, "current_update:" + current_update);
        Logger.log(TAG, "day_different:" + day_different);
        if (day_different > 7) {
            try {
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    // The date is stored only after all three calls return. If one throws, or
                    // getInstance() gives null, the old date stays and the calls run again on the
                    // next launch.
                    imageLoader.clearDiskCache();
                    imageLoader.clearDiscCache();
                    imageLoader.clearMemoryCache();
                    //Set last date
                    AppUtils.putStringPref(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    ///Activity Result
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // setExternalActivityOpen(false) runs for every result, whichever screen returns.
        super.onActivityResult(requestCode, resultCode, data);
        setExternalActivityOpen(false);
        try {
            // An OK result from the editor finishes this screen; any other result goes to
            // onEditNotSaved.
            if (requestCode == 9824) {
                if (resultCode == RESULT_OK) {
                    getActivity().finish();
                } else {
                    onEditNotSaved();
                }
            } else if (requestCode == 111) {
                // Removing the task first keeps at most one retry queued; it runs after 2000 ms
                // and loads the more-apps list if the network is back.
                handler.removeCallbacks(networkRetryTask);
                handler.postDelayed(networkRetryTask, 2000L);
            } else if (requestCode == 191) {
                if (resultCode == RESULT_OK) {
                    // If the prepared file does not exist, the URI in the result data, when
                    // present, is resolved to a path with PathUtils and used instead.
                    if (photoFile == null || !photoFile.exists()) {
                        if (data != null && data.getData() != null) {
                            Uri tmp_fileUri = data.getData();
                            Logger.log(TAG, "fileUri Temp : " + tmp_fileUri.getPath());
                            String selectedImagePath = PathUtils.getPath(getActivity(), tmp_fileUri);
                            if (selectedImagePath != null && selectedImagePath.length() != 0) {
                                photoFile = new File(selectedImagePath);
                                Logger.log(TAG, "fileUri : " + photoFile.getAbsolutePath());
                            }
                        }
                    }
                    // A cancelled capture (any result other than RESULT_OK) skips this step and
                    // leaves photoFile as it was.
                    processSelectedFile();
                }
            } else if (requestCode == 292) {
                if (resultCode == RESULT_OK) {
                    // When the URI is missing or its path cannot be resolved, photoFile keeps the
                    // value it held before, and processSelectedFile checks that file.
                    if (data != null && data.getData() != null) {
                        Uri tmp_fileUri = data.getData();
                        Logger.log(TAG, "tmp_fileUri : " + tmp_fileUri.getPath());
                        String selectedImagePath = PathUtils.getPath(getActivity(), tmp_fileUri);
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            Logger.log(TAG, "selectedImagePath : " + selectedImagePath);
                            photoFile = new File(selectedImagePath);
                            Logger.log(TAG, "fileUri : " + photoFile.getAbsolutePath());
                        }
                    }
                    processSelectedFile();
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    ///System
    @Override
    public void onBackPressed() {
        setExternalActivityOpen(false);
        if (DoubleBackHelper.isWaiting()) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                Intent intent = new Intent(SplashActivity.this, ExitMoreApp.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        } else {
            DoubleBackHelper.startWaiting(3000L);
            if (NetworkUtils.isNetworkAvailable(this)) {
                Intent intent = new Intent(SplashActivity.this, ExitMoreApp.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            AppUtils.putIntPref(getActivity(), "Common_Counter", 0);
            AppUtils.onViewClicked(getActivity());
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        switch (v.getId()) {
            case R.id.imgMenu:
                showPopupMenu(v);
                break;
            // Paired ids let the two sets of images share the same actions.
            case R.id.img_lets_start:
            case R.id.imgStart:
                showPickPhotoDialog();
                break;
            case R.id.img_save_photo:
            case R.id.imgSavedPhoto:
                openMyWorks();
                break;
            case R.id.img_ideas:
            case R.id.imgWhatsDp:
                // The ideas dialog waits for the interstitial and opens only after the ad is
                // dismissed or fails to load. A loaded ad is shown immediately. The one it replaces
                // is released first.
                if (facebookInterstitial != null) {
                    facebookInterstitial.destroy();
                }
                facebookInterstitial = new InterstitialAd(this, "");
                facebookInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        facebookInterstitial.show();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        showIdeasIfPermitted();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        showIdeasIfPermitted();
                    }
                });
                facebookInterstitial.loadAd();
                break;
        }
    }

    /**
     * The network check comes first; when offline, only a toast is shown and no external screen
     * opens.
     */
    public void onClickMoreApps(View v) {
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                setExternalActivityOpen(true);
                ShareUtils.openMoreApps(getActivity());
            } else {
                AppUtils.showToast(getActivity(), getString(R.string.connection_not_available));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void onClickRateUs(View v) {
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // app_open_count is set to -1 before the rate screen opens.
                AppUtils.putIntPref(getActivity(), "app_open_count", -1);
                setExternalActivityOpen(true);
                ShareUtils.rateApp(getActivity());
            } else {
                AppUtils.showToast(getActivity(), getString(R.string.connection_not_available));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }


    public void onClickShareApp(View v) {
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                setExternalActivityOpen(true);
                ShareUtils.shareApp(getActivity());
            } else {
                AppUtils.showToast(getActivity(), getString(R.string.connection_not_available));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        // Must be set before loadNativeAd and loadMoreApps below, which pass activity as their
        // context.
        activity = this;
        loadNativeAd();
        loadFacebookInterstitial();
        handleNotificationIntent();
        try {
            // On a 1080 x 1920 display at 480 dpi the stored string is " (1080 X 1920 Dpi-480)".
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            String screen_information = " (" + displayMetrics.widthPixels + " X " + displayMetrics.heightPixels + " Dpi-" + displayMetrics.densityDpi + ")";
            AppUtils.putStringPref(getActivity(), "screen_information", screen_information);
            String last_user_ad_update_date = AppUtils.getStringPref(getActivity(), "last_user_ad_update_date", "");
            // The ad update date is written only when nothing is stored yet, so later launches
            // keep the first date.
            if (last_user_ad_update_date.length() == 0) {
                AppUtils.putStringPref(
                        getApplicationContext(),
                        "last_user_ad_update_date",
                        AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        initImageLoader();
        bindViews();
        layoutViews();
        // When permissions are already granted, the pending flag is cleared; otherwise it is left
        // as stored.
        if (hasPermissions()) {
            AppUtils.setPermissionPending(getActivity(), false);
        }
        checkDailyUpdate();
        AppUtils.putBooleanPref(getActivity(), "show_progress", true);
        AppUtils.putIntPref(getActivity(), "direct_position", 5);
        //RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        advertisingText = (TextView) findViewById(R.id.tvAdvertising);
        advertisingText.setOnClickListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Only the first load starts here; when offline, the heading is hidden, and a later result
        // with code 111 is what schedules networkRetryTask.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            loadMoreApps();
            advertisingText.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            advertisingText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        try {
            SessionCleaner.clean(getActivity());
            handler.removeCallbacks(networkRetryTask);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == MessageCodes.MY_WORKS_REQUEST_CODE) {
            if (hasPermissions()) {
                openMyWorks();
            }
        } else if (requestCode == MessageCodes.GALLERY_REQUEST_CODE) {
            if (hasPermissions()) {
                checkGalleryAndPick();
            }
        } else if (requestCode == MessageCodes.CAMERA_REQUEST_CODE) {
            if (hasPermissions()) {
                checkCameraAndCapture();
            }
        } else if (requestCode == MessageCodes.IDEAS_REQUEST_CODE) {
            if (hasPermissions()) {
                showIdeasIfPermitted();
            }
        }
    }

    @Override
    public void loadFacebookInterstitial() {
        facebookInterstitial = new InterstitialAd(this, "");
        facebookInterstitial.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                facebookInterstitial.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });
        facebookInterstitial.loadAd();
    }

    /**
     * Entry point for the camera option: without permissions it requests them under
     * CAMERA_REQUEST_CODE, and a grant calls this method again.
     */
    public void checkCameraAndCapture() {
        if (!hasPermissions()) {
            askPermissions(MessageCodes.CAMERA_REQUEST_CODE);
        } else {
            try {
                openCamera();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Entry point for the gallery option: without permissions it requests them under
     * GALLERY_REQUEST_CODE, and a grant calls this method again.
     */
    public void checkGalleryAndPick() {
        if (!hasPermissions()) {
            askPermissions(MessageCodes.GALLERY_REQUEST_CODE);
        } else {
            try {
                openGallery();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Without permissions it requests them under MY_WORKS_REQUEST_CODE, and a grant calls this
     * method again; with them it opens MyWorksActivity for a result under that same code.
     */
    public void openMyWorks() {
        if (!hasPermissions()) {
            askPermissions(MessageCodes.MY_WORKS_REQUEST_CODE);
        } else {
            try {
                Intent intent = new Intent(getActivity(), MyWorksActivity.class);
                startActivityForResult(intent, MessageCodes.MY_WORKS_REQUEST_CODE);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }
}
