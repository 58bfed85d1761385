// Stand-in for OkGo 3.x (com.lzy.okgo.model.Response): body, HTTP code and message of a reply.
package com.lzy.okgo.model;

public class Response<T> {
    private final T mBody;
    private final int mCode;
    private final String mMessage;

    public Response(T body, int code, String message) {
        mBody = body;
        mCode = code;
        mMessage = message;
    }

    public T body() {
        return mBody;
    }

    public int code() {
        return mCode;
    }

    public String message() {
        return mMessage;
    }
}
