/*
 * Runs the ID photo flow against the test server. It checks the login gate, picking a 50×70 face
 * photo, saving it to the Pictures folder, and choosing a print size in the popup. It then reads
 * the cart row both on screen and through the server's cart API.
 */
package com.belsara.activity;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.zf.constant.CurrentStatic;
import com.zf.photoprint.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An ID photo from the home menu is saved, its print size chosen, and it goes into the cart uploaded. */
@RunWith(RobolectricTestRunner.class)
public class IdPhotoTest extends PrintJobSupport {

    @Test
    public void idPhotoIsUploadedAndItsPrintSizeChosen() throws Exception {
        PhotoPrintDesc_ZJ_Activity page = Robolectric.buildActivity(PhotoPrintDesc_ZJ_Activity.class,
                openFromHome("证件照")).setup().get();
        // While logged out, the first confirm must start LoginActivity instead of the picker.
        page.findViewById(R.id.btnok).performClick();
        assertTrue(wasStarted(page, LoginActivity.class));
        login();
        // an order finished before leaves no current order
        CurrentStatic.currentOrder = null;
        page.findViewById(R.id.btnok).performClick();
        // The 50×70 size lets the saved copy below be checked by its width.
        pick(page, photo("face", 0xff4060a0, 50, 70));

        PhotoCheck_Activity_ZJZ check = follow(page, PhotoCheck_Activity_ZJZ.class);
        check.findViewById(R.id.txt_download).performClick();
        assertEquals("下载成功！", toast());
        // saved[0] assumes this download is the only file in that folder.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pingtu").listFiles();
        assertEquals(50, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());

        clickMenu(check, "下一步");
        settle();
        View popup = popup();
        find(popup, "2寸").performClick();
        // Choosing the 2-inch size updates both the price and the chosen-option text in the popup.
        assertEquals("¥12.0", text(popup, R.id.txtprice));
        assertEquals("已选 2寸光面蓝底", text(popup, R.id.txtchoose));
        popup.findViewById(R.id.btnok).performClick();
        // The cart is opened only after the item's upload status reaches 3, so the row can already
        // report one uploaded photo.
        waitFor(() -> check.imgitem.uploadStatus == 3);
        ListView cart = follow(check, ShopCar_Activity.class).findViewById(R.id.lvcontent);
        View row = cart.getAdapter().getView(0, null, cart);
        assertEquals("2寸 光面 蓝底 已上传1张 ¥12.0", text(row, R.id.txtdetail) + " "
                + text(row, R.id.txtphotocount) + " " + text(row, R.id.txttotalprice));
        JSONObject item = api("type", "get_shopcar", "userid", "" + uid).getJSONArray("result").getJSONObject(0);
        // The server must hold ordertype 11, and the size, price and counts from the popup and the
        // single uploaded photo.
        assertEquals(11, item.getInt("ordertype"));
        assertEquals("2寸", item.getString("size"));
        assertEquals(12.0, item.getDouble("totalprice"), 0);
        assertEquals(1, item.getInt("photocount"));
        assertEquals(1, item.getInt("hasuploadcount"));
    }
}
