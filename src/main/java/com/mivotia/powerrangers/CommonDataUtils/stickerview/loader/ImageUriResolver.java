package com.mivotia.powerrangers.CommonDataUtils.stickerview.loader;

import android.content.Context;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.model.FrameImage;

public class ImageUriResolver {

    /**
     * The uri the image loader reads a saved picture from.
     */
    public static String getImageUri(Context context, FrameImage frame) {
        return "file://" + frame.path;
    }
}
