/*
 * Static helpers that open the app's screens. Each builds an explicit Intent for one activity,
 * attaches its arguments as extras under fixed string keys and starts it from the given Context.
 * The key strings are the contract with each target screen, so the target has to read the same key
 * that is written here.
 */
package com.zf.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belsara.activity.BigphotoActivity;
import com.belsara.activity.Comment_OrderChild_Activity;
import com.belsara.activity.Comment_Publish_Activity;
import com.belsara.activity.Comment_View_Activity;
import com.belsara.activity.Common_Web_Activity;
import com.belsara.activity.LoginActivity;
import com.belsara.activity.OrderDetail_Activity;
import com.belsara.activity.OrderSubmit_Activity;
import com.belsara.activity.OrdersActivity;
import com.belsara.activity.Pay_Activity;
import com.belsara.activity.Pay_Detail_Activity;
import com.belsara.activity.PhotoDetail_Activity;
import com.belsara.activity.ShopCar_Activity;
import com.belsara.activity.ShopProductDetail;
import com.belsara.element.ImageItem;
import com.belsara.element.Order_Child;
import com.belsara.element.Shop_Product;

import java.util.ArrayList;

public class ActivityUtils {

    /**
     * Passes the whole URL array and the index to show first; position is not checked against the
     * array length here.
     */
    public static void toBigPic(Context context, String[] urls, int position) {
        Intent intent = new Intent(context, BigphotoActivity.class);
        intent.putExtra("urls", urls);
        intent.putExtra("position", position);
        // Starting an activity from a non-Activity Context without FLAG_ACTIVITY_NEW_TASK can
        // throw on Android, and no helper here adds that flag, so callers should pass an Activity.
        context.startActivity(intent);
    }

    public static void toPhotodetail( Context context,  String childid) {
        Intent intent = new Intent(context, PhotoDetail_Activity.class);
        intent.putExtra("childid",childid);
        context.startActivity(intent);
    }


    public static void toOrderDetail(Context context,String orderId) {
        Intent intent = new Intent(context, OrderDetail_Activity.class);
        intent.putExtra("orderId",orderId);
        context.startActivity(intent);
    }

    /**
     * orderid is stored under the key "userId" and order_sn under "orderId". Because orderid is a
     * boxed Long, it goes through the Serializable overload of putExtra, so a null orderid is
     * stored rather than throwing.
     */
    public static void toPay(Context context, Long orderid, String order_sn, double price, String source) {
        Intent intent = new Intent(context, Pay_Activity.class);
        intent.putExtra("userId",orderid);
        intent.putExtra("orderId",order_sn);
        intent.putExtra("price",price);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    public static void toPayDetail( Context context, Bundle bundle) {
        Intent intent = new Intent(context, Pay_Detail_Activity.class);
        // The Bundle is nested as a single extra named "bundle" rather than merged, so its values
        // are reached through that key.
        intent.putExtra("bundle",bundle);
        context.startActivity(intent);
    }

    public static void toShopCar(Context context){
        Intent intent = new Intent(context, ShopCar_Activity.class);
        context.startActivity(intent);
    }

    public static void toLogin(Context context, int source){
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }


    /**
     * order_status is passed through as an int extra without checking its range.
     */
    public static void toOrderLIst(Context context,int order_status){
        Intent intent = new Intent(context, OrdersActivity.class);
        intent.putExtra("order_status", order_status);
        context.startActivity(intent);
    }

/**
 * Needs an Activity because it uses startActivityForResult with request code 1, which comes back
 * to that Activity's onActivityResult. putExtra accepts Order_Child only if it is Parcelable or
 * Serializable.
 */
public static void toCommentPublish(Activity activity, Order_Child order_child,String parid){
        Intent intent = new Intent(activity, Comment_Publish_Activity.class);
    intent.putExtra("order", order_child);
    intent.putExtra("parid",parid);
    activity.startActivityForResult(intent,1);
}

    public static void toCommentView(Context context,int ordertype){
        Intent intent = new Intent(context, Comment_View_Activity.class);
        intent.putExtra("ordertype", ordertype);
        context.startActivity(intent);
    }

    public static void toCommentOrderChild(Context context,String orderId){
        Intent intent = new Intent(context, Comment_OrderChild_Activity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }


    /**
     * 跳转到通用web activity
     * @param context
     * @param title
     * @param url
     */
    public static void toCommonWebActivity(Context context,String title,String url){
        // title and url travel as two separate extras, and neither is checked for null here.
        Intent intent = new Intent(context, Common_Web_Activity.class);
        intent.putExtra("title",title);
        intent.putExtra("url", url);
        context.startActivity(intent);

    }


    /**
     * 跳转到 订单提交界面
     * @param context
     * @param selectedImages
     */
    public static void toOrderSubmit(Context context,ArrayList<ImageItem> selectedImages){

        Intent intent = new Intent(context, OrderSubmit_Activity.class);
        // putParcelableArrayListExtra requires ImageItem to implement Parcelable; an empty list
        // still opens the screen.
        intent.putParcelableArrayListExtra("imageitems", selectedImages);
        context.startActivity(intent);

    }


    /**
     *
     * 跳转到商品详情页面
     */
    public static void toShop_ProductDetail(Context context, Shop_Product product){
        Intent intent = new Intent(context, ShopProductDetail.class);
        // Shop_Product is passed whole as one extra, which the putExtra overloads allow only for
        // Parcelable or Serializable types.
        intent.putExtra("product", product);
        context.startActivity(intent);
    }
}
