/*
 * Sets a new password: the click listener checks that both fields are filled and equal, then
 * onChangePwdAction sends the token, the mobile passed in the launching intent, and the password
 * to the user-info edit URL. On success the screen closes after 500 ms, and onDestroy cancels any
 * pending requests.
 */
package com.wt.car.user.ui.act.user

import android.os.Handler
import android.view.View
import android.widget.Button
import com.valtavia.library.weight.font.RegularEditView
import com.wt.car.user.R
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct

class UserPwdSettingAct : ProAct() {

    override fun getLayoutId(): Int {
        return R.layout.act_user_setting_pwd
    }

    override fun initView() {
        setTitle("")
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_complete).setOnClickListener(onChangeListener)
    }

    override fun initData() {

    }

    private val onChangeListener = View.OnClickListener {
        if (getPwdText().isEmpty()) {
            showToast("请输入密码")
            return@OnClickListener
        }
        if (getPwdAgainText().isEmpty()) {
            showToast("请再次输入密码")
            return@OnClickListener
        }
        // Both values are trimmed first, so " abc" and "abc" count as equal, and the trimmed text
        // is what gets sent.
        if (getPwdText() != getPwdAgainText()) {
            showToast("两次输入的密码不相同")
            return@OnClickListener
        }
        onChangePwdAction()
    }

    private fun getPwdText(): String {
        return findViewById<RegularEditView>(R.id.text_pwd).text.toString().trim()
    }

    private fun getPwdAgainText(): String {
        return findViewById<RegularEditView>(R.id.edit_pwd_again).text.toString().trim()
    }

    private fun getUserMobile(): String{
        // The launching intent must carry extras or !! throws; a missing "mobile" key makes
        // toString return the text "null".
        return intent.extras!!.getString("mobile").toString()
    }

    private fun onChangePwdAction() {
        showLoading("")
        var map = HashMap<String, String>()
        map["token"] = getToken()
        map["mobile"] = getUserMobile()
        map["password"] = getPwdText()
        onRequestAction(HttpUrls.USER_INFO_EDIT_URL, getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                Handler().postDelayed(Runnable { finish() }, 500)
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String?) {

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
