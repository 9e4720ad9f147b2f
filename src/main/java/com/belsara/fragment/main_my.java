/*
 * Shows the account screen: a profile header, four order-status badges and a menu of account
 * actions. onCreateView binds the views and sets the header to its logged-in or logged-out state
 * from the stored user id. It then registers a user-info receiver and starts the profile load. The
 * load runs as a chain: GetMyInfoData requests the profile, loadMyInfoJson fills in the avatar and
 * name, and GetOrderData fetches the orders and turns the badges on or off. The version check asks
 * for storage permission before it queries the server. onDestroy unregisters the receiver and
 * cancels every request tagged with this fragment.
 */
package com.belsara.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.activity.About_activity;
import com.belsara.activity.Address_Activity;
import com.belsara.activity.MyRedBag_Activity;
import com.belsara.activity.ServiceActivity;
import com.belsara.activity.SuggestActivity;
import com.belsara.element.Users;
import com.belsara.element.Versions;
import com.belsara.jsonpar.get_myinfo_json;
import com.belsara.jsonpar.get_version_json;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zf.constant.Broadcast;
import com.zf.constant.status;
import com.zf.ctrl.CircleImageView;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.ShareUtils;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;

import http.net.http.netType;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class main_my extends Fragment implements View.OnClickListener {
    /**
     * Inflated only once; later onCreateView calls reuse this view and bind the fields again to
     * the same widgets.
     */
    View mView=null;
    Context mcontext;
    CircleImageView imgface;
    TextView txtname,txtcheck;
    TextView txtlogin,txtlogout;
    View reltop;
    ImageView img_msg_waitcomment,img_msg_waitreceive,img_msg_waitpay,img_msg_zhizuo;
    Users user;

    /**
     * Base of the text shared from the share entry in onClick.
     */
    String share_url="http://www.photo-app.example/download.html";

    /**
     * Per-status order counts behind the four badges; GetOrderData sets them to zero and then
     * counts again.
     */
    int order_waitPay=0,order_zhizuo=0,order_waitreceive=0,order_waitcomment=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mView==null)
            mView=inflater.inflate(R.layout.fragment_my,container,false);
        mcontext=getActivity();
        imgface=mView.findViewById(R.id.imgface);
        txtname=mView.findViewById(R.id.txtname);
        txtlogin=mView.findViewById(R.id.txtlogin);
        txtlogout=mView.findViewById(R.id.txtlogout);
        txtlogout.setOnClickListener(this);
        reltop=mView.findViewById(R.id.reltop);
        img_msg_waitcomment=mView.findViewById(R.id.img_msg_waitcomment);
        img_msg_waitreceive=mView.findViewById(R.id.img_msg_waitreceive);
        img_msg_zhizuo=mView.findViewById(R.id.img_msg_zhizuo);
        img_msg_waitpay=mView.findViewById(R.id.img_msg_waitpay);
        reltop.setOnClickListener(this);

        // The header widgets above must be bound first, because setLoginout and setLogined change
        // txtlogin, txtlogout, imgface and reltop.
        user=new Users();
        user.id=UserUtils.getLoginUserId(mcontext);
        if(user.id==0){
            setLoginout();
        }else{
            setLogined();
        }

        txtcheck=mView.findViewById(R.id.txtcheck);
        // The label includes the installed version name, so the user can see what they are running
        // before checking.
        txtcheck.setText("检查更新("+ Utils.getVersionName(mcontext)+")");

        mView.findViewById(R.id.linaddress).setOnClickListener(this);
        mView.findViewById(R.id.linRedBag).setOnClickListener(this);
        mView.findViewById(R.id.linshare).setOnClickListener(this);
        mView.findViewById(R.id.linzan).setOnClickListener(this);
        mView.findViewById(R.id.linorders_all).setOnClickListener(this);
        mView.findViewById(R.id.txt_waitpay).setOnClickListener(this);
        mView.findViewById(R.id.txt_zhizuo).setOnClickListener(this);
        mView.findViewById(R.id.txt_waitreceive).setOnClickListener(this);
        mView.findViewById(R.id.txt_waitcomment).setOnClickListener(this);
        mView.findViewById(R.id.linsuggest).setOnClickListener(this);
        mView.findViewById(R.id.lincheck).setOnClickListener(this);
        mView.findViewById(R.id.lin_kefu).setOnClickListener(this);
        mView.findViewById(R.id.lin_about).setOnClickListener(this);

        // Registered with mcontext so onDestroy can unregister it with the same context; this
        // receiver is how a logout redraws the header.
        Broadcast.register_Userinfo_broadcast(mBroadcastReceiver,mcontext);
        GetMyInfoData();

        return mView;
    }
    /**
     * A stored id of 0 means no one is logged in, so the method shows the logged-out header and
     * skips the network. Otherwise it requests the profile and passes the body to loadMyInfoJson.
     * A parse failure or a network error is ignored, and the header stays as it was.
     */
    private void GetMyInfoData() {
        // a failed profile parse leaves user null
        if(user==null){
            user=new Users();
        }
        user.id=UserUtils.getLoginUserId(mcontext);
        if(user.id==0){
            setLoginout();
            return;
        }
        setLogined();
        // The tag lets onDestroy cancel this request with cancelTag(this).
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type",netType.get_myinfo)
                .params("userid",user.id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try{
                            String result=response.body();
                            loadMyInfoJson(result);
                        } catch (JSONException e) {

                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                    }
                });
    }
    // counts the orders per status to show the badge icons
    private void GetOrderData() {
        // Guards against the null user that a failed profile parse leaves behind.
        if(user ==null ) return;

        // The counters reset when the request is sent; without this, each refresh would add to the
        // counts from the last one.
        order_waitPay=0;
        order_zhizuo=0;
        order_waitreceive=0;
        order_waitcomment=0;
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type",netType.get_parorder_bystatus)
                .params("userid", String.valueOf(user.id))
                .params("status", String.valueOf(status.all))
                .execute(new StringCallback(){
                    @Override
                    public void onSuccess(Response<String> response) {
                        try{
                            String result=response.body();
                            JSONObject object=new JSONObject(result);
                            // getInt throws when a key is missing; the catch below then returns
                            // before any badge is changed.
                            int code=object.getInt("code");
                            int count=object.getInt("count");
                            // Orders are counted only when code is 1 and count is above zero;
                            // otherwise all four counters stay 0 and every badge is hidden.
                            // Example: statuses waitpay, waitpay, waitreceive give order_waitPay 2
                            // and order_waitreceive 1, so the pay and receive badges show and the
                            // other two hide.
                            if(code==1&&count>0){
                                JSONArray array=object.getJSONArray("result");
                                for(int i=0;i<array.length();i++){
                                    JSONObject obj=array.getJSONObject(i);
                                    // A status that matches none of the four codes is not counted.
                                    int orderStatus=obj.getInt("status");
                                    if (orderStatus== status.waitpay_code){
                                        order_waitPay++;
                                    }else if(orderStatus== status.waitsend_code){
                                        order_zhizuo++;
                                    }else if(orderStatus== status.waitreceive_code){
                                        order_waitreceive++;
                                    }else if(orderStatus== status.waitcomment_code){
                                        order_waitcomment++;
                                    }
                                }
                            }
                            // INVISIBLE rather than GONE, so a hidden badge keeps its space and
                            // the layout does not shift.
                            if(order_waitPay>0){
                                img_msg_waitpay.setVisibility(View.VISIBLE);
                            }else{
                                img_msg_waitpay.setVisibility(View.INVISIBLE);
                            }
                            if(order_zhizuo>0){
                                img_msg_zhizuo.setVisibility(View.VISIBLE);
                            }else{
                                img_msg_zhizuo.setVisibility(View.INVISIBLE);
                            }
                            if(order_waitreceive>0){
                                img_msg_waitreceive.setVisibility(View.VISIBLE);
                            }else{
                                img_msg_waitreceive.setVisibility(View.INVISIBLE);
                            }
                            if(order_waitcomment>0){
                                img_msg_waitcomment.setVisibility(View.VISIBLE);
                            }else{
                                img_msg_waitcomment.setVisibility(View.INVISIBLE);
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
     * Shows the logout button and avatar and takes the click listener off the header, so a tap on
     * it no longer starts login.
     */
    void setLogined(){
        txtlogin.setVisibility(View.GONE);
        txtlogout.setVisibility(View.VISIBLE);
        imgface.setVisibility(View.VISIBLE);
        reltop.setOnClickListener(null);
    }
    /**
     * Reverses setLogined, adds the header listener back and clears the name; the avatar is hidden
     * but its image is left as it was.
     */
    void setLoginout(){
        txtlogin.setVisibility(View.VISIBLE);
        txtlogout.setVisibility(View.GONE);
        imgface.setVisibility(View.GONE);
        reltop.setOnClickListener(this);
        txtname.setText("");
    }

    /**
     * Replaces user with the parsed profile. If parsing returns null, the header is not touched.
     * Glide falls back to the small user icon while the avatar loads or when it fails. The order
     * request is chained here, so badges load only after the profile has loaded.
     */
    private void loadMyInfoJson(String result) throws JSONException {
        user=get_myinfo_json.GetFromJson(result);
        if(user!=null){
            RequestOptions requestOptions=new RequestOptions().
                    centerCrop().placeholder(R.mipmap.usericon_small).
                    error(R.mipmap.usericon_small).
                    priority(Priority.HIGH);
            Glide.with(mcontext).load(user.avatar).apply(requestOptions).into(imgface);

            txtname.setText(user.nickname);

            GetOrderData();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view that onCreateView gave this listener.
        switch (v.getId()){
            case R.id.lin_about:
                startActivity(new Intent(mcontext,About_activity.class));
                break;
            case R.id.lin_kefu:
                startActivity(new Intent(mcontext,ServiceActivity.class));
                break;
            case R.id.reltop:
                // The header listener is attached only while logged out; this check repeats that
                // guard for a click that arrives anyway.
                if(user==null||user.id==0)
                    ActivityUtils.toLogin(mcontext,1);
                break;
            case R.id.txtlogout:
                // After logout, the broadcast is picked up by mBroadcastReceiver when its action
                // is Userinfo_Update, and GetMyInfoData redraws the header from the stored id.
                UserUtils.logout(mcontext);
                Broadcast.send_Userinfo_broadcast(mcontext);
                break;
            case R.id.linorders_all:
                ActivityUtils.toOrderLIst(mcontext,status.all);
                break;
            case R.id.linzan:
                // Opens the store page for this package through a market: URI; if no app handles
                // it, startActivity throws and the catch shows a toast.
                try{
                    String myPackage=mcontext.getPackageName();
                    String str_market="market://details?id="+myPackage;
                    Intent intent_market=new Intent(Intent.ACTION_VIEW);
                    intent_market.setData(Uri.parse(str_market));
                    startActivity(intent_market);
                }catch (Exception e){
                    Utils.showToast(mcontext,"您的手机还没有安装任何应用市场");
                }
                break;
            case R.id.linaddress:
                Intent intent=new Intent(mcontext, Address_Activity.class);
                // Passes source 1 to the address screen.
                intent.putExtra("source",1);
                startActivity(intent);
                break;
            case R.id.linshare:
                // The shared text is the download URL followed by a slogan.
                String url= share_url+"，太印生活，你的私人定制照片冲印APP";
                ShareUtils.share(mcontext,url,null);
                break;
            case R.id.txt_waitcomment:
                // Each badge label opens the order list filtered by the same status code
                // GetOrderData counts for that badge; txt_zhizuo uses waitsend_code.
                ActivityUtils.toOrderLIst(mcontext,status.waitcomment_code);
                break;
            case R.id.txt_waitpay:
                ActivityUtils.toOrderLIst(mcontext,status.waitpay_code);
                break;
            case R.id.txt_waitreceive:
                ActivityUtils.toOrderLIst(mcontext,status.waitreceive_code);
                break;
            case R.id.txt_zhizuo:
                ActivityUtils.toOrderLIst(mcontext,status.waitsend_code);
                break;
            case R.id.linRedBag:
                startActivity(new Intent(mcontext, MyRedBag_Activity.class));
                break;
            case R.id.linsuggest:
                startActivity(new Intent(mcontext,SuggestActivity.class));
                break;
            case R.id.lincheck:
                checkVersion();
                break;
        }
    }

    /**
     * Asks for storage write permission through RxPermissions and queries the server only when it
     * is granted. A denial or an error shows the same toast. It uses getActivity, so it only works
     * while the fragment is attached.
     */
    void checkVersion(){
        RxPermissions rxPermissions=new RxPermissions(this.getActivity());
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if(aBoolean){
                            checkVersionFromServer();
                        }else{
                            Utils.showToast(mcontext, R.string.permission_request_denied);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.showToast(mcontext, R.string.permission_request_denied);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends the package name and the installed version code; whether an update exists is decided
     * by the server's isUpdate flag.
     */
    void checkVersionFromServer(){
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type",netType.get_version)
                .params("package",mcontext.getPackageName())
                .params("version",""+Utils.getVersionCode(mcontext))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try{
                            String result=response.body();
                            JSONObject object=new JSONObject(result);
                            Versions versions=get_version_json.GetFromJson(object);
                            if(versions!=null){
                                // When isUpdate is 1, the download runs with a system notification
                                // and no in-app progress dialog, using the server's URL, version
                                // name and change text. A null parse result shows nothing.
                                if(versions.isUpdate== 1){
                                    DownloadBuilder downloadBuilder = AllenVersionChecker
                                            .getInstance()
                                            .downloadOnly(
                                                    UIData.create().setDownloadUrl(versions.updateUrl).setTitle(versions.versionName).setContent(versions.updateContent));
                                    downloadBuilder.setShowDownloadingDialog(false);
                                    downloadBuilder.setShowNotification(true);
                                    downloadBuilder.executeMission(mcontext);
                                }else{
                                    Utils.showToast(mcontext,"已经最最新版本");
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
     * Created with the fragment, so the instance that is registered is the same one that onDestroy
     * unregisters.
     */
    private BroadcastReceiver mBroadcastReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("Userinfo_Update")){
                GetMyInfoData();
            }
        }
    };
    @Override
    public void onDestroy() {
        // Unregisters with the same context used for registration in onCreateView.
        mcontext.unregisterReceiver(mBroadcastReceiver);
        // Requests still running would answer into a screen that is gone.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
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
