/*
 * Pays one order, given by the userId, orderId, price and source intent extras, through either
 * Alipay or a WeChat H5 page. Tapping a radio row sets payType, and the confirm button asks the
 * server for a signed request of that type. The Alipay order string goes to PayTask.payV2 on a
 * worker thread, whose result map returns to the main thread through mhandler. The WeChat path
 * opens Pay_Activity_wxH5 for a result instead. On success either path sends "Order_Update" with
 * waitsend_code and calls exit, which sends a close broadcast and finishes.
 */
package com.belsara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.ServiceKeFu;
import com.belsara.jsonpar.get_service_json;
import com.zf.constant.Broadcast;
import com.zf.constant.status;
import com.zf.ctrl.Ctrl_Wating;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.PayResult;
import com.zf.utils.Utils;

import http.net.http.netType;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay_Activity extends baseActivity implements View.OnClickListener {

    Context mContext;

    /**
     * Filled from intent extras in onCreate; source decides whether leaving opens the order list.
     */
    Long userId;
    String orderId;
    double price;
    String source;

    TextView txt_notice;
    RadioButton rbzfb, rbwx;
    /**
     * 1 selects Alipay and 2 WeChat; it starts at 1 to match rb_zfb being checked in onCreate.
     */
    int payType = 1;
    Ctrl_Wating loadingDia;
    private Handler mhandler;

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle(getResources().getString(R.string.pay_str));
        // The back icon and the back key share the same steps: for source "detail" the order list
        // opens on the waiting-for-payment tab, then exit.
        titleBar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
            @Override
            public void onBackIconClick() {
                if (source.equals("detail")) {
                    ActivityUtils.toOrderLIst(mContext, status.waitpay_code);
                }
                exit();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        mContext = this;
        txt_notice = findViewById(R.id.txt_notice);
        rbzfb = findViewById(R.id.rb_zfb);
        rbzfb.setChecked(true);
        rbwx = findViewById(R.id.rb_wx);
        findViewById(R.id.txtok).setOnClickListener(this);
        findViewById(R.id.linzfb).setOnClickListener(this);
        findViewById(R.id.linwx).setOnClickListener(this);

        userId = getIntent().getLongExtra("userId", 0L);
        orderId = getIntent().getStringExtra("orderId");
        // A missing price extra reads as 50.
        price = getIntent().getDoubleExtra("price", 50);
        source = getIntent().getStringExtra("source");

        // The pattern "0.00" always shows two decimals, for example 12.5 as "12.50" and 0.8 as
        // "0.80".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        TextView txtprice = findViewById(R.id.txtprice);
        txtprice.setText("需支付：" + decimalFormat.format(price) + "元");

        initHandler();
        getData();
    }

    /**
     * Asks for service info by this app's package name and shows its notice; a parse failure or
     * network error leaves the notice text unchanged.
     */
    void getData() {
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_kefuinfo)
                .params("package", getPackageName())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String json = response.body();
                            ServiceKeFu serviceKeFu = get_service_json.GetFromJson(json);
                            txt_notice.setText(serviceKeFu.notice);
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {

                    }
                });
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread creating it, here the main
        // thread in onCreate, so handleMessage can touch views even though pay_zfb sends from a
        // worker thread.
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // what 1 carries the Alipay result map built by pay_zfb.
                    case 1:
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // Only the status string "9000" counts as success; any other status shows
                        // the failure toast and keeps this screen open so the user can try again.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            Utils.showToast(mContext, getResources().getString(R.string.pay_suc));

                            // Order_Update with waitsend_code makes an open OrdersActivity switch
                            // to the waiting-to-ship tab and reload.
                            Intent intent = new Intent("Order_Update");
                            intent.putExtra("orderstatus", status.waitsend_code);
                            Broadcast.send_OrderUpdate_broadcast(mContext,intent);

                            exit();
                        } else {
                            // 判断resultStatus 为非"9000"则代表可能支付失败
                            Utils.showToast(mContext, getResources().getString(R.string.pay_error));
                        }
                        break;
                    case 0:
                        Utils.showToast(mContext, "与服务器通讯失败，如付款成功，稍后订单状态会更新");
                        break;
                }
            }
        };
    }

    /**
     * The close broadcast goes out before finish, so it is sent even though this screen is
     * closing.
     */
    private void exit() {
        Broadcast.send_close_broadcast(mContext);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same steps as the back icon and finishes this screen itself
        // instead of using the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (source.equals("detail")) {
                ActivityUtils.toOrderLIst(mContext, status.waitpay_code);
            }
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linzfb:
                rbzfb.setChecked(true);
                rbwx.setChecked(false);
                payType = 1;
                break;
            case R.id.linwx:
                rbzfb.setChecked(false);
                rbwx.setChecked(true);
                payType = 2;
                break;
            // Only the WeChat path shows a loading dialog; getSign_wx dismisses it on every
            // outcome.
            case R.id.txtok:
                if (payType == 1) {
                    getSign_zfb();
                } else if (payType == 2) {
                    loadingDia = new Ctrl_Wating(mContext, "微信支付", R.anim.loading_rotate);
                    loadingDia.show();
                    getSign_wx();
                }
                break;
        }
    }

    /**
     * Code 1 dismisses the dialog and opens the H5 page with url and refer_url, using request code
     * 1. Any other code shows a toast. A parse failure or network error just dismisses the dialog.
     */
    void getSign_wx() {
        OkGo.<String>get(netType.http_url_pay_wx)
                .tag(this)
                .params("type", netType.get_wxsign)
                .params("userid", userId + "")
                .params("orderid", orderId + "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.getInt("code") == 1) {
                                if (loadingDia != null)
                                    loadingDia.dismiss();
                                String url = jsonObject.optString("url");
                                String refer_url = jsonObject.optString("refer_url");
                                Intent mIntent = new Intent(mContext, Pay_Activity_wxH5.class);
                                mIntent.putExtra("url", url);
                                mIntent.putExtra("refer_url", refer_url);
                                startActivityForResult(mIntent, 1);
                            } else {
                                if (loadingDia != null)
                                    loadingDia.dismiss();
                                Utils.showToast(mContext, "调起支付失败");
                            }
                        } catch (Exception e) {
                            if (loadingDia != null)
                                loadingDia.dismiss();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (loadingDia != null)
                            loadingDia.dismiss();
                    }
                });
    }


    /**
     * The response body is passed unchanged to pay_zfb as the Alipay order string; a network error
     * does nothing, so the user can tap confirm again.
     */
    void getSign_zfb() {
        OkGo.<String>get(netType.http_url_pay_zfb)
                .tag(this)
                .params("type", netType.get_alisign)
                .params("userid", userId + "")
                .params("orderid", orderId + "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        pay_zfb(json);
                    }

                    @Override
                    public void onError(Response<String> response) {
                    }
                });
    }

    /**
     * payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread. Its true
     * argument asks the SDK to show its loading view.
     */
    public void pay_zfb(final String json) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(Pay_Activity.this);
                Map<String, String> result = alipay.payV2(json, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // mhandler is created in onCreate before any click can reach this method.
                mhandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is set only by Pay_Activity_wxH5.exit, after the user confirms payment.
        // Leaving that page by cancel or back gives result 0 and keeps this screen open; the
        // request code is not checked.
        if (resultCode == 1) {
            exit();
        }
    }
}
