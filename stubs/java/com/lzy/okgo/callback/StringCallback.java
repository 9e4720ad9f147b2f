// Stand-in for OkGo 3's StringCallback (com.lzy.okgo.callback.StringCallback): the body as text.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.ResponseBody;

public abstract class StringCallback implements Callback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws IOException {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }

    /**
     * Does nothing here, whereas OkGo's default onError prints the failure's stack trace.
     */
    @Override
    public void onError(Response<String> response) {
    }
}
