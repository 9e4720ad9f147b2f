// Stand-in for SlantPuzzleLayout of the puzzle collage library (com.xiaopo.flying.puzzle): a
// layout whose cut lines lean.
package com.xiaopo.flying.puzzle.slant;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public class SlantPuzzleLayout extends PuzzleLayout {
    public SlantPuzzleLayout(int areaCount, int theme) {
        super(areaCount, theme, 0.08f);
    }
}
