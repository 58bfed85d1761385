/*
 * Abstract base activity that pins the locale and portrait orientation, forwards permission
 * results to EasyPermissions, and wraps OkGo requests so that each JSON reply is routed by its
 * code before a screen's IRequestCallback sees it. Every request is tagged with the activity, so
 * onDestroy cancels them all through onCancelRequest. SDK setup depends on the isAgreement flag in
 * the FIRST_KEY preferences: isShowServiceAgreementDialog shows the agreement dialog while the
 * flag is false, and agreeing stores true and then calls initSDK. onCheckVersionAction builds its
 * body with getRequestBody and sends it through onRequestAction, so it gets the same code routing.
 */
package com.wt.car.user.pro

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.amap.api.location.AMapLocationClient
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.BaseApp
import com.valtavia.library.base.BaseActivity
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.language.MultiLanguageService
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.utils.log.JsonFormat
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.wt.car.user.R
import com.wt.car.user.app.AppManager
import com.wt.car.user.bean.StoreInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.ui.act.WebViewAct
import com.wt.car.user.ui.act.user.UserLoginAct
import com.wt.car.user.utils.CommonUtil
import com.wt.car.user.utils.dialog.AgreementDialog
import com.wt.car.user.utils.dialog.TipsDialog
import com.wt.car.user.utils.dialog.TipsDialogNew
import com.wt.car.user.utils.helper.SharedPreferenceHelper

import java.io.File
import java.text.DecimalFormat
import java.util.Calendar
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * Subclasses inherit the request helpers, permission checks and dialogs; the permission callbacks
 * are left empty for them to override.
 */
