/*
 * Gives dialogs shared helpers: the stored user ID and token, decimal formatting, a loading
 * indicator, and JSON POST requests through OkGo. Each request is tagged with the dialog itself,
 * so onCancelRequest cancels every call the dialog started. Results reach the caller only through
 * the optional IRequestCallback, and success only when the response's code field is 200.
 */
package com.wt.car.user.pro

import android.content.Context

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.utils.dialog.BaseDialog
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.loading.LoadingDialog
import com.wt.car.user.R
import com.wt.car.user.utils.helper.SharedPreferenceHelper

import java.text.DecimalFormat

import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

/**
 * dailog基类
 **/
abstract class ProDialog(context: Context): BaseDialog(context) {
    /**
     * 获取用户ID
     */
    fun getUId():Int{
        return  SharedPreferenceHelper.getUid()
    }
    /**
     *获取token
     */
    fun getToken(): String {
        return SharedPreferenceHelper.getToken()
    }

    /**
     * 保留一位小数
     */
    fun StringFormatToOne(s: String?): String {
        return if (s != null && !s.isEmpty()) {
            val format = DecimalFormat("#0.0")
            format.format(s.toDouble())
        } else {
            "0.0"
        }
    }

    /**
     * 保留两位小数
     */
    fun StringFormatToTwo(s: String?): String {
        // Works like StringFormatToOne but with two places: "3.456" gives "3.46", and null or
        // empty input gives "0.00".
        return if (s != null && !s.isEmpty()) {
            val format = DecimalFormat("#0.00")
            format.format(s.toDouble())
        } else {
            "0.00"
        }
    }
    /**
     * 显示加载
     */
    open fun showLoading(msg: String) {
        LoadingDialog.show(context,msg,true,true)
    }
    /**
     * 显示加载
     * isTOuchOut 点击外部是否隐藏
     * isCancel 回退键是否隐藏
     */
    open fun showLoading(msg: String,isTOuchOut:Boolean,isCancel:Boolean) {
        LoadingDialog.show(context,msg,isTOuchOut,isCancel)
    }

    /**
     * 隐藏进度加载
     */
    open fun hideLoading(){
        LoadingDialog.dismiss(context)
    }

    /**
     *网络请求
     */
    open fun onRequestAction(url:String,body:RequestBody?,callback: IRequestCallback?){
        OkGo.post<String>(url)
            .tag(this)
            .upRequestBody(body)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    HHLog.e("${url}>>>result：${response.body()}")
                    // With no callback, the body is logged but not parsed. Otherwise only code 200
                    // reaches onRequestSuccess with the raw body. Any other code only shows msg,
                    // and a body that is not JSON or lacks code or msg is only printed.
                    callback?.let {
                        try {
                            val  result=JSONObject(response.body())
                            val code= result.getInt("code")
                            val msg= result.getString("msg")
                            if (code==200){
                                it.onRequestSuccess(msg,response.body())
                            }else{
                                showToast(msg)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
                override fun onError(response: Response<String>) {
                    HHLog.e("${url}>>>onError：${response.message()}")
                    callback?.let {
                        // A null body is treated as a connection failure and the callback is not
                        // told. A body from the server is handed to onRequestError.
                        if (response.body() == null) {
                            showToast(context.resources.getString(R.string.network_error))
                        } else {
                            it.onRequestError(response.body())
                        }
                    }
                }
                override fun onFinish() {
                   callback?.let {
                       it.onRequestFinish()
                   }
                }
            })
    }
    /**
     * 取消请求
     */
    open fun onCancelRequest() {
        OkGo.getInstance().cancelTag(this)
    }
}
