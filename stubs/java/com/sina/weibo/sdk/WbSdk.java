// Stand-in for the Weibo SDK 4.x entry point (com.sina.weibo.sdk.WbSdk). Weibo is not reachable
// here: install registers nothing.
package com.sina.weibo.sdk;

import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    public static void install(Context context, AuthInfo authInfo) {
        Log.i("WbSdk", "Weibo is not available in this build; sharing to Weibo is off");
    }
}
