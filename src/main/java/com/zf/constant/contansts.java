/*
 * Static settings shared across the app: the sign-in and share SDK ids, share title and
 * description, and the file names of the home page caches.
 */
package com.zf.constant;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

/**
 * Sign-in and share SDK settings. The ids are placeholders, not registered keys.
 */
public class contansts {
    /**
     * These shared handles start null and are never assigned in this class, so any code that reads
     * them must run after they are set up.
     */
    public static IWXAPI mWxApi;
    public static Tencent mTencent;

    public static final String wxAppID = "wx_app_id_placeholder";
    public static final String qqAppID = "qq_app_id_placeholder";
    public static final String weiboAppKey = "weibo_app_key_placeholder";
    public static final String weboRedirectUrl = "http://127.0.0.1/weibo_redirect_placeholder";
    public static final String weboSCOPE = "all";

    //分享
    public static final String share_title = "照片冲印";
    public static final String share_desc = "手机照片在线冲印";

    //首页缓存文件名
    public static final String INDEXBANNERCACHE = "index_banner";
    public static final String INDEXMENUCACHE = "index_menu";
}
