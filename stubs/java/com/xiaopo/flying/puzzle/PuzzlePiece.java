// Stand-in for PuzzlePiece of the puzzle collage library (com.xiaopo.flying.puzzle): a picture
// shown in one area of a layout, filling the area (centre-cropped) inside the piece padding.
package com.xiaopo.flying.puzzle;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The picture's place is worked out afresh on every draw from the layout's area and the view
 * bounds. The piece keeps no transform of its own, so the picture cannot be moved, zoomed or
 * turned, unlike the library's piece, which the view lets the user drag and zoom.
 */
public class PuzzlePiece {
    private Drawable mDrawable;
    private final PuzzleLayout mLayout;
    private final int mAreaIndex;

    PuzzlePiece(Drawable drawable, PuzzleLayout layout, int areaIndex) {
        mDrawable = drawable;
        mLayout = layout;
        mAreaIndex = areaIndex;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    /** The area's corners in the given bounds, moved inwards by inset on every side. */
    float[] getCorners(RectF bounds, float inset) {
        float[] unit = mLayout.getArea(mAreaIndex);
        int n = unit.length / 2;
        float[] corners = new float[unit.length];
        for (int i = 0; i < n; i++) {
            corners[2 * i] = bounds.left + unit[2 * i] * bounds.width();
            corners[2 * i + 1] = bounds.top + unit[2 * i + 1] * bounds.height();
        }
        if (inset <= 0) {
            return corners;
        }
        float area = 0;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            area += corners[2 * i] * corners[2 * j + 1] - corners[2 * j] * corners[2 * i + 1];
        }
        float side = area > 0 ? 1 : -1;
        // Each edge moves inwards along its normal; a new corner is where two moved edges meet.
        float[] moved = new float[unit.length];
        for (int i = 0; i < n; i++) {
            int prev = (i + n - 1) % n;
            int next = (i + 1) % n;
            float[] a = shiftedEdge(corners, prev, i, inset * side);
            float[] b = shiftedEdge(corners, i, next, inset * side);
            float denominator = a[2] * b[3] - a[3] * b[2];
            if (Math.abs(denominator) < 1e-6f) {
                moved[2 * i] = b[0];
                moved[2 * i + 1] = b[1];
            } else {
                float t = ((b[0] - a[0]) * b[3] - (b[1] - a[1]) * b[2]) / denominator;
                moved[2 * i] = a[0] + t * a[2];
                moved[2 * i + 1] = a[1] + t * a[3];
            }
        }
        return moved;
    }

    /** The edge from corner i to corner j, moved by distance along its left normal: {x, y, dx, dy}. */
    private static float[] shiftedEdge(float[] corners, int i, int j, float distance) {
        float dx = corners[2 * j] - corners[2 * i];
        float dy = corners[2 * j + 1] - corners[2 * i + 1];
        float length = (float) Math.hypot(dx, dy);
        float nx = length == 0 ? 0 : -dy / length;
        float ny = length == 0 ? 0 : dx / length;
        return new float[]{corners[2 * i] + nx * distance, corners[2 * i + 1] + ny * distance, dx, dy};
    }

    static Path toPath(float[] corners) {
        Path path = new Path();
        path.moveTo(corners[0], corners[1]);
        for (int i = 2; i < corners.length; i += 2) {
            path.lineTo(corners[i], corners[i + 1]);
        }
        path.close();
        return path;
    }

    /** Whether (x, y) lies in the area (without padding). */
    boolean contains(RectF bounds, float x, float y) {
        float[] corners = getCorners(bounds, 0);
        int n = corners.length / 2;
        boolean inside = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = corners[2 * i], yi = corners[2 * i + 1];
            float xj = corners[2 * j], yj = corners[2 * j + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    void draw(Canvas canvas, RectF bounds, float padding) {
        if (mDrawable == null) {
            return;
        }
        float[] corners = getCorners(bounds, padding);
        RectF box = new RectF(corners[0], corners[1], corners[0], corners[1]);
        for (int i = 2; i < corners.length; i += 2) {
            box.union(corners[i], corners[i + 1]);
        }
        int width = mDrawable.getIntrinsicWidth() > 0 ? mDrawable.getIntrinsicWidth() : Math.round(box.width());
        int height = mDrawable.getIntrinsicHeight() > 0 ? mDrawable.getIntrinsicHeight() : Math.round(box.height());
        if (width <= 0 || height <= 0) {
            return;
        }
        float scale = Math.max(box.width() / width, box.height() / height);
        canvas.save();
        canvas.clipPath(toPath(corners));
        canvas.translate(box.centerX() - width * scale / 2, box.centerY() - height * scale / 2);
        canvas.scale(scale, scale);
        mDrawable.setBounds(0, 0, width, height);
        mDrawable.draw(canvas);
        canvas.restore();
    }
}
