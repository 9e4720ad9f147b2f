/*
 * Exercises the shopping cart against the test server. Items are created directly with the
 * post_create_order_child call, then the cart tab or cart screen is opened and its rows, totals,
 * delete and checkout buttons are clicked. Afterwards the tests check the server's get_shopcar
 * result. An item with fewer uploaded photos than its photo count turns the row's delete button
 * into a retry that opens the add-photo screen. retry() drives that screen with the static list of
 * failed uploads in CurrentStatic.
 */
package com.belsara.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belsara.element.ImageItem;
import com.belsara.element.Order_Child;
import com.belsara.fragment.main_car;
import com.zf.constant.CurrentStatic;
import com.zf.photoprint.MainActivity;
import com.zf.photoprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The cart lists, totals, deletes, shows and checks out its items, and takes the missing photos. */
@RunWith(RobolectricTestRunner.class)
public class CartTest extends PrintJobSupport {

    @Test
    public void cartTabSelectsTotalsDeletesShowsPhotosAndChecksOut() throws Exception {
        login();
        // The 30.0 item has two photos, both uploaded. The 15.0 item is created after it and
        // appears as row 0, as the next assertion shows.
        long first = cartItem(30, 2, 2);
        cartItem(15, 1, 1);
        MainActivity main = openMain();
        View car = tab(main, 3, main_car.class);
        ListView rows = car.findViewById(R.id.lvcontent);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("已上传1张 ¥15.0 删除", text(row(rows, 0), R.id.txtphotocount) + " "
                + text(row(rows, 0), R.id.txttotalprice) + " " + text(row(rows, 0), R.id.txtdel));

        // Checking only the 15.0 row leaves the total below the 40.0 free-postage threshold by
        // 40.0 − 15.0 = 25.0.
        row(rows, 0).findViewById(R.id.chk).performClick();
        assertEquals("合计：15.0 订单满40.0元即可免邮费,还差25.0元", text(car, R.id.txttotal) + " " + text(car, R.id.txt_postprice_desc));
        // With both rows checked the total is 15.0 + 30.0 = 45.0, which passes the threshold, so
        // postage is waived.
        row(rows, 1).findViewById(R.id.chk).performClick();
        assertEquals("合计：45.0 订单已满40.0元,已免邮费", text(car, R.id.txttotal) + " " + text(car, R.id.txt_postprice_desc));
        // Unchecking row 0 leaves the 30.0 from row 1.
        row(rows, 0).findViewById(R.id.chk).performClick();
        assertEquals("合计：30.0", text(car, R.id.txttotal));

        row(rows, 1).findViewById(R.id.linitem).performClick();
        // Row 1 is the first created item, so clicking it opens the detail screen with that id as
        // the childid extra.
        assertEquals("" + first, follow(main, PhotoDetail_Activity.class).getIntent().getStringExtra("childid"));

        // Deleting row 0 removes the 15.0 item on the server as well, leaving only the first item.
        row(rows, 0).findViewById(R.id.txtdel).performClick();
        settle();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, api("type", "get_shopcar", "userid", "" + uid).getInt("count"));
        assertEquals("" + first, api("type", "get_shopcar", "userid", "" + uid)
                .getJSONArray("result").getJSONObject(0).getString("id"));

