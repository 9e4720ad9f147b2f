/*
 * Shows the order-confirmation screen for the cart items passed in the launching intent, lets the
 * user pick a delivery address and a red bag, and then submits one parent order before opening
 * payment. onCreate reads the selected child orders and their pre-postage subtotal, then starts
 * get_Post_data, whose reply replaces the default postage rule in postPrice and freePrice. Every
 * price shown or sent comes from setPrice, which recomputes reall_PostPrice and totalPrice from
 * the fixed subtotal. It is called again after the postage reply and after each red-bag result.
 * The address and red-bag screens both return through request code 1 and are told apart by result
 * code.
 */
package com.belsara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.adapter.OrderAdapter_Child;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.Address;
import com.belsara.element.Order_Child;
import com.zf.constant.Broadcast;
import com.zf.constant.status;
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

public class Pay_Detail_Activity extends baseActivity implements View.OnClickListener {
    Context mContext;
    Long UserId = 0L;
    OrderAdapter_Child adapter;
    Ctrl_Wating loadingDia;
    EditText editnote;
    ListView lv_orderchild;
    TextView txtname, txtphone, txtaddress, txt_redbag, txt_total, txt_pricenopost, txt_postprice;
    /**
     * Postage of 8 and a free-shipping threshold of 40 apply until get_Post_data's reply replaces
     * them. Only setPrice writes reall_PostPrice and totalPrice, and totalPrice_noPostPrice stays
     * fixed once it is read from the intent.
     */
    double postPrice = 8, freePrice = 40, reall_PostPrice = 0, totalPrice_noPostPrice = 0, totalPrice = 0;
    List<Order_Child> selected_orders = new ArrayList<>();
    CheckBox chk_detect;

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("填写订单");
        titleBar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
            @Override
            public void onBackIconClick() {
                exit();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_pay__detail);
        // Registered here and unregistered in onDestroy; broadcastReceiver finishes this screen
        // when the photo-close action arrives.
        Broadcast.register_close_broadcast(broadcastReceiver, this.mContext);

        UserId = UserUtils.getLoginUserId(mContext);
        // The launching intent must carry a bundle extra named bundle, holding the serialized
        // child orders and their subtotal. Without it getBundleExtra returns null and the next
        // line throws.
        Bundle bundle_price = getIntent().getBundleExtra("bundle");
        selected_orders = (List<Order_Child>) bundle_price.getSerializable("orders");
        totalPrice_noPostPrice = bundle_price.getDouble("totalPrice_noPostPrice");

        chk_detect=findViewById(R.id.chk_detect);
        txtname = findViewById(R.id.txtname);
        txtphone = findViewById(R.id.txtphone);
        txtaddress = findViewById(R.id.txtaddress);
        txt_redbag = findViewById(R.id.txt_redbag);
        txt_total = findViewById(R.id.txttotal);
        txt_postprice = findViewById(R.id.txt_postprice);
        txt_pricenopost = findViewById(R.id.txt_pricenopost);
        editnote = findViewById(R.id.editnote);
        txt_redbag.setOnClickListener(this);
        findViewById(R.id.reladdress).setOnClickListener(this);
        findViewById(R.id.txt_submitOrder).setOnClickListener(this);

        // Fills in the prices with the default postage right away, so the screen is not blank
        // while the network reply is pending.
        setPrice(postPrice, freePrice, 0);
        // Rounds to two decimals: 12.345 becomes 1234.5, Math.round gives 1235, and dividing by
        // 100 gives 12.35. The cast keeps that division from being integer division on the long
        // that Math.round returns.
        double noPostPrice = (double) Math.round(totalPrice_noPostPrice * 100) / 100;
        txt_pricenopost.setText("¥" + noPostPrice);

        lv_orderchild = findViewById(R.id.lv_orderchild);
        adapter = new OrderAdapter_Child(mContext, selected_orders);
        lv_orderchild.setAdapter(adapter);

