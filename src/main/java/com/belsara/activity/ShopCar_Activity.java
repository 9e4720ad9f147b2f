/*
 * Shows the logged-in user's shopping cart as a pull-to-refresh list, lets the user tick items to
 * build a subtotal, and hands the ticked items to the payment screen. GetData loads the cart from
 * the server, replaces the list and resets the selection and subtotal. A separate request fetches
 * the free-shipping threshold that setPrice uses for its hint line. Adapter callbacks drive
 * deletion, ticking and the detail view. Two broadcast receivers are registered in onCreate and
 * unregistered in onDestroy: one closes the screen and the other reloads the cart.
 */
package com.belsara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.belsara.adapter.ShopCar_Adapter;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.Order_Child;
import com.belsara.jsonpar.get_order_shopcar_json;
import com.zf.constant.Broadcast;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;

import http.net.http.netType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class ShopCar_Activity extends baseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout mSwipeLayout;
    ShopCar_Adapter adapter;
    TextView txt_total;
    Context mcontext;
    Long UserId = 0L;
    ListView lvcontent;
    List<Order_Child> orders;
    /**
     * Sum of totalprice over ticked orders, rounded to two decimals after every change; GetData
     * sets it back to 0 whenever the cart reloads.
     */
    double totalPrice_noPostPrice = 0;
    TextView txt_postprice_desc;
    double postPrice = 0;
    /**
     * Free-shipping threshold from the server; while it is still 0, setPrice leaves the shipping
     * hint untouched and only updates the total.
     */
    double freePrice = 0;
    /**
     * Ticked orders in the order they were ticked; at checkout the first one supplies the parId.
     */
    List<Order_Child> selected_orders = new ArrayList<Order_Child>();
    private Handler mhandler;

    /**
     * Finishes this screen when the close broadcast arrives; this screen sends that broadcast
     * itself on back, so it receives it too.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Broadcast.photoClose_broad)) {
                finish();
            }
        }
    };
    /**
     * Reloads the cart for any intent delivered here, whatever its action; ShopProductDetail sends
     * the cart broadcast after adding an item.
     */
    BroadcastReceiver broadcastReceiver_shopcar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GetData();
        }
    };

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("购物车");
        // The title-bar back icon does the same as the hardware back key in onKeyDown: it sends
        // the close broadcast, then finishes.
        titleBar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
            @Override
            public void onBackIconClick() {
                Broadcast.send_close_broadcast(mcontext);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_car);
        mcontext = this;
        // Each receiver registered here must keep its matching unregisterReceiver call in
        // onDestroy.
        Broadcast.register_close_broadcast(broadcastReceiver, mcontext);
        Broadcast.register_ShopCar_broadcast(broadcastReceiver_shopcar, mcontext);
        this.UserId = UserUtils.getLoginUserId(this);

        mSwipeLayout = findViewById(R.id.id_swipe_ly);
        txt_postprice_desc = findViewById(R.id.txt_postprice_desc);
        txt_total = findViewById(R.id.txttotal);
        findViewById(R.id.txtok).setOnClickListener(this);
        mSwipeLayout.setOnRefreshListener(this);
        lvcontent = findViewById(R.id.lvcontent);
        // The adapter callbacks index into this field by position, so it must stay the list the
        // adapter shows; GetData replaces both together.
        orders = new ArrayList<Order_Child>();
        adapter = new ShopCar_Adapter(mcontext, orders);
        lvcontent.setAdapter(adapter);
        adapter.setOnItemDeleteClickListener(new ShopCar_Adapter.onItemDeleteListener() {
            @Override
            public void onDeleteClick(int i) {
                Order_Child order = orders.get(i);
                // If an order still has photos left to upload, the delete action opens the upload
                // screen for it; only fully uploaded orders reach DelData.
                if (order.hasuploadcount < order.photoCount) {//没有上传完
                    Intent intent2 = new Intent(mcontext, AddNewPhotoActivity.class);
                    intent2.putExtra("order", order);
                    mcontext.startActivity(intent2);
                } else {
                    DelData(order.id);
                }
            }
        });
        adapter.setOnItemCheckClickListener(new ShopCar_Adapter.onItemCheckListener() {
            @Override
            public void onCheckClick(boolean isCheck, int position) {
                Order_Child order = orders.get(position);
                if (isCheck) {
                    if (!selected_orders.contains(order))
                        selected_orders.add(order);
                    order.selected = true;
                    totalPrice_noPostPrice += order.totalprice;
                    // Rounding after each step keeps floating-point drift out of the shown total,
                    // e.g. 0.1 + 0.2 = 0.30000000000000004, times 100 rounds to 30, divided by 100
                    // gives 0.3.
                    totalPrice_noPostPrice = Math.round(totalPrice_noPostPrice * 100) / 100.0;
                } else {
                    if (selected_orders.contains(order))
                        selected_orders.remove(order);
                    order.selected = false;
                    // The price is subtracted whether or not the order was in selected_orders.
                    totalPrice_noPostPrice -= order.totalprice;
                    totalPrice_noPostPrice = Math.round(totalPrice_noPostPrice * 100) / 100.0;
                }
                adapter.notifyDataSetChanged();
                setPrice();
            }
        });
        adapter.setViewDetailClickListener(new ShopCar_Adapter.onItemViewDetailListener() {
            @Override
            public void onViewDetailClick(int position) {
                Order_Child order = orders.get(position);
                // Orders of type 9 or 99 open no photo detail; 99 is the type ShopProductDetail
                // gives shop products.
                if (order.ordertype != 9 && order.ordertype != 99) {
                    ActivityUtils.toPhotodetail(mcontext, "" + order.id);
                }
            }
        });
        adapter.notifyDataSetChanged();
        // The two requests run independently; each calls setPrice when it finishes, so the
        // shipping hint appears once freePrice has arrived.
        GetData();
        get_Post_data();
    }

    private void get_Post_data() {

        // Asks for postage with zero address, paper and photo count; a code 1 reply carries
        // freight and freePrice as strings.
        OkGo.<String>get(netType.http_url).
                tag(this).
                params("type", netType.get_postprice).
                params("addressid", "0").
                params("paper", "0").
                params("photonum", "0").
                params("price_nopostprice", "").
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String str_json = response.body();
                            JSONObject obj_json = new JSONObject(str_json);
                            int result_value = obj_json.getInt("code");
                            // Code 0 shows a toast; other codes and unparsable replies are
                            // ignored.
                            if (result_value == 0) {
                                Utils.showToast(mcontext, "保存信息失败");
                            } else if (result_value == 1) {
                                postPrice = Double.parseDouble(obj_json.getString("freight"));
                                freePrice = Double.parseDouble(obj_json.getString("freePrice"));
                                setPrice();
                            }
                        } catch (JSONException ex) {
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {

                    }
                });
    }

    void setPrice() {
        if (freePrice > 0) {
            // Example: freePrice 99 and subtotal 80.5 give dif 18.5, shown as still 18.5 short of
            // free shipping.
            if (totalPrice_noPostPrice >= freePrice) {
                txt_postprice_desc.setText("订单已满" + freePrice + "元,已免邮费");
            } else {
                double dif = Math.round((freePrice - totalPrice_noPostPrice) * 100) / 100.0;
                txt_postprice_desc.setText("订单满" + freePrice + "元即可免邮费,还差" + dif + "元");
            }
        }
        txt_total.setText("合计：" + totalPrice_noPostPrice);
    }

    /**
     * On code 1 the whole cart is reloaded, which also clears the selection and the subtotal.
     */
    private void DelData(long childId) {
        OkGo.<String>get(netType.http_url).
                tag(this).
                params("type", netType.get_del_shopcar).
                params("userid", UserId + "").
                params("child_id", childId + "").
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String str_json = response.body();
                            JSONObject obj_json = new JSONObject(str_json);
                            int result_value = obj_json.getInt("code");
                            if (result_value == 0) {
                                Utils.showToast(mcontext, getResources().getString(R.string.error_operate));
                            } else if (result_value == 1) {
                                GetData();
                            }
                        } catch (JSONException ex) {
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {

                    }
                });
    }

    private void GetData() {
        // The user id is read again on every load, so a login made after this screen opened is
        // used on refresh; with id 0 the login toast shows but the request is still sent.
        this.UserId = UserUtils.getLoginUserId(this);
        if (UserId == 0) {
            Utils.showToast(mcontext, "请登录");
        }
        OkGo.<String>get(netType.http_url).
                tag(this).
                params("type", netType.get_shopcar).
                params("userid", String.valueOf(UserId)).
                params("shopcar_key", "").
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The refresh spinner is stopped on both success and error.
                        mSwipeLayout.setRefreshing(false);
                        try {
                            String jsonString = response.body();
                            JSONObject jsonObj = new JSONObject(jsonString);
                            orders = get_order_shopcar_json.GetFromJson(jsonObj);
                            adapter.setData(orders);
                            // The selection and subtotal are reset so that they match the newly
                            // loaded list.
                            selected_orders.clear();
                            totalPrice_noPostPrice = 0;
                            setPrice();
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        mSwipeLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Broadcast.send_close_broadcast(mcontext);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Checkout requires at least one ticked order and passes the subtotal without postage, the
        // ticked list (an ArrayList, hence Serializable) and the first ticked order's parId.
        if (v.getId() == R.id.txtok) {
            if (selected_orders.size() == 0) {
                Utils.showToast(mcontext, "请选择商品");
            } else {
                Bundle b = new Bundle();
                b.putDouble("totalPrice_noPostPrice", totalPrice_noPostPrice);
                b.putSerializable("orders", (Serializable) selected_orders);
                b.putString("parId", selected_orders.get(0).parId);
                ActivityUtils.toPayDetail(mcontext, b);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(broadcastReceiver_shopcar);
    }

    @Override
    public void onRefresh() {
        GetData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
