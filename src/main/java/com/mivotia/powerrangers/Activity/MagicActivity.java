/*
 * Edits one photo: the path comes in the launching intent under "image_uri" and is loaded through
 * the shared image loader. It is scaled to the canvas width and shown as the background, and the
 * user can then layer sticker and text bitmaps, lookup-table filters, colour adjustments and brush
 * strokes over it. A single click listener routes the toolbar and adjustment taps. Which of the
 * six indicator views is visible records the adjustment that the seek bars and the cancel and
 * apply buttons act on. Filter tasks start from originalBitmap, SaveImageTask captures the main
 * frame to a file, and results from the crop, picker, sticker and text screens come back through
 * onActivityResult by request code.
 */
package com.mivotia.powerrangers.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.mivotia.powerrangers.R;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.Brusheffect.BrushResManager;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.MessageCodes;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.PathUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.sticker.StickerItemView;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.touch.StickerTouchCallback;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.touch.StickerTouchListener;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.colorfilter.ColorFilters;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.dialog.MessageDialog;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.update.UpdateResponse;
import com.mivotia.powerrangers.adapter.BrushThumbAdapter;
import com.mivotia.powerrangers.adapter.FilterAdapter;
import com.mivotia.powerrangers.model.LabeledChoice;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * Holds all editing state in fields shared by the listeners, tasks and callbacks below. Each
 * AsyncTask here touches views only in onPreExecute and onPostExecute, which run on the main
 * thread; its background step only builds a list or a bitmap.
 */
public class MagicActivity extends BaseActivity{

    private String tag= getClass().getSimpleName();

    // Main frame holding background and stickers
    RelativeLayout mainFrame;

    /**
     * Shows the update and service dialogs from UpdateReceiver and the missing-picture message
     * from the crop and picker paths.
     */
    private MessageDialog messageDialog = new MessageDialog();
    ImageView backgroundImage;
    // Image loader to load image uri from disk
    ImageLoader imageLoader;
    /**
     * True while the background ignores touches. The lock button flips it and attaches or removes
     * the touch listener on backgroundImage to match.
     */
    boolean locked = true;



