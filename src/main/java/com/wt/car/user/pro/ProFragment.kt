/*
 * Base class for the app's fragments. It reads the store, token and login state, formats decimals
 * and the current date, checks runtime permissions through EasyPermissions, and sends JSON or
 * multipart requests through OkGo. getRequestBody builds the JSON that onRequestAction posts, and
 * responses are filtered by their code field before IRequestCallback sees them; code 210 logs the
 * user out. Every request is tagged with the fragment, so onCancelRequest, which runs from
 * onDestroy, cancels any request still pending.
 */
package com.wt.car.user.pro

import android.os.Handler
import android.view.View

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.base.BaseFragment
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.utils.log.JsonFormat
import com.wt.car.user.R
import com.wt.car.user.app.AppManager
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.ui.act.user.UserLoginAct
import com.wt.car.user.utils.dialog.TipsDialog
import com.wt.car.user.utils.helper.SharedPreferenceHelper

import java.io.File
import java.text.DecimalFormat
import java.util.Calendar

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * fragment基类
 **/
abstract class ProFragment: BaseFragment(), EasyPermissions.PermissionCallbacks {
    /**
     * 获取门店ID
     */
    fun getStoreId():Int{
        val storeInfo=AppManager.getInstance().storeInfo
        // Returns -1 when AppManager holds no store info, so -1 stands for no store.
        return if (storeInfo==null){
            -1
        }else{
            storeInfo.id
        }

    }
    /**
     * 获取token
     */
    fun getToken(): String {
        return SharedPreferenceHelper.getToken()
    }


    /**
     * 判断是否登录
     */
    fun isValidaLogin():Boolean{
        // An empty token counts as logged out. A TipsDialog then offers login and the method
        // returns false at once, without waiting for the user. Only the confirm button opens
        // UserLoginAct.
        if (getToken().isEmpty()){
            val tipsDialog=TipsDialog(requireContext(),object : TipsDialog.OnClick {
                override fun click(view: View?) {
                    if (view!!.id==R.id.btn_dialog_confirm){
                        showToast("跳转到登录")
                        onIntent(UserLoginAct::class.java)
                    }
                }
            })
            tipsDialog.show()
            tipsDialog.setTips("检测到您还未登录，是否要去登录？")
            tipsDialog.setConfirmText("去登录")
            return false
        }
        return true
    }

    /**
     * 保留一位小数
     */
    open fun StringFormatToOne(s: String?): String {
        // Parses with Double.valueOf, so non-numeric text throws NumberFormatException. Null or
        // empty input gives "0.0", and "3.46" gives "3.5".
        return if (s != null && !s.isEmpty()) {
            val format = DecimalFormat("#0.0")
            format.format(java.lang.Double.valueOf(s))
        } else {
            "0.0"
        }
    }

    /**
     * 保留两位小数
     */
    open fun StringFormatToTwo(s: String?): String {
        // Two-place version: "3.456" gives "3.46", and null or empty input gives "0.00".
        return if (s != null && !s.isEmpty()) {
            val format = DecimalFormat("#0.00")
            format.format(java.lang.Double.valueOf(s))
        } else {
            "0.00"
        }
    }
    /**
     * 是否有权限
     * @param permission
     * @return
     */
    fun hasPermission(permission: String ): Boolean {
        return EasyPermissions.hasPermissions( mActivity, permission)
    }

