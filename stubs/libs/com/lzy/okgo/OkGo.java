// Stand-in for OkGo 3.x (com.lzy.okgo.OkGo): posts through OkHttp 3, callbacks on the main thread.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final OkHttpClient mClient = new OkHttpClient();
    // Calls whose callbacks have not run yet; cancelTag cancels among these.
    private final List<Call> mCalls = new ArrayList<>();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application app) {
        return this;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public void cancelTag(Object tag) {
        synchronized (mCalls) {
            for (Call call : mCalls) {
                if (tag.equals(call.request().tag())) call.cancel();
            }
        }
    }

    /**
     * Used by PostRequest: runs the request on OkHttp's threads. A 2xx reply goes to onSuccess,
     * any other reply to onError with its body (null when empty), no reply to onError with a null body.
     */
    public <T> void execute(Request request, Callback<T> callback) {
        Call call = mClient.newCall(request);
        synchronized (mCalls) {
            mCalls.add(call);
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(c, callback, false, new Response<>(null, -1, e.getMessage()));
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call c, okhttp3.Response r) {
                try (ResponseBody body = r.body()) {
                    String s = body.string();
                    T value = (T) (s.isEmpty() && !r.isSuccessful() ? null : s);
                    deliver(c, callback, r.isSuccessful(), new Response<>(value, r.code(), r.message()));
                } catch (IOException e) {
                    onFailure(c, e);
                }
            }
        });
    }

    private <T> void deliver(Call call, Callback<T> callback, boolean success, Response<T> response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (mCalls) {
                mCalls.remove(call);
            }
            if (call.isCanceled()) return;
            if (success) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            callback.onFinish();
        });
    }
}
