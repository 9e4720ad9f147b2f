/*
 * Tests the order list opened from the My tab: status tabs, pull to refresh, deleting an unpaid
 * order, confirming receipt, and an order's detail and photo gallery with download. Orders in each
 * status are created directly on the server. statuses() reduces the list to a string of status
 * codes, so each assertion checks both the content and the order of the rows. The other tests
 * cover a download that is no picture, logged-out access, and a server that lost an order or
 * cannot answer.
 */
package com.belsara.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.belsara.element.Order_Parent;
import com.zf.constant.status;
import com.zf.photoprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import http.net.http.netType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order list by status from the My tab, its row actions, an order's detail and an item's photos. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends OrderTestSupport {

    static String statuses(ListView list) {
        // Concatenates each row's mstatus in list order; for example, four orders read "4321", and
        // an empty list gives "".
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            s.append(((Order_Parent) list.getAdapter().getItem(i)).mstatus);
        return s.toString();
    }

    @Test
    public void statusTabsRefreshCancelConfirmReceiptARowsDetailAndAnItemsPhotos() throws Exception {
        login();
        String unpaid = order(status.waitpay_code, cartItem(1, 50, 1));
        order(status.waitsend_code, cartItem(1, 20, 1));
        // Two photos here, so the gallery opened later from this order shows "2/2".
        String sent = order(status.waitreceive_code, cartItem(1, 20, 2));
        order(status.waitcomment_code, cartItem(1, 20, 1));
        OrdersActivity orders = ordersFromMyTab(R.id.linorders_all);
        ListView list = orders.findViewById(R.id.lvcontent);
        // The All list shows the four orders with codes 4 down to 1, and each status tab then
        // shows only its own order, numbered 1 to 4 in tab order.
        assertEquals("4321", statuses(list));
        int[] tabs = {R.id.txt_dfk, R.id.txt_dfh, R.id.txt_dsh, R.id.txt_dpj};
        for (int i = 0; i < tabs.length; i++) {
            click(orders, tabs[i]);
            assertEquals("" + (i + 1), statuses(list));
        }

        click(orders, R.id.txt_dfk);
        order(status.waitpay_code, cartItem(1, 20, 1));
        orders.onRefresh(); // the pull
        settle();
        // The new unpaid order appears only after the refresh, giving two code-1 rows.
        assertEquals("11", statuses(list));
        // Row 1 is the older unpaid order; after confirming, it leaves the list and the server
        // marks it canceled.
        clickInRow(list, 1, R.id.txtdel);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除订单?", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("1", statuses(list));
        assertEquals(status.canceled, serverOrder(unpaid).getInt("status"));

        click(orders, R.id.txt_dsh);
        // Confirming receipt must empty this tab and move the order to the awaiting-comment status
        // on the server.
        clickInRow(list, 0, R.id.txtreceive);
        assertEquals("", statuses(list));
        assertEquals(status.waitcomment_code, serverOrder(sent).getInt("status"));

        click(orders, R.id.txt_dpj);
        assertEquals("44", statuses(list));
        // Row 1 here is the order just received, the one whose item has two photos.
        clickInRow(list, 1, R.id.linitem);
        OrderDetail_Activity detail = next(orders, OrderDetail_Activity.class);
        assertEquals("待评价", text(detail, R.id.title_textView));
        assertEquals("张三 13800000000 上海市徐汇区1号", text(detail, R.id.txtname) + " "
                + text(detail, R.id.txtphone) + " " + text(detail, R.id.txtaddress));
        // The total is read through the activity's field; freight 0 comes from the order created
        // on the server.
        assertEquals("¥50.0 运费:¥0.0", detail.txttotalprice.getText() + " " + text(detail, R.id.txtdeliveryPrice));

        ((ListView) detail.findViewById(R.id.listorder)).performItemClick(null, 0, 0); // an item's photos
        PhotoDetail_Activity photos = next(detail, PhotoDetail_Activity.class);
        assertEquals("已上传照片2张", text(photos, R.id.title_textView));
        ((GridView) photos.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
        BigphotoActivity big = next(photos, BigphotoActivity.class);
        assertEquals("2/2", text(big, R.id.txtpage));
        click(big, R.id.txtdownload);
        waitFor(() -> "下载成功！".equals(toast()));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pingtu").listFiles();
        assertEquals(40, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        // Tapping the frame must finish the big view.
        click(big, R.id.fram);
        assertTrue(big.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDownloadThatIsNoPictureIsReportedAsFailed() {
        // The URL answers the version call, which is not an image, so the download must report
        // failure.
        BigphotoActivity big = Robolectric.buildActivity(BigphotoActivity.class, new Intent()
                .putExtra("urls", new String[]{netType.http_url + "?type=get_version"})).setup().get();
        click(big, R.id.txtdownload);
        waitFor(() -> "下载失败！".equals(toast()));
    }

    @Test
    public void anOrderTheServerNoLongerHoldsIsReportedAndLoggedOutListsAskForALogin() throws Exception {
        // Logged out, the list must ask for a login by toast.
        OrdersActivity anonymous = ordersFromMyTab(R.id.linorders_all);
        assertEquals("请登录后查看", toast());
        anonymous.finish();

        login();
        order(status.waitreceive_code, cartItem(1, 20, 1));
        OrdersActivity orders = ordersFromMyTab(R.id.txt_waitreceive);
        ListView list = orders.findViewById(R.id.lvcontent);
        assertEquals("3", statuses(list));
        // The restarted server no longer holds the order the list still shows.
        restartServer(); // its orders are gone
        clickInRow(list, 0, R.id.txtreceive);
        // Confirming receipt on that missing order must end in the error toast.
        assertEquals(orders.getString(R.string.error_operate), toast());

        clickInRow(list, 0, R.id.linitem);
        // With the server stopped, the detail screen cannot load, and it must report the failure.
        server.stop();
        next(orders, OrderDetail_Activity.class);
        assertEquals("获取信息失败", toast());
        restartServer();
    }
}
