/*
 * A custom view that draws a horizontal gradient bar with a round thumb and maps touches to a
 * position. The position is its only state. Touches turn the finger's x into a position,
 * setColorBarPosition clamps it, redraws and tells the listener, and onDraw places the thumb and
 * fills it with the colour colorAt computes. The bar's geometry and gradient are built in
 * onSizeChanged, so drawing relies on layout having run.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.colorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of colours, cool to warm with white in the middle; the thumb's position runs from 0 to
 * 100. There is no alpha bar, so its position is reported as 0.
 */
public class ColorSeekBar extends View {

    /**
     * Called on every set, including ones made from code with an unchanged value; touches call it
     * only when the position changes.
     */
    public interface OnColorChangeListener {
        void onColorChange(int colorBarPosition, int alphaBarPosition, int color);
    }

    private static final int MAX_POSITION = 100;
    /**
     * Evenly spaced gradient stops. colorAt and the LinearGradient both interpolate over this one
     * array, so the thumb's fill matches the bar beneath it.
     */
    private final int[] colors = {0xFF9EC3FF, Color.WHITE, 0xFFFFC58A};
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    /**
     * 10dp in pixels. It also sets the bar's thickness, the bar's inset and the view's default
     * height.
     */
    private final float thumbRadius;
    /**
     * Starts at 50, which lands exactly on the middle stop.
     */
    private int colorBarPosition = MAX_POSITION / 2;
    private OnColorChangeListener onColorChangeListener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    public void setColorBarPosition(int position) {
        // Clamped, so 130 becomes 100 and -5 becomes 0.
        colorBarPosition = Math.max(0, Math.min(MAX_POSITION, position));
        invalidate();
        if (onColorChangeListener != null) {
            onColorChangeListener.onColorChange(colorBarPosition, 0, colorAt(colorBarPosition));
        }
    }

    /**
     * Linear interpolation between the two stops around the position. With three colours, f runs
     * from 0 to 2. For example, position 75 gives f=1.5, i=1 and t=0.5, halfway from the middle
     * stop to the last.
     */
    private int colorAt(int position) {
        float f = position * (colors.length - 1) / (float) MAX_POSITION;
        // Position 100 gives f=2, which would point past the last pair. Capping i at 1 makes t=1
        // and returns the last colour exactly.
        int i = Math.min((int) f, colors.length - 2);
        float t = f - i;
        int from = colors[i], to = colors[i + 1];
        // Color.rgb always sets full alpha, so the result is opaque.
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is three thumb radii plus padding, which leaves room for the thumb's
        // two-radius circle. The width takes what the parent allows.
        int height = resolveSize((int) (thumbRadius * 3) + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bar is inset one thumb radius from each padded side, so the thumb stays inside the
        // view at 0 and 100. It is one radius thick and centred vertically.
        bar.set(getPaddingLeft() + thumbRadius, h / 2f - thumbRadius / 2,
                w - getPaddingRight() - thumbRadius, h / 2f + thumbRadius / 2);
        // Null positions spread the colours evenly, as colorAt does. The shader uses view
        // coordinates, so it is rebuilt whenever the size changes.
        barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, colors, null,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(bar, thumbRadius / 2, thumbRadius / 2, barPaint);
        // For example, position 50 on a bar from 20 to 220 puts the thumb at x=120.
        float x = bar.left + bar.width() * colorBarPosition / MAX_POSITION;
        thumbPaint.setColor(colorAt(colorBarPosition));
        canvas.drawCircle(x, bar.centerY(), thumbRadius, thumbPaint);
        // The same circle drawn again with the stroke paint gives the thumb its outline.
        canvas.drawCircle(x, bar.centerY(), thumbRadius, ringPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Keeps a scrolling parent from taking the drag away.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Measured against the bar, not the view: on a bar from 20 to 220, x=70 gives 25.
            // Points past either end are clamped by setColorBarPosition.
            int position = Math.round((event.getX() - bar.left) / bar.width() * MAX_POSITION);
            if (position != colorBarPosition) {
                setColorBarPosition(position);
            }
        }
        // Every event is consumed, so the view keeps receiving the gesture after ACTION_DOWN.
        return true;
    }
}
