/*
 * Exercises the home tab and the My tab of MainActivity against the replacement server, which is
 * seeded through api calls. Home tests click the banner and every grid tile, compare each started
 * Intent with what OrderType computes for the same IndexMenu, and then open the screen to check
 * that it builds. When the server fails, or answers with no menu list, the cached menus must stay
 * in place. My-tab tests first create a profile and orders on the server, then check the badges,
 * the target screen of each row, sharing, rating, the about screen and the update check.
 */
package com.zf.photoprint;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.belsara.activity.About_activity;
import com.belsara.activity.Address_Activity;
import com.belsara.activity.Common_Web_Activity;
import com.belsara.activity.MingHua_Activity;
import com.belsara.activity.MyRedBag_Activity;
import com.belsara.activity.OrdersActivity;
import com.belsara.activity.SecondIndex_Activity;
import com.belsara.activity.ServiceActivity;
import com.belsara.activity.SuggestActivity;
import com.belsara.element.IndexMenu;
import com.belsara.element.Users;
import com.belsara.fragment.main_index;
import com.belsara.fragment.main_my;
import com.belsara.fragment.main_shop;
import com.zf.constant.OrderType;
import com.zf.constant.contansts;
import com.zf.constant.status;
import com.zf.utils.FileManager;
import com.zf.utils.UserUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home and My tabs, and the jobs reached from the My tab: share, rate, about, version check. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTestSupport {

    @Test
    public void homeBannersAndTilesOpenTheirScreens() throws Exception {
        MainActivity main = openMain();
        View home = tab(main, 0, main_index.class);
        // Each showing of the tab moves on to the next of the three banners: two pages, one screen.
        Set<String> opened = new HashSet<>();
        // Three clicks, with the tab left and shown again after each one, so every one of the
        // three banners is reached once whatever banner comes first.
        for (int i = 0; i < 3; i++) {
            home.findViewById(R.id.imgview).performClick();
            // getNextStartedActivity also consumes the Intent, so the next click is read on its
            // own.
            Intent banner = shadowOf(main).getNextStartedActivity();
            // The key joins the class name and the title, so two web pages with different titles
            // stay distinct; the screen banner carries no title and gives "null".
            opened.add(banner.getComponent().getClassName() + " " + banner.getStringExtra("title"));
            tab(main, 1, main_shop.class);
            tab(main, 0, main_index.class);
        }
        String web = Common_Web_Activity.class.getName();
        // Comparing sets ignores order, so the banner the tab starts on does not matter.
        assertEquals(new HashSet<>(Arrays.asList(web + " 春季冲印节", web + " 照片书新品",
                MingHua_Activity.class.getName() + " null")), opened);

        GridView grid = home.findViewById(R.id.gridview);
        // Keeps the Intent of the tile that has children, which is opened after the loop.
        Intent second = null;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            IndexMenu menu = (IndexMenu) grid.getAdapter().getItem(i);
            // Clicks by position with no view; the position and the id are both i.
            grid.performItemClick(null, i, i);
            Intent open = shadowOf(main).getNextStartedActivity();
            // Compares against OrderType's own result, so the test follows whatever menus the
            // catalogue serves rather than a fixed list.
            assertEquals(OrderType.getIntent(main, menu).getComponent(), open.getComponent());
            // The menu reaches the next screen serialized under "indexmenu"; titles are compared
            // because the copy is a different object.
            assertEquals(menu.title, ((IndexMenu) open.getSerializableExtra("indexmenu")).title);
            // The tile with children is held back; every other tile's screen is built now to check
            // that it opens.
            if (menu.ishaschild == 1)
                second = open;
            else
                open(open);
        }
        SecondIndex_Activity children = open(second);
        GridView childGrid = children.findViewById(R.id.gridview);
        // The second-level grid must list two child menus, and each is checked on the second-level
        // route.
        assertEquals(2, childGrid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            IndexMenu menu = (IndexMenu) childGrid.getAdapter().getItem(i);
            childGrid.performItemClick(null, i, i);
            Intent open = shadowOf(children).getNextStartedActivity();
            assertEquals(OrderType.getIntentFromSecondIndex(children, menu).getComponent(), open.getComponent());
            open(open);
        }
    }

    @Test
    public void homeKeepsItsCacheWhenTheServerFailsAndSaysSoWhenTheReplyIsNoList() throws Exception {
        // A one-menu reply in the shape the app caches, so the cache is distinguishable from
        // anything the server sends.
        String cached = "{\"code\":1,\"result\":[{\"picid\":1,\"title\":\"照片冲印\",\"picurl\":\"\",\"href\":\"\","
                + "\"backcolor\":\"#FFFFFF\",\"ordertype\":1,\"ishaschild\":0}]}";
        FileManager.addFile(contansts.INDEXMENUCACHE, cached);
        // The banner cache is filled from a live reply before the server goes down.
        FileManager.addFile(contansts.INDEXBANNERCACHE, api("type", "get_banner").toString()); // three banners
        // With no server, the home tab can only show what is in the two caches.
        server.stop();
        View home = tab(openMain(), 0, main_index.class);
        GridView grid = home.findViewById(R.id.gridview);
        // The grid is built from the single cached menu.
        assertEquals(1, grid.getAdapter().getCount());

        // A server whose catalogue has no home menus answers code 0.
        JSONObject catalogue = catalog();
        // Without get_indexmenu the server answers code 0, and the banner list is cut to its first
        // entry.
        catalogue.remove("get_indexmenu");
        catalogue.put("get_banner", new JSONArray().put(catalogue.getJSONArray("get_banner").get(0)));
        // The server was stopped above, so it can start again on the same port with the changed
        // catalogue.
        startServer(catalogue);
        MainActivity main = openMain();
        assertEquals(app.getString(R.string.error_getdata), toast());
        // A code 0 reply must not overwrite the cached menu text.
        assertEquals(cached, FileManager.getFileData(contansts.INDEXMENUCACHE));
        // the grid still holds the cached menu, and the banner list, now one long, its picture
        ((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        assertEquals("照片冲印", ((IndexMenu) shadowOf(main).getNextStartedActivity().getSerializableExtra("indexmenu")).title);
        main.findViewById(R.id.imgview).performClick();
        // The banner now comes from the server's one-entry list and no longer from the three-entry
        // cache.
        assertEquals("春季冲印节", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
        FileManager.delFile(contansts.INDEXMENUCACHE);
        FileManager.delFile(contansts.INDEXBANNERCACHE);
    }

    /**
     * Has no assertion: it passes as long as no exception is thrown while the profile reply
     * arrives after the activity is gone.
     */
    @Test
    public void closingTheAppBeforeTheProfileArrivesIsSafe() throws Exception {
        Users user = new Users();
        // Creates the account on the server with a nickname so that the My tab has a profile to
        // request.
        user.id = api("type", "post_speciallogin", "uid", "u2", "nickname", "小红", "usertype", "0").getInt("userid");
        UserUtils.SetLoginData(app, user);
        // Marks the agreement as accepted so that no consent popup is shown.
        UserUtils.SetPriDocument(app, 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        ((BottomNavigationBar) main.get().findViewById(R.id.bottom_navigation_bar)).selectTab(4);
        // Runs the tab switch now, so the profile request is in flight before the activity is
        // destroyed.
        main.get().getSupportFragmentManager().executePendingTransactions(); // the My tab asks for the profile
        main.pause().stop().destroy();
        // Lets the pending reply reach the main looper after destruction.
        settle();
    }

    @Test
    public void myTabShowsTheProfileAndOrderBadgesAndEveryRowLeadsOn() throws Exception {
        Users user = new Users();
        user.id = api("type", "post_speciallogin", "uid", "u1", "nickname", "小明", "usertype", "0").getInt("userid");
        UserUtils.SetLoginData(app, user);
        // Creates two orders, one waiting for payment and one waiting for a comment, so only those
        // two badges should show.
        for (int st : new int[]{status.waitpay_code, status.waitcomment_code}) {
            // Creates a child order first; its id becomes part of the parent's id and child list.
            String child = api("type", "post_create_order_child", "userid", "" + user.id, "ordertype", "1",
                    "photocount", "1", "copycount", "1", "singleprice", "1", "totalprice", "1").getString("orderid");
            // The parent order carries the status, and child_ids is a comma-terminated list of
            // child ids.
            api("type", "post_create_order_parent", "userid", "" + user.id, "id", "P" + child, "child_ids", child + ",",
                    "status", "" + st, "totalprice", "1");
        }
        MainActivity main = openMain();
        View my = tab(main, 4, main_my.class);
        assertEquals("小明", text(my, R.id.txtname));
        assertEquals(View.VISIBLE, my.findViewById(R.id.img_msg_waitpay).getVisibility());
        assertEquals(View.VISIBLE, my.findViewById(R.id.img_msg_waitcomment).getVisibility());
        assertTrue(my.findViewById(R.id.img_msg_zhizuo).getVisibility() != View.VISIBLE);
        assertTrue(my.findViewById(R.id.img_msg_waitreceive).getVisibility() != View.VISIBLE);

        // Parallel arrays: the all-orders row passes status.all (99) and each other row passes its
        // own status code.
        int[] orderRows = {R.id.linorders_all, R.id.txt_waitpay, R.id.txt_zhizuo, R.id.txt_waitreceive, R.id.txt_waitcomment};
        int[] statuses = {status.all, status.waitpay_code, status.waitsend_code, status.waitreceive_code, status.waitcomment_code};
        for (int i = 0; i < orderRows.length; i++) {
            my.findViewById(orderRows[i]).performClick();
            // started also consumes the Intent, so each click is checked against the Intent it
            // started.
            assertEquals(statuses[i], started(main, OrdersActivity.class).getIntExtra("order_status", 0));
        }
        // Rows paired by index with the screen each must start.
        int[] rows = {R.id.linaddress, R.id.linRedBag, R.id.linsuggest, R.id.lin_kefu, R.id.lin_about};
        Class<?>[] screens = {Address_Activity.class, MyRedBag_Activity.class, SuggestActivity.class,
                ServiceActivity.class, About_activity.class};
        for (int i = 0; i < rows.length; i++) {
            my.findViewById(rows[i]).performClick();
            started(main, screens[i]);
        }
    }

    @Test
    public void shareOffersTheDownloadLinkToOtherApps() {
        MainActivity main = openMain();
        tab(main, 4, main_my.class).findViewById(R.id.linshare).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the start of the text is fixed, so anything the app appends after the link is
        // allowed.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://www.photo-app.example/download.html"));
    }

    @Test
    public void rateOpensTheMarketOrSaysNoneIsInstalled() {
        MainActivity main = openMain();
        View rate = tab(main, 4, main_my.class).findViewById(R.id.linzan);
        rate.performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.zf.photoprint"), market.getData());

        // Makes Robolectric refuse any Intent that no installed activity resolves, so the market
        // Intent fails and the app falls back to a toast.
        shadowOf(app).checkActivities(true);
        rate.performClick();
        assertEquals("您的手机还没有安装任何应用市场", toast());
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        MainActivity main = openMain();
        tab(main, 4, main_my.class).findViewById(R.id.lin_about).performClick();
        About_activity about = next(main, About_activity.class);
        // The name is followed by the version in brackets.
        assertEquals("照片冲印(1.0)", text(about.getWindow().getDecorView(), R.id.txtname));
    }

    @Test
    public void versionCheckFromTheMyTabNeedsStorageAndDownloadsOnlyANewerVersion() {
        MainActivity main = openMain();
        View my = tab(main, 4, main_my.class);
        assertEquals("检查更新(1.0)", text(my, R.id.txtcheck));
        View check = my.findViewById(R.id.lincheck);
        check.performClick();
        settle();
        // Without storage permission, the check ends with the denied message and nothing is
        // downloaded.
        assertEquals(main.getString(R.string.permission_request_denied), toast());

        grantStorage();
        check.performClick();
        settle();
        // The server's default version is not newer, so no download starts.
        assertEquals("已经最最新版本", toast());

        // The place where a downloaded update is written; it must not exist before the newer
        // version is offered.
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update");
        assertTrue(!apk.exists());
        // With this property the replacement server offers version 2, newer than the app's, so the
        // check starts a download.
        System.setProperty("stubserver.versioncode", "2");
        try {
            check.performClick();
            // Runs the looper until the file exists, failing after 10 s.
            waitFor(apk::isFile);
        } finally {
            // Cleared in finally so the other tests see the default version again.
            System.clearProperty("stubserver.versioncode");
        }
    }
}
