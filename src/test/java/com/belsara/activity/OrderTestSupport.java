package com.belsara.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.belsara.element.Users;
import com.belsara.fragment.main_car;
import com.zf.photoprint.AppTestSupport;
import com.zf.photoprint.MainActivity;
import com.zf.photoprint.R;
import com.zf.utils.UserUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.URL;

import http.net.http.netType;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the app can't make itself (cart items, orders in a status) is put on the server over HTTP, as another client would. */
public abstract class OrderTestSupport extends AppTestSupport {
    static final OkHttpClient HTTP = new OkHttpClient();
    protected final Application app = RuntimeEnvironment.getApplication();
    protected long uid;

    /** A guest account on the server, logged in on the app. */
    protected void login() throws Exception {
        Users u = new Users();
        u.id = uid = api("type", "post_speciallogin", "uid", "guest" + System.nanoTime(), "usertype", "0").getLong("userid");
        UserUtils.SetLoginData(app, u);
    }

    /** One form POST to the server; a "file" key sends a JPEG of that colour. */
    protected static JSONObject api(String... kv) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i].equals("file"))
                body.addFormDataPart("file", "p.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg(Integer.parseInt(kv[i + 1]))));
            else
                body.addFormDataPart(kv[i], kv[i + 1]);
        try (okhttp3.Response r = HTTP.newCall(new Request.Builder().url(netType.http_url).post(body.build()).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    protected static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A cart item: ordertype, total price, that many photos uploaded. */
    protected long cartItem(int ordertype, double total, int photos) throws Exception {
        long id = api("type", "post_create_order_child", "userid", "" + uid, "ordertype", "" + ordertype, "size", "6寸",
                "material", "光面", "paper", "富士", "photocount", "" + photos, "copycount", "1",
                "singleprice", "" + total / Math.max(photos, 1), "totalprice", "" + total).getLong("orderid");
        for (int i = 0; i < photos; i++)
            api("type", "post_uploadphoto", "userid", "" + uid, "orderid", "" + id, "file", "" + Color.BLUE);
        return id;
    }

    protected void address() throws Exception {
        api("type", "post_addaddress", "userid", "" + uid, "province", "上海市", "city", "上海市", "town", "徐汇区",
                "detail", "漕溪北路1号", "recevier", "张三", "phone", "13800000000", "postcode", "");
    }

    /** An order of ¥50 holding the cart items, in that status. */
    protected String order(int status, long... children) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (long c : children)
            ids.append(c).append(',');
        String id = "T" + System.nanoTime();
        api("type", "post_create_order_parent", "id", id, "userid", "" + uid, "child_ids", "" + ids, "totalprice", "50",
                "postprice", "0", "status", "" + status, "recevier_name", "张三", "recevier_phone", "13800000000",
                "recevier_address", "上海市徐汇区1号");
        return id;
    }

    protected JSONObject serverOrder(String id) throws Exception {
        return api("type", "get_orderdetail", "userid", "" + uid, "orderid", id);
    }

    protected void restartServer() throws Exception {
        server.stop();
        server = StubServer.start(new URL(netType.http_url).getPort());
    }

    /** MainActivity on a tab (1 mall, 2 comments, 3 cart, 4 me), the agreement accepted. */
    protected MainActivity mainTab(int tab) {
        UserUtils.SetPriDocument(app, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return tab(main, tab);
    }

    protected static MainActivity tab(MainActivity main, int tab) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(tab);
        settle();
        return main;
    }

    /** The order list from a row of the My tab. */
    protected OrdersActivity ordersFromMyTab(int row) {
        MainActivity main = mainTab(4);
        main.findViewById(row).performClick();
        return next(main, OrdersActivity.class);
    }

    protected static View tabView(MainActivity main, Class<? extends Fragment> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f))
                return f.getView();
        throw new AssertionError(cls.getSimpleName());
    }

    /** The cart tab, every row checked, checked out: the order form. */
    protected Pay_Detail_Activity orderForm() {
        MainActivity main = mainTab(3);
        View car = tabView(main, main_car.class);
        ListView rows = car.findViewById(R.id.lvcontent);
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            clickInRow(rows, i, R.id.chk);
        car.findViewById(R.id.txtok).performClick();
        return next(main, Pay_Detail_Activity.class);
    }

    /** The first address chosen on the form's address screen. */
    protected void chooseAddress(Pay_Detail_Activity form) {
        click(form, R.id.reladdress);
        Intent request = shadowOf(form).peekNextStartedActivity();
        Address_Activity addresses = next(form, Address_Activity.class);
        ((ListView) addresses.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(request, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
    }

    /** Builds the screen the activity opened last, which must be of that class, and lets its calls finish. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i == null ? null : i.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, i).setup().get();
        settle();
        return a;
    }

    protected static void clickInRow(ListView list, int pos, int viewId) {
        list.getAdapter().getView(pos, null, list).findViewById(viewId).performClick();
        settle();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
