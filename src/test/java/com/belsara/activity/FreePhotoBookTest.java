/*
 * Drives the free photo book screen from the home grid and checks that each page keeps its own
 * puzzle pieces and photos as the user turns pages. The first test picks a piece count and layout,
 * then fills the first piece with a solid-colour photo by tapping it and answering the image
 * picker. It turns pages and compares both the piece lists and the first piece's centre colour.
 * The second test checks that "previous" on the first page leaves its pieces unchanged.
 */
package com.belsara.activity;

import android.graphics.Color;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaopo.flying.puzzle.PuzzlePiece;
import com.xiaopo.flying.puzzle.PuzzleView;
import com.zf.photoprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** The free photo book from the home menu: a layout and photos per page, kept across pages. */
@RunWith(RobolectricTestRunner.class)
public class FreePhotoBookTest extends JobTestSupport {

    PhotoBook_Free_Activity open() {
        // 15 is the home menu's order type; openFromHome fails unless the started intent carries
        // that same type.
        return open(openFromHome(15));
    }

    /**
     * The tap point must fall inside piece 0 of the current layout, because the wait below only
     * watches piece 0's colour. The photo's name comes from the colour, so red and blue get
     * different photos.
     */
    void fillFirstPiece(PhotoBook_Free_Activity book, PuzzleView view, float x, float y, int color) throws Exception {
        tap(view, x, y);
        pick(book, photo("c" + Integer.toHexString(color), color));
        // The picked photo reaches the piece only after the picker result is handled, so the test
        // waits for the centre pixel instead of asserting at once.
        waitFor(() -> colour(view.getPuzzlePieces().get(0)) == color);
    }

    @Test
    public void eachPageKeepsItsLayoutAndPhotos() throws Exception {
        grantStorage();
        PhotoBook_Free_Activity book = open();
        PuzzleView view = book.findViewById(R.id.puzzle_view);
        ((RadioGroup) book.findViewById(R.id.rg_piececount)).getChildAt(1).performClick(); // 3张
        settle();
        ((RecyclerView) book.findViewById(R.id.rec_puzzlie)).getChildAt(1).performClick(); // three columns
        settle();
        // width / 6 is the centre of the leftmost of three equal columns; for example, 600 px wide
        // gives x = 100, inside piece 0.
        fillFirstPiece(book, view, view.getWidth() / 6f, view.getHeight() / 2f, Color.RED);
        List<PuzzlePiece> first = view.getPuzzlePieces();

        book.findViewById(R.id.img_nextpage).performClick();
        List<PuzzlePiece> fresh = view.getPuzzlePieces();
        assertEquals(3, fresh.size());
        // The new page must build new piece objects, not reuse page one's, and it starts without
        // the red photo.
        assertFalse(fresh.contains(first.get(0)));
        assertNotEquals(Color.RED, colour(fresh.get(0)));
        // height / 6 is the centre of the top of three rows; for example, 900 px high gives y =
        // 150.
        fillFirstPiece(book, view, view.getWidth() / 2f, view.getHeight() / 6f, Color.BLUE); // three rows
        List<PuzzlePiece> second = view.getPuzzlePieces();

        book.findViewById(R.id.img_prepage).performClick();
        // The lists are compared element by element, so going back must restore the very pieces
        // page one had.
        assertEquals(first, view.getPuzzlePieces());
        assertEquals(Color.RED, colour(view.getPuzzlePieces().get(0)));
        book.findViewById(R.id.img_nextpage).performClick();
        assertEquals(second, view.getPuzzlePieces());
        assertEquals(Color.BLUE, colour(view.getPuzzlePieces().get(0)));
    }

    @Test
    public void previousOnTheFirstPageStaysThere() {
        PhotoBook_Free_Activity book = open();
        PuzzleView view = book.findViewById(R.id.puzzle_view);
        List<PuzzlePiece> first = view.getPuzzlePieces();
        // On the first page "previous" changes nothing; next followed by previous must also come
        // back to the same pieces.
        book.findViewById(R.id.img_prepage).performClick();
        assertEquals(first, view.getPuzzlePieces());
        book.findViewById(R.id.img_nextpage).performClick();
        book.findViewById(R.id.img_prepage).performClick();
        assertEquals(first, view.getPuzzlePieces());
    }
}
