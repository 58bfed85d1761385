package com.wt.car.user.pro

import org.json.JSONException

/**
 * 网络请求回调
 **/
interface IRequestCallback: IProCallback {
    //请求成功
    @Throws(JSONException::class)
    fun onRequestSuccess(msg: String, response: String)
    //请求失败
    fun onRequestError(response: String)
    //请求结束
    fun onRequestFinish()
}
