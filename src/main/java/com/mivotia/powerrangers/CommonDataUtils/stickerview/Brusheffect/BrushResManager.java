/*
 * Decodes brush bitmaps from the brushthumb asset folder by zero-based index, keeping only the
 * application context so that no screen is held.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the brush bitmaps from assets: position 0 is brushthumb/b1.png.
 */
public class BrushResManager {

    private final Context context;

    private BrushResManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BrushResManager create(Context context) {
        return new BrushResManager(context);
    }

    public Bitmap getBrushRes(int position) {
        // Position 2 opens brushthumb/b3.png; a missing asset returns null, and the stream is
        // closed either way.
        try (InputStream in = context.getAssets().open("brushthumb/b" + (position + 1) + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
