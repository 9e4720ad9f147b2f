/*
 * Covers the app's first moments: EnterActivity loads CurrentStatic.freePrice, then starts
 * MainActivity after a 2 s delay and finishes. Further tests cover MainActivity's first-run
 * consent popup with its two links, agreeing and refusing, the double-back exit, and the update
 * download at start. Robolectric's paused looper lets each test run delayed work when it chooses,
 * through idleMainLooper and settle.
 */
package com.zf.photoprint;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belsara.activity.Common_Web_Activity;
import com.zf.constant.CurrentStatic;
import com.zf.constant.contansts;
import com.zf.utils.FileManager;
import com.zf.utils.UserUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher loads the freight, waits 2 s and opens the five tabs with the server's home menus. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void launcherOpensMainWithTheServersHomeMenus() throws Exception {
        ActivityController<EnterActivity> enter = Robolectric.buildActivity(EnterActivity.class).setup();
        settle();
        // The price comes from the server's reply, read once that call has settled.
        assertEquals(40.0, CurrentStatic.freePrice, 0.001);
        // Nothing is started before the delay has passed.
        assertTrue(shadowOf(enter.get()).getNextStartedActivity() == null);
        // Advances the main looper's clock by the 2 s delay.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(enter.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(enter.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        // Compares the grid with the reply the app just cached.
        String cached = FileManager.getFileData(contansts.INDEXMENUCACHE);
        int menus = new JSONObject(cached).getJSONArray("result").length();
        GridView grid = main.findViewById(R.id.gridview);
        // Needs at least one menu, or the count check below would pass as 0 against 0.
        assertTrue(menus > 0);
        assertEquals(menus, grid.getAdapter().getCount());

        ActivityController<EnterActivity> left = Robolectric.buildActivity(EnterActivity.class).setup();
        settle();
        left.pause().stop().destroy(); // back within the 2 s
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // An EnterActivity destroyed before the delay starts no screen.
        assertEquals(null, shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void firstRunAsksForConsentAgreeKeepsItAndBackTwiceExits() {
        // The window is given focus before the popup is read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        MainActivity main = controller.get();
        settle();
        PopupWindow popup = main.mPopupWindow;
        assertTrue(popup.isShowing());
        TextView content = popup.getContentView().findViewById(R.id.txt_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The text holds two links; the second opens the privacy page in the app's web screen.
        assertEquals(2, links.length);
        links[1].onClick(content);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Common_Web_Activity.class.getName(), web.getComponent().getClassName());
        assertEquals("隐私政策", web.getStringExtra("title"));
        assertEquals("http://www.app.example/privacypolicy.html", web.getStringExtra("url"));
        // A full pause, stop and restart cycle, losing and regaining focus, must leave the same
        // popup showing.
        controller.pause().windowFocusChanged(false).stop().restart().start().resume().windowFocusChanged(true);

        popup.getContentView().findViewById(R.id.txtOk).performClick();
        assertFalse(popup.isShowing());
        // Checks both the old reference and the field, so a second popup shown after resume would
        // fail.
        assertFalse(main.mPopupWindow.isShowing());
        // Agreeing stores 1, which openMain sets directly to skip the popup.
        assertEquals(1, UserUtils.getPriDocument(main));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns with a toast.
        main.dispatchKeyEvent(back);
        assertEquals(main.getString(R.string.toast_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        // A second press finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusingTheAgreementLeavesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        main.mPopupWindow.getContentView().findViewById(R.id.txtCancel).performClick();
        assertTrue(main.isFinishing());
        // Refusing stores nothing, so the popup shows again on the next run.
        assertEquals(0, UserUtils.getPriDocument(main));
    }

    @Test
    public void aNewerVersionOnTheServerIsDownloadedAtStart() {
        // No login and no agreement are needed: the version check runs as soon as MainActivity
        // starts.
        System.setProperty("stubserver.versioncode", "2");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            File apk = new File(main.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "update");
            // Runs the looper until the update file exists, failing after 10 s.
            waitFor(apk::isFile);
        } finally {
            System.clearProperty("stubserver.versioncode");
        }
    }
}