    /**
     * 是否有权限
     * @param permissions
     * @return
     */
    fun hasPermissions(vararg  permissions: String ): Boolean{
        return EasyPermissions.hasPermissions( mActivity, *permissions)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {}

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {}

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result to EasyPermissions lets it call onPermissionsGranted or
        // onPermissionsDenied on this fragment. Both are empty here, so a subclass overrides them
        // to react.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Each getCurrent method builds its own Calendar, so values read in separate calls can fall on
     * either side of a minute or day boundary.
     */
    fun getCurrentYear(): Int {
        return Calendar.getInstance().get(Calendar.YEAR)
    }

    fun getCurrentMonth(): Int {
        // Calendar.MONTH counts from 0, so January gives 0 + 1 = 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1
    }

    fun getCurrentDay(): Int {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
    }

    fun getCurrentHour(): Int {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    }

    fun getCurrentMinute(): Int {
        return Calendar.getInstance().get(Calendar.MINUTE)
    }

    fun getCurrentSecond(): Int {
        return Calendar.getInstance().get(Calendar.SECOND)
    }

    /**
     * 将参数转为json请求体
     */
    fun getRequestBody(map: Map<String, String>?): RequestBody {
        val json=JSONObject()
        // A null map gives an empty JSON object "{}" without the sub_type field.
        if (map==null){
            return RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json.toString()
            )
        }
        // sub_type is set before the map is copied, so a map key named sub_type replaces it. For
        // example, {page=1} becomes {"sub_type":"1","page":"1"}.
        json.put("sub_type","1")
        for (key in map.keys){
            try {
                json.put(key, map[key])
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        HHLog.e("jsonBody>>>>>>>>>>>>>>>>$json")
        return RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )
    }

    /**
     * 网络请求
     */
    open fun onRequestAction(url:String,body:RequestBody?,callback: IRequestCallback){
        OkGo.post<String>(url)
            .tag(this)
            .upRequestBody(body)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    // The body is pretty-printed and logged on a separate thread, so the
                    // JsonFormat work stays off the thread that runs the callback.
                    Thread{ HHLog.e("${url}>>>result：${JsonFormat.format(response.body())}")}.start()
                    try {
                        val  result=JSONObject(response.body())
                        val code= result.getInt("code")
                        val msg= result.getString("msg")
                        // Unlike ProDialog, any code other than 201 and 210 goes to
                        // onRequestSuccess, so callbacks check the code themselves. Codes 201 and
                        // 210 hide loading and show msg without calling the callback.
                        if (code==201){
                            hideLoading()
                            showToast(msg)
                        }else if (code==210){
                            hideLoading()
                            showToast(msg)
                            // Code 210 wipes all stored preferences, restores only the isAgreement
                            // flag as true, and opens UserLoginAct 500 ms later.
                            SPUtils.clear()
                            SPUtils.put("isAgreement",true)
                            Handler().postDelayed({onIntent(UserLoginAct::class.java)},500)
                        }else{
                            callback.onRequestSuccess(msg,response.body())
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                override fun onError(response: Response<String>) {
                    HHLog.e("${url}>>>onError：${response.message()}")
                    // A null body is reported as a network error and onRequestError is skipped.
                    // onFinish still calls onRequestFinish afterwards.
                    if (response.body() == null) {
                        showToast(resources.getString(R.string.network_error))
                    } else {
                        callback.onRequestError(response.body())
                    }
                }
                override fun onFinish() {
                    callback.onRequestFinish()
                }
            })
    }
    /**
     * 上传文件
     */
    open fun onRequestUploadFileAction(filePath:String,fileType: String,callback: IRequestCallback){
        HHLog.e("上传文件地址：$filePath")
               val file=File(filePath)
               // A missing file shows a toast and returns before any request is made, so the
               // callback gets no success, error or finish.
               if (!file.exists()){
                   showToast("文件地址有误")
                   return
               }
               val  lists= mutableListOf<File>()
               lists.add(file)
        val params = HttpParams()
        // The file is sent with the fileType value as its form field name and posted as multipart
        // to HttpUrls.UPLOAD_IMG_URL.
        params.putFileParams(fileType,lists)
        OkGo.post<String>(HttpUrls.UPLOAD_IMG_URL)
            .params(params)
            .tag(this)
            .isMultipart(true)
            .execute(object :BaseCallback(){
                override fun onSuccess(response: Response<String>) {
                    HHLog.e("上传文件：${response.body()}")
                    val result = JSONObject(response.body())
                    val code = result.getInt("code")
                    val msg = result.getString("msg")
                    // Here only code 200 counts as success. Other codes just show msg, and unlike
                    // onRequestAction there is no handling for code 210.
                    if (code==200){
                        callback.onRequestSuccess(msg,response.body())
                    }else{
                        showToast(msg)
                    }
                }
                override fun onError(response: Response<String>) {
                    HHLog.e("上传文件>>>onError：" + response.message())
                    if (response.body() == null) {
                        showToast(resources.getString(R.string.network_error))
                    } else {
                        callback.onRequestError(response.body())
                    }
                }

                override fun onFinish() {
                    // Loading is hidden after every upload outcome, and then the callback is told
                    // the request ended.
                    hideLoading()
                    callback.onRequestFinish()
                }

            })
    }

    /**
     * 可以使用replace的方式进行显示和切换效果
     */
    fun replaceContainerFragement(layout: Int, fragment: BaseFragment) {
        fragmentManager!!.beginTransaction().replace(layout, fragment).commit()
    }

    /**
     * 取消请求
     */
    open fun onCancelRequest() {
        OkGo.getInstance().cancelTag(this)
        // Cancels all OkGo calls tagged with this fragment, then asks the runtime to collect
        // garbage.
        Runtime.getRuntime().gc()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests started by this fragment are cancelled once it is destroyed.
        onCancelRequest()
    }
}
