package com.belsara.activity;

import android.view.View;

import com.zf.constant.CurrentStatic;
import com.zf.photoprint.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 10: an ID photo from the home menu is made an order, uploaded, and its size chosen for printing. */
@RunWith(RobolectricTestRunner.class)
public class IdPhotoTest extends PrintJobSupport {

    @Test
    public void idPhotoIsUploadedAndItsPrintSizeChosen() throws Exception {
        PhotoPrintDesc_ZJ_Activity page = Robolectric.buildActivity(PhotoPrintDesc_ZJ_Activity.class,
                openFromHome("证件照")).setup().get();
        page.findViewById(R.id.btnok).performClick();
        assertTrue(wasStarted(page, LoginActivity.class));
        login();
        // an order finished before leaves no current order
        CurrentStatic.currentOrder = null;
        page.findViewById(R.id.btnok).performClick();
        pick(page, photo("face", 0xff4060a0, 50, 70));

        PhotoCheck_Activity_ZJZ check = follow(page, PhotoCheck_Activity_ZJZ.class);
        assertEquals(3, check.imgitem.uploadStatus);
        JSONObject cart = api("type", "get_shopcar", "userid", "" + uid);
        JSONObject item = cart.getJSONArray("result").getJSONObject(0);
        assertEquals(11, item.getInt("ordertype"));
        assertEquals(1, item.getInt("hasuploadcount"));

        check.findViewById(R.id.txt_print).performClick();
        settle();
        View popup = popup();
        find(popup, "2寸").performClick();
        assertEquals("¥12.0", text(popup, R.id.txtprice));
        assertEquals("2寸", CurrentStatic.currentOrder.size);
        assertEquals(12.0, CurrentStatic.currentOrder.singleprice, 0);
        popup.findViewById(R.id.btnok).performClick();
        assertTrue(wasStarted(check, ShopCar_Activity.class));
    }
}
