// Stand-in for OkGo 3's HttpLoggingInterceptor (com.lzy.okgo.interceptor.HttpLoggingInterceptor):
// an okhttp3 interceptor that writes each call (url, form fields, status, body) to a
// java.util.logging logger named by the tag, at the chosen level.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {
    /** How much is written; unset means nothing. */
    public enum Level {
        /**
         * Only BODY exists here; the library also has NONE, BASIC and HEADERS, and at BODY it
         * writes the headers too, which this stub leaves out.
         */
        BODY
    }

    private static final long MAX_LOGGED_BODY = 64 * 1024;

    private final Logger logger;
    private Level printLevel;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    /** The java.util.logging level the lines are written at. */
    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == null || !logger.isLoggable(colorLevel)) {
            return chain.proceed(request);
        }
        StringBuilder sent = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        if (request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                sent.append("\n    ").append(form.name(i)).append('=').append(form.value(i));
            }
        } else if (request.body() instanceof MultipartBody) {
            sent.append("\n    multipart, ").append(((MultipartBody) request.body()).size()).append(" parts");
        }
        logger.log(colorLevel, sent.toString());
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.log(colorLevel, "<-- HTTP FAILED: " + e);
            throw e;
        }
        long ms = (System.nanoTime() - start) / 1000000;
        logger.log(colorLevel, "<-- " + response.code() + ' ' + request.url() + " (" + ms + "ms)\n"
                + response.peekBody(MAX_LOGGED_BODY).string());
        return response;
    }
}
