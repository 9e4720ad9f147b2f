/*
 * Drives the famous-painting flow under Robolectric. openSunflower walks from the home menu's
 * description page through the type grid and the category grid to one painting's detail page,
 * checking each screen's text and item counts, and frames opens that page's frame popup. The first
 * test logs in, picks a frame and a count and checks the cart entry, then adds a second frame. The
 * second test checks the count's lower limit, the guest path to login, and a confirm pressed
 * before the frames have loaded.
 */
package com.belsara.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.belsara.element.Order_Child;
import com.zf.photoprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Famous paintings from the home menu: types, recommended, a category, a frame and a count into the cart. */
@RunWith(RobolectricTestRunner.class)
public class PaintingTest extends JobTestSupport {

    /** From the home menu to the sunflower's detail page. */
    MingHua_DetailActivity openSunflower() {
        // The description page reached from the home menu must show this title and price range
        // before its button leads on.
        MingHuaDesc_Activity desc = open(openFromHome(9));
        assertEquals("名画定制", text(desc, R.id.title_textView));
        assertEquals("¥ 40-100", text(desc, R.id.txtprice_page));
        desc.findViewById(R.id.btnok).performClick(); // 进入名画定制

        MingHua_Activity paintings = next(desc, MingHua_Activity.class);
        GridView types = paintings.findViewById(R.id.gridViewType);
        // Both grids hold two entries, so a change to the served catalog shows up here first.
        assertEquals(2, types.getAdapter().getCount());
        assertEquals(2, ((GridView) paintings.findViewById(R.id.gridView)).getAdapter().getCount());
        // Tapping position 0 opens the first painting type; the category page that follows must
        // describe that type.
        types.performItemClick(null, 0, 0);

        MingHuaCategory_Activity category = next(paintings, MingHuaCategory_Activity.class);
        assertEquals("文艺复兴至印象派的经典油画。", text(category, R.id.txtDesc));
        GridView works = category.findViewById(R.id.gridView);
        assertEquals(2, works.getAdapter().getCount());
        // The first work in the category opens its detail page.
        works.performItemClick(null, 0, 0);

        MingHua_DetailActivity detail = next(category, MingHua_DetailActivity.class);
        // This painting is the one every test below orders.
        assertEquals("向日葵", text(detail, R.id.txtTitle));
        assertEquals("荷兰 梵高 1888", text(detail, R.id.txtCountryAuthor));
        return detail;
    }

    View frames(MingHua_DetailActivity detail) {
        // The add-to-cart button opens the popup; settle lets the frame options arrive before the
        // content is read.
        detail.findViewById(R.id.txtaddcar).performClick();
        settle();
        // The tests read and click the popup's views directly through this content view.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void aFramedPaintingGoesIntoTheCart() throws Exception {
        // Adding to the cart needs a signed-in user; the guest case is in the second test.
        login();
        MingHua_DetailActivity detail = openSunflower();
        View popup = frames(detail);
        RadioGroup options = popup.findViewById(R.id.radio_type);
        assertEquals(2, options.getChildCount());
        // The first frame starts selected; tapping the second changes the label, the price, the
        // size and the colour.
        assertEquals("已选 黑色实木框", text(popup, R.id.txtchoose));
        options.getChildAt(1).performClick();
        assertEquals("已选 原木框", text(popup, R.id.txtchoose));
        assertEquals("¥ 299.0", text(popup, R.id.txtprice));
        assertEquals("尺寸：60x75cm", text(popup, R.id.txt_size));
        assertEquals("颜色：原木色", text(popup, R.id.txt_color));
        // From a count of one, add, add and take away give 1 → 2 → 3 → 2.
        popup.findViewById(R.id.img_add).performClick();
        popup.findViewById(R.id.img_add).performClick();
        popup.findViewById(R.id.img_jian).performClick();
        assertEquals("2", text(popup, R.id.txtcount));

        popup.findViewById(R.id.btnok).performClick();
        settle();
        assertEquals("购物车添加成功", toast());
        ShopCar_Activity cart = next(detail, ShopCar_Activity.class);
        ListView rows = cart.findViewById(R.id.lvcontent);
        assertEquals(1, rows.getAdapter().getCount());
        Order_Child item = (Order_Child) rows.getAdapter().getItem(0);
        // The cart row stores order type 9, the painting and painter as its size text, the frame
        // as its paper text, and a total of 299.0 × 2 = 598.0.
        assertEquals(9, item.ordertype);
        assertEquals("向日葵-梵高", item.size);
        assertEquals("相框:原木框", item.paper);
        assertEquals(2, item.copyCount);
        assertEquals(598.0, item.totalprice, 0.001);
        assertEquals(299.0, item.singleprice, 0.001);

        // The popup closes after a successful add, so frames has to open a fresh one for the
        // second entry.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        popup = frames(detail);
        ((RadioGroup) popup.findViewById(R.id.radio_type)).getChildAt(0).performClick();
        popup.findViewById(R.id.btnok).performClick();
        settle();
        rows = next(detail, ShopCar_Activity.class).findViewById(R.id.lvcontent);
        // The black frame makes a second row rather than joining the first, so the cart holds two.
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void countStaysAboveZeroAndAGuestIsSentToLogIn() throws Exception {
        MingHua_DetailActivity detail = openSunflower();
        View popup = frames(detail);
        // Taking away at one leaves one, so the count never drops below one.
        popup.findViewById(R.id.img_jian).performClick();
        assertEquals("1", text(popup, R.id.txtcount));
        popup.findViewById(R.id.img_add).performClick();
        ((RadioGroup) popup.findViewById(R.id.radio_type)).getChildAt(0).performClick();
        assertEquals("1", text(popup, R.id.txtcount)); // a new frame starts again from one

        // A guest's confirm adds nothing; it starts the login screen instead.
        popup.findViewById(R.id.btnok).performClick();
        settle();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        login();
        // A new detail page from the same intent after login; its confirm is tapped before settle,
        // while the frame list is still loading.
        MingHua_DetailActivity again = Robolectric.buildActivity(MingHua_DetailActivity.class, detail.getIntent()).setup().get();
        again.findViewById(R.id.txtaddcar).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnok).performClick();
        assertEquals("请等待数据加载完成", toast()); // the frames are still on their way
        settle();
        // The cart loads after settle and stays empty, because neither confirm added anything.
        ShopCar_Activity cart = Robolectric.buildActivity(ShopCar_Activity.class).setup().get();
        settle();
        assertTrue(((ListView) cart.findViewById(R.id.lvcontent)).getAdapter().isEmpty());
    }
}
