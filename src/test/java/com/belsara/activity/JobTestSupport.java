package com.belsara.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.belsara.element.IndexMenu;
import com.xiaopo.flying.puzzle.PuzzlePiece;
import com.zf.photoprint.AppTestSupport;
import com.zf.photoprint.MainActivity;
import com.zf.photoprint.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Ways into the jobs as a user takes them: the home grid, the picker, a tap on a view. */
public abstract class JobTestSupport extends AppTestSupport {

    /** Opens MainActivity and taps the server's home menu of that order type; returns the started screen's Intent. */
    protected Intent openFromHome(int ordertype) {
        MainActivity main = openMain();
        GridView grid = main.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            IndexMenu menu = (IndexMenu) grid.getAdapter().getItem(i);
            if (menu.ordertype == ordertype) {
                grid.performItemClick(null, i, i);
                Intent intent = shadowOf(main).getNextStartedActivity();
                while (shadowOf(main).getNextStartedActivityForResult() != null) {
                    // the same start, kept in the other list too
                }
                assertEquals(ordertype, ((IndexMenu) intent.getSerializableExtra("indexmenu")).ordertype);
                return intent;
            }
        }
        throw new AssertionError("no home menu of type " + ordertype);
    }

    /** Answers the image picker the activity opened last with the photo. */
    protected void pick(Activity activity, Uri photo) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** A tap on the view at that point. */
    protected static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The centre colour of a puzzle piece's picture. */
    protected static int colour(PuzzlePiece piece) {
        Bitmap bitmap = ((BitmapDrawable) piece.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
