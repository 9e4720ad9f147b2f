package com.zf.ctrl;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture starts fitted and centred and can be zoomed with two fingers (up to four
 * times the fitted size) and panned with one, through the image matrix. The picture is kept from
 * leaving gaps at the edges while it is larger than the view.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private float fitScale = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Scales the picture to fit the view and centres it. */
    private void fit() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fitScale) / 2, (getHeight() - d.getIntrinsicHeight() * fitScale) / 2);
        setImageMatrix(matrix);
    }

    private float currentScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        int idx = event.getPointerCount() - 1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // the last pointer is followed; re-anchor whenever the pointer set changes
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == idx) idx--;
                lastX = event.getX(idx);
                lastY = event.getY(idx);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX(idx) - lastX, event.getY(idx) - lastY);
                    applyMatrix();
                }
                lastX = event.getX(idx);
                lastY = event.getY(idx);
                break;
        }
        // while zoomed in, a pager around this view must not take the pan for a page swipe
        getParent().requestDisallowInterceptTouchEvent(currentScale() > fitScale * 1.01f);
        return true;
    }

    /** Keeps the picture centred on an axis where it is smaller than the view, else without gaps. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        matrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float correction(float start, float end, int size) {
        if (end - start <= size) return (size - end - start) / 2;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
