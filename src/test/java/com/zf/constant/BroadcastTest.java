/*
 * Registers one recording receiver on the application context through Broadcast's register
 * helpers, sends through its send helpers, and checks which actions and extras arrive. Robolectric
 * holds the broadcasts until the main looper runs, so deliver idles it before each check. The same
 * receiver and list serve every registration in a test, so the count grows as more actions are
 * registered and sent.
 */
package com.zf.constant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belsara.element.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Intents are kept in arrival order, so the indexes in the assertions follow the order of the
     * sends.
     */
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            received.add(intent);
        }
    };

    private void deliver() {
        // Without idling the main looper the queued broadcasts never reach onReceive and received
        // stays empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void orderAndUserUpdatesReachTheirReceivers() {
        Broadcast.register_OrderUpdate_broadcast(receiver, context);
        Broadcast.register_Userinfo_broadcast(receiver, context);

        // The no-argument send puts no orderstatus extra, so it reads back as the default 0.
        Broadcast.send_OrderUpdate_broadcast(context);
        Intent paid = new Intent("Order_Update");
        paid.putExtra("orderstatus", status.waitsend_code);
        Broadcast.send_OrderUpdate_broadcast(context, paid);
        Broadcast.send_Userinfo_broadcast(context);
        deliver();

        // One receiver holds both registrations, and each of the three sends arrives exactly once.
        assertEquals(3, received.size());
        assertEquals("Order_Update", received.get(0).getAction());
        assertEquals(0, received.get(0).getIntExtra("orderstatus", 0));
        assertEquals(status.waitsend_code, received.get(1).getIntExtra("orderstatus", 0));
        assertEquals("Userinfo_Update", received.get(2).getAction());

        // Registered on the context, so the callers' unregisterReceiver ends delivery.
        context.unregisterReceiver(receiver);
        Broadcast.send_Userinfo_broadcast(context);
        deliver();
        // The count stays at 3 after unregistering, so the later user-info send was not delivered.
        assertEquals(3, received.size());
    }

    @Test
    public void cropEditsCloseAndCartEachHaveTheirOwnAction() {
        Broadcast.register_broadcast_photocheck_edit(receiver, context);
        ArrayList<ImageItem> items = new ArrayList<>();
        ImageItem item = new ImageItem();
        item.setImagePath("/sdcard/a.jpg");
        items.add(item);
        // Only the photo-check action is registered so far, so the close broadcast sent next is
        // not received and the count stays at 1.
        Broadcast.send_broadcast_photocheck_edit(context, items);
        Broadcast.send_close_broadcast(context);
        deliver();
        assertEquals(1, received.size());
        assertEquals(Broadcast.photoCheck_broad, received.get(0).getAction());
        // The items travel as a parcelable list under "items", and the image path survives the
        // trip.
        ArrayList<ImageItem> got = received.get(0).getParcelableArrayListExtra("items");
        assertEquals("/sdcard/a.jpg", got.get(0).getImagePath());

        // Now close and shop-car are registered too, adding two arrivals for a total of 3, with
        // the close action at index 1.
        Broadcast.register_close_broadcast(receiver, context);
        Broadcast.register_ShopCar_broadcast(receiver, context);
        Broadcast.send_close_broadcast(context);
        Broadcast.send_ShopCar_broadcast(context);
        deliver();
        assertEquals(3, received.size());
        assertEquals(Broadcast.photoClose_broad, received.get(1).getAction());
        // Unregistering at the end keeps the receiver from outliving the test on the shared
        // application context.
        context.unregisterReceiver(receiver);
    }
}
