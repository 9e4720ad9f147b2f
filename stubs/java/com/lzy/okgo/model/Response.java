// Stand-in for OkGo 3's result holder (com.lzy.okgo.model.Response): the converted body
// (null when the call failed).
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
