package com.wt.car.user.pro;

import org.json.JSONException;

/**
 * 网络请求回调
 **/
public interface IRequestCallback extends IProCallback {
    //请求成功
    void onRequestSuccess(String msg, String response) throws JSONException;
    //请求失败
    void onRequestError(String response);
    //请求结束
    void onRequestFinish();
}