    /**
     * Set as soon as the effects button starts loadFilterThumbs, before that task finishes, so the
     * filter list is built only once per activity.
     */
    private boolean effectsLoaded = false;
    /**
     * Registered on every tappable view in initViews. It finds the source by comparing v with the
     * stored view fields, so a new button needs both a field and a branch here.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The exit dialog and the adjust seek bar are closed on every click, before the
            // permission check, so this happens even when the click is then refused.
            clearPopups();
            resetMenus();

            boolean not_allowed = false;
            // When isAllowed fails, only the NOT_ALLOWED message is shown and none of the branches
            // below runs.
            if (!isAllowed()) {
                not_allowed = true;
                showMessage(MessageCodes.NOT_ALLOWED);
            }
            if (!not_allowed) {
                clearSelection();

                if (v == cropImage) {

                        // Crop
                        adjustMenuLayout.setVisibility(View.GONE);
                        brushMenuLayout.setVisibility(View.GONE);
                        try {
                            if (effectsHolder.getVisibility() == View.VISIBLE) {
                                hideView(effectsHolder);
                            }

                            // Cropping works on selectedFile, not on imagePath, so it only
                            // succeeds after a photo has been picked on this screen.
                            cropSelectedImage();

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                } else if (v == addPhotoImage) {
                    // Select Image menu
                    try {
                        if (effectsHolder.getVisibility() == View.VISIBLE) {
                            hideView(effectsHolder);
                        }
                        pickImage();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == emojiImage) {
                    // Sticker menu
                    adjustMenuLayout.setVisibility(View.GONE);
                    brushMenuLayout.setVisibility(View.GONE);
                    try {
                        if (effectsHolder.getVisibility() == View.VISIBLE) {
                            hideView(effectsHolder);
                        }
                        // The sticker screen is started with request code 333, through
                        // startAdActivity when ads are enabled. onActivityResult matches that
                        // code, decodes the returned file and adds it as a sticker.
                        toggleAds(false);
                        Intent stickerIntent = new Intent(getActivity(), StickerActivity.class);
                        if (AppUtils.isAdEnabled(getActivity())) {
                            startAdActivity(getActivity(), stickerIntent, 333);
                        } else {
                            startActivityForResult(stickerIntent, 333);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == textImage) {
                    // Text menu
                    adjustMenuLayout.setVisibility(View.GONE);
                    brushMenuLayout.setVisibility(View.GONE);
                    try {
                        if (effectsHolder.getVisibility() == View.VISIBLE) {
                            hideView(effectsHolder);
                        }
                        // The text screen is started with request code 444. Its result is handled
                        // by the same branch as stickers, so the rendered text comes back as an
                        // image file and becomes a sticker.
                        toggleAds(false);
                        Intent textIntent = new Intent(getActivity(), TextActivity.class);
                        if (AppUtils.isAdEnabled(getActivity())) {
                            startAdActivity(getActivity(), textIntent, 444);
                        } else {
                            startActivityForResult(textIntent, 444);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == effectImage) {
                    // Effects menu
                    adjustMenuLayout.setVisibility(View.GONE);
                    brushMenuLayout.setVisibility(View.GONE);
                    try {

                        try {
                            // The filter list is built lazily on the first tap. Later taps only
                            // show or hide the panel that already holds it.
                            if (!effectsLoaded) {
                                // Load effects
                                loadFilterThumbs();
                                effectsLoaded = true;
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        try {
                            // Each tap fades the effects panel in or out, so the same button both
                            // opens and closes it.
                            if (effectsHolder.getVisibility() == View.VISIBLE) {
                                hideView(effectsHolder);
                            } else {
                                showView(effectsHolder);
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == emojiRemoveImage) {
                    // Remove all stickers and restore the background
                    try {
                        if (effectsHolder.getVisibility() == View.VISIBLE) {
                            hideView(effectsHolder);
                        }
                        // Clearing both the container and stickerViews keeps the two in step. The
                        // background then returns to originalBitmap, which drops any filter or
                        // applied adjustment shown on screen. If no bitmap was ever set, the file
                        // at imagePath is loaded again without fit scaling.
                        canvasView.removeAllViews();
                        stickerViews.clear();

                        if (originalBitmap != null) {
                            setBackground(originalBitmap);
                        } else {
                            loadImage(imagePath, false);
                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == saveImage) {
                    brushMenuLayout.setVisibility(View.GONE);
                    try {
                        // Save and share
                        if (effectsHolder.getVisibility() == View.VISIBLE) {
                            hideView(effectsHolder);
                        }
                        // Shares after saving but does not finish here. sharePhoto finishes this
                        // activity after starting the share screen.
                        new SaveImageTask(true, false).execute(mainFrame);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == lockImage) {
                    // Unlocking gives the background the same StickerTouchListener type the
                    // stickers use, driven by touchCallback. Locking removes the listener, so
                    // background touches do nothing.
                    if (locked) {
                        locked = false;
                        lockImage.setImageResource(R.drawable.btn_unlock);
                        backgroundImage.setOnTouchListener(new StickerTouchListener(touchCallback));
                    } else {
                        locked = true;
                        lockImage.setImageResource(R.drawable.btn_lock);
                        backgroundImage.setOnTouchListener(null);
                    }


                } else if (v == adjustImage) {
                    // Open adjust menu
                    toggleAdjustMenu();
                } else if (v == magicBrushImage) {

                    // Brush mode hides the effects panel, the adjust menu and the bottom toolbar.
                    // The toolbar comes back only through the brush Done button.
                    clearSelection();
                    hideView(effectsHolder);
                    adjustMenuLayout.setVisibility(View.GONE);
                    brushMenuLayout.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.GONE);

                    try {
                        // Brush thumbnails are loaded once per activity; brushLoaded is set right
                        // after the loading task starts.
                        if (!brushLoaded) {

                            // Load brush thumbnails
                            loadBrushThumbs();
                            brushLoaded = true;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                } else if (v == brushDeleteLayout) {

                    brushOverlay.clear();

                }	else if (v == brushUndoLayout) {

                    brushOverlay.undo();
                } else if (v == brushDoneLayout) {

                    // OverlayBrushView.paintingDone is static, so it is shared by every instance of
                    // that view. It is set to false again when a brush thumbnail is chosen.
                    OverlayBrushView.paintingDone = true;
                    brushMenuLayout.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.VISIBLE);

                } else if (v == brightnessLayout) {
                    // Brightness adjustment
                    hideIndicators();
                    brightnessIndicator.setVisibility(View.VISIBLE);
                    // Asks the horizontal scroll view to bring the tapped option into view in the
                    // adjustment strip.
                    horizontalScrollView.requestChildFocus(brightnessLayout, brightnessLayout);
                    resetSeekBar();
                    // Brightness, contrast, saturation, exposure and hue share adjustSeekBar,
                    // while temperature uses the colour bar, so one of the two is hidden in each
                    // branch.
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    // The seek bar row is only faded in when it is not already visible, so
                    // switching between adjustments leaves it in place.
                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekbarLayout);
                    }
                } else if (v == contrastLayout) {
                    // Contrast adjustment
                    hideIndicators();
                    contrastIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(contrastIndicator, contrastIndicator);
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekbarLayout);
                    }
                } else if (v == saturationLayout) {
                    // Saturation adjustment
                    hideIndicators();
                    saturationIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(saturationIndicator, saturationIndicator);
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekbarLayout);
                    }
                } else if (v == exposureLayout) {
                    // Exposure adjustment
                    hideIndicators();
                    exposureIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(exposureIndicator, exposureIndicator);
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekbarLayout);
                    }
                } else if (v == hueLayout) {
                    // Hue adjustment
                    hideIndicators();
                    hueIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(hueIndicator, hueIndicator);
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekbarLayout);
                    }
                } else if (v == tempLayout) {
                    // Temperature adjustment
                    hideIndicators();
                    tempIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(tempIndicator, tempIndicator);
                    resetSeekBar();
                    // Temperature is the one branch that shows tempSeekBar and hides
                    // adjustSeekBar. resetSeekBar puts its colour bar at position 50 instead of
                    // setting a 0–200 range.
                    tempSeekBar.setVisibility(View.VISIBLE);
                    adjustSeekBar.setVisibility(View.GONE);
                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekbarLayout);
                    }
                } else if (v == cancelImage) {
                    // Cancel drops the preview filter and hides the seek bar row. For the
                    // adjustment whose indicator is visible, it then clears the filter again and
                    // puts the slider back. The indicator itself stays visible.
                    backgroundImage.setColorFilter(0);
                    makeGone(adjustSeekbarLayout);
                    if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(70);
                    }
                } else if (v == saveEffectImage) {
                    // Apply only acts while the colour bottom bar is visible. The background view
                    // is captured before its colour filter is cleared, and the captured bitmap
                    // then replaces the displayed image with no filter on it. originalBitmap is
                    // not updated, so a later effect filter or the remove-all button starts again
                    // from the image stored there.
                    if (bottomColorLayout.getVisibility() == View.VISIBLE) {

                        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap b = AppUtils.captureView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(b);
                            makeGone(adjustSeekbarLayout);
                        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap b = AppUtils.captureView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(b);
                            makeGone(adjustSeekbarLayout);
                        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap b = AppUtils.captureView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(b);
                            makeGone(adjustSeekbarLayout);
                        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap b = AppUtils.captureView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(b);
                            makeGone(adjustSeekbarLayout);
                        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap b = AppUtils.captureView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(b);
                            makeGone(adjustSeekbarLayout);
                        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap b = AppUtils.captureView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(b);
                            makeGone(adjustSeekbarLayout);
                        }
                    }
                } else if (v == backImage) {
                    // The on-screen back button follows the same rule as onBackPressed: ask to
                    // save when edited, otherwise finish. It does not first close the effects
                    // panel.
                    if (edited) {
                        clearSelection();
                        confirmExit();
                    } else {
                        finish();
                    }

                }
            }
        }
    };

    // Container for sticker views
    RelativeLayout canvasView;

    // Brush thumbnails
    private ArrayList<String> brushThumbs = new ArrayList<String>();
    /**
     * Guards loadBrushThumbs so the brush list is built only once.
     */
    private boolean brushLoaded = false;

