// Stand-in for PuzzleLayout of the puzzle collage library (com.xiaopo.flying.puzzle): how a square
// is cut into areas. Areas are convex polygons in the unit square, built from bands (rows or
// columns) that are cut into pieces; the cut lines are straight or slanted.
package com.xiaopo.flying.puzzle;

import java.util.ArrayList;
import java.util.List;

public abstract class PuzzleLayout {
    /**
     * The themes for 2 to 9 areas. Each plan is {0 for rows stacked top to bottom or 1 for
     * columns side by side, then the number of pieces in each band}.
     */
    private static final int[][][] PLANS = {
            {{0, 1, 1}, {1, 1, 1}},
            {{0, 1, 1, 1}, {1, 1, 1, 1}, {0, 1, 2}, {0, 2, 1}, {1, 1, 2}, {1, 2, 1}},
            {{0, 2, 2}, {0, 1, 3}, {0, 3, 1}, {1, 1, 3}, {1, 3, 1}, {0, 1, 1, 1, 1}},
            {{0, 2, 3}, {0, 3, 2}, {1, 2, 3}, {1, 3, 2}, {0, 2, 1, 2}},
            {{0, 3, 3}, {1, 3, 3}, {0, 2, 2, 2}, {1, 2, 2, 2}},
            {{0, 2, 3, 2}, {0, 3, 1, 3}, {1, 2, 3, 2}, {0, 3, 4}},
            {{0, 4, 4}, {0, 2, 2, 2, 2}, {0, 3, 2, 3}, {1, 3, 2, 3}},
            {{0, 3, 3, 3}, {0, 2, 3, 4}, {0, 4, 1, 4}, {1, 3, 3, 3}},
    };

    private final int mTheme;
    /** Each area as x0, y0, x1, y1, ... in the unit square, in order round its edge. */
    private final List<float[]> mAreas = new ArrayList<>();

    /** How many themes there are for this number of areas (0 outside 2 to 9). */
    public static int getThemeCount(int areaCount) {
        return areaCount >= 2 && areaCount - 2 < PLANS.length ? PLANS[areaCount - 2].length : 0;
    }

    /**
     * @param slant how far each cut line leans: its two ends are this far (as a part of the side)
     *              either side of the straight position; 0 gives straight cuts
     */
    protected PuzzleLayout(int areaCount, int theme, float slant) {
        mTheme = theme;
        int[] plan = PLANS[areaCount - 2][theme];
        boolean columns = plan[0] == 1;
        int bands = plan.length - 1;
        float[] square = {0, 0, 1, 0, 1, 1, 0, 1};
        for (int band = 0; band < bands; band++) {
            float[] strip = square;
            if (band > 0) {
                float y = band / (float) bands;
                strip = keepRightOf(strip, 0, y + slant, 1, y - slant);
            }
            if (band < bands - 1) {
                float y = (band + 1) / (float) bands;
                strip = keepRightOf(strip, 1, y - slant, 0, y + slant);
            }
            int pieces = plan[band + 1];
            float lean = band % 2 == 0 ? slant : -slant;
            for (int piece = 0; piece < pieces; piece++) {
                float[] area = strip.clone();
                if (piece > 0) {
                    float x = piece / (float) pieces;
                    area = keepRightOf(area, x + lean, 1, x - lean, 0);
                }
                if (piece < pieces - 1) {
                    float x = (piece + 1) / (float) pieces;
                    area = keepRightOf(area, x - lean, 0, x + lean, 1);
                }
                if (columns) {
                    for (int i = 0; i < area.length; i += 2) {
                        float swap = area[i];
                        area[i] = area[i + 1];
                        area[i + 1] = swap;
                    }
                }
                mAreas.add(area);
            }
        }
    }

    /**
     * The part of the convex polygon on the right-hand side of the line going from (ax, ay) to
     * (bx, by), as seen on screen (y grows downwards): where (b - a) x (p - a) >= 0.
     */
    private static float[] keepRightOf(float[] polygon, float ax, float ay, float bx, float by) {
        List<Float> out = new ArrayList<>();
        int n = polygon.length / 2;
        for (int i = 0; i < n; i++) {
            float px = polygon[2 * i], py = polygon[2 * i + 1];
            float qx = polygon[2 * ((i + 1) % n)], qy = polygon[2 * ((i + 1) % n) + 1];
            float sp = (bx - ax) * (py - ay) - (by - ay) * (px - ax);
            float sq = (bx - ax) * (qy - ay) - (by - ay) * (qx - ax);
            if (sp >= 0) {
                addCorner(out, px, py);
            }
            if ((sp >= 0) != (sq >= 0)) {
                float t = sp / (sp - sq);
                addCorner(out, px + t * (qx - px), py + t * (qy - py));
            }
        }
        int size = out.size();
        if (size > 2 && Math.abs(out.get(0) - out.get(size - 2)) < 1e-6f && Math.abs(out.get(1) - out.get(size - 1)) < 1e-6f) {
            size -= 2;
        }
        float[] result = new float[size];
        for (int i = 0; i < size; i++) {
            result[i] = out.get(i);
        }
        return result;
    }

    private static void addCorner(List<Float> corners, float x, float y) {
        int size = corners.size();
        if (size < 2 || Math.abs(corners.get(size - 2) - x) >= 1e-6f || Math.abs(corners.get(size - 1) - y) >= 1e-6f) {
            corners.add(x);
            corners.add(y);
        }
    }

    public int getAreaCount() {
        return mAreas.size();
    }

    /** The theme number this layout was built from, among those for its area count. */
    public int getTheme() {
        return mTheme;
    }

    float[] getArea(int index) {
        return mAreas.get(index);
    }
}
