// Stand-in for StraightPuzzleLayout of the puzzle collage library (com.xiaopo.flying.puzzle): a
// layout of rectangles.
package com.xiaopo.flying.puzzle.straight;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public class StraightPuzzleLayout extends PuzzleLayout {
    public StraightPuzzleLayout(int areaCount, int theme) {
        super(areaCount, theme, 0);
    }
}
