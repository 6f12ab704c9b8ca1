/*
 * A drawing layer that records each finger stroke as a list of stamp points and redraws every
 * stamp on each onDraw. A stroke keeps the brush it began with, so setBrushBitmap changes only
 * later strokes. undo and clear edit the stroke list and then redraw.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Stamps the brush bitmap along the finger. While no brush is set, or while paintingDone is true,
 * touches pass through to the views beneath.
 */
public class OverlayBrushView extends View {

    /**
     * Shared by every instance: true once painting is done.
     */
    public static boolean paintingDone = false;

    private static class Stroke {
        final Bitmap brush;
        final ArrayList<PointF> stamps = new ArrayList<>();

        Stroke(Bitmap brush) {
            this.brush = brush;
        }
    }

    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap brush;
    /**
     * The last stamp placed, not the last touch point, so the spacing carries over from one move
     * event to the next.
     */
    private float lastX, lastY;

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrushBitmap(Bitmap brush) {
        this.brush = brush;
    }

    /**
     * Drops the last stroke.
     */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void clear() {
        strokes.clear();
        invalidate();
    }

    private void stamp(float x, float y) {
        strokes.get(strokes.size() - 1).stamps.add(new PointF(x, y));
        lastX = x;
        lastY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (brush == null || paintingDone) {
            // Returning false on ACTION_DOWN means this view receives no further events of that
            // gesture.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            strokes.add(new Stroke(brush));
            stamp(x, y);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // One stamp every half brush width along the way from the last stamp.
            float step = Math.max(1f, brush.getWidth() / 2f);
            float fromX = lastX, fromY = lastY;
            // Example: a brush width of 40 gives a step of 20, and a move from 0 to 50 on x stamps
            // at 20 and 40; the next move continues from 40. A zero distance runs no iteration, so
            // the division by distance never happens.
            float distance = (float) Math.hypot(x - fromX, y - fromY);
            for (int i = 1; i <= (int) (distance / step); i++) {
                stamp(fromX + (x - fromX) * i * step / distance,
                        fromY + (y - fromY) * i * step / distance);
            }
        }
        // ACTION_UP and other actions add no stamps but still redraw and are consumed.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            float halfWidth = stroke.brush.getWidth() / 2f;
            float halfHeight = stroke.brush.getHeight() / 2f;
            for (PointF p : stroke.stamps) {
                // Centred on the point: the bitmap's corner is offset by half its width and half
                // its height.
                canvas.drawBitmap(stroke.brush, p.x - halfWidth, p.y - halfHeight, paint);
            }
        }
    }
}
