/*
 * Tests coupons against the server. coupon() gives the user a coupon with a spending limit and an
 * amount off. The coupon list appears both from the My tab, for browsing, and from the order form,
 * for choosing. On the form, the chosen coupon comes back as the coupon screen's result, which the
 * test hands to the form. The coupon then lowers the total that the created order carries.
 */
package com.belsara.activity;

import android.content.Intent;
import android.widget.ListView;

import com.belsara.element.RedBag_User;
import com.belsara.fragment.main_my;
import com.zf.photoprint.MainActivity;
import com.zf.photoprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coupons: the user's own from the My tab, claiming one, and using one on the order form. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest extends OrderTestSupport {

    /**
     * Titles read as 满{limit}减{money}; for example, a limit of 50 and money of 2 give 满50减2.
     */
    void coupon(int limit, int money) throws Exception {
        api("type", "post_allocation_redbag", "userid", "" + uid, "limit", "" + limit, "money", "" + money, "ordertype", "1");
    }

    /**
     * Joins the titles of a list's coupons in order, separated by spaces, so a whole list is
     * compared in one assertion.
     */
    static String titles(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            s.append(((RedBag_User) list.getAdapter().getItem(i)).title).append(' ');
        return s.toString().trim();
    }

    @Test
    public void theFormsCouponRowOffersCouponsWithinTheAmountAndTakesTheChosenOneOff() throws Exception {
        login();
        address();
        coupon(50, 2);
        coupon(200, 10);
        cartItem(1, 60, 1);
        Pay_Detail_Activity form = orderForm();
        // The cart item gives a 60.0 total.
        assertEquals("合计：¥60.0", text(form, R.id.txttotal));
        click(form, R.id.txt_redbag);
        Intent request = shadowOf(form).peekNextStartedActivity();
        MyRedBag_Activity coupons = next(form, MyRedBag_Activity.class);
        // The form passes its total as the limit extra, so only coupons with a limit up to 60 are
        // offered: 满50减2 qualifies and 满200减10 doesn't.
        assertEquals(60.0, request.getDoubleExtra("limit", 0), 0);
        ListView list = coupons.findViewById(R.id.listview);
        assertEquals("满50减2", titles(list));
        list.performItemClick(null, 0, 0);
        assertTrue(coupons.isFinishing());
        // Feeds the coupon screen's result back to the form, which gives 60.0 − 2.0 = 58.0.
        shadowOf(form).receiveResult(request, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("2.0元", text(form, R.id.txt_redbag));
        assertEquals("合计：¥58.0", text(form, R.id.txttotal));

        chooseAddress(form);
        click(form, R.id.txt_submitOrder);
        Pay_Activity pay = next(form, Pay_Activity.class);
        assertEquals("需支付：58.00元", text(pay, R.id.txtprice));
        // The order on the server carries the discounted total.
        assertEquals(58.0, serverOrder(pay.getIntent().getStringExtra("orderId")).getDouble("totalprice"), 0);
    }

    @Test
    public void myCouponsListsTheUsersAndACouponOnOfferIsClaimedOnce() throws Exception {
        login();
        coupon(100, 5);
        MainActivity main = openMain();
        tab(main, 4, main_my.class).findViewById(R.id.linRedBag).performClick();
        MyRedBag_Activity mine = next(main, MyRedBag_Activity.class);
        ListView list = mine.findViewById(R.id.listview);
        assertEquals("满100减5", titles(list));
        list.performItemClick(null, 0, 0);
        assertFalse(mine.isFinishing()); // browsing, not choosing

        click(mine, R.id.txt_toredbag);
        RedBagActivity offer = next(mine, RedBagActivity.class);
        ListView offered = offer.findViewById(R.id.listview);
        // The offer list shows the coupons on offer, and the first, 满50减2, is claimed.
        assertEquals("满50减2 满200减10 满60减1", titles(offered));
        offered.performItemClick(null, 0, 0);
        settle();
        assertEquals("领取成功", toast());
        // A second claim of the same coupon is refused.
        offered.performItemClick(null, 0, 0);
        settle();
        assertEquals(offer.getString(R.string.error_operate), toast());

        // A fresh screen lists the claimed coupon after the one the user already had.
        MyRedBag_Activity again = Robolectric.buildActivity(MyRedBag_Activity.class, mine.getIntent()).setup().get();
        settle();
        assertEquals("满100减5 满50减2", titles((ListView) again.findViewById(R.id.listview)));
    }

    @Test
    public void loggedOutMyCouponsAsksForALogin() {
        Robolectric.buildActivity(MyRedBag_Activity.class).setup();
        assertEquals("请登录后查看", toast());
    }
}
