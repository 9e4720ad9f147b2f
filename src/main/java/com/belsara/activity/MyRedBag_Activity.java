/*
 * Shows the logged-in user's coupons in a list and, when started with a positive "limit" extra,
 * lets the user pick one for payment. onCreate reads the user id and the limit, binds the list
 * view to an adapter over redBagList, then sends one of two OkGo GET requests. Both requests parse
 * the reply with get_redbag_json.GetFromJson_My and hand the new list to the adapter. The item
 * click handler and the network callbacks share the redBagList field, and a text view opens
 * RedBagActivity.
 */
package com.belsara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.adapter.RedBag_User_adapter;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.RedBag_User;
import com.belsara.jsonpar.get_redbag_json;
import com.zf.photoprint.R;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;

import http.net.http.netType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRedBag_Activity extends baseActivity implements View.OnClickListener {
    ListView listview;
    Context mContext;
    List<RedBag_User> redBagList;
    RedBag_User_adapter adapter;
    /**
     * Zero means no logged-in user; onCreate and onClick both test for it.
     */
    Long userId = 0l;

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("我的优惠券");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myredbag);
        mContext = this;
        userId = UserUtils.getLoginUserId(mContext);
        // With no user the method stops here, so the list, its adapter and the item click handler
        // are never set up and no request is sent.
        if (userId == 0) {
            Utils.showToast(mContext, "请登录后查看");
            return;
        }
        // A missing extra gives 0.0, which selects the plain list below; e.g. limit 30.0 sends the
        // get_redbags_pay request with limit=30.0 and makes taps return a coupon.
        final double limit =  getIntent().getDoubleExtra("limit", 0.0D);
        findViewById(R.id.txt_toredbag).setOnClickListener(this);
        redBagList = new ArrayList<>();
        listview = findViewById(R.id.listview);
        adapter = new RedBag_User_adapter(mContext, redBagList);
        listview.setAdapter(adapter);

        // When opened with a limit, picking a coupon returns its amount to the caller
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (limit > 0) {
                    RedBag_User item = redBagList.get(position);
                    Intent intent=new Intent();
                    intent.putExtra("limit", item.money);
                    // A caller reads the chosen coupon's money from the "limit" extra of a result
                    // with code 1.
                    setResult(1, intent);
                    finish();
                }
            }
        });
        // A negative limit is treated the same as a missing one.
        if (limit <= 0) {
            getdataFromNet();
        } else {
            getdataToPay(limit);
        }
    }

    void getdataToPay(double limit) {
        Log.e("aa", ">>>>>>>>>>>" + limit);
        // The tag ties the request to this activity so OkGo can cancel it by tag.
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_redbags_pay)
                .params("userid",userId)
                .params("limit", limit)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String s = response.body();
                            JSONObject js = new JSONObject(s);
                            // The field is replaced rather than filled, so the click handler
                            // indexes the same list the adapter was given; a body that is not
                            // valid JSON leaves the previous list in place.
                            redBagList = get_redbag_json.GetFromJson_My(js);
                            adapter.setData(redBagList);
                        } catch (JSONException e) {

                        }

                    }

                    // A failed request changes nothing, so the list keeps what it showed before.
                    @Override
                    public void onError(Response<String> response) {
                    }
                });
    }

    /**
     * Uses the same flow as getdataToPay, but with the get_redbagsbyuser type and no limit, for
     * plain browsing where taps do nothing.
     */
    void getdataFromNet() {
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_redbagsbyuser)
                .params("userid",userId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String s = response.body();
                            JSONObject js = new JSONObject(s);
                            redBagList = get_redbag_json.GetFromJson_My(js);
                            adapter.setData(redBagList);
                        } catch (JSONException e) {

                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_toredbag) {
            if (userId == 0) {
                Utils.showToast(mContext, "请登录后再操作");
                return;
            }
            Intent i = new Intent(mContext, RedBagActivity.class);
            startActivity(i);
        }
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }
}
