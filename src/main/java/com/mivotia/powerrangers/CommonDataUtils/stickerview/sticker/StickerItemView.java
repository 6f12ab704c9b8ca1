/*
 * A touchable view that draws one bitmap through a Matrix holding its translation, scale and
 * rotation. That matrix is the only geometry: drawing maps through it, and hit-testing maps
 * touches back through its inverse. setBitmap or the first non-zero size centres the bitmap once,
 * after which only touches change the matrix. ACTION_DOWN tests the handles first, then the body,
 * and the resulting mode steers every ACTION_MOVE until the finger lifts. The owner learns of
 * removal and selection through OperationListener and switches the frame with setInEdit.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker on the canvas. The view fills its parent; the bitmap is placed by a matrix, starting
 * centred. While in edit, a frame shows with a delete handle (top left) and a scale-and-rotate
 * handle (bottom right). Touches outside the sticker are not taken, so they reach what lies
 * beneath.
 */
public class StickerItemView extends View {

    /**
     * Both methods are called without a null check, so a listener must be set before the view,
     * with a bitmap, receives touches.
     */
    public interface OperationListener {
        void onRemove();

        void onSelect(StickerItemView view);
    }

    /**
     * Gesture modes, chosen at ACTION_DOWN and reset at ACTION_UP or ACTION_CANCEL.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int SCALE_ROTATE = 2;

    private Bitmap bitmap;
    /**
     * Maps bitmap pixels to view pixels. Drawing, corners, contains and the centre used for
     * scaling all read it.
     */
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12dp in pixels. A handle's touch area reaches 1.5 times this.
     */
    private final float handleRadius;
    /**
     * Whether the current bitmap has been centred. It keeps later size changes from undoing the
     * user's moves.
     */
    private boolean placed;
    private boolean inEdit;
    private int mode = NONE;
    private float lastX, lastY;
    private OperationListener operationListener;

    public StickerItemView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(2 * density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Cleared so the new bitmap is centred. If the view has no size yet, onSizeChanged centres
        // it instead.
        placed = false;
        if (getWidth() > 0) {
            place(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only for the first size after a bitmap is set. Later size changes leave the matrix
        // where the user put it.
        if (!placed && bitmap != null) {
            place(w, h);
        }
    }

    /**
     * Centres the bitmap, shrunk to fit when it is larger than the view.
     */
    private void place(int w, int h) {
        // Shrinks but never enlarges. For example, a 2000x1000 bitmap in a 1000x800 view gets
        // scale 0.5 and lands at (0, 150).
        float scale = Math.min(1f, Math.min((float) w / bitmap.getWidth(),
                (float) h / bitmap.getHeight()));
        // setScale replaces any earlier transform, so each new bitmap starts clean.
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2,
                (h - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    /**
     * Corners on the view: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        // Pairs of x,y. Drawing and touch read the delete handle at indices 0 and 1, and the scale
        // handle at 4 and 5.
        float[] pts = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0,
                bitmap.getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    private boolean contains(float x, float y) {
        // Testing in bitmap space stays exact for rotated and scaled stickers. A point is inside
        // when it maps within 0..width and 0..height.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    private boolean nearHandle(float x, float y, float hx, float hy) {
        // Measured from the handle's centre, up to 18dp at the default radius.
        return Math.hypot(x - hx, y - hy) <= handleRadius * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                // (i+2)%8 wraps the last corner back to the first, closing the outline.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            // delete handle: a red disc with a cross
            handlePaint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
            handlePaint.setColor(Color.WHITE);
            float d = handleRadius / 2;
            canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, handlePaint);
            canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, handlePaint);
            // scale-and-rotate handle: a blue disc with a white ring
            handlePaint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
            canvas.drawCircle(c[4], c[5], d, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Without a bitmap nothing is consumed, so touches reach the views below.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Tested before the scale handle and the body, so a tap there removes the sticker
                // even where it overlaps the picture. Both handles respond only in edit mode.
                if (inEdit && nearHandle(x, y, c[0], c[1])) {
                    operationListener.onRemove();
                    return true;
                }
                if (inEdit && nearHandle(x, y, c[4], c[5])) {
                    mode = SCALE_ROTATE;
                } else if (contains(x, y)) {
                    mode = DRAG;
                    if (!inEdit) {
                        // This view never sets inEdit itself; it changes only through setInEdit.
                        operationListener.onSelect(this);
                    }
                } else {
                    // Declining ACTION_DOWN means the rest of this gesture goes elsewhere.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Translation is added after the existing transform, so it moves in view
                    // pixels whatever the scale or rotation.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    // Scale by the change of the finger's distance from the centre, rotate by the
                    // change of its angle around it.
                    float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    // The centre is recomputed from the matrix on each move, because drags shift
                    // it. Scaling and rotating about it keep it in place.
                    matrix.mapPoints(centre);
                    float cx = centre[0], cy = centre[1];
                    double before = Math.hypot(lastX - cx, lastY - cy);
                    double now = Math.hypot(x - cx, y - cy);
                    // A zero distance gives no usable ratio or angle. That step is skipped, but
                    // lastX and lastY still move on.
                    if (before > 0 && now > 0) {
                        // For example, moving from 100px to 150px from the centre gives scale 1.5,
                        // and moving from straight right to straight below gives +90 degrees.
                        float scale = (float) (now / before);
                        float degrees = (float) Math.toDegrees(Math.atan2(y - cy, x - cx)
                                - Math.atan2(lastY - cy, lastX - cx));
                        matrix.postScale(scale, scale, cx, cy);
                        matrix.postRotate(degrees, cx, cy);
                    }
                }
                // Updated in every mode, so each delta is per event, not from the start of the
                // gesture.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        // Other actions, such as a second finger, are consumed with no effect.
        return true;
    }
}
