/*
 * Record of one page of a free photo book: its page number, its PuzzlePiece list and three ints
 * that start at 0.
 */
package com.belsara.element;

import com.xiaopo.flying.puzzle.PuzzlePiece;

import java.util.List;

public class PhotoBookFree_SinglePage {
    public int page;
    public List<PuzzlePiece> puzzlePieces;

    //模板的自有特性
    public int theme_id = 0;
    public int piece_count = 0;
    public int puzzle_type = 0;
}