    SeekBar.OnSeekBarChangeListener adjustSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Temperature is not handled here; its colour bar has its own listener below. The seek bar
        // values come from resetSeekBar, which sets max 200 and start 100.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Brightness Adjust Seekbar");
                // Maps the 0–200 slider onto -100 to 100 with 100 as zero. For example, 150 gives
                // +50, 100 gives 0 and 30 gives -70. Each change replaces the background's colour
                // filter instead of adding to it.
                if (progress != 100) {
                    progress = progress - 100;
                } else {
                    progress = 0;
                }
                backgroundImage.setColorFilter(ColorFilters.brightness(progress));

            } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Contrast Adjust Seekbar");
                if (progress != 100) {
                    progress = progress - 100;
                } else {
                    progress = 0;
                }
                backgroundImage.setColorFilter(ColorFilters.contrast(progress));

            } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Saturation Adjust Seekbar");
                if (progress != 100) {
                    progress = progress - 100;
                } else {
                    progress = 0;
                }
                backgroundImage.setColorFilter(ColorFilters.saturation(progress));

            } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Exposure Adjust Seekbar");
                if (progress != 100) {
                    progress = progress - 100;
                } else {
                    progress = 0;
                }
                backgroundImage.setColorFilter(ColorFilters.exposure((float) progress));

            } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Hue Adjust Seekbar");
                if (progress != 100) {
                    progress = progress - 100;
                } else {
                    progress = 0;
                }
                backgroundImage.setColorFilter(ColorFilters.hue((float) progress));

            }

        }
    };


    /**
     * The colour picked on the temperature bar is split into red, green and blue and passed to
     * ColorFilters.temperature. It only takes effect while the temperature indicator is visible.
     */
    ColorSeekBar.OnColorChangeListener tempChangeListener = new ColorSeekBar.OnColorChangeListener() {
        @Override
        public void onColorChange(int i, int value, int color) {
            if (tempIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Tempature Adjust Seekbar");
                backgroundImage.setColorFilter(ColorFilters.temperature(Color.red(color),
                        Color.green(color),
                        Color.blue(color)));

            }
        }
    };


    /**
     * Mirrors the sticker views inside canvasView. addSticker, each sticker's onRemove and the
     * remove-all button each change both together.
     */
    private ArrayList<View> stickerViews = new ArrayList<View>();
    /**
     * Set when a background is set, a sticker is added or selected, the background is touched, or
     * a filter is picked. It is cleared only by a save that returns a path. While it is true, back
     * opens the save-or-discard dialog.
     */
    boolean edited = false;

    /**
     * Used only for the unlocked background. The first touch of each gesture marks the photo
     * edited and takes the current sticker out of edit mode; up and move events need nothing.
     */
    StickerTouchCallback touchCallback = new StickerTouchCallback() {
        @Override
        public void onStickerTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                edited = true;
                clearSelection();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            }
        }
    };

    /**
     * Passed to AppUtils.saveBitmap together with the format and name below.
     */
    private int saveQuality = 100;
    private String saveFormat = "png";
    /**
     * The seconds-since-epoch value is taken once, when this activity object is created, so every
     * save from the same instance passes the same name.
     */
    private String saveFileName = "Rangers Superhero Face Morpher_" + System.currentTimeMillis() / 1000L;


    //For BroadCast Receiver - for Remote Updates
    UpdateReceiver updateReceiver;

    /**
     * Captures the given layout on a background thread and saves it through AppUtils.saveBitmap.
     * Then, on the main thread, it clears edited and either finishes or opens the share screen. A
     * null or empty path, from a failed capture or a caught exception, only hides the progress
     * indicator and leaves edited set.
     */
    private class SaveImageTask extends AsyncTask<RelativeLayout, Void, String> {

        final boolean shareAfter;
        final boolean finishAfter;

        public SaveImageTask(boolean shareAfterSave, boolean finishAfterSave) {
            shareAfter = shareAfterSave;
            finishAfter = finishAfterSave;
        }

        @Override
        protected String doInBackground(RelativeLayout... params) {

            return renderAndSave(params);
        }

        /**
         * Only params[0] is read, so callers pass the layout to capture first; both callers pass
         * mainFrame, which holds the background and the sticker canvas.
         */
        protected String renderAndSave(RelativeLayout... params) {
            String savePath = null;
            try {
                Bitmap bitmap = AppUtils.captureView(params[0]);
                if (bitmap != null) {
                    savePath = AppUtils.saveBitmap(getActivity(),
                            bitmap, saveFileName,
                            saveQuality, saveFormat);
                }
            } catch (Exception e) {
                Logger.report(getActivity(), "SaveFilesTask", e);
            }
            return savePath;
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        protected void onSaveFinished(String result) {
            super.onPostExecute(result);
            try {
                setProgressVisible(false);
                if (result != null && result.length() != 0) {
                    edited = false;
                    // finishAfter is tested first. So (true, true) from the exit dialog finishes
                    // without sharing, and (true, false) from the save button shares.
                    if (finishAfter) {
                        getActivity().finish();
                    } else {
                        if (shareAfter) {
                            sharePhoto(result);
                        }
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT)
                        .show();
                Logger.logException(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgressVisible(true);
        }
    }

    /**
     * Obtains the shared image loader instance.
     **/
    private void initImageLoader() {
        // Must run before initViews, because its loadImage call uses imageLoader and its caches.
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Initialize view components.
     */
    private void initViews() {
        // Looks up every view and registers clickListener on the tappable ones. The six adjustment
        // icon images are only looked up, because taps go to their enclosing layouts.
        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        backgroundImage = (ImageView) findViewById(R.id.img_main_background);
        canvasView = (RelativeLayout) findViewById(R.id.canvasView);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
        cropImage = (ImageView) findViewById(R.id.img_crop);
        cropImage.setOnClickListener(clickListener);
        addPhotoImage = (ImageView) findViewById(R.id.img_add_photo);
        addPhotoImage.setOnClickListener(clickListener);
        emojiImage = (ImageView) findViewById(R.id.img_emoji);
        emojiImage.setOnClickListener(clickListener);
        textImage = (ImageView) findViewById(R.id.img_textplus);
        textImage.setOnClickListener(clickListener);
        effectImage = (ImageView) findViewById(R.id.img_effect);
        effectImage.setOnClickListener(clickListener);
        emojiRemoveImage = (ImageView) findViewById(R.id.img_emojiremove);
        emojiRemoveImage.setOnClickListener(clickListener);
        saveImage = (ImageView) findViewById(R.id.img_save);
        saveImage.setOnClickListener(clickListener);
        lockImage = (ImageView) findViewById(R.id.img_lock);
        lockImage.setOnClickListener(clickListener);
        adjustImage = (ImageView) findViewById(R.id.img_adj);
        adjustImage.setOnClickListener(clickListener);
        magicBrushImage = (ImageView) findViewById(R.id.img_magic_brush);
        magicBrushImage.setOnClickListener(clickListener);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        brightnessImage = (ImageView) findViewById(R.id.img_brightness);
        contrastImage = (ImageView) findViewById(R.id.img_contrast);
        saturationImage = (ImageView) findViewById(R.id.img_saturation);
        exposureImage = (ImageView) findViewById(R.id.img_exposure);
        hueImage = (ImageView) findViewById(R.id.img_hue);
        tempImage = (ImageView) findViewById(R.id.img_temp);
        cancelImage = (ImageView) findViewById(R.id.img_cancel);
        cancelImage.setOnClickListener(clickListener);
        saveEffectImage = (ImageView) findViewById(R.id.img_saveEffect);
        saveEffectImage.setOnClickListener(clickListener);
        backImage = (ImageView) findViewById(R.id.img_back);
        backImage.setOnClickListener(clickListener);
        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust);
        tempSeekBar = (ColorSeekBar) findViewById(R.id.seekbar_adjustTemp);
        adjustSeekBar.setOnSeekBarChangeListener(adjustSeekListener);
        tempSeekBar.setOnColorChangeListener(tempChangeListener);

        brightnessLayout = (LinearLayout) findViewById(R.id.ll_img_brightness);
        contrastLayout = (LinearLayout) findViewById(R.id.ll_img_contrast);
        saturationLayout = (LinearLayout) findViewById(R.id.ll_img_saturation);
        exposureLayout = (LinearLayout) findViewById(R.id.ll_img_exposure);
        hueLayout = (LinearLayout) findViewById(R.id.ll_img_hue);
        tempLayout = (LinearLayout) findViewById(R.id.ll_img_temp);

        brightnessLayout.setOnClickListener(clickListener);
        contrastLayout.setOnClickListener(clickListener);
        saturationLayout.setOnClickListener(clickListener);
        exposureLayout.setOnClickListener(clickListener);
        hueLayout.setOnClickListener(clickListener);
        tempLayout.setOnClickListener(clickListener);

        brightnessIndicator = findViewById(R.id.indicator_brightness);
        contrastIndicator = findViewById(R.id.indicator_contrast);
        saturationIndicator = findViewById(R.id.indicator_saturation);
        exposureIndicator = findViewById(R.id.indicator_exposure);
        hueIndicator = findViewById(R.id.indicator_hue);
        tempIndicator = findViewById(R.id.indicator_temp);

        adjustSeekbarLayout = (LinearLayout) findViewById(R.id.ll_adjustSeekbar);
        bottomColorLayout = (LinearLayout) findViewById(R.id.bottom_view_color);
        adjustMenuLayout = (LinearLayout) findViewById(R.id.ll_adj);
        brushMenuLayout = (LinearLayout) findViewById(R.id.ll_bursh);


        // brushResManager is created here and used later by brush thumbnail taps to fetch the
        // brush bitmap for a position.
        brushResManager = BrushResManager.create(getActivity());
        brushOverlay = (OverlayBrushView) findViewById(R.id.brushoverlay);
        brushDeleteLayout = (LinearLayout) findViewById(R.id.layMagicBrushDelete);
        brushDeleteLayout.setOnClickListener(clickListener);
        brushUndoLayout = (LinearLayout) findViewById(R.id.layMagicBrushUndo);
        brushUndoLayout.setOnClickListener(clickListener);
        brushDoneLayout = (LinearLayout) findViewById(R.id.layMagicBrushDone);
        brushDoneLayout.setOnClickListener(clickListener);

        brushEffectsHolder = (LinearLayout) findViewById(R.id.brush_effects_hor);
        brushEffectsList = (RecyclerView) findViewById(R.id.brush_effects_layout);
        // Both lists scroll sideways: setOrientation(HORIZONTAL) on each layout manager.
        LinearLayoutManager brushLayoutManager = new LinearLayoutManager(this);
        brushLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushEffectsList.setLayoutManager(brushLayoutManager);
        brushEffectsList.setItemAnimator(new DefaultItemAnimator());

        effectsHolder = (LinearLayout) findViewById(R.id.effects_hor);

        effectsList = (RecyclerView) findViewById(R.id.effects_layout);
        LinearLayoutManager effectsLayoutManager = new LinearLayoutManager(this);
        effectsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectsList.setLayoutManager(effectsLayoutManager);
        effectsList.setItemAnimator(new DefaultItemAnimator());

        // Loading starts last, after backgroundImage is looked up. The load callback sets the
        // background, and computeFitScale reads backgroundImage's layout margins.
        loadImage(imagePath, true);


    }

    /**
     * Fills brushThumbs with ten asset URIs in the background, then binds them on the main thread
     * to the horizontal brush list through the shared imageLoader. Progress shows from
     * onPreExecute until the adapter is set.
     */
    private void loadBrushThumbs() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                try {
                    brushThumbs.clear();
                    brushThumbs.add("assets://brushthumb/b1.png");
                    brushThumbs.add("assets://brushthumb/b2.png");
                    brushThumbs.add("assets://brushthumb/b3.png");
                    brushThumbs.add("assets://brushthumb/b4.png");
                    brushThumbs.add("assets://brushthumb/b5.png");
                    brushThumbs.add("assets://brushthumb/b6.png");
                    brushThumbs.add("assets://brushthumb/b7.png");
                    brushThumbs.add("assets://brushthumb/b8.png");
                    brushThumbs.add("assets://brushthumb/b9.png");
                    brushThumbs.add("assets://brushthumb/b10.png");

                } catch (Exception e) {
                    try {
                        Logger.logException(e);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void avoid) {
                super.onPostExecute(avoid);

                final BrushThumbAdapter brushThumbAdapter =
                        new BrushThumbAdapter(MagicActivity.this, brushThumbs, imageLoader);
                brushEffectsList.setAdapter(brushThumbAdapter);

                brushThumbAdapter.setClickListener(new BrushThumbAdapter.BrushThumbClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        // A tap waits 500 ms on a main-thread Handler. It then gives brushOverlay
                        // the brush bitmap for the tapped position and clears the shared
                        // paintingDone flag that the Done button set.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                brushOverlay.setBrushBitmap(brushResManager.getBrushRes(
                                        position));
                                OverlayBrushView.paintingDone = false;
                            }
                        }, 500);
                    }
                });

                setProgressVisible(false);

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgressVisible(true);
            }

        }.execute();
    }


    @Override
    public void onBackPressed() {
        // With the effects panel open, back only closes it. Otherwise, an edited photo opens the
        // save-or-discard dialog, and an unedited one leaves normally.
        if (effectsHolder.getVisibility() == View.VISIBLE) {
            hideView(effectsHolder);
        } else {
            if (edited) {
                clearSelection();
                confirmExit();
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * Closes the brush menu and the effects panel, then toggles the adjust menu. The adjust menu
     * is faded, so it ends INVISIBLE rather than GONE.
     */
    private void toggleAdjustMenu() {

        brushMenuLayout.setVisibility(View.GONE);
        hideView(effectsHolder);
        if (adjustMenuLayout.getVisibility() == View.VISIBLE) {
            hideView(adjustMenuLayout);
        } else {
            showView(adjustMenuLayout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);

        // Without an "image_uri" extra, finish() is requested. finish() only schedules the close,
        // so the rest of onCreate still runs with imagePath unset.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }


        initImageLoader();

        // Register broadcast receiver for remote updates
        registerUpdateReceiver();

        // The GPU lookup filter and GPUImage are created once, before initViews, and reused by
        // every ApplyFilterTask.
        gpuLookupFilter = new GPUImageLookupFilter();
        gpuImage = new GPUImage(getActivity());
        initViews();

    }

    /**
     * Listens on LocalBroadcastManager for the action named by the package name plus
     * ".UPDATE_ACTION", so only broadcasts sent inside this app's process arrive. onDestroy
     * unregisters it.
     */
    private void registerUpdateReceiver() {
        try {
            //Register receiver
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getActivity().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity())
                        .unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Receives remote update data and applies service state and update dialogs.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reads the JSON string stored under the package name plus ".SPLASH_DATA" and parses
            // it into UpdateResponse with Gson. A missing extra or an empty string is ignored.
            Logger.log(tag, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            String intentAction = intent.getAction();

            if (intentAction.equals(getActivity().getPackageName() + ".UPDATE_ACTION")) {
                Logger.log(tag, "UpdateAppData UPDATE_ACTION Call:");

                Bundle extra = intent.getExtras();

                if (extra != null && extra.containsKey(getActivity().getPackageName() + ".SPLASH_DATA")) {
                    String response = extra.getString(getActivity().getPackageName() + ".SPLASH_DATA");
                    if (response != null && response.length() > 0) {
                        Logger.log(tag, "UpdateAppData response:" + response);
                        UpdateResponse update = new Gson()
                                .fromJson(response, UpdateResponse.class);
                        // Status 1 or 2 marks the service available and stores whether updates are
                        // enabled. An update dialog follows only for update type 1 or 2 whose
                        // version is above the installed version code; for example, 12 against 10
                        // shows it and 10 against 10 does not. Status 3 stores the service as
                        // unavailable and shows a message, and any other status changes nothing.
                        if (update != null && (update.status == 1 || update.status == 2)) {

                            AppUtils.putBooleanPref(getActivity(),
                                    MessageCodes.SERVICE_UNAVAILABLE,
                                    false);

                            if (update.enabled == 1) {
                                AppUtils.putBooleanPref(getActivity(), MessageCodes.UPDATE_ENABLED,
                                        true);
                                applyUpdateSettings();

                            } else {
                                AppUtils.putBooleanPref(getActivity(),
                                        MessageCodes.UPDATE_ENABLED, false);
                            }

                            if (update.update != null && (update.update.type == 1 || update.update.type == 2)) {

                                if (update.update.version > AppUtils.getVersionCode(getActivity())) {
                                    messageDialog.showUpdateDialog(getActivity(), update.update.type, update.update.message);
                                }
                            }

                        } else if (update != null && update.status == 3) {

                            AppUtils.putBooleanPref(getActivity(), MessageCodes.SERVICE_UNAVAILABLE,
                                    true);

                            messageDialog.showMessage(getActivity(), getString(
                                    R.string.no_service_available), false, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Dismisses the dialog if it is showing, cancels it and drops the reference, so confirmExit
     * always builds a fresh dialog and two never stack.
     */
    private void dismissExitDialog() {
        try {
            if (exitDialog != null) {
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
                exitDialog.cancel();
                exitDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Runs at the start of every click and after a new photo is picked.
     */
    private void clearPopups() {
        dismissExitDialog();
    }

    /**
     * Hides the adjust seek bar row but leaves the indicators visible, so the current adjustment
     * is kept for the next tap.
     */
    private void resetMenus() {
        makeGone(adjustSeekbarLayout);
    }


    /**
     * Rebuilds the 21 entries filter_0 to filter_20, all unchecked. The list position becomes the
     * filterIndex given to ApplyFilterTask, where 0 means the unfiltered original.
     */
    private void buildFilterItems() {
        filterItems.clear();

        filterItems.add(new LabeledChoice("filter_0", false));
        filterItems.add(new LabeledChoice("filter_1", false));
        filterItems.add(new LabeledChoice("filter_2", false));
        filterItems.add(new LabeledChoice("filter_3", false));
        filterItems.add(new LabeledChoice("filter_4", false));
        filterItems.add(new LabeledChoice("filter_5", false));
        filterItems.add(new LabeledChoice("filter_6", false));
        filterItems.add(new LabeledChoice("filter_7", false));
        filterItems.add(new LabeledChoice("filter_8", false));
        filterItems.add(new LabeledChoice("filter_9", false));
        filterItems.add(new LabeledChoice("filter_10", false));
        filterItems.add(new LabeledChoice("filter_11", false));
        filterItems.add(new LabeledChoice("filter_12", false));
        filterItems.add(new LabeledChoice("filter_13", false));
        filterItems.add(new LabeledChoice("filter_14", false));
        filterItems.add(new LabeledChoice("filter_15", false));
        filterItems.add(new LabeledChoice("filter_16", false));
        filterItems.add(new LabeledChoice("filter_17", false));
        filterItems.add(new LabeledChoice("filter_18", false));
        filterItems.add(new LabeledChoice("filter_19", false));
        filterItems.add(new LabeledChoice("filter_20", false));

    }


    /**
     * Builds the filter items in the background, then on the main thread checks the first entry,
     * binds the adapter and wires taps to ApplyFilterTask. Progress shows until the adapter is
     * set.
     */
    private void loadFilterThumbs() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                try {
                    buildFilterItems();

                } catch (Exception e) {
                    Logger.logException(e);
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void avoid) {
                super.onPostExecute(avoid);
                // The first entry, the unfiltered original, starts out checked.
                if (filterItems.size() > 0) {
                    filterItems.get(0).checked = true;
                }

                final FilterAdapter filterAdapter =
                        new FilterAdapter(MagicActivity.this, filterItems);
                effectsList.setAdapter(filterAdapter);

                filterAdapter.setClickListener(new FilterAdapter.FilterClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {

                        // Clearing every item before checking the tapped one keeps exactly one
                        // filter marked.
                        for (int i = 0; i < filterItems.size(); i++) {
                            filterItems.get(i).checked = false;
                        }

                        filterItems.get(position).checked = true;
                        edited = true;
                        new ApplyFilterTask(position).execute();

                    }

                });

                setProgressVisible(false);

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgressVisible(true);
            }

        }.execute();
    }

    /**
     * Every filter starts from originalBitmap, so filters replace each other instead of stacking.
     * Choosing 5 and then 3 shows filter 3 on the original, not on top of filter 5. The result is
     * stored in the shared currentBitmap field and shown on the main thread.
     */
    private class ApplyFilterTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * The constructor always overwrites the default of 1 with the tapped list position.
         */
        int filterIndex = 1;

        public ApplyFilterTask(int filter) {
            filterIndex = filter;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return applyFilter(voids);
        }

        protected Bitmap applyFilter(Void... voids) {

            try {

                // Index 0 reuses the originalBitmap object itself, without running the GPU filter.
                if (filterIndex == 0) {
                    currentBitmap = originalBitmap;
                } else {

                    // Filter n uses the lookup table drawable "lookup" + (n - 1)
                    gpuLookupFilter.setBitmap(BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("lookup" + (filterIndex - 1), "drawable",
                                    getPackageName())));
                    gpuImage.setImage(originalBitmap);
                    gpuImage.setFilter(gpuLookupFilter);
                    currentBitmap = gpuImage.getBitmapWithFilterApplied();

                }

            } catch (Exception e) {
                Logger.logException(e);
            }
            // After an exception this returns whatever currentBitmap held before, for example the
            // previous filter's result, and that is shown again.
            return currentBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showFilteredImage(result);
        }

        protected void showFilteredImage(Bitmap result) {
            super.onPostExecute(result);

            setProgressVisible(false);
            // A null result keeps the current image on screen.
            if (result != null) {
                backgroundImage.setImageBitmap(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgressVisible(true);
        }
    }


    private void makeVisible(View layout) {
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the previous sticker out of edit mode before putting the new one in, so only the
     * latest sticker shows its edit state.
     */
    private void selectSticker(StickerItemView view) {

        try {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            selectedSticker = view;
            selectedSticker.setInEdit(true);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Path of the background file: first from the intent, then replaced by a picked photo. Crop
     * results are loaded without changing it.
     */
    private String imagePath;
    /**
     * Set only from a picker result and read by cropSelectedImage. A pick that yields no path
     * leaves the earlier file in place.
     */
    File selectedFile;

    private void loadImage(String path, boolean initFit) {

        Logger.log(tag, "file_path:" + path);

        MemoryCacheUtils.removeFromCache("file://" + path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + path, imageLoader.getDiskCache());
        imageLoader.loadImage("file://" + path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                Logger.log(tag, "onLoadingStarted");
                setProgressVisible(true);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                Logger.log(tag, "Image Loaded");

                setProgressVisible(false);
                if (initFit) {
                    //Calculate fit ratio
                    float fitScale = computeFitScale(bitmap);
                    //Resize to fit
                    Bitmap resizedBitmap = scaleBitmap(bitmap, fitScale);
                    //Apply on background
                    setBackground(resizedBitmap);
                } else {
                    setBackground(bitmap);
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                Logger.log(tag, "onLoadingFailed");
                setProgressVisible(false);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                Logger.log(tag, "onLoadingCancelled");
                setProgressVisible(false);
            }
        });
    }

    /**
     * The canvas width is the window width minus backgroundImage's left and right margins. For
     * example, a 1080 px window with 20 px margins gives 1040, and a 2080 px wide bitmap then gets
     * scale 0.5.
     */
    private float computeFitScale(Bitmap bitmap) {

        int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        //Canvas original size
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        int canvasWidth = windowWidth - (params.leftMargin + params.rightMargin);

        return (float) canvasWidth / bitmap.getWidth();
    }

    private void makeGone(View layout) {
        layout.setVisibility(View.GONE);
    }

    /**
     * Request code 393 brings the cropped file's path back to onActivityResult under "cropp_path".
     */
    private void openCrop(String path) {
        toggleAds(false);
        Intent cropIntent = new Intent(this, CropActivity.class);
        cropIntent.putExtra("image-path", path);
        if (AppUtils.isAdEnabled(getActivity())) {
            startAdActivity(getActivity(), cropIntent, 393);
        } else {
            startActivityForResult(cropIntent, 393);
        }
    }

    /**
     * A null bitmap is ignored. Otherwise the bitmap becomes both the filter base and the current
     * result, and edited is set, so even the first load makes back ask to save.
     */
    private void setBackground(Bitmap bitmap) {
        if (bitmap != null) {
            edited = true;
            originalBitmap = bitmap;
            currentBitmap = originalBitmap;
            backgroundImage.setImageBitmap(originalBitmap);
        }
    }


    /**
     * Both sides use the same factor and are truncated to int. For example, 1000×333 at 0.5
     * becomes 500×166. The last argument asks for filtered, smoothed scaling.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float scale) {

        int newWidth = (int) (bitmap.getWidth() * scale);
        int newHeight = (int) (bitmap.getHeight() * scale);

        return Bitmap.createScaledBitmap(bitmap,
                newWidth, newHeight, true);
    }

    /**
     * Wraps the bitmap in a new StickerItemView, adds it to canvasView and stickerViews and
     * selects it. A null bitmap adds nothing.
     */
    public void addSticker(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                edited = true;
                final StickerItemView stickerView = new StickerItemView(this);
                stickerView.setBitmap(bitmap);

                stickerView.setOperationListener(new StickerItemView.OperationListener() {
                    @Override
                    public void onRemove() {
                        // Removing from both the list and the container keeps stickerViews in step
                        // with canvasView.
                        stickerViews.remove(stickerView);
                        canvasView.removeView(stickerView);
                    }

                    @Override
                    public void onSelect(StickerItemView sticker) {
                        selectedSticker.setInEdit(false);
                        selectedSticker = sticker;
                        edited = true;
                        selectedSticker.setInEdit(true);
                    }
                });

                // Each sticker view fills the canvas and is centred in it.
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                canvasView.addView(stickerView, params);
                stickerViews.add(stickerView);
                selectSticker(stickerView);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Opens the share screen with the saved path under "image_uri" and finishes this activity.
     */
    public void sharePhoto(String path) {


        Intent shareIntent = new Intent(getApplicationContext(), SharePhoto.class);
        shareIntent.putExtra("image_uri", path);
        startActivity(shareIntent);
        finish();
    }

    /**
     * On API 16 and above, the view fades to alpha 0 over 100 ms and becomes INVISIBLE when the
     * fade ends. On older versions it is hidden at once. The view stays in layout, so showView can
     * fade it back.
     */
    public void hideView(final View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Makes all six indicators invisible, leaving none as the current adjustment until the caller
     * shows one.
     */
    public void hideIndicators() {
        brightnessIndicator.setVisibility(View.INVISIBLE);
        contrastIndicator.setVisibility(View.INVISIBLE);
        exposureIndicator.setVisibility(View.INVISIBLE);
        hueIndicator.setVisibility(View.INVISIBLE);
        saturationIndicator.setVisibility(View.INVISIBLE);
        tempIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Picks the reset from whichever indicator is visible. The five seek-bar adjustments get a
     * 0–200 range at the neutral midpoint 100, and temperature puts its colour bar at 50. With no
     * indicator visible, nothing changes.
     */
    public void resetSeekBar() {
        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
            tempSeekBar.setColorBarPosition(50);
        }
    }

    /**
     * Only takes the selected sticker out of edit mode; the reference is kept, so selectSticker
     * can switch it off again later.
     */
    public void clearSelection() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hides the progress indicator that pickImage showed before leaving this screen.
        setProgressVisible(false);

        Logger.log(tag, "requestCode: " + requestCode);
        Logger.log(tag, "resultCode : " + resultCode);

        // The text (444) and sticker (333) screens return an image file path under "text_path".
        // The file is decoded and added as a sticker, and a decode that returns null adds nothing.
        if (requestCode == 444 || requestCode == 333) {
            if (AppUtils.isAdEnabled(getActivity())) {
                loadAd(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {

                if (data != null && data.getExtras() != null && data.getExtras().containsKey(
                        "text_path")) {

                    String path = data.getStringExtra("text_path");
                    if (path != null && path.length() != 0) {

                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            if (bitmap != null) {
                                Logger.log(tag, "decodeFile getHeight is " + bitmap.getHeight());
                                Logger.log(tag, "decodeFile getHeight is " + bitmap.getWidth());

                                addSticker(bitmap);

                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }
        }
        /**********************************
         * Change Background Photo
         *********************************************/

        else if (requestCode == 292) {

            if (AppUtils.isAdEnabled(getActivity())) {
                loadAd(R.id.adLayout);
            }

            if (resultCode == RESULT_OK) {

                clearPopups();

                if (data != null && data.getData() != null) {


                    // PathUtils turns the picked content URI into a file path. A null or empty
                    // path leaves selectedFile unchanged.
                    Uri tmp_fileUri = data.getData();

                    Logger.log(tag, "tmp_fileUri : " + tmp_fileUri.getPath());
                    String path = PathUtils.getPath(getActivity(), tmp_fileUri);
                    if (path != null && path.length() != 0) {
                        Logger.log(tag, "selectedImagePath : " + path);
                        selectedFile = new File(path);
                        Logger.log(tag, "fileUri : " + selectedFile.getAbsolutePath());
                    }

                }
                // If the pick produced no new file, the earlier selectedFile is loaded again when
                // it still exists; otherwise the missing-picture message is shown.
                if (selectedFile != null && selectedFile.exists()) {
                    imagePath = selectedFile.getAbsolutePath();
                    Logger.log(tag, "file_path::" + imagePath);

                    loadImage(imagePath, false);
                } else {
                    messageDialog.showMessage(getActivity(),
                            getString(R.string.Picture_not_exist_in_memory_card));
                }


            }
        }
        /**********************************
         * Crop Background Photo
         *********************************************/

        else if (requestCode == 393) {

            if (AppUtils.isAdEnabled(getActivity())) {
                loadAd(R.id.adLayout);
            }

            // The cropped file is loaded with fit scaling, but imagePath and selectedFile keep
            // pointing at the picked file.
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey(
                        "cropp_path")) {
                    String savedPath = data.getStringExtra("cropp_path");
                    if (savedPath != null && savedPath.length() != 0) {
                        loadImage(savedPath, true);
                    }
                }
            }
        }

    }

    /**
     * Switches ads back on and unregisters the update receiver before the base teardown.
     */
    @Override
    public void onDestroy() {
        try {
            toggleAds(true);
            unregisterUpdateReceiver();
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }


    /**
     * Counterpart of hideView. On API 16 and above the alpha goes back to 1 over 100 ms, and
     * VISIBLE is set only when the animation ends; on older versions the view is shown at once.
     */
    public void showView(final View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(1f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.VISIBLE);
                }
            });
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a cancelable dialog with two buttons. Save runs SaveImageTask with finishing after
     * saving, and Discard finishes at once. Any earlier dialog is closed first.
     */
    public void confirmExit() {
        try {

            dismissExitDialog();

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(AppUtils.getDialogContext(getActivity()));
            builder.setTitle(R.string.save_changes);    // Set the alert dialog title
            builder.setMessage(R.string.save_changes_msg);    // Set the alert dialog message
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        new SaveImageTask(true, true).execute(mainFrame);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }
            });

            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        getActivity().finish();

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });


            exitDialog = builder.create();

            // The buttons can only be recoloured after show(), because AlertDialog creates them
            // then.
            exitDialog.show();

            // The positive button takes the colour stored under "APP_COLOR_THEME", defaulting to
            // "#424242". If Color.parseColor rejects the stored string, the outer catch logs it
            // and the dialog stays shown with default button colours.
            String color = AppUtils.getStringPref(getActivity(), "APP_COLOR_THEME",
                    "#424242");
            int color_theme = Color.parseColor(color);
            exitDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(getResources().getColor(R.color.txt_light_gray));
            exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color_theme);


        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens a picker for any image type with request code 292. Progress is shown until
     * onActivityResult hides it on return.
     */
    public void pickImage() {
        try {

            toggleAds(false);
            setProgressVisible(true);
            Intent openIntent = new Intent();
            openIntent.setType("image/*");
            openIntent.setAction(Intent.ACTION_PICK);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            if (AppUtils.isAdEnabled(getActivity())) {
                startAdActivity(getActivity(), openIntent, 292);
            } else {
                startActivityForResult(openIntent, 292);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The local imagePath shadows the field, so cropping does not change the background path.
     */
    public void cropSelectedImage() {
        if (selectedFile != null && selectedFile.exists()) {
            String imagePath = selectedFile.getAbsolutePath();
            Logger.log(tag, "file_path::" + imagePath);
            openCrop(imagePath);
        } else {
            messageDialog.showMessage(getActivity(),
                    getString(R.string.Picture_not_exist_in_memory_card));
        }
    }


    /**
     * originalBitmap is the base every filter and the remove-all button start from. currentBitmap
     * holds the latest filter result and is written from ApplyFilterTask's background thread.
     */
    private Bitmap originalBitmap;
    private Bitmap currentBitmap;

    private GPUImageLookupFilter gpuLookupFilter;
    private GPUImage gpuImage;

    private AlertDialog exitDialog;

    ImageView cropImage;
    ImageView addPhotoImage;
    ImageView emojiImage;
    ImageView textImage;
    LinearLayout bottomMenu;
    ImageView effectImage;
    ImageView emojiRemoveImage;
    ImageView saveImage;
    ImageView lockImage;
    ImageView adjustImage;
    ImageView magicBrushImage;

    HorizontalScrollView horizontalScrollView;

    ImageView brightnessImage;
    ImageView contrastImage;
    ImageView saturationImage;
    ImageView exposureImage;
    ImageView hueImage;
    ImageView tempImage;


    ImageView cancelImage;
    ImageView saveEffectImage;
    ImageView backImage;
    SeekBar adjustSeekBar;
    ColorSeekBar tempSeekBar;

    LinearLayout brightnessLayout;
    LinearLayout contrastLayout;
    LinearLayout saturationLayout;
    LinearLayout exposureLayout;
    LinearLayout hueLayout;
    LinearLayout tempLayout;

    View brightnessIndicator;
    View contrastIndicator;
    View saturationIndicator;
    View exposureIndicator;
    View hueIndicator;
    View tempIndicator;

    LinearLayout adjustSeekbarLayout;
    LinearLayout bottomColorLayout;
    private LinearLayout adjustMenuLayout;
    private LinearLayout brushMenuLayout;

    private BrushResManager brushResManager;
    private OverlayBrushView brushOverlay;

    private LinearLayout brushUndoLayout;
    private LinearLayout brushDeleteLayout;
    private LinearLayout brushDoneLayout;


    /**
     * The effects panel is faded in and out by showView and hideView, so it is toggled between
     * VISIBLE and INVISIBLE rather than GONE.
     */
    private LinearLayout effectsHolder;
    private RecyclerView effectsList;

    private LinearLayout brushEffectsHolder;
    private RecyclerView brushEffectsList;

    /**
     * The sticker currently in edit mode, replaced by selectSticker and by a sticker's onSelect
     * callback.
     */
    private StickerItemView selectedSticker;

    // Filter effect items
    private ArrayList<LabeledChoice> filterItems = new ArrayList<>();

}
