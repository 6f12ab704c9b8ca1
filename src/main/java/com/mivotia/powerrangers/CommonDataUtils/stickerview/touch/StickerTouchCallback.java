/*
 * A single-method callback. StickerTouchListener calls it after its own handling, so the view's
 * translation and scale are already updated when it runs.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told of every touch event that a StickerTouchListener handles.
 */
public interface StickerTouchCallback {
    void onStickerTouch(View v, MotionEvent event);
}
