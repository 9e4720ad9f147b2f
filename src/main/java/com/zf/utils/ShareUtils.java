/*
 * Builds share requests for the system share sheet and for several social SDKs. The SDK methods
 * take the title, description and target URL from static fields in contansts and CurrentStatic, so
 * those must be filled before any share call. shareToQQ and shareToQzone use
 * CurrentStatic.share_imgurl when no image URL is given, and they do nothing when
 * contansts.mTencent is null. The WeChat and Weibo shares use the launcher icon as their image.
 */
package com.zf.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zf.constant.CurrentStatic;
import com.zf.constant.contansts;
import com.zf.photoprint.R;
import com.zf.qq.BaseUIListener;

import java.util.ArrayList;

public class ShareUtils {
    public static void share(Context context, String shareInfo, Uri uri) {
        Intent intent = new Intent("android.intent.action.SEND");
        if (uri != null) {
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.setType("image/*");
            intent.putExtra("sms_body", shareInfo);
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra("android.intent.extra.TEXT", shareInfo);
        context.startActivity(intent);
    }

    public static void shareToQQ(String imgURL, Activity context, BaseUIListener listener) {
        if (TextUtils.isEmpty(imgURL)) {
            imgURL = CurrentStatic.share_imgurl;
        }
        String message = contansts.share_desc;
        Bundle params = new Bundle();
        params.putString("targetUrl", CurrentStatic.share_url);
        params.putString("title", contansts.share_title);
        params.putString("imageUrl", imgURL);
        params.putString("summary", message);
        params.putString("appName", "示例应用");
        // The site value is the fixed app name with contansts.qqAppID appended to it.
        params.putString("site", "示例应用" + contansts.qqAppID);
        if (contansts.mTencent != null) {
            contansts.mTencent.shareToQQ(context, params, listener);
        }
    }

    /**
     * type is copied into req.scene and chooses the share target. The thumbnail is the launcher
     * icon converted to bytes by BitmapUtils.Bitmap2Bytes.
     */
    public static void shareToWx(Context context, IWXAPI api, int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = CurrentStatic.share_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = contansts.share_title;
        msg.description = contansts.share_desc;
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        msg.thumbData = BitmapUtils.Bitmap2Bytes(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        req.scene = type;
        api.sendReq(req);
    }

    public static void shareToQzone(String imgURL, Activity context, BaseUIListener listener) {
        if (TextUtils.isEmpty(imgURL)) {
            imgURL = CurrentStatic.share_imgurl;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", contansts.share_title);
        params.putString("summary", contansts.share_desc);
        params.putString("targetUrl", CurrentStatic.share_url);
        // This key takes a list, so the single URL is wrapped in one.
        ArrayList<String> imageUrls = new ArrayList();
        imageUrls.add(imgURL);
        params.putStringArrayList("imageUrl", imageUrls);
        if (contansts.mTencent != null) {
            contansts.mTencent.shareToQzone(context, params, listener);
        }
    }

    /**
     * istxt and isimg each add one part to the message; if both are false an empty message is
     * sent.
     */
    public static void shareToWeibo(WbShareHandler shareHandler, Activity activity, boolean istxt, boolean isimg) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (istxt) {
            TextObject textObject = new TextObject();
            textObject.text = contansts.share_desc;
            textObject.title = contansts.share_title;
            textObject.actionUrl = CurrentStatic.share_url;
            weiboMessage.textObject = textObject;
        }
        if (isimg) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));
            weiboMessage.imageObject = imageObject;
        }
        shareHandler.shareMessage(weiboMessage, false);
    }
}
