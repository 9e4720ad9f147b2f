// Stand-in for OkGo 3's request base (com.lzy.okgo.request.base.Request): the url, tag and
// parameters of one call, run on okhttp3's dispatcher; the callback hears the outcome on the
// main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public abstract class Request<T, R extends Request<T, R>> {
    private static final String TAG = "OkGo";
    /** The calls whose answer has not reached the main thread yet, for cancel(tag). */
    private static final List<Call> UNANSWERED = new ArrayList<>();

    protected final String url;
    /** Text parameters in the order given; a key given again replaces its value. */
    protected final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;

    protected Request(String url) {
        this.url = url;
    }

    /** Builds the okhttp3 request from the url and the parameters. */
    protected abstract okhttp3.Request.Builder generateRequest();

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** A null value is not sent. */
    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, float value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, double value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, boolean value) {
        return params(key, String.valueOf(value));
    }

    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        okhttp3.Request request;
        try {
            request = generateRequest().tag(tag).build();
        } catch (RuntimeException e) {
            // a malformed url
            fail(main, null, callback, e);
            return;
        }
        final int retryCount = OkGo.getInstance().getRetryCount();
        Call first = OkGo.getInstance().getOkHttpClient().newCall(request);
        track(first, null);
        first.enqueue(new okhttp3.Callback() {
            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled() && retries < retryCount) {
                    retries++;
                    Call again = call.clone();
                    track(again, call);
                    again.enqueue(this);
                    return;
                }
                fail(main, call, callback, e);
            }

            @Override
            public void onResponse(final Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " from " + call.request().url());
                    }
                    final T body = callback.convertResponse(response);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // a call cancelled by its tag reports nothing
                            track(null, call);
                            if (!call.isCanceled()) {
                                callback.onSuccess(new Response<>(body));
                            }
                        }
                    });
                } catch (Throwable e) {
                    fail(main, call, callback, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void fail(Handler main, final Call call, final Callback<T> callback, Throwable e) {
        Log.w(TAG, "request to " + url + " failed", e);
        main.post(new Runnable() {
            @Override
            public void run() {
                track(null, call);
                if (call == null || !call.isCanceled()) {
                    callback.onError(new Response<T>(null));
                }
            }
        });
    }

    private static void track(Call add, Call remove) {
        synchronized (UNANSWERED) {
            UNANSWERED.remove(remove);
            if (add != null) {
                UNANSWERED.add(add);
            }
        }
    }

    /** Cancels the calls made with that tag that have not answered yet; they report nothing. */
    public static void cancel(Object tag) {
        synchronized (UNANSWERED) {
            for (Call call : UNANSWERED) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }
}
