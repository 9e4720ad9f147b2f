// Stand-in for the Weibo SDK 4.x AuthInfo (com.sina.weibo.sdk.auth.AuthInfo): the app key,
// redirect url and scope the app registers with. Nothing is registered here, so none is kept.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