        // Checkout is refused until a row is checked again.
        car.findViewById(R.id.txtok).performClick();
        assertEquals("请选择商品", toast());
        row(rows, 0).findViewById(R.id.chk).performClick();
        car.findViewById(R.id.txtok).performClick();
        Bundle bundle = follow(main, Pay_Detail_Activity.class).getIntent().getBundleExtra("bundle");
        // The form receives the sum before postage and one child order for the single checked row.
        assertEquals(30.0, bundle.getDouble("totalPrice_noPostPrice"), 0);
        assertEquals(1, ((List<?>) bundle.getSerializable("orders")).size());
    }

    @Test
    public void cartScreenTakesTheMissingPhotosOfAnItem() throws Exception {
        login();
        // A 2.7 item of three photos with one uploaded, so two are missing.
        cartItem(2.7, 3, 1);
        ShopCar_Activity car = Robolectric.buildActivity(ShopCar_Activity.class).setup().get();
        settle();
        ListView rows = car.findViewById(R.id.lvcontent);
        View row = row(rows, 0);
        // An incomplete item shows its missing count and a retry label on the delete button, and
        // its checkbox is hidden.
        assertEquals("/有2张上传失败 重新上传", text(row, R.id.txthasupload) + " " + text(row, R.id.txtdel));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.chk).getVisibility());

        row.findViewById(R.id.txtdel).performClick();
        AddNewPhotoActivity add = follow(car, AddNewPhotoActivity.class);
        assertEquals("还需再上传2张", text(add, R.id.txttitle));
        assertEquals("添加照片", text(add, R.id.txtupload));
        // Picking two photos starts the upload, and the button text shows progress until the
        // screen finishes.
        add.findViewById(R.id.txtupload).performClick();
        pick(add, photos(2));
        assertEquals("正在上传，请稍等...", text(add, R.id.txtupload));
        // The upload completes asynchronously, so the test polls until the screen closes and then
        // settles the cart's reload.
        waitFor(add::isFinishing);
        settle();
        assertEquals("删除", text(row(rows, 0), R.id.txtdel));
        // All three photos are now on the server, which is why the row's button reads delete
        // again.
        assertEquals(3, api("type", "get_shopcar", "userid", "" + uid).getJSONArray("result").getJSONObject(0).getInt("hasuploadcount"));
    }

    @Test
    public void addedPhotosThatFailStayForTheRetry() throws Exception {
        login();
        // The order handed to the add-photo screen mirrors the cart item: three photos, one
        // uploaded.
        Order_Child order = new Order_Child();
        order.id = cartItem(2.7, 3, 1);
        order.photoCount = 3;
        order.hasuploadcount = 1;
        // a photo with no file path can't be compressed, and the server refuses its upload
        ImageItem pathless = new ImageItem(), good = new ImageItem();
        good.setImagePath(photos(1)[0].getPath());
        // The failed list is a shared static, and the retry reads and rewrites it in place.
        CurrentStatic.ImagesUploadFailed.addAll(Arrays.asList(pathless, good));
        retry(order);
        // Only the good photo was uploaded and dropped from the list, the pathless one stays, and
        // the server count rises from 1 to 2.
        assertEquals(Collections.singletonList(pathless), CurrentStatic.ImagesUploadFailed);
        assertEquals(2, api("type", "get_shopcar", "userid", "" + uid).getJSONArray("result").getJSONObject(0).getInt("hasuploadcount"));

        // an item the server no longer holds: the upload is refused and the photo stays
        order.id = order.id + 1000;
        // Replacing index 0 leaves the list holding only the good photo before the second retry.
        CurrentStatic.ImagesUploadFailed.set(0, good);
        retry(order);
        assertEquals(Collections.singletonList(good), CurrentStatic.ImagesUploadFailed);
    }

    @Test
    public void leavingTheCartTabBeforeARefusedDeleteIsAnsweredIsSafe() throws Exception {
        login();
        long id = cartItem(15, 1, 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        View car = tab(main.get(), 3, main_car.class);
        // meanwhile the item was ordered on another phone, so the server refuses to delete it
        api("type", "post_create_order_parent", "id", "T" + id, "userid", "" + uid, "child_ids", id + ",", "totalprice", "15");
        row(car.findViewById(R.id.lvcontent), 0).findViewById(R.id.txtdel).performClick();
        // The activity is destroyed before the refused reply arrives; settle() then delivers it,
        // and the test passes as long as nothing throws.
        main.pause().stop().destroy();
        settle();
    }

    /** Opens the screen for the order's missing photos and uploads the failed list again. */
    private static void retry(Order_Child order) {
        // The order travels as the "order" extra. With failed photos waiting, the button reads
        // 点击上传, and clicking it uploads them with no picker.
        AddNewPhotoActivity add = Robolectric.buildActivity(AddNewPhotoActivity.class, new Intent().putExtra("order", order)).setup().get();
        assertEquals("点击上传", text(add, R.id.txtupload));
        add.findViewById(R.id.txtupload).performClick();
        // The screen finishes in both the accepted and the refused case, so the wait ends either
        // way.
        waitFor(add::isFinishing);
    }

    @Test
    public void cartAsksForLoginAndTheUploadScreenForAValidItem() throws Exception {
        // Without a login the cart shows a login toast and stays empty.
        ShopCar_Activity car = Robolectric.buildActivity(ShopCar_Activity.class).setup().get();
        assertEquals("请登录", toast());
        settle();
        assertEquals(0, ((ListView) car.findViewById(R.id.lvcontent)).getAdapter().getCount());
        // An Intent with no "order" extra is rejected by the upload screen.
        Robolectric.buildActivity(AddNewPhotoActivity.class, new Intent()).setup();
        assertEquals("订单不合法", toast());
    }

    /** A cart item of that total and photo count, with that many photos uploaded. */
    private long cartItem(double total, int photos, int uploaded) throws Exception {
        // The single price is total / photos, for example 30 / 2 = 15.0, and the returned orderid
        // identifies the cart item.
        long id = api("type", "post_create_order_child", "userid", "" + uid, "ordertype", "1", "size", "6寸",
                "material", "光面", "paper", "富士", "photocount", "" + photos, "copycount", "1",
                "singleprice", "" + total / photos, "totalprice", "" + total).getLong("orderid");
        // Each uploaded photo is posted with the decimal string of Color.BLUE as its file field.
        for (int i = 0; i < uploaded; i++)
            api("type", "post_uploadphoto", "userid", "" + uid, "orderid", "" + id, "file", "" + Color.BLUE);
        return id;
    }

    /**
     * Builds a fresh row view from the adapter with no view to recycle, so it reflects the
     * adapter's current data.
     */
    private static View row(ListView rows, int position) {
        return rows.getAdapter().getView(position, null, rows);
    }
}
