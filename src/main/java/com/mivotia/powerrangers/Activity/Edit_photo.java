/*
 * Edits a photo by letting the user place sticker bitmaps over it and then passing the composed
 * result on to cropping. The photo path comes from the "image_uri" extra and is drawn into the
 * main image with Glide. Sticker files reach this screen as "ACTION_DASH" broadcasts carrying a
 * "sticker_path". Each one is loaded with Universal Image Loader and added to the canvas as a
 * StickerItemView. Only one sticker, held in activeSticker, is in edit mode at a time, and most
 * touches and clicks first take it out of edit mode. At startup the "sticker" asset folder is
 * copied to ShareUtils.folderPath, the zip there is unpacked, and the zip is then deleted.
 * Pressing next captures the frame into a cache file and opens CropActivity on it.
 */
package com.mivotia.powerrangers.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.touch.StickerTouchCallback;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.touch.StickerTouchListener;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.sticker.StickerItemView;
import com.mivotia.powerrangers.R;
import com.mivotia.powerrangers.adapter.StickerAdapter;
import com.mivotia.powerrangers.model.ToggleHolder;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Serves as the click listener for every category button and for the main image. Any click sets
 * hasUnsavedChanges, so onBackPressed later asks before leaving.
 */
public class Edit_photo extends BaseActivity implements
        View.OnClickListener {
    ImageView menButton;
    ImageView womenButton;
    ImageView kidsButton;
    ImageView otherButton;
    ImageView mainImage;
    ImageView celebrityButton;
    ImageView lockButton;
    ImageView nextButton;
    String imagePath;
    RelativeLayout canvasView;
    /**
     * Builds both the zip path and the sticker directory in onCreate. With folderPath F, zipPath
     * is F + "sticker.zip" and the directory is F + "sticker".
     */
    String stickerFolder = "sticker";
    /**
     * Names the asset folder whose entries copyAssetsToStorage copies, flat, into
     * ShareUtils.folderPath.
     */
    String assetFolder = "sticker";
    String zipPath;
    Uri stickerUri;
    String storageDir;
    /**
     * While true, the main image has no touch listener. lockClickListener flips this flag and
     * attaches or removes the listener to match.
     */
    boolean locked = true;
    /**
     * Only onClick and the save dialog's positive button set this to true, and nothing resets it.
     * Once it is set, every back press shows the save dialog.
     */
    boolean hasUnsavedChanges = false;
    RelativeLayout canvasFrame;
    /**
     * Every save writes to the same cache name, so a new capture takes the place of the previous
     * one under that name.
     */
    private String tempFileName = "temp";
    ImageLoader imageLoader;
    /**
     * Deselects first, so unlocking or locking never leaves a sticker in edit mode. Unlocking
     * routes main-image touches through stickerTouchCallback.
     */
    View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deselectSticker();
            if (v == lockButton) {
                if (locked) {
                    locked = false;
                    lockButton.setImageResource(R.drawable.btn_unlock);
                    mainImage.setOnTouchListener(new StickerTouchListener(stickerTouchCallback));
                } else {
                    locked = true;
                    lockButton.setImageResource(R.drawable.btn_lock);
                    mainImage.setOnTouchListener(null);
                }
            }
        }
    };
    /**
     * Every branch below is empty, so the only effect of a touch on the frame or the unlocked main
     * image is to take the active sticker out of edit mode.
     */
    StickerTouchCallback stickerTouchCallback = new StickerTouchCallback() {

        @Override
        public void onStickerTouch(View v, MotionEvent event) {

            deselectSticker();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

            }

            if (event.getAction() == MotionEvent.ACTION_UP) {


            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {

            }
        }
    };
    /**
     * Stays null until the first sticker is added. After that it always refers to some sticker,
     * because deselecting only clears the edit flag and removal does not reset this field.
     */
    private StickerItemView activeSticker;
    private AlertDialog saveDialog;
    private Dialog stickerDialog;
    /**
     * Tracks the same sticker views that were added to canvasView. A sticker's onRemove drops the
     * view from both this list and canvasView.
     */
    private ArrayList<View> stickerViews = new ArrayList<View>();
    /**
     * Reacts only to "ACTION_DASH" intents that carry "sticker_path". initImageLoader is the only
     * code that assigns imageLoader, and loadSticker dereferences it, so it runs first on every
     * broadcast.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_DASH")) {
                Bundle extra = intent.getExtras();
                if (extra != null && extra.containsKey("sticker_path")) {
                    initImageLoader();
                    String stickerPath = extra.getString("sticker_path");
                    Logger.log(TAG, "sticker_path:--NEW " + stickerPath);
                    loadSticker(stickerPath);
                }
            }


        }
    };
    /**
     * Both lists are filled on the main thread by loadEmojiLists. The dialog adapter shows
     * emojiItems, but its click handler reads stickerItems at the same position. This works only
     * while both lists are built from the same folder in the same order.
     */
    ArrayList<ToggleHolder> stickerItems = new ArrayList<ToggleHolder>();
    ArrayList<ToggleHolder> emojiItems = new ArrayList<ToggleHolder>();

    /**
     * Called in onCreate and paired with the unregister call in onDestroy. Any failure is printed
     * rather than thrown.
     */
    private void registerStickerReceiver() {
        try {
            registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered. That exception is caught here,
     * so teardown goes on.
     */
    private void unregisterStickerReceiver() {
        try {
            unregisterReceiver(this.stickerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog if it is showing, then cancels it and drops the reference. This lets
     * showSaveDialog always build a fresh one.
     */
    private void dismissSaveDialog() {
        try {
            if (saveDialog != null) {

                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }

                saveDialog.cancel();
                saveDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Lists the asset folders off the main thread, then swaps the results into the shared lists in
     * onPostExecute. If listing fails, whatever was gathered so far (possibly nothing) is still
     * swapped in.
     */
    private void loadEmojiLists() {
        new AsyncTask<Void, Void, Void>() {
            // filled off the main thread; the adapter's lists take them in onPostExecute
            final ArrayList<ToggleHolder> stickers = new ArrayList<ToggleHolder>();
            final ArrayList<ToggleHolder> emojis = new ArrayList<ToggleHolder>();

            protected void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // The sticker list and the emoji list both come from "emoji1". The emoji2 to
                    // emoji5 listings that follow are not stored.
                    String stickerFiles[] = getAssets().list("emoji1");
                    getAssets().list("emoji2");
                    getAssets().list("emoji3");
                    getAssets().list("emoji4");
                    getAssets().list("emoji5");
                    String emojiFiles[] = getAssets().list("emoji1");

                    for (String file : stickerFiles) {
                        ToggleHolder holder = new ToggleHolder();
                        // Stores a path relative to the asset root, for example "emoji1/a.png".
                        // The dialog later prefixes it with "/android_asset/".
                        holder.text = "emoji1/" + file;
                        stickers.add(holder);
                    }


                    for (String file : emojiFiles) {
                        ToggleHolder holder = new ToggleHolder();
                        holder.text = "emoji1/" + file;
                        emojis.add(holder);
                    }

                } catch (IOException e) {

                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Clears and refills the same list objects rather than replacing them. An adapter
                // already holding emojiItems therefore sees the new contents.
                stickerItems.clear();
                stickerItems.addAll(stickers);
                emojiItems.clear();
                emojiItems.addAll(emojis);

            }

        }.execute();
    }

    /**
     * Turns off edit mode on the old sticker before turning it on for the new one. A null argument
     * throws at setInEdit, the exception is logged, and activeSticker is left null.
     */
    private void setActiveSticker(StickerItemView active) {
        try {
            if (activeSticker != null) {
                activeSticker.setInEdit(false);

            }
            activeSticker = active;
            activeSticker.setInEdit(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the caller
     * closes both.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Chains two background steps. The copy runs in doInBackground, and extractZip starts from
     * onPostExecute, so unzipping never begins before copying ends. The progress shown here is
     * hidden by extractZip's onPostExecute.
     */
    private void copyStickerAssets() {

        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Logger.log(TAG, "##COPYAZIP");
                setProgressVisible(true);

            }

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    copyAssetsToStorage();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {

            }

            @Override
            protected void onPostExecute(Void result) {
                Logger.log(TAG, "##extractZIP START");
                extractZip();

            }

        }.execute();

    }

    /**
     * Copies each entry of the asset folder to ShareUtils.folderPath under the same file name,
     * with no subfolders. An asset named sticker.zip would land exactly at zipPath, the file
     * extractZip opens. A failure on one file is logged and the loop goes on to the next.
     */
    private void copyAssetsToStorage() {

        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list(assetFolder);
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for (String filename : files) {
            System.out.println("File name => " + filename);
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(assetFolder + "/" + filename);
                Log.e(TAG, "assets Path : " + assetFolder + "/" + filename);
                out = new FileOutputStream(ShareUtils.folderPath + filename);
                copyStream(in, out);
                // Closes and clears both streams after each file, so the next iteration starts
                // with none open.
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

        }
    }

    /**
     * Fetches the Universal Image Loader singleton that loadSticker uses for its cache calls and
     * its load.
     */
    private void initImageLoader() {
        try {
            this.imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Dismisses any earlier sticker dialog so only one exists at a time. It then builds a
     * fullscreen dialog with a two-column grid. With inline_padding at 16 px, for example, the
     * grid gets 8 px of padding on each side.
     */
    public void showStickerDialog(final Context context) {

        if (stickerDialog != null) {
            stickerDialog.dismiss();
            stickerDialog = null;
        }

        stickerDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.dialog_sticker);

        Window window = stickerDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stickerDialog.setCanceledOnTouchOutside(false);

        RecyclerView rcImage = (RecyclerView) stickerDialog.findViewById(R.id.recyclerViewEmojie);
       rcImage.setLayoutManager(new GridLayoutManager(this,2));
        rcImage.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        rcImage.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);

        final StickerAdapter stickerRecyclerAdapter = new StickerAdapter(this, emojiItems);
        rcImage.setAdapter(stickerRecyclerAdapter);
        stickerRecyclerAdapter.setOnStickerClickListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(View view, int position) {
                // Builds an asset URI such as "/android_asset/emoji1/a.png" and hands it to
                // StikerEdit as "sticker_path". The dialog is closed only after startActivity
                // returns without throwing.
                stickerUri = Uri.parse("/android_asset/" + stickerItems.get(position).text);
                String stiker_path = "/android_asset/" + stickerItems.get(position).text;
                System.out.println("stiker_path--------1" + stickerUri.toString());
                try
                {
                    Intent i = new Intent(getApplicationContext(), StikerEdit.class);
                    i
                            .putExtra("sticker_path",
                                    stiker_path);
                    startActivity(i);
                    stickerDialog.dismiss();

                }catch (Exception e)
                {
                    Logger.logException(e);
                }

            }
        });
        // The back icon only closes the dialog and leaves the canvas unchanged.
        ImageView back=(ImageView)stickerDialog.findViewById(R.id.imgBack);
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerDialog.dismiss();
            }
        });
        stickerDialog.show();
    }

    /**
     * Ignores a null bitmap. Otherwise it wraps the bitmap in a full-size view centred on
     * canvasView, records it in stickerViews and makes it the active sticker.
     */
    public void addStickerBitmap(final Bitmap sticker) {
        if (sticker != null) {
            try {
                final StickerItemView stickerView = new StickerItemView(this);
                stickerView.setBitmap(sticker);
                stickerView.setOperationListener(new StickerItemView.OperationListener() {


                    @Override
                    public void onRemove() {
                        stickerViews.remove(stickerView);
                        canvasView.removeView(stickerView);
                    }

                    @Override
                    public void onSelect(StickerItemView stickerView) {
                        // Relies on activeSticker being non-null. This holds because
                        // addStickerBitmap activates every view it adds before any view can be
                        // selected.
                        activeSticker.setInEdit(false);
                        activeSticker = stickerView;
                        activeSticker.setInEdit(true);
                    }
                });
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasView.addView(stickerView, params);
                stickerViews.add(stickerView);
                setActiveSticker(stickerView);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void loadSticker(String path) {

        Logger.log(TAG, "sticker_path OLD:" + path);
        MemoryCacheUtils.removeFromCache("file://" + path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + path, imageLoader.getDiskCache());
        imageLoader.loadImage("file://" + path, new ImageLoadingListener() {


            @Override
            public void onLoadingStarted(String imageUri, View view) {

                setProgressVisible(true);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

                setProgressVisible(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                setProgressVisible(false);
                if (loadedImage != null) {
                    Logger.log(TAG, " photoImg.getHeight():" + loadedImage.getHeight());
                    Logger.log(TAG, "photoImg.getWidth():" + loadedImage.getWidth());
                    // Adds the sticker only on success. Failure and cancellation just hide the
                    // progress.
                    addStickerBitmap(loadedImage);

                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                setProgressVisible(false);

            }


        });

    }


    /**
     * Unpacks every entry of the archive under the given location using 2 KB buffered copies. The
     * first exception is logged and stops the remaining entries, and the finally block always
     * closes the archive.
     */
    public void unzipFile(String zipname, String location) {
        ZipFile zipFile = null;
        try {
            File f = new File(zipname);
            zipFile = new ZipFile(f);
            (new File(location)).mkdir();
            // Appends the separator so that a sibling folder is not accepted. With location "/s",
            // a destination "/s2/a.png" fails the prefix test against "/s/", while "/s/a.png"
            // passes.
            String targetDir = new File(location).getCanonicalPath() + File.separator;
            Enumeration zipFileEntries = zipFile.entries();
            while (zipFileEntries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                // An entry named "../x.png" under "/s" resolves to "/x.png", which is outside the
                // target and is skipped by the check below.
                File destFile = new File(location, currentEntry);
                // skip entries whose path leads outside the target folder
                if (!destFile.getCanonicalPath().startsWith(targetDir)) {
                    continue;
                }
                // Directory entries create nothing beyond their parents here. Folders come into
                // being through the mkdirs call for the files inside them.
                destFile.getParentFile().mkdirs();

                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                    int currentByte;
                    byte[] data = new byte[2048];
                    FileOutputStream fos = new FileOutputStream(destFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);
                    try {
                        while ((currentByte = is.read(data, 0, 2048)) != -1) {
                            dest.write(data, 0, currentByte);
                        }
                        dest.flush();
                    } finally {
                        dest.close();
                        is.close();
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "ERROR: " + e.getMessage());

        } finally {
            // closing the archive also closes an entry stream left open by a failed open
            try {
                if (zipFile != null) zipFile.close();
            } catch (IOException e) {
                Logger.log(TAG, "ERROR: " + e.getMessage());
            }
        }
    }

    /**
     * Unzips zipPath into storageDir in the background. Back on the main thread it deletes the
     * zip, so the copy-and-extract cycle in onCreate runs again on every launch.
     */
    public void extractZip() {


        new AsyncTask<Void, String, Void>() {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Void... arg0) {
                try {

                    unzipFile(zipPath, storageDir);

                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                File file = new File(zipPath);
                file.delete();

                // If the plain delete left the file, it tries Context.deleteFile by bare name,
                // which acts only in the app's private files directory, and then deletes the
                // canonical path.
                if (file.exists()) {
                    try {
                        Edit_photo.this.getApplicationContext().deleteFile(file.getName());
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                // Hides the progress that copyStickerAssets showed at the start of the chain.
                setProgressVisible(false);
                Logger.log(TAG, "##extractZIP DONE");

            }

        }.execute();
    }

    /**
     * Clears only the edit flag and keeps the reference. onSelect can then still switch edit mode
     * away from this sticker.
     */
    public void deselectSticker() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
    }

    /**
     * Order matters here. The lists start loading before any dialog can read them, and views are
     * bound before copyStickerAssets shows progress.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_photo);

        loadEmojiLists();

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
            Logger.log(TAG, "file_path:" + imagePath);
        } else
            finish();

        registerStickerReceiver();

        canvasView = (RelativeLayout) findViewById(R.id.canvasView);
        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(lockClickListener);

        // Both paths derive from ShareUtils.folderPath. Any storage failure surfaces later as a
        // logged error in the copy or unzip step.
        storageDir = ShareUtils.folderPath;
        zipPath = ShareUtils.folderPath + stickerFolder + ".zip";

        File stickerDir = new File(ShareUtils.folderPath + stickerFolder);
        if (!stickerDir.isDirectory())
            stickerDir.mkdirs();

        canvasFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        // Touches on the frame outside any sticker deselect the active one, whatever the lock
        // state.
        canvasFrame.setOnTouchListener(new StickerTouchListener(stickerTouchCallback));

        celebrityButton = (ImageView) findViewById(R.id.img_celebrity);
        mainImage = (ImageView) findViewById(R.id.img_main);
        mainImage.setOnClickListener(this);
        menButton = (ImageView) findViewById(R.id.img_men);
        womenButton = (ImageView) findViewById(R.id.img_women);
        kidsButton = (ImageView) findViewById(R.id.img_kids);
        otherButton = (ImageView) findViewById(R.id.img_other);
        nextButton = (ImageView) findViewById(R.id.img_next);


        Glide.with(getActivity()).load(imagePath).into(mainImage);


        celebrityButton.setOnClickListener(this);
        menButton.setOnClickListener(this);
        womenButton.setOnClickListener(this);
        kidsButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        if (AppUtils.isAdEnabled(getActivity())) {
            // onResume also runs right after onCreate, so at startup the ad layout is loaded
            // twice.
            loadAd(R.id.adLayout);
        }
        copyStickerAssets();
    }

    protected void onDestroy() {
        super.onDestroy();
        unregisterStickerReceiver();
    }

    protected void onResume() {
        super.onResume();
        if (AppUtils.isAdEnabled(getActivity())) {
            loadAd(R.id.adLayout);
        }
    }

    /**
     * Dismisses any earlier dialog before building a new one. The positive button keeps the user
     * on this screen and sets the flag. The negative button finishes the activity without saving.
     */
    public void showSaveDialog() {

        try {
            dismissSaveDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getActivity()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) dialog.dismiss();


                        hasUnsavedChanges = true;
                        Toast.makeText(getApplicationContext(),"GO Ahed",Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) dialog.dismiss();
                        getActivity().finish();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            saveDialog = builder.create();
            saveDialog.show();

            // Colours are applied after show because AlertDialog.getButton returns null before the
            // dialog is shown. A bad colour string in the "APP_COLOR_THEME" preference makes
            // parseColor throw, and the outer catch logs it.
            int buttonColor = Color.parseColor(AppUtils.getStringPref(getActivity(), "APP_COLOR_THEME", "#424242"));
            Button negativeButton = saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(getResources().getColor(R.color.txt_light_gray));
            Button positiveButton = saveDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(buttonColor);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }


    /**
     * Deselects first, so a sticker is never left in edit mode when the dialog appears or the
     * screen closes.
     */
    public void onBackPressed() {
        deselectSticker();

        if (hasUnsavedChanges) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every click, including one on the main image, counts as a change before the switch runs.
     * After any tap, leaving goes through the save dialog.
     */
    public void onClick(View v) {
        hasUnsavedChanges = true;
        deselectSticker();
        AppUtils.onViewClicked(getActivity());
        switch (v.getId()) {

            case R.id.img_men:

                Intent i_a = new Intent(getApplicationContext(),
                        StickerList.class);
                // "c" tags the category, and c1 to c20 carry asset folder paths ending in "/". Men
                // fill c1 to c16, and the remaining slots up to c20 carry "NO/NO/NO".
                i_a.putExtra("c", "one");
                i_a.putExtra("c1", "sticker/men/hair_style/");
                i_a.putExtra("c2", "sticker/men/mustache/");
                i_a.putExtra("c3", "sticker/men/beard/");
                i_a.putExtra("c4", "sticker/men/goggles/");
                i_a.putExtra("c5", "sticker/men/caps/");
                i_a.putExtra("c6", "sticker/men/turben/");
                i_a.putExtra("c7", "sticker/men/tie/");
                i_a.putExtra("c8", "sticker/men/eye_lence/");
                i_a.putExtra("c9", "sticker/men/suit/");
                i_a.putExtra("c10", "sticker/men/jacket/");
                i_a.putExtra("c11", "sticker/men/kurta/");
                i_a.putExtra("c12", "sticker/men/shirt/");
                i_a.putExtra("c13", "sticker/men/sherwani/");
                i_a.putExtra("c14", "sticker/men/tshirt/");
                i_a.putExtra("c15", "sticker/men/police_suit/");
                i_a.putExtra("c16", "sticker/men/six_pack/");
                i_a.putExtra("c17", "NO/NO/NO");
                i_a.putExtra("c18", "NO/NO/NO");
                i_a.putExtra("c19", "NO/NO/NO");
                i_a.putExtra("c20", "NO/NO/NO");


                startActivity(i_a);
                break;

            case R.id.img_women:

                Intent i_b = new Intent(getApplicationContext(),
                        StickerList.class);
                i_b.putExtra("c", "two");
                // Women fill c1 to c18, and c19 and c20 carry "NO/NO/NO".
                i_b.putExtra("c1", "sticker/women/hairstyle/");
                i_b.putExtra("c2", "sticker/women/flower_crown/");
                i_b.putExtra("c3", "sticker/women/gold_crown/");
                i_b.putExtra("c4", "sticker/women/chain/");
                i_b.putExtra("c5", "sticker/women/neckless/");
                i_b.putExtra("c6", "sticker/women/bindi/");
                i_b.putExtra("c7", "sticker/women/eyebrow/");
                i_b.putExtra("c8", "sticker/women/eyelashes/");
                i_b.putExtra("c9", "sticker/women/earing/");
                i_b.putExtra("c10", "sticker/women/piercing/");
                i_b.putExtra("c11", "sticker/women/lips/");
                i_b.putExtra("c12", "sticker/women/caps/");
                i_b.putExtra("c13", "sticker/women/goggles/");
                i_b.putExtra("c14", "sticker/women/short_dress/");
                i_b.putExtra("c15", "sticker/women/long_dress/");
                i_b.putExtra("c16", "sticker/women/shari/");
                i_b.putExtra("c17", "sticker/women/sweatshirt/");
                i_b.putExtra("c18", "sticker/women/tshirt/");
                i_b.putExtra("c19", "NO/NO/NO");
                i_b.putExtra("c20", "NO/NO/NO");


                startActivity(i_b);
                break;

            case R.id.img_kids:

                Intent i_k = new Intent(getApplicationContext(),
                        StickerList.class);

                // Kids send only "sticker_type" and no "c" keys.
                i_k.putExtra("sticker_type", "kid");


                startActivity(i_k);
                break;

            case R.id.img_other:

                Intent i_p = new Intent(getApplicationContext(),
                        StickerList.class);
                i_p.putExtra("c", "three");
                // Other fills c1 to c10, and c11 to c20 carry "NO/NO/NO".
                i_p.putExtra("c1", "sticker/other/birthday/");
                i_p.putExtra("c2", "sticker/other/love/");
                i_p.putExtra("c3", "sticker/other/monstar/");
                i_p.putExtra("c4", "sticker/other/text/");
                i_p.putExtra("c5", "sticker/other/dogy_face/");
                i_p.putExtra("c6", "sticker/other/emoji/");
                i_p.putExtra("c7", "sticker/other/flower/");
                i_p.putExtra("c8", "sticker/other/creackers/");
                i_p.putExtra("c9", "sticker/other/animal/");
                i_p.putExtra("c10", "sticker/other/girl/");
                i_p.putExtra("c11", "NO/NO/NO");
                i_p.putExtra("c12", "NO/NO/NO");
                i_p.putExtra("c13", "NO/NO/NO");
                i_p.putExtra("c14", "NO/NO/NO");
                i_p.putExtra("c15", "NO/NO/NO");
                i_p.putExtra("c16", "NO/NO/NO");
                i_p.putExtra("c17", "NO/NO/NO");
                i_p.putExtra("c18", "NO/NO/NO");
                i_p.putExtra("c19", "NO/NO/NO");
                i_p.putExtra("c20", "NO/NO/NO");


                startActivity(i_p);
                break;

            case R.id.img_celebrity:
                deselectSticker();
                showStickerDialog(getActivity());

                break;

            case R.id.img_main:
                deselectSticker();
                break;

            case R.id.img_next:
                try {
                    // Passes the whole frame, so the capture includes the photo and every sticker
                    // on it. A new task is created per click, since an AsyncTask runs only once.
                    new SaveImageTask(true, false).execute(canvasFrame);
                } catch (Exception e) {
                    Logger.logException(e);
                }

                break;

        }
    }

    /**
     * Shows progress in onPreExecute, then captures the frame and saves it to the cache in the
     * background. On the main thread it hides progress and opens CropActivity with the saved path.
     */
    private class SaveImageTask extends AsyncTask<RelativeLayout, Void, String> {

        final boolean cropAfterSave;
        final boolean showProgress;


        public SaveImageTask(boolean cropAfterSave, boolean showProgress) {
            this.cropAfterSave = cropAfterSave;
            this.showProgress = showProgress;
        }

        @Override
        protected String doInBackground(RelativeLayout... param) {
            return saveLayout(param);
        }

        protected String saveLayout(RelativeLayout... param) {

            String savedFilePath = null;
            Bitmap bitmap;

            try {

                // A null capture or a save failure leaves savedFilePath null. onSaved then starts
                // nothing and shows no message.
                bitmap = AppUtils.captureView(param[0]);

                if (bitmap != null) {
                    savedFilePath = CropActivity.saveInCache(getActivity(), bitmap, tempFileName);
                }

            } catch (Exception e) {
                Logger.report(getActivity(), "SaveFilesTask", e);
            }

            return savedFilePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            onSaved(filePath);
        }

        protected void onSaved(String filePath) {
            // Called only from onPostExecute, so this super call still runs on the main thread.
            super.onPostExecute(filePath);

            try {
                Edit_photo.this.setProgressVisible(false);
                // Opens CropActivity only for a non-empty path. The failure toast appears only
                // when an exception is thrown here, not when the save returned nothing.
                if (filePath != null && filePath.length() != 0) {
                    Intent i = new Intent(getApplicationContext(), CropActivity.class);
                    i.putExtra("image-path", filePath);
                    startActivity(i);
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Edit_photo.this.setProgressVisible(true);
        }
    }

}
