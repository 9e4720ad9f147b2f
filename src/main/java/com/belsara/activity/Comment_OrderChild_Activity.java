/*
 * Lists the not-yet-commented child items of one order, fetched from the server with "parid" set
 * to the "orderId" extra. Tapping a row opens its photo detail, and the adapter's comment button
 * opens the comment publishing screen. A returning result with request code 1 and RESULT_OK
 * reloads the list. A close broadcast, registered in onCreate and unregistered in onDestroy,
 * finishes the screen, and the txtok button opens this app's page in an app market.
 */
package com.belsara.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.adapter.Comment_ChildOrder_Adapter;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.Order_Child;
import com.belsara.jsonpar.get_childorder_nocomment_json;
import com.zf.constant.Broadcast;
import com.zf.ctrl.Ctrl_MyListView;
import com.zf.ctrl.Ctrl_Wating;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;

import http.net.http.netType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment_OrderChild_Activity extends baseActivity {
    Context mContext;
    /**
     * Filled from the intent extra and sent as "parid"; it is passed on to the publishing screen
     * only when a single child is left.
     */
    String orderId = "";
    Long userId = Long.valueOf(0);
    Ctrl_MyListView list_order_child;
    Ctrl_Wating loadingDia;
    Comment_ChildOrder_Adapter adapter;
    /**
     * The field is replaced on each successful load, and both click listeners read it at click
     * time, so they index the current list.
     */
    List<Order_Child> order_childList = new ArrayList<>();

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("评价");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment__order_child);
        mContext = this;
        // Registered first so a close broadcast can finish the screen at any time; onDestroy
        // unregisters it.
        Broadcast.register_close_broadcast(broadcastReceiver, mContext);
        orderId = getIntent().getStringExtra("orderId");
        userId = UserUtils.getLoginUserId(mContext);
        list_order_child = findViewById(R.id.listorder);
        adapter = new Comment_ChildOrder_Adapter(mContext, order_childList);
        list_order_child.setAdapter(adapter);
        list_order_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Order_Child order_child = order_childList.get(position);
                ActivityUtils.toPhotodetail(mContext, order_child.id + "");
            }
        });
        adapter.setOnItemCommentClickListener(new Comment_ChildOrder_Adapter.onItemCommentListener() {
            @Override
            public void onCommentClick(int position) {
                Order_Child order_child = order_childList.get(position);
                // The parent order id is passed only when this is the last uncommented child. With
                // three children the publishing screen gets "", with one it gets orderId.
                String orderId2 = order_childList.size() == 1 ? orderId : "";
                ActivityUtils.toCommentPublish(Comment_OrderChild_Activity.this, order_child, orderId2);
            }
        });
        findViewById(R.id.txtok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String uri = "market://details?id=" + mContext.getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                } catch (Exception e) {

                    Utils.showToast(mContext, "您的手机还没有安装任何应用市场");
                }

            }
        });
        getdata();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK triggers a reload; any other result leaves the list
        // as it is.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                getdata();
            }
        }
    }

    private void getdata() {
        // Each load creates and shows a new waiting dialog, which the callbacks dismiss on success
        // or error.
        loadingDia = new Ctrl_Wating(mContext, getString(R.string.loadingstr), R.anim.loading_rotate);
        loadingDia.show();
        OkGo.<String>get(netType.http_url).tag(this).params("type", netType.get_childorders_nocomment)
                .params("userid", userId+"").params("parid", orderId+"").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (loadingDia != null) {
                    loadingDia.dismiss();
                }
                try {
                    String str = response.body();
                    JSONObject root = new JSONObject(str);
                    // The adapter is updated only when the parser returns a list; a reply that is
                    // not JSON is only logged, with no toast.
                    order_childList = get_childorder_nocomment_json.GetFromJson(root);
                    if (order_childList != null) {
                        adapter.setData(order_childList);
                    }
                } catch (JSONException e) {
                    Log.i("tag", ">>>>>>>>>>>>>>>error:" + e.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (loadingDia != null) {
                    loadingDia.dismiss();
                }
                // A network or server error dismisses the dialog and shows a failure toast,
                // leaving the previous list on screen.
                Utils.showToast(mContext, "获取信息失败");
            }
        });
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared to the close broadcast constant, so only that broadcast
            // finishes the screen.
            if (intent.getAction().equals(Broadcast.photoClose_broad)) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }
}
