/*
 * Runs the account-security screen. It loads the user's details from the server, shows the masked
 * mobile number and the WeChat binding state, and reloads them on pull-to-refresh. Tapping a row
 * starts one of three flows: a password change, a phone change (whose result triggers a reload) or
 * WeChat binding. Binding goes through a UMeng WeChat authorisation, and unbinding goes through a
 * confirm dialog. Every successful bind, unbind or return from the phone flow calls
 * onLoadUserInfoAction again. That call rebuilds mUserInfo through setUserInfo, which the three
 * row handlers need before they do anything.
 */
package com.wt.car.user.ui.act.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.RegularTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import com.wt.car.user.R
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.utils.dialog.TipsDialogNew
import org.json.JSONObject

class UserAccountAct : ProAct() {

    /**
     * Null until the first successful load, then replaced on each reload by setUserInfo. Each row
     * handler reads it and returns early while it is null.
     */
    var mUserInfo: JSONObject? = null

    override fun getLayoutId(): Int {
        return R.layout.act_user_account
    }
    override fun initView() {
        setTitle("账号安全")

        initRefreshLayout()

    }

    override fun initListener() {

        findViewById<RegularTextView>(R.id.text_pwd).setOnClickListener {
            startUpdatePassword()
        }
        findViewById<RegularTextView>(R.id.text_mobile).setOnClickListener {
            startUpdatePhone()
        }

        findViewById<RegularTextView>(R.id.text_wechat).setOnClickListener {
            startUpdateWeChat()
        }

    }

    override fun initData() {
        // This spinner is hidden in onLoadUserInfoAction's onRequestFinish, together with the
        // pull-to-refresh state.
        showLoading("")
        onLoadUserInfoAction()
    }
    fun initRefreshLayout() {
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        smartRefreshLayout.setOnRefreshListener {
            onLoadUserInfoAction()
        }
    }

    private fun startUpdatePassword() {
        // Each row needs the user info: until it has loaded (or after its load failed) a tap does
        // nothing.
        val userInfo = mUserInfo ?: return
        val bundle = Bundle()
        // The verify screen is shared: type 1 starts the password flow, and startUpdatePhone sends
        // type 2.
        bundle.putInt("type",1)
        bundle.putString("mobile", userInfo.optString("mobile"))
        onIntent(UserSettingVerifyAct::class.java,bundle)
    }
    private fun startUpdatePhone() {
        val userInfo = mUserInfo ?: return
        val bundle = Bundle()
        bundle.putInt("type",2)
        bundle.putString("mobile", userInfo.optString("mobile"))
        // Request code 8888 must match the check in onActivityResult, which reloads the user info
        // to pick up a changed number.
        onIntentForResult(UserSettingVerifyAct::class.java,bundle,8888)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is checked, so the info is reloaded whatever resultCode the verify
        // screen returns, including a cancel.
        if (requestCode == 8888){
            showLoading("")
            onLoadUserInfoAction()
        }
    }
    private fun startUpdateWeChat() {
        val userInfo = mUserInfo ?: return
        // optString gives an empty string when the key is missing, so a missing or empty openid
        // means "not bound" and starts authorisation. Otherwise the user is asked to confirm
        // unbinding.
        val wx_openid = userInfo.optString("wx_openid")
        if (wx_openid.isEmpty()){
            onLoginOtherAction()
        }else{
            val dialog = TipsDialogNew(context, object: TipsDialogNew.OnClick{
                override fun click(view: View?) {
                    // Only the confirm button triggers the unbind; any other view id passed to the
                    // callback does nothing here.
                    when(view!!.id){
                        R.id.tv_confirm->{
                            cancelBindWeChatAction()
                        }
                    }
                }
            })
            dialog.show()
            dialog.setTips("确定要解绑微信吗？")
            dialog.setTipsTitle("解绑提示")
            dialog.setCancelText("取消")
            dialog.setConfirmText("确定")

        }

    }

