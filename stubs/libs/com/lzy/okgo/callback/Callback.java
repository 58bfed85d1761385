// Stand-in for OkGo 3.x (com.lzy.okgo.callback.Callback): what a request reports, on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
