// Stand-in for the Weibo SDK 4.x WbShareHandler (com.sina.weibo.sdk.share.WbShareHandler):
// Weibo is not available here, so a share is dropped and says so in the log.
package com.sina.weibo.sdk.share;

import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        Log.w("WbShareHandler", "Weibo is not available in this build; the post was not shared");
    }
}
