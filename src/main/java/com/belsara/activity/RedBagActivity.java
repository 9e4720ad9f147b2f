/*
 * Shows the coupons the server offers the logged-in user and lets a tap on a row claim that
 * coupon. onCreate reads the user id once, wires an empty list into the adapter and starts
 * getdata. A successful load replaces both redBagList and the adapter's data, so the click
 * handler's index into redBagList points at the row the user sees. A claim posts the row's limit,
 * money and ordertype with the same user id and reports the result only as a toast; the list is
 * not reloaded afterwards.
 */
package com.belsara.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * 领取优惠券: lists the coupons on offer; a tap claims one for the logged-in user.
 */
public class RedBagActivity extends baseActivity {
    ListView listview;
    Context mContext;
    /**
     * Shared by the adapter and the click handler; each successful load replaces it as a whole
     * rather than editing it in place.
     */
    List<RedBag_User> redBagList;
    RedBag_User_adapter adapter;
    /**
     * Read once in onCreate and sent as a decimal string with the load and with every claim, so a
     * change of login is not seen until the screen is created again.
     */
    Long userId = 0l;

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("领取优惠券");
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redbag);
        mContext = this;
        userId = UserUtils.getLoginUserId(mContext);
        redBagList = new ArrayList<>();
        listview = findViewById(R.id.listview);
        adapter = new RedBag_User_adapter(mContext, redBagList);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes redBagList directly, which matches the shown rows only because
                // getdata hands the same list object to the adapter.
                allocationRedBag(redBagList.get(position));
            }
        });
        // Runs once per creation; the list stays empty until the reply arrives.
        getdata();
    }

    /**
     * Asks the shared endpoint, with type get_redbags, for the coupons of userId.
     */
    void getdata() {
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_redbags)
                .params("userid", userId + "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject js = new JSONObject(response.body());
                            // The parsed list is assigned to the field before setData, so the
                            // field and the adapter hold the same object.
                            redBagList = get_redbag_json.GetFromJson_My(js);
                            adapter.setData(redBagList);
                        } catch (JSONException e) {
                        }
                    }

                    // A failed request leaves whatever list is already shown.
                    @Override
                    public void onError(Response<String> response) {
                    }
                });
    }

    /**
     * The same claim WXEntryActivity sends after a share: userid, limit, money, ordertype.
     */
    void allocationRedBag(RedBag_User redBag) {
        // Every tap sends its own request; tapping the same row twice posts two claims, and the
        // server's answer decides each toast.
        OkGo.<String>post(netType.http_url)
                .tag(this)
                .params("type", netType.post_allocation_redbag)
                .params("userid", userId + "")
                .params("limit", String.valueOf(redBag.limit))
                .params("money", String.valueOf(redBag.money))
                .params("ordertype", String.valueOf(redBag.ordertype))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // optString gives an empty string when message is missing, which
                            // selects the local fallback text below.
                            String message = jsonObject.optString("message");
                            // Only code 1 counts as success: {"code":1} with no message toasts
                            // 领取成功, while {"code":0} with no message toasts error_operate. A reply
                            // without code makes getInt throw, and the catch handles it.
                            if (jsonObject.getInt("code") == 1) {
                                Utils.showToast(mContext, TextUtils.isEmpty(message) ? "领取成功" : message);
                            } else {
                                Utils.showToast(mContext, TextUtils.isEmpty(message)
                                        ? getResources().getString(R.string.error_operate) : message);
                            }
                        } catch (JSONException e) {
                            Utils.showToast(mContext, getResources().getString(R.string.error_operate));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Utils.showToast(mContext, getResources().getString(R.string.error_operate));
                    }
                });
    }
}
