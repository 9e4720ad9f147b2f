/*
 * Application subclass that runs once per process before any activity. It publishes itself through
 * a static accessor, sets up network parameters, registers the share SDKs into static fields of
 * contansts, and configures the global OkGo client that every screen's requests go through.
 * Activities call OkGo without initialising it, so they rely on the platform finishing this
 * onCreate before any activity is created.
 */
package com.zf.photoprint;

import android.app.Application;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zf.constant.contansts;
import com.zf.utils.NetConfigUtils;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class myapplication extends Application {

    /**
     * Null until onCreate runs, so getInstence returns null if it is called any earlier.
     */
    private static myapplication applicationContext;

    public static myapplication getInstence() {
        return applicationContext;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        initNetConfig();
        // The share SDK handles are kept in static fields of contansts so later share and login
        // code can reach them without this class.
        contansts.mWxApi = WXAPIFactory.createWXAPI(this, contansts.wxAppID, false);
        contansts.mWxApi.registerApp(contansts.wxAppID);//微信分享注册


        WbSdk.install(this, new AuthInfo(this, contansts.weiboAppKey, contansts.weboRedirectUrl, contansts.weboSCOPE));


        contansts.mTencent = Tencent.createInstance(contansts.qqAppID, this.getApplicationContext());

        setOKGOConfig();  //全局OKGODI网络配置

    }

    void initNetConfig() {
        // The isInit check means repeated calls do the setup only once.
        if (!NetConfigUtils.isInit())
            NetConfigUtils.init(this);//配置网络参数

    }//初始化网络配置

    void setOKGOConfig() {
        // 1.okgo 推荐用OkHttpClient.Builder 来设置，如果要做其他的配置，builder的方法更方便
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //log相关
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");     //log打印级别，决定了log显示的详细程度
        // BODY level logs full request and response bodies for every call.
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);               //log颜色级别，决定了log在控制台显示的颜色
        loggingInterceptor.setColorLevel(Level.FINER);                                     //添加OKGo默认debug日志
        builder.addInterceptor(loggingInterceptor);

        //超时时间设置
        builder.readTimeout(720000L, TimeUnit.MILLISECONDS);    //全局的读取超时时间
        builder.writeTimeout(720000L, TimeUnit.MILLISECONDS);   //全局的写入超时时间
        builder.connectTimeout(720000L, TimeUnit.MILLISECONDS); //全局的连接超时时间

        //自动管理cookie（或者叫session的保持）
        builder.cookieJar(new CookieJarImpl(new SPCookieStore(this)));            //使用sp保持cookie，如果cookie不过期，则一直有效

        HttpsUtils.getSslSocketFactory();

        // 2.给OkGo设置统一配置
        OkGo.getInstance().init(this)                           //必须调用初始化
                .setOkHttpClient(builder.build())               //建议设置OkHttpClient，不设置会使用默认的
                .setCacheMode(CacheMode.NO_CACHE)    //全局统一缓存模式
                .setCacheTime(-1)                               //全局统一缓存时间
                .setRetryCount(3);                              //全局统一超时重连次数
    }


}
