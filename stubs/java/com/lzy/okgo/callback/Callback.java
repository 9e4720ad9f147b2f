// Stand-in for OkGo 3's callback type (com.lzy.okgo.callback.Callback): turns the okhttp3
// response into T on the network thread, then hears the outcome on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
