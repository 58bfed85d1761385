// Stand-in for OkGo 3.x (com.lzy.okgo.request.PostRequest): a POST with a given body or a multipart form.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest<T> {
    private final String mUrl;
    private Object mTag;
    private RequestBody mBody;
    private HttpParams mParams = new HttpParams();
    private boolean mMultipart;

    public PostRequest(String url) {
        mUrl = url;
    }

    public PostRequest<T> tag(Object tag) {
        mTag = tag;
        return this;
    }

    public PostRequest<T> upRequestBody(RequestBody body) {
        mBody = body;
        return this;
    }

    public PostRequest<T> params(HttpParams params) {
        mParams = params;
        return this;
    }

    public PostRequest<T> isMultipart(boolean isMultipart) {
        mMultipart = isMultipart;
        return this;
    }

    public void execute(Callback<T> callback) {
        RequestBody body = mBody;
        if (body == null && mMultipart) {
            // Text params, then each file as a part under its key.
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : mParams.urlParamsMap.entrySet()) {
                form.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, List<File>> e : mParams.fileParamsMap.entrySet()) {
                for (File file : e.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                    form.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(mediaType, file));
                }
            }
            body = form.build();
        } else if (body == null) {
            body = RequestBody.create(null, new byte[0]);
        }
        OkGo.getInstance().execute(new Request.Builder().url(mUrl).tag(mTag).post(body).build(), callback);
    }
}