        get_Post_data();

    }

    /**
     * Asks the server for the postage rule, sending addressid, paper and photonum as zero and the
     * subtotal as empty. On code 1 the freight and freePrice strings are parsed into the fields
     * and the totals are redrawn. On code 0 a failure toast is shown, and any other code changes
     * nothing.
     */
    private void get_Post_data() {
        OkGo.<String>get(netType.http_url).tag(this)
                .params("type", netType.get_postprice)
                .params("addressid", "0")
                .params("paper", "0")
                .params("photonum", "0")
                .params("price_nopostprice", "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String resbody = response.body();
                            JSONObject jsonobject = new JSONObject(resbody);
                            int code = jsonobject.getInt("code");
                            if (code == 0) {
                                Utils.showToast(mContext, "保存信息失败");
                                return;
                            }
                            if (code == 1) {
                                postPrice = Double.parseDouble(jsonobject.getString("freight"));
                                freePrice = Double.parseDouble(jsonobject.getString("freePrice"));
                                setPrice(postPrice, freePrice, 0);
                            }
                        } catch (JSONException e1) {

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {

                    }
                });


    }

    /**
     * Derives postage and the payable total from totalPrice_noPostPrice alone, so each call
     * replaces the previous result instead of stacking deductions; the parameters shadow the
     * fields of the same name. Example with postage 8 and threshold 40: a subtotal of 30 gives
     * postage 8 and a total of 38, and a red bag of 5 brings that to 33. A subtotal of 45 gives
     * postage 0 and a total of 45. A threshold of zero or less means postage is always charged.
     */
    void setPrice(double postPrice, double freePrice, double currenttotal_toRedbag) {
        if (freePrice > 0) {
            if (totalPrice_noPostPrice >= freePrice) {
                reall_PostPrice = 0;
                totalPrice = totalPrice_noPostPrice;
            } else {
                reall_PostPrice = postPrice;
                totalPrice = totalPrice_noPostPrice + postPrice;
            }
        } else {
            reall_PostPrice = postPrice;
            totalPrice = totalPrice_noPostPrice + postPrice;
        }
        totalPrice = totalPrice - currenttotal_toRedbag;
        // Rounded to two decimals the same way as the subtotal in onCreate. This rounded value is
        // what create_order_parent sends and passes on to payment.
        totalPrice = (double) (Math.round(totalPrice * 100)) / 100;
        txt_postprice.setText("运费：¥" + reall_PostPrice);
        txt_total.setText("合计：¥" + totalPrice);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is shared by the address and red-bag screens, so the result code decides:
        // 2 carries an Address, and 1 carries the red-bag amount under limit.
        if (requestCode == 1) {
            if (resultCode == 2) {
                if (intent != null) {
                    Object address = intent.getSerializableExtra("address");
                    if (address != null) {
                        Address currentAddress = (Address) address;
                        // Name and phone appear only once an address is chosen, and the submit
                        // check in onClick relies on these views having been filled here.
                        txtname.setVisibility(View.VISIBLE);
                        txtphone.setVisibility(View.VISIBLE);
                        txtname.setText(currentAddress.recevier);
                        txtphone.setText(currentAddress.phone);
                        txtaddress.setText(currentAddress.province + currentAddress.city + currentAddress.town + currentAddress.detail);

                    }


                }

            } else if (resultCode == 1) {
                if (intent != null) {
                    // When the limit extra is absent the deduction is 0.
                    double redbag = intent.getDoubleExtra("limit", 0);
                    txt_redbag.setText(redbag + "元");
                    // Recomputes from the subtotal, so choosing another red bag replaces the
                    // earlier deduction rather than adding to it.
                    setPrice(postPrice, freePrice, redbag);
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_redbag:
                // Passes the pre-postage subtotal as limit to the red-bag screen, which comes back
                // with result code 1.
                startActivityForResult(new Intent(mContext, MyRedBag_Activity.class).putExtra("limit", totalPrice_noPostPrice), 1);
                break;
            case R.id.reladdress:
                startActivityForResult(new Intent(mContext, Address_Activity.class), 1);
                break;
            case R.id.txt_submitOrder:
                String name = txtname.getText().toString();
                String phone = txtphone.getText().toString();
                String address = txtaddress.getText().toString();
                // Name, phone and address must all be non-empty; otherwise only the address error
                // toast is shown and no request is made.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(address)) {
                    Utils.showToast(mContext, getString(R.string.error_address));
                    return;
                }
                create_order_parent();
                break;
        }
    }

    /**
     * Shows a loading dialog, then posts one parent order that groups every selected child order.
     * The request carries a locally generated id, the current totalPrice and reall_PostPrice, the
     * note, the receiver fields, the detect flag and the wait-pay status. Each callback path
     * dismisses the dialog. On code 1 the shop-car broadcast is sent and payment opens with the
     * same parent id and total.
     */
    private void create_order_parent() {

        loadingDia = new Ctrl_Wating(mContext, getString(R.string.loadingstr), R.anim.loading_rotate);
        loadingDia.show();


        // Generated before the request so that the same id can be handed to ActivityUtils.toPay
        // once the server accepts the order.
        final String parId = Utils.GetOrderUnique();
        StringBuffer sb = new StringBuffer();
        // Joins the child ids, each followed by a comma, so ids 3 and 7 produce the string 3,7,
        // including the final comma.
        for (Order_Child order : selected_orders) {
            sb.append(order.id + ",");
        }

        // Sent as 1 when the detect box is ticked and as 0 otherwise.
        int chkDetect=0;
        if(chk_detect.isChecked()){
            chkDetect=1;
        }
        OkGo.<String>post(netType.http_url).tag(this)
                .params("type", netType.post_create_order_parent)
                .params("id", parId)
                .params("userid", UserId + "")
                .params("child_ids", sb.toString())
                .params("totalprice", totalPrice + "")
                .params("postprice", reall_PostPrice + "")
                .params("note", editnote.getText().toString())
                .params("recevier_name", txtname.getText().toString())
                .params("recevier_phone", txtphone.getText().toString())
                .params("recevier_address", txtaddress.getText().toString())
                .params("recevier_postcode", "")
                .params("isdetect", chkDetect)
                .params("status", status.waitpay_code)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (loadingDia != null) {
                            loadingDia.dismiss();
                        }
                        try {
                            String resbody = response.body();
                            JSONObject jsonObject = new JSONObject(resbody);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                Utils.showToast(mContext, "提交订单失败");
                                return;
                            }
                            if (code == 1) {
                                Broadcast.send_ShopCar_broadcast(mContext);
                                ActivityUtils.toPay(mContext, UserId, parId, totalPrice, "detail");
                            }
                        } catch (JSONException e) {
                            if (loadingDia != null) {
                                loadingDia.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (loadingDia != null) {
                            loadingDia.dismiss();
                        }
                    }
                });

    }


    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through exit so that the close broadcast is sent; returning false
        // reports the key as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Sends the close broadcast before finishing, so other screens listening for it can close
     * along with this one.
     */
    private void exit() {
        Broadcast.send_close_broadcast(mContext);
        finish();
    }

    /**
     * Finishes only when the action equals photoClose_broad; any other action is ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Broadcast.photoClose_broad)) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(broadcastReceiver);
    }
}
