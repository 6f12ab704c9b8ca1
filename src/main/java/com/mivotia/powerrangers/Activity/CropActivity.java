/*
 * Lets the user frame a picture by zooming and moving it, then saves exactly what the frame shows
 * as a PNG in the cache folder. The image is loaded synchronously through ImageLoader after its
 * cached copies are dropped, and ImageZoomAttacher is attached to the image view. On done,
 * getCallingActivity tells the two callers apart: one receives a result, the other gets
 * MagicActivity started.
 */
package com.mivotia.powerrangers.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.zoom.ImageZoomAttacher;
import com.mivotia.powerrangers.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picture of "image-path" in a frame where it can be zoomed and moved; done saves what
 * the frame holds. Started for a result (MagicActivity, 393) it returns it under "cropp_path";
 * opened by Edit_photo it opens MagicActivity with it under "image_uri".
 */
public class CropActivity extends BaseActivity {

    FrameLayout cropFrame;
    ImageView cropImage;
    ImageZoomAttacher zoomAttacher;

    /**
     * Writes the bitmap as a PNG in the app's cache folder, so that My works, which lists the
     * saved pictures, leaves it out. Returns its path, or null when writing fails.
     */
    static String saveInCache(Context context, Bitmap bitmap, String name) {
        // The file name depends only on name, so each save replaces the previous file of that
        // name; every crop overwrites crop.png.
        File file = new File(context.getCacheDir(), name + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 does not change the output, and transparency
            // is kept.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        String imagePath = getIntent().getStringExtra("image-path");
        cropFrame = (FrameLayout) findViewById(R.id.frm_crop);
        cropImage = (ImageView) findViewById(R.id.img_crop);

        // The same path (Edit_photo's temp file) comes again with a new picture.
        ImageLoader imageLoader = ImageLoader.getInstance();
        MemoryCacheUtils.removeFromCache("file://" + imagePath, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + imagePath, imageLoader.getDiskCache());
        // loadImageSync blocks until the picture is decoded, so the view already has its image
        // when onCreate returns.
        cropImage.setImageBitmap(imageLoader.loadImageSync("file://" + imagePath));
        zoomAttacher = new ImageZoomAttacher(cropImage);

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frame is captured at its on-screen size, so the result is what is visible
                // inside it, not the whole picture.
                String cropPath = saveInCache(getActivity(), AppUtils.captureView(cropFrame), "crop");
                // getCallingActivity is non-null only when this screen was started with
                // startActivityForResult.
                if (getCallingActivity() != null) {
                    setResult(RESULT_OK, new Intent().putExtra("cropp_path", cropPath));
                } else {
                    Intent intent = new Intent(getActivity(), MagicActivity.class);
                    intent.putExtra("image_uri", cropPath);
                    startActivity(intent);
                }
                // Finishing in both branches delivers the result to the caller, or removes this
                // screen from beneath the MagicActivity it just opened.
                finish();
            }
        });
    }
}
