/*
 * Orders a photo book the way a user does. templates takes the photo book page's popup through its
 * option load, picks a page count and a format, checks the price, and opens the template list. The
 * first test fills a template with picked photos, replaces one, checks the copy price and waits
 * for the upload into the cart. The other tests cover the blank template's photo count and an
 * option reply that arrives after the page is closed.
 */
package com.belsara.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.ListView;

import com.zf.constant.CurrentStatic;
import com.zf.photoprint.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A photo book from a template, checked, and uploaded into the cart. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBookTest extends PrintJobSupport {

    @Test
    public void photoBookFromATemplateGoesIntoTheCart() throws Exception {
        login();
        PhotoBook_Template_Activity templates = templates();
        GridView grid = templates.findViewById(R.id.listview);
        // The second template's cell shows its page and photo counts; the test then orders with
        // that template.
        assertEquals("20页(22张照片)", text(grid.getAdapter().getView(1, null, grid), R.id.txtcount));
        grid.performItemClick(null, 1, 1);

        // follow skips the intents started before the preview page.
        PhotoBook_Template_Detail_Activity preview = follow(templates, PhotoBook_Template_Detail_Activity.class);
        assertEquals(3, ((ListView) preview.findViewById(R.id.listview)).getAdapter().getCount());
        preview.findViewById(R.id.btnok).performClick();
        // The preview's confirm opens the picker, and 22 photos fill the template.
        pick(preview, photos(22));

        PhotoBook_Check check = follow(preview, PhotoBook_Check.class);
        GridView photos = check.findViewById(R.id.gridview);
        // The check grid lists the cover, then the back cover, then the content photos.
        assertEquals("封面照片1", text(photos.getAdapter().getView(0, null, photos), R.id.txtname));
        assertEquals("封底照片1", text(photos.getAdapter().getView(1, null, photos), R.id.txtname));
        assertEquals("内容照片", text(photos.getAdapter().getView(2, null, photos), R.id.txtname));
        // Tapping a content photo opens the picker again; the photo picked replaces the one at
        // index 2.
        photos.performItemClick(null, 2, 2);
        pick(check, photo("other", 0xffff0000, 40, 40));
        assertEquals(app.getCacheDir() + "/other.jpg", check.imageItems.get(2).getImagePath());
        clickMenu(check, "下一步");
        OrderSubmit_Activity left = follow(check, OrderSubmit_Activity.class);
        // One extra copy doubles the price: 68 × 2 = 136.
        left.findViewById(R.id.img_add).performClick();
        assertEquals("¥136.00", text(left, R.id.txt_totalPrice));
        left.finish(); // back, and on again: one copy

        // A new submit screen starts again from one copy, so the price is back to 68.00.
        clickMenu(check, "下一步");
        OrderSubmit_Activity submit = follow(check, OrderSubmit_Activity.class);
        assertEquals("(旅行时光)", text(submit, R.id.txtphotocount));
        assertEquals("¥68.00", text(submit, R.id.txt_totalPrice));
        submit.findViewById(R.id.txtaddcar).performClick();
        PhotoUpload_Activity upload = follow(submit, PhotoUpload_Activity.class);
        // Index 21 is the last of the 22 photos; status 3 on it marks the upload as done.
        waitFor(() -> upload.imageItems.get(21).uploadStatus == 3);
        // The server's cart holds the book as order type 3 with all 22 photos uploaded.
        JSONObject item = api("type", "get_shopcar", "userid", "" + uid).getJSONArray("result").getJSONObject(0);
        assertEquals(3, item.getInt("ordertype"));
        assertEquals(22, item.getInt("hasuploadcount"));
        assertEquals(68.0, item.getDouble("totalprice"), 0);
    }

    @Test
    public void blankTemplateAsksForItsPhotoCount() throws Exception {
        login();
        PhotoBook_Template_Activity templates = templates();
        ((GridView) templates.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // The blank template sets the required photo count to 22 before the picker opens.
        assertEquals(22, CurrentStatic.maxPhotoCount);
        pick(templates, photos(1));
        PhotoBook_Check check = follow(templates, PhotoBook_Check.class);
        clickMenu(check, "下一步");
        // With one photo instead of 22, next is refused with the required-count toast and no
        // submit screen starts.
        assertEquals("要求照片数22张，请重新选择", toast());
        assertFalse(wasStarted(check, OrderSubmit_Activity.class));
    }

    @Test
    public void closingTheBookPageDropsItsOptionRequest() {
        ActivityController<Desc_Photobook_Activity> page = Robolectric.buildActivity(Desc_Photobook_Activity.class,
                openFromHome("照片书")).setup();
        // The confirm starts the option request, and the page is destroyed before settle delivers
        // the reply.
        page.get().findViewById(R.id.btnok).performClick();
        RadioGroup sizes = popup().findViewById(R.id.radio_size);
        page.pause().stop().destroy();
        settle();
        // A reply that arrives after destroy adds no size options to the radio group.
        assertEquals(0, sizes.getChildCount());
    }

    /** The photo book page's choice popup, then its template list. */
    private PhotoBook_Template_Activity templates() {
        PhotoPrintDesc_Photobook_Activity page = Robolectric.buildActivity(PhotoPrintDesc_Photobook_Activity.class,
                openFromHome("照片书")).setup().get();
        page.findViewById(R.id.btnok).performClick();
        // Confirming in the popup before the options load only toasts the wait message.
        popup().findViewById(R.id.btnok).performClick();
        assertEquals("请等待数据加载完成", toast());
        settle();
        View popup = popup();
        // The 30-page choice costs 88.0; the landscape format then sets 20 pages, its 8-inch size
        // and 68.0 on the current order.
        find(popup, "30页").performClick();
        assertEquals("¥ 88.0", text(popup, R.id.txtprice));
        find(popup, "横版").performClick();
        assertEquals("20页", CurrentStatic.currentOrder.paper);
        assertEquals("尺寸：成品 25x20cm", text(popup, R.id.txt_sizedesc));
        assertEquals("8寸精装横版", CurrentStatic.currentOrder.size);
        assertEquals(68.0, CurrentStatic.currentOrder.totalprice, 0);
        // With a choice made, confirm opens the template list.
        popup.findViewById(R.id.btnok).performClick();
        return follow(page, PhotoBook_Template_Activity.class);
    }
}
