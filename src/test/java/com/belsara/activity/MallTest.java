/*
 * Tests the mall tab: opening the first of three products, choosing an option and a count in its
 * popup, and adding to the cart, both logged in and as a guest. openFrame leaves the product page
 * with its option popup open. Each test then reads the popup through the app's latest popup window
 * and checks the cart through its adapter's Order_Child items.
 */
package com.belsara.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.belsara.element.Order_Child;
import com.belsara.fragment.main_shop;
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

/** The mall tab: products, a product's options and count into the cart. */
@RunWith(RobolectricTestRunner.class)
public class MallTest extends JobTestSupport {

    /** The mall tab's first product page, its option popup open. */
    ShopProductDetail openFrame() {
        MainActivity main = openMain();
        // Tab index 1 of the main screen holds the mall fragment.
        GridView products = tab(main, 1, main_shop.class).findViewById(R.id.gridView);
        assertEquals(3, products.getAdapter().getCount());
        // The catalog has three products, and position 0 is the frame priced at 39.
        products.performItemClick(null, 0, 0);
        ShopProductDetail detail = next(main, ShopProductDetail.class);
        View page = detail.getWindow().getDecorView();
        assertEquals("木质相框", text(page, R.id.txttitle_page));
        assertEquals("¥ 39.0", text(page, R.id.txtprice_page));
        // The page's confirm button opens the option popup; settle lets it appear before it is
        // read.
        detail.findViewById(R.id.btnok).performClick();
        settle();
        return detail;
    }

    @Test
    public void aProductOptionAndCountGoIntoTheCart() throws Exception {
        login();
        ShopProductDetail detail = openFrame();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        RadioGroup options = popup.findViewById(R.id.radio_type);
        assertEquals(2, options.getChildCount());
        // The second option must change the chosen text, the price (39 to 45) and the material
        // shown.
        options.getChildAt(1).performClick();
        assertEquals("已选 7寸 原木色", text(popup, R.id.txtchoose));
        assertEquals("¥ 45.0", text(popup, R.id.txtprice));
        assertEquals("松木", text(popup, R.id.txt_material));
        // The count starts at 1, so one tap of plus gives 2.
        popup.findViewById(R.id.img_add).performClick();
        assertEquals("2", text(popup, R.id.txtcount));

        popup.findViewById(R.id.btnok).performClick();
        settle();
        assertEquals("购物车添加成功", toast());
        ShopCar_Activity cart = next(detail, ShopCar_Activity.class);
        ListView rows = cart.findViewById(R.id.lvcontent);
        assertEquals(1, rows.getAdapter().getCount());
        Order_Child item = (Order_Child) rows.getAdapter().getItem(0);
        // The cart item keeps the product name in size, the option text in paper and "101" in
        // material; the total is 2 × 45 = 90.
        assertEquals(99, item.ordertype);
        assertEquals("木质相框", item.size);
        assertEquals("7寸 原木色", item.paper);
        assertEquals("101", item.material);
        assertEquals(2, item.copyCount);
        assertEquals(90.0, item.totalprice, 0.001);
        assertEquals(45.0, item.singleprice, 0.001);

        // Adding to the cart must close the popup, so the page's button is pressed again to reopen
        // it.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        detail.findViewById(R.id.btnok).performClick();
        settle();
        popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((RadioGroup) popup.findViewById(R.id.radio_type)).getChildAt(0).performClick();
        popup.findViewById(R.id.btnok).performClick();
        settle();
        rows = next(detail, ShopCar_Activity.class).findViewById(R.id.lvcontent);
        // A second add, with the first option, must give a second cart row.
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void aGuestIsSentToLogInAndNothingIsAdded() throws Exception {
        ShopProductDetail detail = openFrame();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.img_jian).performClick();
        // Minus at a count of 1 must leave it at 1.
        assertEquals("1", text(popup, R.id.txtcount));
        popup.findViewById(R.id.btnok).performClick();
        settle();
        // As a guest, confirming must start LoginActivity instead of adding.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        login();
        // After login the product page is rebuilt from the same intent, so its options are fetched
        // again.
        ShopProductDetail again = Robolectric.buildActivity(ShopProductDetail.class, detail.getIntent()).setup().get();
        again.findViewById(R.id.btnok).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnok).performClick();
        assertEquals("请等待数据加载完成", toast()); // the options are still on their way
        settle();
        ShopCar_Activity cart = Robolectric.buildActivity(ShopCar_Activity.class).setup().get();
        settle();
        // Neither attempt may have put anything into the cart.
        assertTrue(((ListView) cart.findViewById(R.id.lvcontent)).getAdapter().isEmpty());
    }
}
