package com.belsara.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.belsara.element.IndexMenu;
import com.belsara.element.Users;
import com.xiaopo.flying.puzzle.PuzzlePiece;
import com.zf.photoprint.AppTestSupport;
import com.zf.photoprint.MainActivity;
import com.zf.photoprint.R;
import com.zf.utils.UserUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Ways into the jobs as a user takes them: the home grid, the picker, the title bar's menu. */
public abstract class JobTestSupport extends AppTestSupport {
    protected Application app;

    @Before
    public void prepareApp() {
        app = RuntimeEnvironment.getApplication();
        UserUtils.SetPriDocument(app, 1);
    }

    protected void login() {
        Users user = new Users();
        user.id = 7;
        user.nickname = "测试";
        UserUtils.SetLoginData(app, user);
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens MainActivity and taps the server's home menu of that order type; returns the started screen's Intent. */
    protected Intent openFromHome(int ordertype) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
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

    /** A PNG of one colour made for the test. */
    protected Uri photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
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

    /** Clicks the title bar's menu item of that name. */
    protected void clickMenu(Activity activity, String name) {
        TextView label = find(activity.getWindow().getDecorView(), name);
        assertNotNull(name, label);
        ((View) label.getParent()).performClick();
    }

    protected static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
