/*
 * Takes over an ImageView in its constructor by switching it to MATRIX scaling and registering
 * itself for touch and layout changes. The image matrix is always base followed by zoom: refresh
 * rebuilds the base fit from the drawable's size and the padded view size, onTouch edits only the
 * zoom matrix, and apply combines the two. A size change refits the base and keeps the user's
 * zoom.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.zoom;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch-zoom and pan for an ImageView. The picture is first fitted by the scale type (base
 * matrix); the zoom matrix holds the user's zoom and pan on top of it.
 */
public class ImageZoomAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Zoom is held between 1 and this factor, relative to the fitted picture.
     */
    private static final float MAX_ZOOM = 4f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Reused by every apply to hold base followed by zoom.
     */
    private final Matrix drawMatrix = new Matrix();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private float lastX, lastY, lastSpan;
    /**
     * Pointer count of the last DOWN or MOVE, and 0 after any other action. That 0 keeps the next
     * move from applying a delta.
     */
    private int lastPointerCount;

    public ImageZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        // Needed so the view draws with the image matrix set here. The chosen fit lives in this
        // class instead.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Replaces any touch listener already set on the view.
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
    }

    /**
     * How the picture is fitted before zooming: CENTER_INSIDE never enlarges it, any other type
     * fits it to the view.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Kept in this object, while the view itself stays in MATRIX.
        this.scaleType = scaleType;
        refresh();
    }

    public void resetZoom() {
        // Removes the user's zoom and pan, leaving the base fit.
        zoomMatrix.reset();
        apply();
    }

    /**
     * Fits the current picture to the view again.
     */
    public void refresh() {
        Drawable drawable = imageView.getDrawable();
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft()
                - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop()
                - imageView.getPaddingBottom();
        // With no drawable, a zero size or no layout yet, the base stays identity until the next
        // refresh.
        baseMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0
                && drawable.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            // For example, a 2000x1000 picture in an 800x800 area gets scale 0.4 and moves down
            // 200 to be centred.
            float scale = Math.min(viewWidth / width, viewHeight / height);
            // With CENTER_INSIDE, a 400x200 picture in 800x800 keeps scale 1 and sits at (200,
            // 300).
            if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                scale = Math.min(scale, 1f);
            }
            baseMatrix.setScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - width * scale) / 2,
                    (viewHeight - height * scale) / 2);
        }
        apply();
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the zoom after the base, so zoom and pan act in view pixels on the
        // fitted picture.
        drawMatrix.postConcat(zoomMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        // Only a change of width or height refits the picture; a pure move keeps the matrices.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            refresh();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        int count = event.getPointerCount();
        // Focal point of the fingers, and the span of the first two.
        float x = 0, y = 0;
        // Averaging the pointers gives the focal point, which with one finger is that finger.
        for (int i = 0; i < count; i++) {
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        float span = count > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1),
                event.getY(0) - event.getY(1)) : 0;
        // Requiring the same count as the previous event skips the move right after a finger lands
        // or lifts, where the focal point would jump.
        if (action == MotionEvent.ACTION_MOVE && count == lastPointerCount) {
            // Pan follows the focal point, so in a pinch the picture moves with the fingers'
            // midpoint.
            zoomMatrix.postTranslate(x - lastX, y - lastY);
            if (count > 1 && lastSpan > 0) {
                float[] values = new float[9];
                zoomMatrix.getValues(values);
                // MSCALE_X equals the zoom because this matrix is only ever scaled and translated,
                // never rotated.
                float zoom = values[Matrix.MSCALE_X];
                // The target is clamped, not the factor. At zoom 3.5, a pinch from 100 to 200 asks
                // for 7 and gets 4, so postScale uses about 1.14 around the focal point.
                float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * span / lastSpan));
                zoomMatrix.postScale(target / zoom, target / zoom, x, y);
            }
            apply();
        }
        // A finger going down or up moves the focal point: the next move starts from there.
        lastPointerCount = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                ? count : 0;
        // Saved for every event, so the next move measures from here.
        lastX = x;
        lastY = y;
        lastSpan = span;
        // Consumes every event, so the listener receives the whole gesture.
        return true;
    }
}
