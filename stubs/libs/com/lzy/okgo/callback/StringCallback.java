// Stand-in for OkGo 3.x (com.lzy.okgo.callback.StringCallback): a Callback for the reply as text.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback implements Callback<String> {
    @Override
    public void onError(Response<String> response) {
    }

    @Override
    public void onFinish() {
    }
}
