/*
 * Exercises the pay screen against the test server, where no payment can succeed. payFromOrderList
 * reaches the pay screen through the unpaid orders list. The tests then try Alipay, the WeChat H5
 * page with its confirm-on-return popup, and a sign request for an unknown order. Each test checks
 * what the app shows and that the server order stays awaiting payment.
 */
package com.belsara.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zf.constant.status;
import com.zf.photoprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import http.net.http.netType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying an order. Nothing here can pay: Alipay answers unpaid and the order stays awaiting payment. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends OrderTestSupport {

    /** My tab → 待付款 → the order's pay button. */
    Pay_Activity payFromOrderList() {
        // ordersFromMyTab opens the orders list for the given tab; the pay button of its first row
        // opens the pay screen for that order.
        OrdersActivity orders = ordersFromMyTab(R.id.txt_waitpay);
        clickInRow((ListView) orders.findViewById(R.id.lvcontent), 0, R.id.txtpay);
        return next(orders, Pay_Activity.class);
    }

    @Test
    public void alipayAnswersUnpaidSoThePaymentFailedMessageShowsAndTheOrderStaysUnpaid() throws Exception {
        login();
        // One cart item at price 50 with count 1 gives the 50.00 shown on the pay screen.
        String id = order(status.waitpay_code, cartItem(1, 50, 1));
        Pay_Activity pay = payFromOrderList();
        assertEquals("需支付：50.00元", text(pay, R.id.txtprice));
        // No method is chosen, so confirm goes the Alipay way; the unpaid answer toasts the
        // pay_error string and the screen stays open.
        click(pay, R.id.txtok);
        waitFor(() -> pay.getString(R.string.pay_error).equals(toast()));
        assertFalse(pay.isFinishing());
        // The server keeps the order in the awaiting-payment status.
        assertEquals(status.waitpay_code, serverOrder(id).getInt("status"));
    }

    @Test
    public void wechatH5OpensTheServersPayPageWithoutWechatAppAndItsConfirmClosesThePayScreens() throws Exception {
        login();
        String id = order(status.waitpay_code, cartItem(1, 50, 1));
        Pay_Activity pay = payFromOrderList();
        // linwx selects WeChat, so confirm starts the H5 pay page.
        click(pay, R.id.linwx);
        click(pay, R.id.txtok);
        Intent h5 = shadowOf(pay).peekNextStartedActivity();
        assertEquals(Pay_Activity_wxH5.class.getName(), h5.getComponent().getClassName());
        ActivityController<Pay_Activity_wxH5> page = Robolectric.buildActivity(Pay_Activity_wxH5.class, h5).setup();
        WebView web = page.get().findViewById(R.id.webview);
        // The page loads the server's wxpay page, whose address comes from the API address with
        // /api swapped for /page/wxpay, and sends the site root as Referer.
        assertEquals(netType.http_url.replace("/api", "/page/wxpay"), shadowOf(web).getLastLoadedUrl());
        assertEquals(netType.http_url.replace("/api", "/"), shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        // From here a started intent must resolve to an installed activity, and none handles
        // weixin: links.
        shadowOf(app).checkActivities(true); // no WeChat app here
        // The client takes over the weixin: link and, finding no app for it, toasts the
        // install-WeChat message.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertEquals("系统检测未安装微信，请先安装微信或者用支付宝支付", toast());

        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        // Focus before the page has ever been left shows no confirmation, so the latest popup is
        // still the same object.
        page.windowFocusChanged(true);
        assertEquals(before, shadowOf(app).getLatestPopupWindow()); // nothing is asked before paying
        // Leaving and returning through the whole lifecycle is what makes focus show the
        // confirmation popup.
        page.pause().stop().restart().start().resume().windowFocusChanged(true); // back from WeChat
        PopupWindow asked = shadowOf(app).getLatestPopupWindow();
        assertTrue(asked.isShowing());
        asked.dismiss(); // touched outside
        // After a dismiss, focus alone does not bring the popup back; another pause and resume
        // does.
        page.windowFocusChanged(true);
        assertEquals(asked, shadowOf(app).getLatestPopupWindow());
        page.pause().resume().windowFocusChanged(true);
        asked = shadowOf(app).getLatestPopupWindow();
        // Confirming sets result code 1, finishes the page and broadcasts Order_Update with the
        // awaiting-shipment status.
        asked.getContentView().findViewById(R.id.txtok_alert).performClick();
        settle();
        assertEquals(1, shadowOf(page.get()).getResultCode());
        assertTrue(page.get().isFinishing());
        Intent update = shadowOf(app).getBroadcastIntents().stream().filter(i -> "Order_Update".equals(i.getAction())).findFirst().get();
        assertEquals(status.waitsend_code, update.getIntExtra("orderstatus", 0));
        // The pay screen finishes when the H5 page returns code 1, yet the server order is
        // untouched because nothing was paid.
        shadowOf(pay).receiveResult(h5, 1, null);
        assertTrue(pay.isFinishing());
        assertEquals(status.waitpay_code, serverOrder(id).getInt("status"));
    }

    @Test
    public void aRefusedSignIsToldAndBackFromTheFormsPayOpensTheUnpaidOrders() throws Exception {
        login();
        // Built directly with an order id the server doesn't know, and with detail as its source.
        Pay_Activity pay = Robolectric.buildActivity(Pay_Activity.class, new Intent(app, Pay_Activity.class)
                .putExtra("userId", uid).putExtra("orderId", "no-such-order").putExtra("price", 9.5)
                .putExtra("source", "detail")).setup().get();
        settle();
        click(pay, R.id.linwx);
        click(pay, R.id.txtok);
        // The sign is refused, so the failure toast shows and no pay page starts.
        assertEquals("调起支付失败", toast());
        assertNull(shadowOf(pay).getNextStartedActivity());

        // Back on a screen whose source is detail opens the orders list on the unpaid filter and
        // closes the pay screen.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent orders = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrdersActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(status.waitpay_code, orders.getIntExtra("order_status", 0));
        assertTrue(pay.isFinishing());
    }
}