    fun onLoginOtherAction() {

        /**
         * 设置为false为sdk默认值，true表示关闭静默授权功能
         */
        val config = UMShareConfig()
        config.isNeedAuthOnGetUserInfo(true)
        UMShareAPI.get(this).setShareConfig(config)

        onWeChatAuthorizationAction()
    }
    /**
     * Receives the result of getPlatformInfo from onWeChatAuthorizationAction. onComplete, onError
     * and onCancel each hide the spinner shown there; onComplete may show it again through
     * bindWeChatAction.
     */
    var authListener: UMAuthListener = object : UMAuthListener {
        override fun onComplete(
            platform: SHARE_MEDIA,
            action: Int,
            data: MutableMap<String, String>
        ) {
            hideLoading()
            HHLog.e(">>>>>微信授权回调："+data)
            // Without a unionid there is nothing to bind (its text "null" would be sent), so it
            // counts as a failed authorisation. The unionid value is sent under the openid
            // parameter.
            val unionId = data["unionid"]
            if (unionId.isNullOrEmpty()) {
                showToast("授权失败")
                return
            }
            // toString on a missing screen_name yields the text "null", which is then sent as the
            // username.
            var name = data["screen_name"].toString()
            HHLog.w("授权成功："+unionId)
            bindWeChatAction(unionId,name)
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            HHLog.w("授权失败："+t.message)
            showToast("授权失败")
            hideLoading()
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            showToast("取消授权")
            hideLoading()
        }

        override fun onStart(platform: SHARE_MEDIA) {

        }
    }

    fun onWeChatAuthorizationAction() {
        // Checked before showLoading, so no spinner is left showing when WeChat is absent.
        val install = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)
        HHLog.w("是否安装微信："+install)
        if (!install){
            showToast("请下载微信APP")
            return
        }
        showLoading("")
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener)
    }

    /**
     * The value sent as "openid" is whatever the caller passes; authListener passes the unionid.
     * On success the user info is reloaded, so the rows and binding label reflect the new state.
     */
    fun bindWeChatAction(openId: String, nickName: String) {
        showLoading("")
        val parameter = HashMap<String, String>()
        parameter["token"] = getToken()
        parameter["openid"] = openId
        parameter["username"] = nickName
        onRequestAction(HttpUrls.BIND_WECHAT_URL, getRequestBody(parameter), object : IRequestCallback{
            override fun onRequestSuccess(msg: String?, response: String) {
                showToast(msg)
                onLoadUserInfoAction()
            }

            override fun onRequestError(response: String?) {

            }

            override fun onRequestFinish() {

            }

        })
    }
    private fun cancelBindWeChatAction() {
        showLoading("")
        val parameter = HashMap<String, String>()
        // Only the token is sent: the account to unbind is identified by the token alone.
        parameter["token"] = getToken()

        onRequestAction(
            HttpUrls.BIND_CANCEL_WECHAT_URL,
            getRequestBody(parameter),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String) {

                    showToast(msg)
                    onLoadUserInfoAction()
                }

                override fun onRequestFinish() {

                }

                override fun onRequestError(response: String?) {

                }
            })
    }
    /**
     * 获取顾客详情
     */
    private fun onLoadUserInfoAction() {
        val parameter = HashMap<String, String>()
        parameter["token"] = getToken()
        // getStoreId's value is sent as text, because the body map holds only strings.
        parameter["store_id"] = getStoreId().toString()
        onRequestAction(HttpUrls.USER_INFO_URL, getRequestBody(parameter), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String) {
                val jsonObject = JSONObject(response)
                val data = jsonObject.optJSONObject("data")
                // The user object sits at data.userinfo in the response JSON.
                val userInfo = data.optJSONObject("userinfo")
                setUserInfo(userInfo)
            }

            override fun onRequestError(response: String?) {

            }

            // Ends all three kinds of waiting: the loading dialog, a running pull-to-refresh and
            // the load-more footer.
            override fun onRequestFinish() {
                hideLoading()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()

            }

        })
    }

    fun setUserInfo(userInfo: JSONObject) {
        this.mUserInfo = userInfo

        val mobile = userInfo.optString("mobile")
        findViewById<RegularTextView>(R.id.text_mobile).apply {
            // Masks the middle four of eleven digits, for example "13812345678" becomes
            // "138****5678". A string without eleven consecutive digits is shown unchanged.
            text = mobile.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
        }
        // 是否绑定微信
        val wx_openid = userInfo.optString("wx_openid")

        // An empty or missing wx_openid shows the bind prompt. Otherwise the row shows the bound
        // WeChat name from wx_name, and the label offers unbinding, matching the branch chosen in
        // startUpdateWeChat.
        if (wx_openid.isEmpty()){
            findViewById<RegularTextView>(R.id.text_bind_status).text = "绑定微信"

            findViewById<RegularTextView>(R.id.text_wechat).apply {
                text = "去绑定"
            }
        }else{
            findViewById<RegularTextView>(R.id.text_bind_status).text = "解绑微信"

            findViewById<RegularTextView>(R.id.text_wechat).apply {
                text = userInfo.optString("wx_name")
            }
        }
    }
}
