/*
 * Signs the user in through QQ, WeChat or a guest ("skip") path, then registers that identity with
 * the app's server and stores the result as the logged-in user. A QQ tap starts the Tencent SDK
 * login, and its listener posts the outcome to `handle`. The handler stores the openid and token,
 * then calls `specalLogin`, which posts the identity and reads back a user id. For a new QQ user
 * the handler then fetches the QQ profile and sends the nickname and avatar through
 * `updateSpecial`. The static `openId`, `currentUser` and `userType` carry state between these
 * steps, and `loadingDia` is shared by every path.
 */
package com.belsara.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.Users;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.zf.constant.Broadcast;
import com.zf.constant.contansts;
import com.zf.ctrl.Ctrl_Wating;
import com.zf.photoprint.R;
import com.zf.qq.BaseUIListener;
import com.zf.utils.Installation;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;

import http.net.http.netType;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends baseActivity implements View.OnClickListener {
    private View linlogin_qq;
    private View linnologin;
    private Context mcontext;

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("用户登录");
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    /**
     * Built empty in onCreate and filled step by step: nickname and avatar by the guest or QQ
     * profile paths, id from the server reply; it is the object handed to UserUtils.SetLoginData.
     */
    Users currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mcontext = this;
        currentUser = new Users();
        // The Tencent instance lives in a static holder, so it is created only on the first visit
        // and later instances of this screen reuse it.
        if (contansts.mTencent == null) {
            contansts.mTencent = Tencent.createInstance(contansts.qqAppID, this.getApplicationContext());
        }
        linlogin_qq = findViewById(R.id.linlogin_qq);
        linlogin_qq.setOnClickListener(this);
        linnologin = findViewById(R.id.linnologin);
        linnologin.setOnClickListener(this);
        findViewById(R.id.linlogin_wx).setOnClickListener(this);
        initHandler();
    }

    /**
     * Sent to the server as "usertype": onClick sets "1" for QQ, "2" for WeChat and "0" for guest,
     * so its value depends on which button was tapped last.
     */
    String userType = "1";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linlogin_qq:
                //qq登陆
                userType = "1";
                loadingDia = new Ctrl_Wating(mcontext, "正在登录", R.anim.loading_rotate);
                loadingDia.show();
                // The listener posts its result to `handle` with what = QQ_LOGIN_RESULT_COMPLETED,
                // which is how a finished QQ login reaches specalLogin.
                BaseUIListener listener = new BaseUIListener(LoginActivity.this, handle, QQ_LOGIN_RESULT_COMPLETED);
                contansts.mTencent.login(LoginActivity.this, "all", listener);
                break;
            case R.id.linlogin_wx:
                //微信登陆
                userType = "2";
                // Without an installed WeChat client the request cannot be sent, so the method
                // returns before building it and no loading dialog is shown on this path.
                if (!contansts.mWxApi.isWXAppInstalled()) {
                    Utils.showToast(mcontext, "您还未安装微信客户端");
                    return;
                }
                // The auth request is only handed to the WeChat API object; no listener or handler
                // message is registered here for its reply.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "taiyin_wx_login";
                contansts.mWxApi.sendReq(req);
                break;
            case R.id.linnologin:
                //跳过
                userType = "0";
                login();
                break;

        }
    }

    /**
     * Static, so the id survives across instances of this screen; it is sent as "uid" by both
     * specalLogin and updateSpecial, and is set by the QQ token step or by the guest paths.
     */
    static String openId = "";

    /**
     * 初始化Opendid和token数据
     *
     * @param obj
     */
    public static void initOpenidAndToken(JSONObject obj) {
        // Keys are read in order token, expires, openid; if an earlier key is missing, getString
        // throws and the catch swallows it, leaving openId at its previous value.
        try {
            String token = obj.getString("access_token");
            String expires = obj.getString("expires_in");
            openId = obj.getString("openid");
            // The SDK session is set only when all three values are non-empty, although openId has
            // already been overwritten by then.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                contansts.mTencent.setAccessToken(token, expires);
                contansts.mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    Ctrl_Wating loadingDia;

    /**
     * Registers the current identity with the server; loginType only chooses whether a status "1"
     * reply goes on to fetch the QQ profile or saves the user at once.
     */
    void specalLogin(final int loginType) {
        PostRequest postRequest = OkGo.post(netType.http_url)
                .tag(this)
                .params("type", netType.post_speciallogin)
                .params("uid", openId)
                .params("nickname", currentUser.nickname)
                .params("avatar", currentUser.avatar)
                .params("usertype", userType);

        // Sent as a plain form post, unlike updateSpecial, which posts multipart.
        postRequest.isMultipart(false).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    int code = jsonObject.getInt("code");
                    // Reply handling: code other than 1 is a failure; with code 1, status "-1"
                    // fails, "2" saves directly, "1" saves or fetches the QQ profile, and any
                    // other status only reaches the finally block.
                    if (code == 1) {
                        String status = jsonObject.getString("status");
                        if (status.equals("-1")) {
                            Utils.showToast(mcontext, "登录失败");
                        } else if (status.equals("2")) {
                            //直接保存登录信息
                            currentUser.id = jsonObject.getInt("userid");
                            // The user id is written to UserUtils before SetLoginData, and the
                            // three broadcasts follow the save so listeners can read the stored
                            // user.
                            UserUtils.userid = currentUser.id;
                            UserUtils.SetLoginData(mcontext, currentUser);
                            Broadcast.send_Userinfo_broadcast(mcontext);
                            Broadcast.send_OrderUpdate_broadcast(mcontext);
                            Broadcast.send_ShopCar_broadcast(mcontext);
                        } else if (status.equals("1")) {
                            currentUser.id = jsonObject.getInt("userid");
                            // For a QQ login the save is put off: the profile request answers
                            // through `handle` with QQ_GETUSERINFO_RESULT_COMPLETED, whose case
                            // fills nickname and avatar and calls updateSpecial.
                            if (loginType == LoginType_QQ) {
                                //qq登录获取用户信息接口
                                UserInfo userInfo = new UserInfo(LoginActivity.this, contansts.mTencent.getQQToken());
                                BaseUIListener baseUIListener = new BaseUIListener(LoginActivity.this, handle, QQ_GETUSERINFO_RESULT_COMPLETED);
                                userInfo.getUserInfo(baseUIListener);
                                // This toast shows as soon as the profile request is sent, before
                                // the profile or the update request has returned.
                                Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_LONG).show();
                            } else {
                                //微信和游客登录直接保存登录信息
                                UserUtils.userid = currentUser.id;
                                UserUtils.SetLoginData(mcontext, currentUser);
                                Broadcast.send_Userinfo_broadcast(mcontext);
                                Broadcast.send_OrderUpdate_broadcast(mcontext);
                                Broadcast.send_ShopCar_broadcast(mcontext);
                            }
                        }
                    } else {
                        Log.e("11", "code=0,登录失败");
                        Utils.showToast(mcontext, "登录失败");
                    }
                } catch (JSONException e) {
                } finally {
                    // Runs on every successful HTTP response, including failure statuses and
                    // unparsable JSON, so the dialog closes and the screen finishes in all those
                    // cases.
                    if (loadingDia != null) {
                        loadingDia.dismiss();
                    }
                    finish();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // On a network error the dialog closes but the screen stays open, so the user can
                // try again.
                if (loadingDia != null) {
                    loadingDia.dismiss();
                }
                Utils.showToast(mcontext, "登录失败");
            }
        });
    }

    /**
     * Sends the QQ nickname and avatar for the user just registered; only code 1 saves the login
     * data and closes the screen, and it sends the user-info and order broadcasts but not the
     * shopping-car one.
     */
    void updateSpecial() {
        PostRequest postRequest = OkGo.post(netType.http_url)
                .tag(this)
                .params("type", netType.post_updateuserinfo)
                .params("uid", openId)
                .params("nickname", currentUser.nickname)
                .params("avatar", currentUser.avatar);
        postRequest.isMultipart(true).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        UserUtils.SetLoginData(mcontext, currentUser);
                        Broadcast.send_Userinfo_broadcast(mcontext);
                        Broadcast.send_OrderUpdate_broadcast(mcontext);
                        finish();
                    } else {
                        Utils.showToast(mcontext, "登录失败");
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                Utils.showToast(mcontext, "登录失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For these two request codes the result is forwarded to the Tencent SDK with a QQ-login
        // listener, so a login finished in another activity still reaches `handle`; other codes
        // fall through to the base class.
        if (requestCode==11101||requestCode==10102) {
            Tencent.onActivityResultData(requestCode,resultCode,data,new BaseUIListener(LoginActivity.this, handle, QQ_LOGIN_RESULT_COMPLETED));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Values compared against the loginType argument of specalLogin; only LoginType_QQ changes its
     * behaviour.
     */
    int LoginType_Deviced = 1;
    int LoginType_QQ = 2;
    /**
     * These are final and set from constants, which makes them compile-time constants that the
     * handler's switch can use as case labels.
     */
    final int QQ_LOGIN_RESULT_COMPLETED = 1;
    final int QQ_GETUSERINFO_RESULT_COMPLETED = 2;
    private Handler handle;

    /**
     * 腾讯登录接口回调
     */
    void initHandler() {
        // The no-argument Handler is bound to the looper of the thread that runs onCreate, so
        // every login callback is handled on the UI thread.
        handle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case QQ_LOGIN_RESULT_COMPLETED:
                        // msg.obj is cast straight to JSONObject; the listener is expected to put
                        // the SDK's login JSON there.
                        JSONObject obj = (JSONObject) msg.obj;
                        initOpenidAndToken(obj);
                        specalLogin(LoginType_QQ);
                        break;
                    case QQ_GETUSERINFO_RESULT_COMPLETED:
                        try {
                            // Here the object is reparsed from its string form, so it may be any
                            // object whose toString yields the profile JSON.
                            JSONObject obj2 = new JSONObject(msg.obj.toString());
                            if (currentUser != null) {
                                currentUser.nickname = obj2.getString("nickname");
                                currentUser.avatar = obj2.getString("figureurl_qq_1");
                                updateSpecial();
                            }
                        } catch (JSONException e) {

                        } finally {
                            // The screen finishes even when parsing fails or currentUser is null,
                            // and it may finish before updateSpecial's reply arrives.
                            finish();
                        }
                        break;
                    case BaseUIListener.ON_CANCEL:
                    case BaseUIListener.ON_ERROR:
                        // Cancel and error share one path: close the dialog and show whatever text
                        // the listener placed in msg.obj.
                        if(loadingDia!=null){
                            loadingDia.dismiss();
                        }
                        if (msg != null && msg.obj != null) {
                            Utils.showToast(mcontext,msg.obj.toString());
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * A guest login that first asks for READ_PHONE_STATE; it differs from login() in taking a
     * fresh UUID as the id and in leaving userType unchanged.
     */
    void getPerssion()
    {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            // The guest id comes from Utils.getUUID here, whereas login() uses
                            // Installation.id, so the two guest paths may register different ids
                            // for one device.
                            openId = Utils.getUUID();
                            currentUser.nickname = "游客";
                            loadingDia = new Ctrl_Wating(mcontext, "正在登录", R.anim.loading_rotate);
                            loadingDia.show();
                            specalLogin(LoginType_Deviced);
                        } else {
                            Toast.makeText(LoginActivity.this,R.string.permission_login_denied,Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    void login() {
        // The skip button path: the id comes from Installation for this device, the nickname is
        // the fixed guest label, and userType was already set to "0" by onClick.
        openId=Installation.id(mcontext);
        currentUser.nickname = "游客";
        loadingDia = new Ctrl_Wating(mcontext, "正在登录", R.anim.loading_rotate);
        loadingDia.show();
        specalLogin(LoginType_Deviced);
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
    protected void onDestroy() {
        // Dismissing here keeps a dialog from outliving its window when the screen is closed while
        // a request is still pending.
        if (loadingDia != null) {
            loadingDia.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the waiting dialog, but the pending request is not cancelled, so its
        // callback can still run afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingDia != null) {
                loadingDia.dismiss();
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
