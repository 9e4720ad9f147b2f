package com.zf.constant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belsara.element.ImageItem;

import java.util.ArrayList;

/**
 * In-app events. Receivers are registered on the given context with registerReceiver, so callers
 * unregister them with Context.unregisterReceiver on the same context.
 */
public final class Broadcast {
    public static final String FINISH_ALL_ACTIVITY_ACTION = "com.zf.photoprint.finish_all_activity";
    //关闭下单流程
    public static final String photoClose_broad = "com.zf.photoprint.photo_close";
    //裁剪后更新核对列表
    public static final String photoCheck_broad = "com.zf.photoprint.photo_check";
    //购物车更新
    private static final String shopCar_broad = "com.zf.photoprint.shopcar_update";
    // Receivers compare these two actions as literals.
    private static final String userInfo_broad = "Userinfo_Update";
    private static final String orderUpdate_broad = "Order_Update";

    private Broadcast() {
    }

    public static void register_close_broadcast(BroadcastReceiver receiver, Context context) {
        context.registerReceiver(receiver, new IntentFilter(photoClose_broad));
    }

    public static void send_close_broadcast(Context context) {
        context.sendBroadcast(new Intent(photoClose_broad));
    }

    public static void register_broadcast_photocheck_edit(BroadcastReceiver receiver, Context context) {
        context.registerReceiver(receiver, new IntentFilter(photoCheck_broad));
    }

    /**
     * The list travels under "items", the key PhotoCheck_Activity reads.
     */
    public static void send_broadcast_photocheck_edit(Context context, ArrayList<ImageItem> items) {
        Intent intent = new Intent(photoCheck_broad);
        intent.putParcelableArrayListExtra("items", items);
        context.sendBroadcast(intent);
    }

    public static void register_ShopCar_broadcast(BroadcastReceiver receiver, Context context) {
        context.registerReceiver(receiver, new IntentFilter(shopCar_broad));
    }

    public static void send_ShopCar_broadcast(Context context) {
        context.sendBroadcast(new Intent(shopCar_broad));
    }

    public static void register_Userinfo_broadcast(BroadcastReceiver receiver, Context context) {
        context.registerReceiver(receiver, new IntentFilter(userInfo_broad));
    }

    public static void send_Userinfo_broadcast(Context context) {
        context.sendBroadcast(new Intent(userInfo_broad));
    }

    public static void register_OrderUpdate_broadcast(BroadcastReceiver receiver, Context context) {
        context.registerReceiver(receiver, new IntentFilter(orderUpdate_broad));
    }

    /**
     * Sent without an "orderstatus" extra, so the order list only reloads.
     */
    public static void send_OrderUpdate_broadcast(Context context) {
        context.sendBroadcast(new Intent(orderUpdate_broad));
    }

    /**
     * Sends the caller's intent as it is: action "Order_Update" with an int "orderstatus" extra.
     */
    public static void send_OrderUpdate_broadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
}
