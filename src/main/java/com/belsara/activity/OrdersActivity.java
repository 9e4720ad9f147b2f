/*
 * Shows the logged-in user's orders for one status tab in a swipe-to-refresh list. A tap on a tab
 * highlights it, stores its status in currentStatus and calls onRefresh. onRefresh runs GetData,
 * which fetches that user's orders for that status and hands the parsed list to the adapter. Row
 * actions from the adapter either open payment or post a status change through updateOrder, and a
 * successful change reloads the list. An "Order_Update" broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, also reloads the list, and can switch to the waiting-to-ship tab
 * first.
 */
package com.belsara.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.adapter.OrderAdapter_Parent;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.Order_Parent;
import com.belsara.jsonpar.get_orderlist_json;
import com.zf.constant.Broadcast;
import com.zf.constant.status;
import com.zf.ctrl.Ctrl_MyListView;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;

import http.net.http.netType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdersActivity extends baseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * Read from UserUtils in onCreate and read again before each fetch, so a login made after this
     * screen opened is used by later requests.
     */
    Long UserId = 0L;
    /**
     * txt_currentView is the highlighted tab; onClick turns it back to black before it points at
     * and highlights the newly tapped one.
     */
    TextView txt_dfh, txt_dfk, txt_dsh, txt_dpj, txt_currentView;
    Context mcontext;
    private Handler mhandler;

    SwipeRefreshLayout mSwipeLayout;
    Ctrl_MyListView lvcontent;

    /**
     * This is the list the adapter was built with, but GetData replaces the reference with each
     * parsed result and passes that same list to the adapter. Row positions from the listeners
     * therefore index the list that is on screen.
     */
    List<Order_Parent> orders;
    OrderAdapter_Parent adapter;

    /**
     * Sent as the status parameter of every fetch. It starts as all, is overwritten by the intent
     * extra and then by each tab click.
     */
    int currentStatus = status.all;

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("订单列表");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        mcontext = this;
        UserId = UserUtils.getLoginUserId(mcontext);
        // Only warns; the screen keeps going and later fetches are sent with user id 0.
        if (UserId == 0L) {
            Utils.showToast(mcontext, "请登录后查看");
        }

        // The all tab starts highlighted, so a later click on any tab has a view to reset.
        txt_currentView = findViewById(R.id.txt_all);
        txt_currentView.setTextColor(getResources().getColor(R.color.l_red));
        txt_currentView.setOnClickListener(this);
        txt_dfh = findViewById(R.id.txt_dfh);
        txt_dfh.setOnClickListener(this);
        View txt_all = findViewById(R.id.txt_all);
        txt_all.setOnClickListener(this);
        txt_dfk = findViewById(R.id.txt_dfk);
        txt_dfk.setOnClickListener(this);
        txt_dsh = findViewById(R.id.txt_dsh);
        txt_dsh.setOnClickListener(this);
        txt_dpj = findViewById(R.id.txt_dpj);
        txt_dpj.setOnClickListener(this);

        mSwipeLayout = findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
        lvcontent = findViewById(R.id.lvcontent);

        // The order_status extra picks the starting tab. A value matching none of the five codes
        // clicks nothing, so no fetch starts until the user taps a tab or swipes.
        currentStatus = getIntent().getIntExtra("order_status", status.all);
        // performClick runs onClick at once, which highlights the tab and starts the request. The
        // response is handled later on the main thread, after onCreate has created the adapter
        // below.
        if (currentStatus == status.waitpay_code) {
            txt_dfk.performClick();
        } else if (currentStatus == status.waitsend_code)
            txt_dfh.performClick();
        else if (currentStatus == status.waitreceive_code)
            txt_dsh.performClick();
        else if (currentStatus == status.waitcomment_code)
            txt_dpj.performClick();
        else if (currentStatus == status.all)
            txt_all.performClick();

        registerReceiver();

        orders = new ArrayList<>();
        adapter = new OrderAdapter_Parent(mcontext, orders);
        lvcontent.setAdapter(adapter);

        // Deleting sets the order's status to canceled on the server instead of removing the row
        // here; the row goes away only when the reload after success no longer returns it.
        adapter.setOnItemDeleteClickListener(new OrderAdapter_Parent.onItemDeleteListener() {
            @Override
            public void onDeleteClick(final int pos) {
                new AlertDialog.Builder(mcontext).setTitle("确认删除订单?").setMessage("删除后不可恢复")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // pos indexes the list as currently shown, which is the last list
                                // passed to the adapter.
                                Order_Parent order = orders.get(pos);
                                updateOrder(order, status.canceled);

                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            }
        });

        adapter.setOnItemPayClickListener(new OrderAdapter_Parent.onItemPayListener() {
            @Override
            public void onPayClick(int i) {
                Order_Parent order = orders.get(i);
                // The "orders" source makes Pay_Activity simply close on back, because it only
                // opens the order list again when the source is "detail".
                ActivityUtils.toPay(mcontext, UserId, order.id, order.totalprice, "orders");
            }
        });

        adapter.setOnItemOkReceiveClickListener(new OrderAdapter_Parent.onItemOkReceiveListener() {
            @Override
            public void onOkReceiveClick(int i) {
                Order_Parent order = orders.get(i);
                // Confirming receipt moves the order on to the waiting-for-comment status.
                updateOrder(order, status.waitcomment_code);
            }
        });
    }


    /**
     * Posts a multipart form with user, order and target status. Response code 1 sends the
     * user-info broadcast and reloads the current tab. Code 0, an unparsable body or a network
     * error shows the error toast, and any other code does nothing.
     */
    private void updateOrder(Order_Parent parent, final int targetStatus) {
        OkGo.<String>post(netType.http_url)
                .tag(this)
                .params("type", netType.post_updateorder)
                .params("userid", UserId + "")
                .params("orderid", parent.id + "")
                .params("status", targetStatus + "")
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String json = response.body();
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                Utils.showToast(mcontext, getResources().getString(R.string.error_operate));
                            } else if (code == 1) {
                                Broadcast.send_Userinfo_broadcast(mcontext);
                                GetData();
                            }
                        } catch (JSONException e) {
                            Utils.showToast(mcontext, getResources().getString(R.string.error_operate));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Utils.showToast(mcontext, getResources().getString(R.string.error_operate));
                    }
                });
    }

    /**
     * Both outcomes stop the refresh spinner. A body that fails to parse leaves the previous list
     * on screen.
     */
    private void GetData() {
        UserId = UserUtils.getLoginUserId(mcontext);
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_parorder_bystatus)
                .params("userid", String.valueOf(UserId))
                .params("status", String.valueOf(currentStatus))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mSwipeLayout.setRefreshing(false);
                        try {
                            String json = response.body();
                            JSONObject jsonObject = new JSONObject(json);
                            // The reference is swapped before setData so the adapter and the row
                            // listeners read the same list.
                            orders = get_orderlist_json.GetFromJson(jsonObject);
                            adapter.setData(orders);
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
    public boolean isShowTitleBar() {
        return true;
    }

    /**
     * Only the five tab views are given this listener; the cast to TextView relies on that. Each
     * case sets the status and shows the spinner by hand, since calling onRefresh directly does
     * not start the animation the way a swipe does.
     */
    @Override
    public void onClick(View view) {
        if (txt_currentView != null) {
            txt_currentView.setTextColor(getResources().getColor(R.color.color_black2));
        }
        txt_currentView = (TextView) view;
        txt_currentView.setTextColor(getResources().getColor(R.color.l_red));

        switch (view.getId()) {
            case R.id.txt_all:
                currentStatus = status.all;
                mSwipeLayout.setRefreshing(true);
                onRefresh();
                break;
            case R.id.txt_dfh:
                currentStatus = status.waitsend_code;
                mSwipeLayout.setRefreshing(true);
                onRefresh();
                break;
            case R.id.txt_dfk:
                currentStatus = status.waitpay_code;
                mSwipeLayout.setRefreshing(true);
                onRefresh();
                break;
            case R.id.txt_dpj:
                currentStatus = status.waitcomment_code;
                mSwipeLayout.setRefreshing(true);
                onRefresh();
                break;
            case R.id.txt_dsh:
                currentStatus = status.waitreceive_code;
                mSwipeLayout.setRefreshing(true);
                onRefresh();
                break;
        }
    }

    /**
     * Handles "Order_Update", as sent by the pay screens with an orderstatus extra. For
     * waitsend_code it clicks that tab, which already fetches, and then GetData fetches again for
     * the same status.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Order_Update")) {
                int orderstatus = intent.getIntExtra("orderstatus", 0);
                // A missing extra reads as 0, which goes straight to the broadcast and reload.
                if (orderstatus==status.waitsend_code){
                    txt_dfh.performClick();
                }
                Broadcast.send_Userinfo_broadcast(mcontext);
                GetData();
            }
        }
    };

    public void registerReceiver() {
        Broadcast.register_OrderUpdate_broadcast(mBroadcastReceiver, mcontext);
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreate; mcontext is this activity, so it is the same
        // context the receiver was registered with.
        mcontext.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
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
