// Stand-in for the QQ Connect SDK's UserInfo (com.tencent.connect.UserInfo). With QQ not
// reachable, the profile of a signed-in account is made here: the nickname "QQ用户" with the end
// of the openid, and no avatar (empty figureurl_qq_1).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!token.isSessionValid()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(100030, "QQ未登录", null));
                }
            });
            return;
        }
        final JSONObject profile = new JSONObject();
        try {
            String openId = token.getOpenId();
            profile.put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)));
            profile.put("figureurl_qq_1", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(profile);
            }
        });
    }
}
