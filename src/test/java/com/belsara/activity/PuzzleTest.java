/*
 * Drives the collage screen under Robolectric: it opens the screen through the support helpers,
 * changes the piece count and layout, taps a piece to pick a photo into it, and saves. Saves are
 * checked by counting files in the Pictures/pingtu folder before and after, so the tests do not
 * assume the folder starts empty. The first test grants storage and expects the fill and the save
 * to go through. The second runs without the grant and expects both the picker and the save to be
 * refused.
 */
package com.belsara.activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaopo.flying.puzzle.PuzzlePiece;
import com.xiaopo.flying.puzzle.PuzzleView;
import com.zf.photoprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The puzzle collage from the home menu: count, layout, a picked photo in a piece, save. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest extends JobTestSupport {

    /**
     * File.list returns null when the folder does not exist or cannot be listed, and that case
     * counts as 0, so a run before any save gets 0 rather than an exception.
     */
    static int savedCount() {
        String[] names = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pingtu").list();
        return names == null ? 0 : names.length;
    }

    Puzzle_Activity open() {
        return open(openFromHome(13));
    }

    @Test
    public void fourPiecesALayoutAPickedPhotoAndSaved() throws Exception {
        // Granting storage first lets a tap on a piece reach the picker; the second test shows
        // that without it the tap only toasts the denial.
        grantStorage();
        Puzzle_Activity puzzle = open();
        PuzzleView view = puzzle.findViewById(R.id.puzzle_view);
        // The screen starts with a two-piece layout before any count is chosen.
        assertEquals(2, view.getPuzzlePieces().size());

        ((RadioGroup) puzzle.findViewById(R.id.rg_piececount)).getChildAt(2).performClick(); // 4张
        settle();
        RecyclerView layouts = puzzle.findViewById(R.id.rec_puzzlie);
        layouts.getChildAt(1).performClick(); // one piece above three
        settle();
        List<PuzzlePiece> pieces = view.getPuzzlePieces();
        assertEquals(4, pieces.size());
        // The second piece's drawable is kept to prove later that filling the top piece leaves the
        // others untouched.
        Drawable second = pieces.get(1).getDrawable();

        // A quarter of the width and height falls inside the top piece, which spans the upper part
        // of this layout; on a 400 by 400 view the tap lands at (100, 100).
        tap(view, view.getWidth() / 4f, view.getHeight() / 4f); // the top piece
        pick(puzzle, photo("red", Color.RED));
        // The colour is polled with waitFor instead of asserted once, so the picked photo may
        // reach the piece after pick returns.
        waitFor(() -> colour(view.getPuzzlePieces().get(0)) == Color.RED);
        assertSame(second, view.getPuzzlePieces().get(1).getDrawable());

        int before = savedCount();
        clickMenu(puzzle, "保存");
        settle();
        assertEquals("保存成功", toast());
        assertEquals(before + 1, savedCount());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pingtu").listFiles();
        // The saved bitmap is as wide as the on-screen view.
        assertEquals(view.getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void withoutStoragePermissionNoPickerAndNothingSaved() {
        Puzzle_Activity puzzle = open();
        PuzzleView view = puzzle.findViewById(R.id.puzzle_view);
        Drawable first = view.getPuzzlePieces().get(0).getDrawable();
        int saved = savedCount();

        // No grant is made in this test, so this tap on the upper middle of the view meets the
        // permission check.
        tap(view, view.getWidth() / 2f, view.getHeight() / 4f);
        assertEquals(puzzle.getString(R.string.permission_request_denied), toast());
        // No activity was started for a result, so the photo picker never opened.
        assertNull(shadowOf(puzzle).getNextStartedActivityForResult());
        assertSame(first, view.getPuzzlePieces().get(0).getDrawable());

        // Clearing toasts makes the next toast() check see only what the save produces, not the
        // earlier denial.
        ShadowToast.reset();
        clickMenu(puzzle, "保存");
        settle();
        // Without permission the save shows no toast at all and writes no file.
        assertNull(toast());
        assertEquals(saved, savedCount());
    }
}
