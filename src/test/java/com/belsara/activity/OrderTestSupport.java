package com.belsara.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.belsara.fragment.main_car;
import com.belsara.fragment.main_my;
import com.zf.photoprint.AppTestSupport;
import com.zf.photoprint.MainActivity;
import com.zf.photoprint.R;

import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

/** What the app can't make itself (cart items, orders in a status) is put on the server over HTTP, as another client would. */
public abstract class OrderTestSupport extends AppTestSupport {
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
        stopServer();
        startServer();
    }

    /** The order list from a row of the My tab. */
    protected OrdersActivity ordersFromMyTab(int row) {
        MainActivity main = openMain();
        tab(main, 4, main_my.class).findViewById(row).performClick();
        return next(main, OrdersActivity.class);
    }

    /** The cart tab, every row checked, checked out: the order form. */
    protected Pay_Detail_Activity orderForm() {
        MainActivity main = openMain();
        View car = tab(main, 3, main_car.class);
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

    protected static void clickInRow(ListView list, int pos, int viewId) {
        list.getAdapter().getView(pos, null, list).findViewById(viewId).performClick();
        settle();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }
}
