/*
 * Handles results that the WeChat SDK sends back to the app. onCreate builds a main-thread Handler
 * and then passes the launching Intent to the shared contansts.mWxApi, which reports the result to
 * onResp. A successful login hands its auth code to login, which asks the server to sign in and,
 * on status "1", saves the user and sends user, order and shopping-cart broadcasts. A successful
 * share posts a message to the Handler, which picks one of four coupon tiers at random and
 * requests it through allocationRedBag. Payment results only show a toast.
 */
package com.zf.photoprint.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.element.Users;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zf.constant.Broadcast;
import com.zf.constant.contansts;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;

import http.net.http.netType;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * onResp compares these with resp.getType() to choose the login or the share branch.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; //分享

    Context mcontext;

    Handler handler;

    /**
     * Sent as the usertype parameter on every WeChat login request; nothing in this class
     * reassigns it.
     */
    String usertype = "2";

    /**
     * Filled from the login reply and then handed to UserUtils.SetLoginData; the same instance is
     * reused if login runs again.
     */
    Users currentUser = new Users();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mcontext = this;

        // The Handler has to exist before handleIntent, because handleIntent can lead to onResp,
        // whose share branch sends a message to it.
        initHandler();

        contansts.mWxApi.handleIntent(getIntent(), this);

    }



    @Override
    public void onResp(BaseResp resp) {

        switch (resp.getType()) {
            case RETURN_MSG_TYPE_LOGIN:


                // errCode 0 means success, and only then is resp cast to SendAuth.Resp to read its
                // code, so a failed reply never reaches the cast.
                if(resp.errCode == 0){
                    //拿到了微信返回的code,交给服务器登录
                    String code = ((SendAuth.Resp) resp).code;

                    login(code);
                }else {
                    Utils.showToast(mcontext,"登录失败");
                }
                // The login goes on without this blank screen.
                finish();
                break;
            case RETURN_MSG_TYPE_SHARE:

                // Only a successful share triggers the random coupon; either way the activity
                // closes.
                if (resp.errCode == 0) {

                    //分享成功，随机发放优惠券
                    handler.sendEmptyMessage(0);

                    finish();
                }else {
                    Utils.showToast(mcontext,"分享失败");
                    finish();
                }
                break;

            // Payment replies are matched by the literal type 5 and only produce a success or
            // failure toast.
            case 5: //微信支付
                if(resp.errCode == 0){
                    Utils.showToast(mcontext,"支付成功");
                }else {
                    Utils.showToast(mcontext,"支付失败");
                }
                break;

            default:
            break;
        }

    }


    @Override
    public void onReq(BaseReq baseReq) {

    }



    /**
     * Sends the auth code, usertype and the login request type as GET parameters to
     * netType.http_url; the reply arrives in the callback below.
     */
    void login(String code){

        OkGo.<String>get(netType.http_url)//
                .tag(this)//
                .params("type", netType.get_login_wx)
                .params("usertype", String.valueOf(usertype))
                .params("code", String.valueOf(code))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        try {
                            String result = response.body();

                            JSONObject jsonObject = new JSONObject(result);

                            // Only code 1 with status "1" logs the user in; code 1 with status
                            // "-1" shows a failure toast, and any other code, status or network
                            // error shows nothing.
                            int code = jsonObject.getInt("code");

                            String status;

                            if(code == 1){
                                status = jsonObject.getString("status");

                                if (status.equals("-1")){
                                    Utils.showToast(mcontext,"登录失败");
                                }else if(status.equals("1")){
                                    // If userid, nickname or figureurl_qq_1 is missing, getInt or
                                    // getString throws JSONException, which is caught below, so no
                                    // login data is stored or broadcast.
                                    currentUser.id = jsonObject.getInt("userid");

                                    currentUser.nickname = jsonObject.getString("nickname");
                                    currentUser.avatar = jsonObject.getString("figureurl_qq_1");


                                    // The id goes into the static UserUtils field as well as the
                                    // stored login data before any broadcast is sent.
                                    UserUtils.userid = currentUser.id;

                                    UserUtils.SetLoginData(mcontext,currentUser);

                                    Broadcast.send_Userinfo_broadcast(mcontext);

                                    Broadcast.send_OrderUpdate_broadcast(mcontext);


                                    Broadcast.send_ShopCar_broadcast(mcontext);


                                }
                            }

                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {

                    }


                });

    }

    /**
     * Asks the server to grant the logged-in user a coupon worth money on an order of at least
     * limit, e.g. "200" and "10"; it returns without a request when getLoginUserId gives 0.
     */
    void allocationRedBag(final String limit, final String money, String ordertype){

        long userid = UserUtils.getLoginUserId(mcontext);

        if(userid == 0){
            return;
        }

        OkGo.<String>post(netType.http_url)//
                .tag(this)//
                .params("type", netType.post_allocation_redbag)
                .params("userid", userid)
                .params("limit", limit)
                .params("money", money)
                .params("ordertype", ordertype)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        try {
                            String result = response.body();

                            JSONObject jsonObject = new JSONObject(result);

                            int code = jsonObject.getInt("code");

                            // Any code other than 1 is shown as a coupon the user already holds;
                            // network errors and bodies that fail to parse show nothing.
                            if (code == 1){
                                Utils.showToast(mcontext,"恭喜,获得"+money+"元优惠券，请到我的优惠券查看");
                            }else {
                                Utils.showToast(mcontext,"您已获得一张"+money+"元优惠券，分享多机会多");
                            }

                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {

                    }


                });


    }

    void initHandler(){

        // new Handler() binds to the looper of the thread that creates it, which here is the main
        // thread running onCreate.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {

                Random random = new Random();
                // nextInt(4) yields 0 to 3 with equal chance, one per coupon tier; for example 2
                // requests 5 off an order of 100. Every tier passes ordertype "1".
                int randnum = random.nextInt(4);

                switch (randnum){

                    case 0:
                        //满50减2
                        allocationRedBag("50","2","1");

                        break;
                    case 1:
                        //满200减10
                        allocationRedBag("200","10","1");


                        break;
                    case 2:
                        //满100减5
                        allocationRedBag("100","5","1");

                        break;
                    case 3:
                        //满60减1
                        allocationRedBag("60","1","1");

                        break;
                }
            }
        };

    }


}
