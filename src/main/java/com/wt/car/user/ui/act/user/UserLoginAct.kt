/*
 * Runs the login screen: when a session already exists it skips straight to TabAct, otherwise it
 * shows LoginCodeFragment and offers WeChat sign-in. WeChat sign-in passes through
 * onLoginOtherAction, onWeChatAuthorizationAction, authListener.onComplete and onOtherLoginAction,
 * which posts the WeChat ids to the server. The server's user data is stored in AppManager and
 * SharedPreferenceHelper. Code 202 sends the user on to UserBindPhoneAct, and any other successful
 * reply finishes through onLoginSuccess.
 */
package com.wt.car.user.ui.act.user

import android.os.Bundle
import android.os.Handler
import com.google.gson.Gson
import com.valtavia.library.utils.log.HHLog
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import com.wt.car.user.R
import com.wt.car.user.app.AppManager
import com.wt.car.user.bean.UserInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.ui.act.tab.TabAct
import com.wt.car.user.ui.fragment.user.LoginCodeFragment
import com.wt.car.user.utils.helper.SharedPreferenceHelper
import org.json.JSONObject

class UserLoginAct : ProAct() {

    override fun getLayoutId(): Int {
        return R.layout.include_entry
    }

    override fun initView() {
        closeAllactivity(UserLoginAct::class.java)

        // When isLogin reports a session, TabAct is opened and this screen is finished 500 ms
        // later, so Back does not return to it.
        if (isLogin()) {
            initSDK()
            onIntent(TabAct::class.java)
            Handler().postDelayed({ finish() }, 500)
        }
    }

    override fun initListener() {

    }

    override fun initData() {
        replaceContainerFragement(R.id.content_container, LoginCodeFragment())
    }

    /**
     * Stores the user in memory (AppManager) and in preferences, sets the saved login flag, then
     * opens TabAct and closes this screen after 500 ms; the 202 branch below never calls it.
     */
    fun onLoginSuccess(userInfo: UserInfo) {
        AppManager.getInstance().setUserInfo(userInfo)
        SharedPreferenceHelper.saveAccountInfo(userInfo)
        SharedPreferenceHelper.initLogin(true)

        onIntent(TabAct::class.java)
        Handler().postDelayed({ finish() }, 500)
    }

    fun onLoginOtherAction() {
        initSDK()
        val shareConfig = UMShareConfig()
        shareConfig.isNeedAuthOnGetUserInfo(true)
        UMShareAPI.get(this).setShareConfig(shareConfig)
        onWeChatAuthorizationAction()
    }

    /**
     * 微信授权
     */
    fun onWeChatAuthorizationAction() {
        val isInstall = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)
        HHLog.w("是否安装微信：${isInstall}")
        if (!isInstall) {
            showToast("请下载微信APP")
            return
        }

        showLoading("")
        // The result arrives in authListener. Each of its onCancel, onComplete and onError hides
        // the loading shown just above, while onStart does nothing.
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener)
    }

    var authListener: UMAuthListener = object : UMAuthListener {

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            showToast("取消授权")
            hideLoading()
        }

        override fun onComplete(platform: SHARE_MEDIA, action: Int, result: Map<String, String>) {
            hideLoading()
            HHLog.e(">>>>>微信授权回调：${result}")
            // Without a unionid there is no account to sign in to (its text "null" would be sent
            // as every such user's id), so it counts as a failed authorisation.
            val openId = result["unionid"]
            if (openId.isNullOrEmpty()) {
                showToast("授权失败")
                return
            }
            // A missing name or avatar is not rejected: toString on null yields the text "null",
            // which is sent as is.
            var userName = result["screen_name"].toString()
            var headerUrl = result["profile_image_url"].toString()
            HHLog.w("授权成功：${openId}")
            onOtherLoginAction(1, openId, userName, headerUrl)
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            HHLog.w("授权失败：${t.message}")
            showToast("授权失败")
            hideLoading()
        }

        override fun onStart(platform: SHARE_MEDIA) {

        }
    }

    /**
     * type goes into three_type; the only call shown passes 1 for WeChat, with the unionid as
     * three_openid.
     */
    fun onOtherLoginAction(type: Int, openId: String, userName: String, headerUrl: String) {
        showLoading("")
        var map = HashMap<String, String>()
        map["three_type"] = type.toString()
        map["three_openid"] = openId
        map["username"] = userName
        map["head_icon"] = headerUrl
        onRequestAction(HttpUrls.LOGIN_OTHER_URL, getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                // getInt and getString throw JSONException when code or data is absent. The parsed
                // user is saved before the code is checked, so it is stored on both branches.
                val jsonObject = JSONObject(response)
                val code = jsonObject.getInt("code")
                val gson = Gson()
                val dataJson = jsonObject.getString("data")
                val userInfo = gson.fromJson(dataJson, UserInfo::class.java)
                AppManager.getInstance().setUserInfo(userInfo)
                SharedPreferenceHelper.saveAccountInfo(userInfo)
                // 202 means the account still needs a phone number: the WeChat details go to
                // UserBindPhoneAct, the login flag is not set, and this screen stays open.
                if (code == 202) {
                    var bundle = Bundle()
                    bundle.putString("openId", openId)
                    bundle.putString("userName", userName)
                    bundle.putString("headerUrl", headerUrl)
                    onIntent(UserBindPhoneAct::class.java, bundle)
                } else {
                    showToast(msg)
                    onLoginSuccess(userInfo)
                }
            }

            override fun onRequestFinish() {

            }

            override fun onRequestError(response: String?) {

            }
        })
    }


}
