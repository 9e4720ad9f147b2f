package com.belsara.puzzle;

import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout;
import com.xiaopo.flying.puzzle.straight.StraightPuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The puzzle layouts on offer: for each piece count from 2 to 9, every slant theme followed by
 * every straight theme.
 */
public class PuzzleUtils {

    /** All layouts for the piece count; empty outside 2 to 9. */
    public static List<PuzzleLayout> getPuzzleLayouts(int pieceCount) {
        List<PuzzleLayout> layouts = new ArrayList<>();
        int themes = PuzzleLayout.getThemeCount(pieceCount);
        for (int theme = 0; theme < themes; theme++) {
            layouts.add(new SlantPuzzleLayout(pieceCount, theme));
        }
        for (int theme = 0; theme < themes; theme++) {
            layouts.add(new StraightPuzzleLayout(pieceCount, theme));
        }
        return layouts;
    }

    /** The layout of that type (0 slant, anything else straight), piece count and theme. */
    public static PuzzleLayout getPuzzleLayout(int type, int pieceCount, int themeId) {
        if (type == 0) {
            return new SlantPuzzleLayout(pieceCount, themeId);
        }
        return new StraightPuzzleLayout(pieceCount, themeId);
    }
}
