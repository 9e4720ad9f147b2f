/*
 * Drives checkout from the cart tab. It checks the order form's item list, freight and total,
 * choosing an address, a note, submitting, the pay screen, and the order stored on the server.
 * Cart items and addresses are created through the server API before the screens open. It also
 * covers refused submissions (no item checked, no address, an item already ordered) and a total
 * built either from the server's postage settings or from the form's own fallbacks.
 */
package com.belsara.activity;

import android.widget.EditText;

import com.belsara.fragment.main_car;
import com.zf.photoprint.MainActivity;
import com.zf.photoprint.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The order form from the cart: items, an address, a note, freight and total, submit, then the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderFormTest extends OrderTestSupport {

    @Test
    public void cartCheckoutFillsTheFormAndSubmitsAnOrderAwaitingPayment() throws Exception {
        login();
        address();
        // A ¥30 cart item with two photos uploaded; its id is checked against the order's child
        // below.
        long item = cartItem(1, 30, 2);
        Pay_Detail_Activity form = orderForm();
        assertEquals(1, ((android.widget.ListView) form.findViewById(R.id.lv_orderchild)).getAdapter().getCount());
        // 30 plus freight 8 gives the total of 38.
        assertEquals("¥30.0 运费：¥8.0 合计：¥38.0", text(form, R.id.txt_pricenopost) + " "
                + text(form, R.id.txt_postprice) + " " + text(form, R.id.txttotal));

        chooseAddress(form);
        assertEquals("张三 上海市上海市徐汇区漕溪北路1号", text(form, R.id.txtname) + " " + text(form, R.id.txtaddress));
        ((EditText) form.findViewById(R.id.editnote)).setText("周末送");
        click(form, R.id.txt_submitOrder);
        Pay_Activity pay = next(form, Pay_Activity.class);
        assertEquals("需支付：38.00元", text(pay, R.id.txtprice));
        assertEquals("detail", pay.getIntent().getStringExtra("source"));

        JSONObject order = serverOrder(pay.getIntent().getStringExtra("orderId"));
        // The stored order must keep the shown total and freight, status 1 and the note.
        assertEquals("38.0 8.0 1 周末送", order.getDouble("totalprice") + " " + order.getDouble("postprice") + " "
                + order.getInt("status") + " " + order.getString("note"));
        assertEquals(item, order.getJSONArray("childorder").getJSONObject(0).getLong("id"));
        // Items that were ordered must leave the server's cart.
        assertEquals(0, api("type", "get_shopcar", "userid", "" + uid).getInt("count"));
    }

    @Test
    public void checkoutNeedsAnItemAndAnAddressAndARefusedOrderStaysOnTheForm() throws Exception {
        login();
        address();
        long item = cartItem(1, 30, 1);
        MainActivity main = openMain();
        // Tab 3 is the cart; confirming with no row checked must toast and start no screen.
        tab(main, 3, main_car.class).findViewById(R.id.txtok).performClick();
        assertEquals("请选择商品", toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        Pay_Detail_Activity form = orderForm();
        click(form, R.id.txt_submitOrder);
        assertEquals(form.getString(R.string.error_address), toast());
        chooseAddress(form);
        // This puts the item into a status-1 order on the server, so the form's submission is
        // refused.
        order(1, item); // the item was ordered meanwhile (another phone)
        click(form, R.id.txt_submitOrder);
        assertEquals("提交订单失败", toast());
        // A refused submission must not open the pay screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void theTotalWithFreightIsPostedWithNoThresholdAndWithoutAPostageAnswer() throws Exception {
        // Freight 8 with a threshold of 0 charges freight on a ¥50 item: 50 + 8 = 58.
        postsTheTotalShown(new JSONObject().put("freight", 8).put("freePrice", 0), 50, 58.0);
        // a server that can't answer the postage call: the form's own freight and threshold
        postsTheTotalShown(new JSONObject(), 30, 38.0);
    }

    /** With that postage on the server, a cart item of that price is ordered at that total, as the form showed. */
    private void postsTheTotalShown(JSONObject postage, double item, double total) throws Exception {
        // The server is restarted with the altered catalog so the postage answer takes effect for
        // this round.
        JSONObject c = catalog();
        c.put("postage", postage);
        stopServer();
        startServer(c);
        login();
        address();
        cartItem(1, item, 1);
        Pay_Detail_Activity form = orderForm();
        assertEquals("合计：¥" + total, text(form, R.id.txttotal));
        chooseAddress(form);
        click(form, R.id.txt_submitOrder);
        Pay_Activity pay = next(form, Pay_Activity.class);
        // The stored total must equal the one shown; the pay screen formats it to two decimals,
        // for example 58.0 as "58.00".
        assertEquals(total, serverOrder(pay.getIntent().getStringExtra("orderId")).getDouble("totalprice"), 0);
        assertEquals(String.format("需支付：%.2f元", total), text(pay, R.id.txtprice));
    }
}
