/*
 * A full-screen viewer that shows one saved image with pinch zoom, steps back and forth through
 * the saved frames, and offers delete, set-as-wallpaper and share actions on the picture shown.
 * onCreate reads a start index, a count and a JSON frame from the intent, posts a reload of the
 * frame list, then binds the views and shows the first image. currentIndex, totalCount, frames and
 * currentFrame are shared state: navigation moves currentIndex, loadCurrentFrame maps it to
 * currentFrame, and loadImage displays that frame through ImageLoader. The action buttons are
 * enabled only after a load completes. A delete triggers a reload with action 1, and
 * navigateAfterLoad then picks the picture to show.
 */
package com.mivotia.powerrangers.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.MessageCodes;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.dialog.MessageDialog;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.loader.ImageUriResolver;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.model.FrameImage;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.zoom.ImageZoomAttacher;
import com.mivotia.powerrangers.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageViewsActivity extends BaseActivity {

    /**
     * Log tag, taken from the runtime simple class name and used by both log calls in the file.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Zoom helper wrapped around fullPhotoView; it is created in initViews and reset after every
     * completed load, so a new picture does not keep the previous one's scale.
     */
    private ImageZoomAttacher photoAttacher;
    private MessageDialog toaster = new MessageDialog();
    private ImageView previousImageView, nextImageView;
    private FrameLayout previousFrame, nextFrame;
    private AlertDialog shareDialog;
    /**
     * The frame on screen and the target of delete, wallpaper and share. It is first set from the
     * intent JSON, then replaced by loadCurrentFrame whenever the index moves.
     */
    private FrameImage currentFrame;
    private ImageView shareImageView, deleteImageView, wallpaperImageView;
    private FrameLayout shareFrame, deleteFrame, wallpaperFrame;
    private ImageView fullPhotoView;
    private boolean imageLoaded = false;
    /**
     * Saved frames, rebuilt in full by each reloadFrames task. The list is empty until that posted
     * task runs, and it stays empty without storage permission.
     */
    private ArrayList<FrameImage> frames = new ArrayList<>();
    /**
     * Index into frames of the picture shown. It starts from the "start" extra, so before the
     * first reload it can point past the end of the still-empty list.
     */
    private int currentIndex = 0;
    /**
     * Starts as the "total" extra but is overwritten with frames.size() on every reload, so from
     * then on it matches the list.
     */
    private int totalCount = 0;

    private void updateNavigationColors() {
        if (currentIndex == totalCount - 1) {
            setNextDisabledColor();
        }
        if (currentIndex == 0) {
            setPreviousDisabledColor();
        }
    }

    private void setNextDisabledColor() {
        Color.parseColor("#4D4D4D");
    }

    private void setNextEnabledColor() {
        Color.parseColor("#FFFFFF");
    }

    private void setPreviousDisabledColor() {
        Color.parseColor("#4D4D4D");
    }

    private void setPreviousEnabledColor() {
        Color.parseColor("#FFFFFF");
    }

    /**
     * Advances only when a later frame exists. With totalCount 5, index 3 moves to 4 and loads it,
     * while index 4 stays put. With totalCount 0 the bound is -1, so the index never moves.
     */
    private void showNext() {
        if (currentIndex < (totalCount - 1)) {
            this.currentIndex++;
            setNextEnabledColor();
            setPreviousEnabledColor();
            loadCurrentFrame();
            // The click is counted even when the index cannot move, so a tap at either end still
            // counts as a step.
            AppUtils.onViewClicked(getActivity());
        } else {
            setNextDisabledColor();
            AppUtils.onViewClicked(getActivity());
        }
    }

    /**
     * Mirror of showNext, bounded at 0. navigateAfterLoad also calls it to step back after a
     * delete.
     */
    private void showPrevious() {
        if (currentIndex > 0) {
            this.currentIndex--;
            setNextEnabledColor();
            setPreviousEnabledColor();
            loadCurrentFrame();
            AppUtils.onViewClicked(getActivity());
        } else {
            setPreviousDisabledColor();
            AppUtils.onViewClicked(getActivity());
        }
    }

    /**
     * Maps currentIndex to currentFrame and displays it. An index at or past the list size does
     * nothing, which is the case before the first reload fills frames. A negative index from the
     * intent throws inside get and is only logged.
     */
    private void loadCurrentFrame() {
        try {
            if (frames.size() > currentIndex) {
                currentFrame = frames.get(currentIndex);
                loadImage();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }


    /**
     * Shared ImageLoader singleton set by initImageLoader. It must be assigned before initViews,
     * because initViews can call loadImage right away.
     */
    ImageLoader imageLoader;

    private void loadImage() {
        // The view is cleared first so the old picture does not stay visible while the new one
        // loads.
        fullPhotoView.setImageResource(android.R.color.transparent);
        fullPhotoView.setImageBitmap(null);
        // The URI is resolved from currentFrame, so currentFrame must be set before every call to
        // this method.
        imageLoader.displayImage(ImageUriResolver.getImageUri(getActivity(), currentFrame), fullPhotoView, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {
                setProgressVisible(true);
                // The actions stay disabled for the whole load, so delete, wallpaper or share
                // cannot act while the image on screen and currentFrame disagree.
                disableShareButtons();
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
                try {
                    setProgressVisible(false);
                    // Zoom state from the previous image is dropped before the attacher refreshes
                    // its measurements for the new bitmap.
                    photoAttacher.resetZoom();
                    photoAttacher.refresh();
                    imageLoaded = true;
                    enableShareButtons();
                    updateNavigationColors();
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                try {
                    // On failure, and likewise on cancel, the action buttons stay disabled until a
                    // later load completes, because only onLoadingComplete enables them.
                    setProgressVisible(false);
                    toaster.showMessage(getActivity(),
                            getString(R.string.Fail_to_load_image));
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
                try {
                    setProgressVisible(false);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }


        });
    }

    private void enableShareButtons() {
        deleteFrame.setEnabled(true);
        wallpaperFrame.setEnabled(true);
        shareFrame.setEnabled(true);
    }

    private void disableShareButtons() {
        deleteFrame.setEnabled(false);
        wallpaperFrame.setEnabled(false);
        shareFrame.setEnabled(false);
    }

    /**
     * Dismisses a visible dialog, cancels it and clears the field, so the next showShareDialog
     * builds a fresh one. Each share target also calls it before handing off. Errors are only
     * logged.
     */
    private void dismissShareDialog() {
        try {
            if (shareDialog != null) {
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                shareDialog.cancel();
                shareDialog = null;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }


    /**
     * One handler serves the delete, wallpaper and share frames, told apart by comparing the
     * clicked view by identity. Without permission it only requests permission, so the user must
     * tap again after granting it.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean pendingTaskCanceled = false;
            // without storage access none of the actions can run
            if (!hasPermissions()) {
                pendingTaskCanceled = true;
                askPermissions(MessageCodes.STORAGE_PERMISSION);
            }
            if (!pendingTaskCanceled) {
                // A null currentFrame means neither the intent nor a load has set a frame, and the
                // tap is then ignored.
                if (currentFrame != null) {
                    if (v == deleteFrame) {

                        if (currentFrame.path != null && currentFrame.path.length() > 0) {
                            File targetFile = new File(currentFrame.path);
                            AppUtils.deleteImageFile(getActivity(), targetFile);
                            // Action 1 makes the posted reload re-read the list and run
                            // navigateAfterLoad. The task runs after this handler returns, so
                            // until then frames still holds the deleted entry.
                            reloadFrames(1);
                        } else {
                            toaster.showMessage(getActivity(),
                                    getString(R.string.Picture_not_exist_in_memory_card));
                        }
                    } else if (v == wallpaperFrame) {
                        setAsWallpaper();
                    } else if (v == shareFrame) {
                        shareFrame();
                    }
                }
            }
        }
    };

    /**
     * Requires a non-empty path. The null check on currentFrame is done by the click handler
     * before this is called.
     */
    private void setAsWallpaper() {
        if (currentFrame.path != null && currentFrame.path.length() > 0) {
            setWallpaperFromFile(currentFrame.path);
        } else {
            toaster.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextFrame) {
                showNext();
            } else if (v == previousFrame) {
                showPrevious();
            }
        }
    };

    /**
     * Each numeric extra is read with getString and then parsed, so it must be sent as a decimal
     * string. An extra stored as another type or as non-numeric text makes parseInt throw
     * NumberFormatException out of onCreate.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("start")) {
                currentIndex = Integer.parseInt(extras
                        .getString("start"));
            }
            if (extras.containsKey("total")) {
                totalCount = Integer.parseInt(extras
                        .getString("total"));
            }
            if (extras.containsKey("FrameCategory")) {
                String frameJson = extras
                        .getString("FrameCategory");
                Logger.log(tag, "FrameCategory Image Deatails::" + frameJson);
                // Gson maps the JSON onto FrameImage by field name. A malformed string throws from
                // fromJson and is not caught here.
                currentFrame = new Gson().fromJson(frameJson, FrameImage.class);
            }
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Clicks land on the FrameLayouts, not the inner ImageViews, which is why both listeners
     * compare the clicked view against the frames.
     */
    private void initViews() {
        nextImageView = (ImageView) findViewById(R.id.img_next);
        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(navClickListener);
        previousImageView = (ImageView) findViewById(R.id.img_previous);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(navClickListener);
        // share frame
        shareImageView = (ImageView) findViewById(R.id.imgShare);
        shareFrame = (FrameLayout) findViewById(R.id.frmShare);
        shareFrame.setOnClickListener(shareClickListener);
        // delete frame
        deleteImageView = (ImageView) findViewById(R.id.imgDownload);
        // The download slot in the layout is reused as the delete button by swapping its icon.
        deleteImageView.setImageResource(R.drawable.ic_delete);
        deleteFrame = (FrameLayout) findViewById(R.id.frmDownload);
        deleteFrame.setOnClickListener(shareClickListener);

        // change wallpaper frame
        wallpaperImageView = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        wallpaperFrame = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperFrame.setOnClickListener(shareClickListener);

        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        photoAttacher = new ImageZoomAttacher(fullPhotoView);
        photoAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        resetTextColor();
        // The first image comes from the frame passed in the intent. The list is not filled yet,
        // so without that frame loadCurrentFrame finds it empty and the posted reload loads it.
        if (currentFrame != null) {
            loadImage();
        } else {
            loadCurrentFrame();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_views);
        // Extras are read first, so currentFrame is known before the reload task decides whether
        // it must load a frame itself.
        readIntentExtras();
        initImageLoader();
        // reloadFrames only posts its work, so the task runs after onCreate returns, by which time
        // initViews has bound fullPhotoView, which a load inside the task needs.
        reloadFrames(0);
        initViews();
        if (AppUtils.isAdEnabled(getActivity())) {
            loadAd(R.id.adLayout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result hides the progress indicator that the share handlers turn on before
        // they hand off to another app.
        setProgressVisible(false);
    }


    /**
     * A Handler created during construction is bound to the main thread, so posted reloads run one
     * at a time between UI callbacks.
     */
    Handler handler = new Handler();

    /**
     * Action 1 means "after a delete"; any other value is the initial load. For the initial load
     * the task shows frames[currentIndex] only when no frame came with the intent, because
     * initViews has already displayed that frame.
     */
    public void reloadFrames(final int action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The list is cleared before it is refilled, so repeated reloads never pile up
                // duplicate entries.
                frames.clear();
                if (hasPermissions()) {
                    frames.addAll(AppUtils.getSavedFrames());
                }
                totalCount = frames.size();
                if (action == 1) {
                    navigateAfterLoad();
                } else if (currentFrame == null) {
                    loadCurrentFrame();
                }
            }
        });
    }

    /**
     * Runs after a delete, when the list has already shrunk by one. Deleting the last of 5 leaves
     * totalCount 4 with currentIndex 4, so it steps back to index 3. Deleting index 0 of 3 leaves
     * 2 and shows index 0, the picture that was second. If the list is now empty, the screen is
     * closed.
     */
    private void navigateAfterLoad() {
        if (currentIndex == totalCount) {
            if (totalCount == 0) {
                getActivity().onBackPressed();
            } else {
                showPrevious();
            }
        } else if (totalCount == 1 && currentIndex == 0) {
            loadCurrentFrame();
        } else if (totalCount > 1 && currentIndex == 0) {
            loadCurrentFrame();
        } else {
            showPrevious();
        }
    }

    public void resetTextColor() {
        try {
            Color.parseColor("#FFFFFF");
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Opens the share dialog for a frame that has a saved file path; otherwise it shows the
     * not-in-memory-card message.
     */
    public void shareFrame() {
        if (currentFrame.path != null && currentFrame.path.length() > 0) {
            showShareDialog(getActivity(), currentFrame.path);
        } else {
            toaster.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    public void showShareDialog(Activity act, String path) {
        try {
            dismissShareDialog();
            final String filePath = path;
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    AppUtils.getDialogContext(getActivity()));
            View v = getActivity().getLayoutInflater().inflate(
                    R.layout.dialog_share_photo_layout, null);
            builder.setView(v);
            ImageView fullsizeImageview = (ImageView) v
                    .findViewById(R.id.crop_photo);
            // Both cached entries for this file URI are removed, so the preview decodes the file
            // afresh instead of reusing a bitmap cached under the same key.
            MemoryCacheUtils.removeFromCache("file://" + path,
                    imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache("file://" + path,
                    imageLoader.getDiskCache());
            imageLoader.displayImage("file://" + path, fullsizeImageview);

            // Each target button dismisses the dialog, shows progress and passes the file to one
            // app package through ShareUtils.shareToApp, with the app name as the text.
            final ImageView facebook, instagram, gplus, twitter, other, whatsapp;
            facebook = (ImageView) v.findViewById(R.id.share_facebook);
            //Facebook
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        setProgressVisible(true);
                        ShareUtils.shareToApp(
                                getActivity(),
                                filePath,
                                getString(R.string.app_name),
                                "com.facebook.katana");
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });
            whatsapp = (ImageView) v.findViewById(R.id.share_whatup);
            //whatsapp
            whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        setProgressVisible(true);
                        ShareUtils.shareToApp(
                                getActivity(),
                                filePath,
                                getString(R.string.app_name),
                                "com.whatsapp");
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });
            //Instagram
            instagram = (ImageView) v.findViewById(R.id.share_instagram);
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        setProgressVisible(true);
                        ShareUtils.shareToApp(
                                getActivity(),
                                filePath,
                                getString(R.string.app_name),
                                "com.instagram.android");
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });

            //Google Plus
            gplus = (ImageView) v.findViewById(R.id.share_gplus);
            gplus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        setProgressVisible(true);
                        ShareUtils.shareToApp(
                                getActivity(),
                                filePath,
                                getString(R.string.app_name),
                                "com.google.android.apps.plus");
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });

            //Twitter
            twitter = (ImageView) v.findViewById(R.id.share_twitter);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        setProgressVisible(true);
                        ShareUtils.shareToApp(
                                getActivity(),
                                filePath,
                                getString(R.string.app_name),
                                "com.twitter.android");
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });

            //Other
            other = (ImageView) v.findViewById(R.id.share_other);
            // The generic option keeps the dismissal in its own try, so the share still starts if
            // dismissing throws. It uses ShareUtils.shareImage without a target package.
            other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                    setProgressVisible(true);
                    ShareUtils.shareImage(getActivity(),
                            filePath, getString(R.string.app_name));
                }
            });

            // A target button is hidden when its package is not installed, so only the generic
            // option is shown in every case.
            if (AppUtils.isAppInstalled(
                    getActivity(),
                    "com.facebook.katana")) {
                facebook.setVisibility(View.VISIBLE);
            } else {
                facebook.setVisibility(View.GONE);
            }
            if (AppUtils.isAppInstalled(getActivity(),
                    "com.whatsapp")) {
                whatsapp.setVisibility(View.VISIBLE);
            } else {
                whatsapp.setVisibility(View.GONE);
            }
            if (AppUtils.isAppInstalled(getActivity(),
                    "com.instagram.android")) {
                instagram.setVisibility(View.VISIBLE);
            } else {
                instagram.setVisibility(View.GONE);
            }
            if (AppUtils.isAppInstalled(getActivity(),
                    "com.google.android.apps.plus")) {
                gplus.setVisibility(View.VISIBLE);
            } else {
                gplus.setVisibility(View.GONE);
            }
            if (AppUtils.isAppInstalled(getActivity(),
                    "com.twitter.android")) {
                twitter.setVisibility(View.VISIBLE);
            } else {
                twitter.setVisibility(View.GONE);
            }
            shareDialog = builder.create();
            shareDialog.show();
            // The accent colour comes from the "APP_COLOR_THEME" preference, with "#424242" as the
            // default. A malformed stored value makes parseColor throw, and the outer catch logs
            // it after the dialog is already showing.
            int accentColor = Color.parseColor(AppUtils.getStringPref(getActivity(), "APP_COLOR_THEME", "#424242"));
            shareDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accentColor);
            shareDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accentColor);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Ads are released before super.onDestroy. A failure here is logged, so the superclass
            // call still runs.
            releaseAds(true);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        super.onDestroy();
    }

    /**
     * Set imagepath as wallpaper
     */
    public void setWallpaperFromFile(String filePath) {
        try {
            final File currentImageFile = new File(filePath);
            // Nothing happens when the path is not an existing regular file: no message is shown
            // and the progress indicator does not change.
            if (currentImageFile.isFile()) {
                // The file is scanned into the media store to get a URI that other apps can open.
                // The callback runs off the UI thread, hence runOnUiThread before an activity is
                // started.
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{currentImageFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path,
                                                        final Uri uri) {
                                try {
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            setProgressVisible(false);
                                            Logger.log(tag, "picUri : " + uri);
                                            try {
                                                // ACTION_ATTACH_DATA wrapped in a chooser lets the
                                                // user pick which app should use the image, such as
                                                // a wallpaper setter.
                                                Intent intent = new Intent(
                                                        Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(uri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(intent,
                                                        "Set as:"));
                                            } catch (Exception ex) {
                                                Logger.logException(ex);
                                                try {
                                                    // Fallback when the chooser cannot start: the same
                                                    // URI is opened with ACTION_VIEW in an image viewer.
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "image/*");
                                                    startActivity(intent);
                                                } catch (Exception ex2) {
                                                    Logger.logException(ex2);

                                                }
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    Logger.logException(ex);
                                    setProgressVisible(false);
                                    toaster.showMessage(getActivity(),
                                            getString(R.string.Fail_to_load_image));
                                }
                            }

                        });
            }

        } catch (Exception ex) {
            Logger.logException(ex);
            setProgressVisible(false);
            toaster.showMessage(getActivity(),
                    getString(R.string.Fail_to_load_image));
        }
    }


}
