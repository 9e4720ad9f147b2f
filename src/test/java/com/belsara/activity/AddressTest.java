/*
 * Drives the address screens end to end under Robolectric. The My tab opens the address list, and
 * the add button starts the edit screen. The region wheel popup fills the city line, and saving
 * posts the address, which the test reads back through the get_address call. The list reloads only
 * after the test feeds the edit screen's result back to it with receiveResult and lets pending
 * work settle.
 */
package com.belsara.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belsara.element.Address;
import com.belsara.fragment.main_my;
import com.zf.photoprint.MainActivity;
import com.zf.photoprint.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The addresses, from the My tab: add one with the region wheel, then edit it. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends OrderTestSupport {

    /**
     * Returns the user's first saved address, or null when the result array is empty, because
     * optJSONObject(0) yields null for a missing index; the validation test relies on that null to
     * prove nothing was saved.
     */
    JSONObject saved() throws Exception {
        return api("type", "get_address", "userid", "" + uid).getJSONArray("result").optJSONObject(0);
    }

    /**
     * Builds and starts the edit screen from the caller's Intent, which can carry an existing
     * address as the "address" extra, then types a fixed receiver name plus the given phone and
     * detail.
     */
    Address_Edit_Activity fill(Intent i, String phone, String detail) {
        Address_Edit_Activity edit = Robolectric.buildActivity(Address_Edit_Activity.class, i).setup().get();
        ((EditText) edit.findViewById(R.id.edit_shr)).setText("张三");
        ((EditText) edit.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) edit.findViewById(R.id.edit_detail)).setText(detail);
        return edit;
    }

    @Test
    public void myTabAddsAnAddressWithTheRegionWheelThenEditsIt() throws Exception {
        login();
        MainActivity main = openMain();
        // Tab index 4 is the My tab; its address row opens the address list screen.
        tab(main, 4, main_my.class).findViewById(R.id.linaddress).performClick();
        Address_Activity list = next(main, Address_Activity.class);
        ListView rows = list.findViewById(R.id.listview);
        // A freshly logged-in user has no addresses, so the list starts empty.
        assertEquals(0, rows.getAdapter().getCount());

        click(list, R.id.txtadd);
        Intent add = shadowOf(list).getNextStartedActivity();
        Address_Edit_Activity edit = fill(add, "13800000000", "漕溪北路1号");
        click(edit, R.id.reladdress);
        // Clicking the region row shows a popup of wheels, and the latest popup window is that
        // picker.
        PopupWindow wheels = shadowOf(app).getLatestPopupWindow();
        ((WheelView) wheels.getContentView().findViewById(R.id.province)).setCurrentItem(1);
        ((WheelView) wheels.getContentView().findViewById(R.id.area)).setCurrentItem(2);
        wheels.getContentView().findViewById(R.id.txtaddress_ok).performClick();
        assertEquals("上海市上海市浦东新区", text(edit, R.id.txt_city));
        click(edit, R.id.btnok);
        // A successful save finishes the screen with result code 1, the code the list screen is
        // then handed.
        assertTrue(edit.isFinishing() && shadowOf(edit).getResultCode() == 1);
        // The server keeps province, town and receiver as separate fields; concatenated, they must
        // match the wheel choice and the typed name.
        assertEquals("上海市浦东新区张三", saved().getString("province") + saved().getString("town") + saved().getString("recevier"));
        // The list reloads only when it gets the add request's result, so the test delivers that
        // result by hand and settles.
        shadowOf(list).receiveResult(add, 1, null);
        settle();
        assertEquals("漕溪北路1号", ((Address) rows.getAdapter().getItem(0)).detail);

        // Editing reuses the same edit screen, started from the row's edit button with that row's
        // address.
        clickInRow(rows, 0, R.id.txtedit);
        Intent change = shadowOf(list).getNextStartedActivity();
        Address_Edit_Activity edit2 = fill(change, "13900000000", "漕溪北路2号");
        // The region line is prefilled from the existing address, so the save needs no new wheel
        // choice.
        assertEquals("上海市上海市浦东新区", text(edit2, R.id.txt_city));
        click(edit2, R.id.btnok);
        assertTrue(edit2.isFinishing() && shadowOf(edit2).getResultCode() == 1);
        // Only the phone and detail were changed; the town read back shows the region was kept.
        assertEquals("浦东新区13900000000", saved().getString("town") + saved().getString("phone"));
        shadowOf(list).receiveResult(change, 1, null);
        settle();
        assertEquals("漕溪北路2号", ((Address) rows.getAdapter().getItem(0)).detail);
    }

    @Test
    public void phoneOfElevenDigitsADetailAndARegionAreNeededAndARefusedSaveKeepsTheForm() throws Exception {
        login();
        // Validation runs phone, then detail, then region. Each form here fixes the earlier
        // fields, so each toast names the next rule; a ten-digit phone fails first.
        Address_Edit_Activity edit = fill(new Intent(app, Address_Edit_Activity.class), "1380000000", "漕溪北路1号");
        click(edit, R.id.btnok);
        assertEquals("手机号码必须是11位", toast());
        // A detail of spaces only counts as empty.
        edit = fill(new Intent(app, Address_Edit_Activity.class), "13800000000", "  ");
        click(edit, R.id.btnok);
        assertEquals("详细地址不能为空", toast());
        edit = fill(new Intent(app, Address_Edit_Activity.class), "13800000000", "漕溪北路1号");
        click(edit, R.id.btnok);
        assertEquals("请选择省市区", toast());
        // None of the refused saves reached the server.
        assertEquals(null, saved());

        // An id the server holds no address for makes the edit save fail, and the screen stays
        // open showing the error toast.
        Address gone = new Address();
        gone.id = 999;
        edit = fill(new Intent(app, Address_Edit_Activity.class).putExtra("address", gone), "13800000000", "漕溪北路1号");
        click(edit, R.id.btnok);
        assertEquals(edit.getString(R.string.error_operate), toast());
        assertFalse(edit.isFinishing());
    }
}
