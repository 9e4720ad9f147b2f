/*
 * The gradient is built in onSizeChanged from the bar rectangle, and onDraw paints that bar plus a
 * ring at thumbX. A touch clamps thumbX to the bar, and colorAt recomputes the colour at that
 * point by interpolating the same evenly spaced stops the gradient uses. So the reported colour
 * matches the pixel under the thumb without reading the bitmap.
 */
package com.zf.ctrl;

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
 * Horizontal colour slider: a bar running through the colours below, from black to white. Touching
 * or dragging along it reports the colour under the finger to the ColorChangeListener.
 */
public class ColorBar extends View {
    /**
     * Eight stops give seven equal segments, since the gradient is built with null positions.
     */
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};

    public interface ColorChangeListener {
        void colorChange(int color);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    /**
     * -1 means no touch yet, so no thumb is drawn.
     */
    private float thumbX = -1;
    private ColorChangeListener listener;

    public ColorBar(Context context) {
        this(context, null);
    }

    public ColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        thumbPaint.setColor(Color.GRAY);
    }

    public void setOnColorChangerListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float r = h / 2f;
        // Each end is inset by half the view height so the thumb ring, of radius h/2 less the
        // stroke, stays inside the view at either extreme. The bar fills the middle half of the
        // height.
        bar.set(getPaddingLeft() + r, h / 4f, w - getPaddingRight() - r, h * 3 / 4f);
        barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bar, bar.height() / 2, bar.height() / 2, barPaint);
        if (thumbX >= 0) {
            canvas.drawCircle(thumbX, getHeight() / 2f, getHeight() / 2f - thumbPaint.getStrokeWidth(), thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Falling through is deliberate: the down also sets a colour. Disallowing
                // interception stops a scrolling parent from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Clamping keeps the fraction within 0..1 even when the finger slides past either
                // end.
                thumbX = Math.max(bar.left, Math.min(bar.right, event.getX()));
                invalidate();
                if (listener != null) {
                    listener.colorChange(colorAt((thumbX - bar.left) / bar.width()));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** The colour of the gradient at fraction f (0..1) of the bar's length. */
    private static int colorAt(float f) {
        float pos = f * (COLORS.length - 1);
        // For f = 0.5, pos = 3.5, i = 3 and t = 0.5, which blends GREEN and CYAN. For f = 1, pos =
        // 7 is clamped to i = 6 with t = 1, giving WHITE, and i+1 stays in range.
        int i = Math.min((int) pos, COLORS.length - 2);
        float t = pos - i;
        int a = COLORS[i], b = COLORS[i + 1];
        return Color.rgb(mix(Color.red(a), Color.red(b), t), mix(Color.green(a), Color.green(b), t),
                mix(Color.blue(a), Color.blue(b), t));
    }

    private static int mix(int from, int to, float t) {
        // Rounding sends the channel to the nearest integer, so t = 0 and t = 1 return the
        // endpoints exactly.
        return Math.round(from + (to - from) * t);
    }
}
