package com.zf.photoprint;

import android.content.Intent;
import android.widget.GridView;

import com.zf.constant.CurrentStatic;
import com.zf.constant.contansts;
import com.zf.utils.FileManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher loads the freight, waits 2 s and opens the five tabs with the server's home menus. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void launcherOpensMainWithTheServersHomeMenus() throws Exception {
        ActivityController<EnterActivity> enter = Robolectric.buildActivity(EnterActivity.class).setup();
        settle();
        assertEquals(40.0, CurrentStatic.freePrice, 0.001);
        assertTrue(shadowOf(enter.get()).getNextStartedActivity() == null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(enter.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(enter.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        String cached = FileManager.getFileData(contansts.INDEXMENUCACHE);
        int menus = new JSONObject(cached).getJSONArray("result").length();
        GridView grid = main.findViewById(R.id.gridview);
        assertTrue(menus > 0);
        assertEquals(menus, grid.getAdapter().getCount());
    }
}