abstract class ProAct : BaseActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Wraps the incoming context in the locale chosen by MultiLanguageService before the
     * activity's resources exist, so string lookups in this activity use that language.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(MultiLanguageService.changeContextLocale(newBase))
    }

    /**
     * 用baseContext的configuration覆盖，仅保留原有的uiMode
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // Copying the base configuration over the override keeps the locale set in
        // attachBaseContext. Only uiMode is kept from the override, so a night-mode value it
        // carries still applies. A null override passes through unchanged.
        if (overrideConfiguration != null) {
            val uiMode = overrideConfiguration.uiMode
            overrideConfiguration.setTo(baseContext.resources.configuration)
            overrideConfiguration.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so the screen goes back to portrait if another orientation was
        // set meanwhile; when it is already portrait, nothing is reassigned.
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            //强制为竖屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Agreement text for isShowServiceAgreementDialog. Its two clickable spans are placed by fixed
     * character offsets into this string, so rewording it moves the links onto other characters.
     */
    private val mContents =
        "在使用前，请您务必审慎阅读、充分理解“用户协议”和“隐私政策”各条款，包括但不限于：为了向您提供内容分析等服务，我们需要收集您的设备信息、操作日志等个人信息。您可以在“手机设置”中查看、变更、删除个人信息并管理您的授权。您可仔细阅读《用户协议》和《隐私政策》了解详细信息。\n" +
                "如您同意，请点击“同意”开始接受我们的服务。"

    /**
     * Reads the stored login flag, which is separate from the token that isValidaLogin checks.
     */
    fun isLogin(): Boolean {
        return SharedPreferenceHelper.getLogin()
    }

    /**
     * Returns -1 when AppManager holds no StoreInfo, so callers must treat -1 as no store rather
     * than as an id.
     */
    fun getStoreId(): Int {
        val instance = AppManager.getInstance()
        val info: StoreInfo? = instance.getStoreInfo()
        if (info == null) {
            return -1
        }
        return info.getId()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The forward lets EasyPermissions call onPermissionsGranted or onPermissionsDenied on
        // this activity; without it those callbacks are never invoked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Empty by default; a subclass overrides these to act on the request code it used.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * isValidaLogin treats an empty string from this as logged out.
     */
    fun getToken(): String {
        return SharedPreferenceHelper.getToken()
    }

    /**
     * The set that the no-argument hasPermissions checks.
     */
    private val permissionsGroup = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE
    )

    fun hasPermission(permission: String): Boolean {
        return EasyPermissions.hasPermissions(this, permission)
    }

    /**
     * Spreads the vararg into EasyPermissions, so the result is true only when every listed
     * permission is granted.
     */
    fun hasPermissions(vararg permissions: String): Boolean {
        return EasyPermissions.hasPermissions(this, *permissions)
    }

    fun hasPermissions(): Boolean {
        // True only when every permission in permissionsGroup is granted. All-files access
        // (MANAGE_EXTERNAL_STORAGE) is no runtime permission, so the group leaves it out.
        return EasyPermissions.hasPermissions(this, *permissionsGroup)
    }

    /**
     * Each getter builds its own Calendar, so reading the year, month and day in separate calls
     * across midnight can mix two dates.
     */
    fun getCurrentYear(): Int {
        return Calendar.getInstance().get(Calendar.YEAR)
    }

    /**
     * Calendar months are zero-based, so the +1 gives 1 for January through 12 for December.
     */
    fun getCurrentMonth(): Int {
        return Calendar.getInstance().get(Calendar.MONTH) + 1
    }

    fun getCurrentDay(): Int {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
    }

    /**
     * HOUR_OF_DAY runs from 0 to 23, not on the 12-hour clock.
     */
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
     * Only emptiness is tested: any non-empty token passes, and an empty one shows the login
     * prompt and returns false at once, without waiting for the user's choice.
     */
    fun isValidaLogin(): Boolean {
        if (getToken().length == 0) {
            val dialog: TipsDialog = TipsDialog(context, object : TipsDialog.OnClick {
                override fun click(view: View?) {
                    if (view!!.id == R.id.tv_confirm) {
                        showToast("跳转到登录")
                    }
                }
            })
            // The text setters run after show(), on the dialog already visible.
            dialog.show()
            dialog.setTips("检测到您还未登录，是否要去登录？")
            dialog.setConfirmText("去登录")
            return false
        }
        return true
    }

    fun stringToFormat(s: String): String {
        if (s.length == 0) {
            return "0.00"
        }
        val df = DecimalFormat("#0.00")
        return df.format(s.toDouble())
    }

    /**
     * 是否同意了隐私同意，未同意时弹出协议对话框
     *
     * @return 是否已同意隐私政策
     */
    fun isShowServiceAgreementDialog(callBack: AgreementDialog.OnClick): Boolean {
        // Only the FIRST_KEY file is read here; the isAgreement key that onRequestAction writes
        // through SPUtils is a separate write.
        val sp = BaseApp.getApp().getSharedPreferences("FIRST_KEY", Context.MODE_PRIVATE)
        val isAgreement = sp.getBoolean("isAgreement", false)
        HHLog.w("是否同意隐私政策：" + isAgreement)
        // The return value is the flag as read before the dialog, so the first call returns false
        // even if the user then agrees; the choice reaches the caller only through callBack.
        if (!isAgreement) {
            val mAgreementDialog = AgreementDialog(context, object : AgreementDialog.OnClick {
                override fun click(view: View) {
                    // The caller's callback runs first on every click. The flag is saved and
                    // initSDK runs only afterwards, and only for tv_agree; tv_cancel does nothing
                    // here beyond that callback.
                    callBack.click(view)
                    when (view.id) {
                        R.id.tv_cancel -> {
                        }
                        R.id.tv_agree -> {
                            val editor: SharedPreferences.Editor = sp.edit()
                            editor.putBoolean("isAgreement", true)
                            // commit writes synchronously, so the flag is stored before the SDKs
                            // start.
                            editor.commit()
                            initSDK()
                        }
                    }
                }
            })
            // Back presses and outside touches leave the dialog open, so the user has to use one
            // of its buttons.
            mAgreementDialog.setCancelable(false)
            mAgreementDialog.setCanceledOnTouchOutside(false)
            mAgreementDialog.show()
            // Looked up after show(), the same order the other dialogs here use for their text
            // setters.
            val tvContent: TextView = mAgreementDialog.findViewById(R.id.tv_content)
            val spannableString: SpannableString = SpannableString(mContents)
            // super.updateDrawState first applies the TextView's link colour, and the colour set
            // here then replaces it, so the transparent link colour set below does not hide these
            // spans.
            spannableString.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.setColor(Color.parseColor("#01C3C5"))
                    ds.setUnderlineText(false)
                }

                override fun onClick(widget: View) {
                    val bundle: Bundle = Bundle()
                    bundle.putString("title", "用户协议")
                    bundle.putInt("id", 2)
                    // WebViewAct receives a title and an id; the two spans differ only in these
                    // values.
                    onIntent(WebViewAct::class.java, bundle)
                }
            }, 116, 122, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.setColor(Color.parseColor("#01C3C5"))
                    ds.setUnderlineText(false)
                }

                override fun onClick(widget: View) {
                    val bundle: Bundle = Bundle()
                    bundle.putString("title", "隐私协议")
                    bundle.putInt("id", 1)
                    onIntent(WebViewAct::class.java, bundle)
                }
            }, 123, 129, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // LinkMovementMethod routes taps to the ClickableSpan onClick handlers; without it the
            // spans are drawn but do not respond.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance())
            tvContent.setLinkTextColor(Color.TRANSPARENT)
            tvContent.setText(spannableString)
        }
        return isAgreement
    }

    /**
     * In this class it is called from the agree branch, after the flag is committed; the location
     * SDK's privacy flags are set before the analytics and share setup.
     */
    fun initSDK() {
        initGaoDeSDK()
        initUMeng()
    }

    fun initGaoDeSDK() {
        // AMapLocationClient needs both the privacy-shown and privacy-agreed flags before its
        // location client can be used.
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
    }

    fun initUMeng() {
        // preInit comes before init, as UMConfigure expects; the last init argument, the push
        // secret, is empty.
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "Umeng")
        UMConfigure.init(
            this,
            "YOUR_UMENG_APPKEY",
            "Umeng",
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET")
        // The authority has to match a FileProvider declared by the app so that shared files can
        // be handed to WeChat.
        PlatformConfig.setWXFileProvider("com.wt.car.user.fileprovider")
    }

    /**
     * 检测更新
     *
     * @param isShowTips 没有新版本时是否提示
     */
    fun onCheckVersionAction(isShowTips: Boolean) {
        // The loading indicator is hidden by onRequestAction's onFinish, which runs after both
        // success and error.
        showLoading("")
        val mHashMap: HashMap<String, Any> = HashMap<String, Any>()
        // Both values are sent as strings; getRequestBody adds sub_type to them.
        mHashMap.put("platform", "1")
        mHashMap.put("type", "2")
        onRequestAction(
            HttpUrls.VERSION_URL, getRequestBody(mHashMap),
            object : IRequestCallback {

                @Throws(JSONException::class)
                override fun onRequestSuccess(msg: String?, response: String?) {
                    // A missing data object counts as no new version. A reply that is not valid
                    // JSON throws JSONException here, and onRequestAction's catch absorbs it.
                    val jsonData: JSONObject? = JSONObject(response).optJSONObject("data")
                    if (jsonData == null) {
                        if (isShowTips) {
                            showToast("暂无新版本")
                        }
                        return
                    }
                    // optInt gives 0 for an absent key, and 0 is below any positive installed
                    // version code, so a missing key shows no update dialog.
                    val versionCode: Int = jsonData.optInt("vsersion_code")
                    val versionName: String = jsonData.optString("version_name")
                    val fileUrl: String = jsonData.optString("file")
                    val fileSize: String = jsonData.optString("file_size")
                    val isGengxin: Int = jsonData.optInt("is_gengxin")
                    val appCode: Int = CommonUtil.getVersionCode(context)
                    val appName: String = CommonUtil.getVersionName(context)
                    HHLog.w(">>>>versionName：" + appName + ">>>versionCode：" + appCode)
                    // Example: a server code of 12 against an installed 10 opens the dialog; 10
                    // against 10 goes to the no-new-version branch.
                    if (versionCode > appCode) {
                        val updateDialog = TipsDialogNew(context, object : TipsDialogNew.OnClick {

                            override fun click(view: View?) {
                                // Confirm hands fileUrl to whatever app handles ACTION_VIEW. Any
                                // other click, cancel included, closes this activity when
                                // is_gengxin is 1.
                                if (view!!.id == R.id.tv_confirm) {
                                    val intent: Intent = Intent()
                                    intent.setAction(Intent.ACTION_VIEW)
                                    val contentUrl: Uri = Uri.parse(fileUrl)
                                    intent.setData(contentUrl)
                                    startActivity(intent)
                                } else {
                                    if (isGengxin == 1) {
                                        finish()
                                    }
                                }
                            }
                        })
                        // With is_gengxin 1, back presses and outside touches cannot dismiss the
                        // dialog, so the user either updates or leaves the screen.
                        if (isGengxin == 1) {
                            updateDialog.setCancelable(false)
                            updateDialog.setCanceledOnTouchOutside(false)
                        }
                        updateDialog.show()
                        updateDialog.setTipsTitle("发现新版本")
                        updateDialog.setTips(versionName + "    " + fileSize)
                        updateDialog.setCancelText("暂不更新")
                        updateDialog.setConfirmText("立即更新")
                    } else {
                        if (isShowTips) {
                            showToast("暂无新版本")
                        }
                    }
                }

                // Empty because onRequestAction already shows code-201 messages and hides loading
                // in its own onFinish.
                override fun onRequestError(response: String?) {
                }

                override fun onRequestFinish() {
                }
            })
    }

    /**
     * 创建RequestBody
     *
     * @param map 请求参数，为空时返回空的json
     * @return json格式的请求体
     */
    fun getRequestBody(map: Map<String, Any>?): RequestBody {
        // A null map yields an empty JSON object with no sub_type. Any non-null map, even an empty
        // one, gets sub_type "1" plus its own entries; e.g. {platform=1} becomes an object holding
        // sub_type "1" and platform "1".
        val jsonObject = JSONObject()
        if (map == null) {
            return RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString()
            )
        }
        jsonObject.put("sub_type", "1")
        for (key in map.keys) {
            try {
                // A map key named sub_type replaces the default, because put overwrites. If put
                // throws JSONException, for instance on a non-finite double, that entry is skipped
                // and the rest are still added.
                jsonObject.put(key, map.get(key))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        HHLog.e("jsonBody>>>>>>>>>>>>>>>>$jsonObject")
        return RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonObject.toString()
        )
    }

    /**
     * 创建请求
     *
     * @param url      请求地址
     * @param body     请求参数
     * @param callback 返回响应
     */
    open fun onRequestAction(url: String, body: RequestBody?, callback: IRequestCallback?) {
        // Tagging with this activity is what lets onCancelRequest cancel the request.
        OkGo.post<String>(url).tag(this).upRequestBody(body)
            .execute(object : BaseCallback() {
                /**
                 * 监听服务端返回的原始数据, 一般在这里对数据格式检验是否正确
                 *
                 */
                override fun onSuccess(response: Response<String?>) {
                    // Pretty-printing and logging the body run on their own thread, so they do not
                    // hold up the handling below.
                    Thread(Runnable {
                        HHLog.e(url + ">>>result：" + JsonFormat.format(response.body()))
                    }).start()
                    if (callback != null) {
                        try {
                            // Code routing: 201 shows msg and goes to onRequestError; 210 clears
                            // local data and opens login without calling the callback; any other
                            // code, 200 included, reaches onRequestSuccess. A parse failure, such
                            // as a missing code or msg, is only printed, so the callback hears
                            // nothing but onRequestFinish. All of this runs only when a callback
                            // is given; with null, even a 210 reply is just logged.
                            val jsonObject: JSONObject = JSONObject(response.body())
                            val code: Int = jsonObject.getInt("code")
                            val msg: String = jsonObject.getString("msg")
                            if (code == 201) {
                                showToast(msg)
                                callback.onRequestError(msg)
                            } else {
                                if (code == 210) {
                                    hideLoading()
                                    showToast(msg)
                                    //清空本地缓存数据
                                    SPUtils.clear()
                                    // isAgreement is written back right after the clear, so that
                                    // key survives the wipe.
                                    SPUtils.put("isAgreement", true)
                                    val handler: Handler = Handler()
                                    // Opening login is deferred by 500 ms through a Handler on the
                                    // current thread's looper.
                                    handler.postDelayed(Runnable {
                                        onIntent(UserLoginAct::class.java)
                                    }, 500)
                                } else {
                                    callback.onRequestSuccess(msg, response.body())
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                /**
                 * 请求失败
                 *
                 */
                override fun onError(response: Response<String>) {
                    HHLog.e(url + ">>>errorCode:" + response.code() + "，errorMessage：" + response.message())
                    if (callback != null) {
                        // A failure with no body shows the generic network error. One with a body
                        // passes it raw to onRequestError, without its code being parsed.
                        if (response.body() == null) {
                            showToast(getResources().getString(R.string.network_error))
                        } else {
                            callback.onRequestError(response.body())
                        }
                    }
                }

                /**
                 * 请求完毕
                 *
                 */
                override fun onFinish() {
                    // Runs after either onSuccess or onError, so loading is hidden for every
                    // outcome of this request.
                    hideLoading()
                    callback?.onRequestFinish()
                }
            })
    }


    /**
     * 上传图片
     *
     * @param filePath 图片路径
     * @param fileType 文件类型key
     */
    open fun onRequestUploadIMGAction(
        filePath: String,
        fileType: String,
        callback: IRequestCallback
    ) {
        val file: File = File(filePath)
        // A missing file stops here with only a toast; the callback receives no call at all, not
        // even onRequestFinish.
        if (!file.exists()) {
            showToast("文件地址有误")
            return
        }
        val list: MutableList<File> = mutableListOf<File>()
        list.add(file)
        val params: HttpParams = HttpParams()
        params.put("sub_type", "1")
        // The file goes under the form field named by fileType, next to sub_type "1";
        // onRequestUploadFileAction sends its file without sub_type, to another URL.
        params.putFileParams(fileType, list)
        OkGo.post<String>(HttpUrls.UPLOAD_IMG_URL)
            .params(params)
            .tag(this)
            .isMultipart(true) // 强制使用 multipart/form-data 表单上传
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String?>) {
                    HHLog.e("上传文件：" + response.body())
                    // Here only code 200 counts as success, unlike onRequestAction, which accepts
                    // every code but 201 and 210. Other codes show msg and leave the callback with
                    // just onRequestFinish. This parsing is outside any try, so malformed JSON
                    // throws from this handler.
                    val jsonObject: JSONObject = JSONObject(response.body())
                    val code: Int = jsonObject.getInt("code")
                    val msg: String = jsonObject.getString("msg")
                    if (code == 200) {
                        callback.onRequestSuccess(msg, response.body())
                    } else {
                        showToast(msg)
                    }
                }

                /**
                 * 请求失败
                 *
                 */
                override fun onError(response: Response<String?>) {
                    HHLog.e("上传文件>>>onError：" + response.message())
                    if (callback != null) {
                        // Same split as onRequestAction: no body shows the network error,
                        // otherwise the raw body goes to onRequestError.
                        if (response.body() == null) {
                            showToast(getResources().getString(R.string.network_error))
                        } else {
                            callback.onRequestError(response.body())
                        }
                    }
                }

                /**
                 * 请求完毕
                 *
                 */
                override fun onFinish() {
                    // No hideLoading here, unlike onRequestAction; the upload methods leave the
                    // loading indicator to the caller.
                    callback.onRequestFinish()
                }
            })
    }

    /**
     * 上传文件
     *
     * @param filePath 文件路径
     * @param fileType 文件类型key
     */
    open fun onRequestUploadFileAction(
        filePath: String,
        fileType: String,
        callback: IRequestCallback
    ) {
        HHLog.e("上传文件地址：" + filePath)
        val file: File = File(filePath)
        if (!file.exists()) {
            showToast("文件地址有误")
            return
        }
        val list: MutableList<File> = mutableListOf<File>()
        list.add(file)
        val params: HttpParams = HttpParams()
        // Only the file field is sent; there is no sub_type, unlike the image upload.
        params.putFileParams(fileType, list)
        OkGo.post<String>(HttpUrls.UPLOAD_FILE_URL)
            .params(params)
            .tag(this)
            .isMultipart(true) // 强制使用 multipart/form-data 表单上传
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String?>) {
                    HHLog.e("上传文件：" + response.body())
                    // Same code-200 rule and unguarded parsing as the image upload.
                    val jsonObject: JSONObject = JSONObject(response.body())
                    val code: Int = jsonObject.getInt("code")
                    val msg: String = jsonObject.getString("msg")
                    if (code == 200) {
                        callback.onRequestSuccess(msg, response.body())
                    } else {
                        showToast(msg)
                    }
                }

                /**
                 * 请求失败
                 *
                 */
                override fun onError(response: Response<String?>) {
                    HHLog.e("上传文件>>>onError：" + response.message())
                    if (callback != null) {
                        if (response.body() == null) {
                            showToast(getResources().getString(R.string.network_error))
                        } else {
                            callback.onRequestError(response.body())
                        }
                    }
                }

                /**
                 * 请求完毕
                 *
                 */
                override fun onFinish() {
                    // As with the image upload, only the callback's finish hook runs here.
                    callback.onRequestFinish()
                }
            })
    }


    /**
     * 取消请求
     */
    open fun onCancelRequest() {
        // Cancels every OkGo request tagged with this activity, which covers all three request
        // methods here, since each one tags with this.
        OkGo.getInstance().cancelTag(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling on destroy keeps pending replies from reaching a finished activity's dialogs
        // and toasts.
        onCancelRequest()
    }

    /**
     * 获取微信AppID
     */
    fun getWXAppID(): String {
        // Must match the id passed to PlatformConfig.setWeixin in initUMeng; change both together.
        return "YOUR_WX_APP_ID"
    }
}
