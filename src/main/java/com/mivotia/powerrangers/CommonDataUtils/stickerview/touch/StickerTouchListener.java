/*
 * Moves and scales the view through its translation and scale properties, not its layout. It keeps
 * the last raw position and finger span between events. One-finger moves add the raw delta to
 * translation, and with a second finger down each move also multiplies the scale by the ratio of
 * the new span to the last. Every event is then passed to the callback and consumed.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the view it is set on be dragged with one finger and pinched with two, and tells the
 * callback of every event.
 */
public class StickerTouchListener implements View.OnTouchListener {

    private final StickerTouchCallback callback;
    /**
     * Last raw position and last two-finger span, in screen pixels. A span of 0 means none is
     * known yet.
     */
    private float lastX, lastY, lastSpan;
    /**
     * Set when a finger lifts, so the next move only re-bases lastX and lastY instead of jumping.
     */
    private boolean pointersChanged;

    public StickerTouchListener(StickerTouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Screen coordinates, since the view moves under the finger.
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Recorded when the second finger lands, so the first two-finger move scales from
                // this distance.
                lastSpan = span(v, event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The first pointer may be the one lifted; the next move starts afresh.
                pointersChanged = true;
                // With 0, the next multi-finger move records a fresh span without scaling.
                lastSpan = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointersChanged) {
                    pointersChanged = false;
                } else {
                    // getRawX and getRawY follow the first pointer, so with two fingers the view
                    // tracks the first one.
                    v.setTranslationX(v.getTranslationX() + x - lastX);
                    v.setTranslationY(v.getTranslationY() + y - lastY);
                }
                lastX = x;
                lastY = y;
                if (event.getPointerCount() > 1) {
                    float span = span(v, event);
                    if (lastSpan > 0) {
                        // Scales multiply: at 1.5, fingers moving from 200 to 240px apart give
                        // 1.8. Both axes take the X scale, so the aspect ratio is kept.
                        float scale = v.getScaleX() * span / lastSpan;
                        v.setScaleX(scale);
                        v.setScaleY(scale);
                    }
                    lastSpan = span;
                }
                break;
        }
        callback.onStickerTouch(v, event);
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Distance between the first two pointers on screen (event coordinates are in the view's
     * scaled space).
     */
    private float span(View v, MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        // Local distances shrink as the view scales up, so multiplying by the scale gives screen
        // pixels. For example, 100 local px at scale 2 is 200 on screen.
        return (float) Math.hypot(dx, dy) * v.getScaleX();
    }
}
