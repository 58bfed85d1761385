/*
 * Checks the user's phone number with an SMS code before moving on to a password or phone-number
 * change. The mobile number and the verify type come from intent extras, and the number is shown
 * masked and read-only. A code request calls CODE_URL. On success, a TimingThread ticks every 1000
 * ms into onLoading, which counts down from 60 and disables the resend button. Pressing next sends
 * the mobile and the code. On success the screen routes by type, then finishes after 500 ms.
 * onDestroy cancels pending requests and stops the timer.
 */
package com.wt.car.user.ui.act.user

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.valtavia.library.utils.thread.TimingThread
import com.wt.car.user.R
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import kotlinx.android.synthetic.main.act_user_valida.*

class UserSettingVerifyAct : ProAct(), TimingThread.ITimingThreadListener {


    // Created on the first successful code request and reused for later resends; set to null in
    // onDestroy.
    var mTiming: TimingThread? = null
    // Seconds left in the resend countdown; reset to 60 when it reaches zero and in onDestroy.
    var countTime = 60
    var mMoblie = ""

    override fun getLayoutId(): Int = R.layout.act_user_valida

    override fun initData() {

    }

    override fun initView() {
        setTitle("")
        text_account.isEnabled = false
        /**
         * 脱敏处理
         */
        text_account.setText(getMobile().replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "$1****$2"))


    }


    override fun initListener() {
        text_get_code.setOnClickListener(onCodeListener)
        btn_next.setOnClickListener {
            onVerifyCodeAction()
        }
    }


    /**
     * 验证类型
     */
    fun getVerifyType(): Int {
        // Returns -1 when there are no extras or no "type" key, and -1 matches neither routing
        // branch.
        val bundle = intent.extras ?: return -1
        return bundle.getInt("type", -1)
    }

    /**
     * 手机号
     */
    fun getMobile(): String {
        // An empty string here means the requests send an empty mobile.
        val bundle = intent.extras ?: return ""
        return bundle.getString("mobile", "")
    }

    /**
     * 手机号码
     */
    private fun getPhoneText(): String {
        return text_account.text.toString().trim()
    }

    /**
     * 验证码
     */
    private fun getCodeText(): String = et_code.text.toString().trim()

    /**
     * 验证码发送
     */
    private val onCodeListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // This checks the masked display text only; the request itself uses the unmasked
            // number from getMobile.
            if (getPhoneText().isEmpty()) {
                showToast("请输入手机号码")
                return
            }
            onGetCodeAction()
        }
    }

    /**
     * 获取验证码
     */
    fun onGetCodeAction() {
        showLoading("")
        val map = java.util.HashMap<String, Any>()
        map["mobile"] = getMobile()
        onRequestAction(HttpUrls.CODE_URL, getRequestBody(map), object : IRequestCallback {
            override fun onRequestError(response: String) {

            }

            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                if (mTiming == null) {
                    mTiming = TimingThread()
                    mTiming!!.setThreadDelayMillis(1000)
                    mTiming!!.setLoadListener(this@UserSettingVerifyAct)
                }
                // startThread is called on each successful send, whether the timer was just
                // created or reused.
                mTiming!!.startThread()
            }

            override fun onRequestFinish() {

            }

        })
    }

    /**
     * 验证码验证
     */
    private fun onVerifyCodeAction() {
        if (getCodeText().isEmpty()) {
            showToast("请输入验证码")
            return
        }
        showLoading("")
        val map = java.util.HashMap<String, Any>()
        map["mobile"] = getMobile()
        map["yzm"] = getCodeText()

        onRequestAction(HttpUrls.USER_VERIFY_CODE_URL, getRequestBody(map), object : IRequestCallback {
            override fun onRequestError(response: String) {
            }

            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // Type 1 opens password setting with the mobile in a bundle, and type 2 opens
                // phone reset with no bundle. Any other type opens nothing but still finishes.
                if (getVerifyType() == 1) {
                    //密码修改
                    val bundle = Bundle()
                    bundle.putString("mobile", getMobile())
                    onIntent(UserPwdSettingAct::class.java, bundle)
                } else if (getVerifyType() == 2) {
                    //手机号码修改
                    onIntent(UserPhoneResetAct::class.java)
                }
                Handler().postDelayed(Runnable {
                    finish()
                }, 500)
            }

            override fun onRequestFinish() {
                hideLoading()
            }

        })
    }

    override fun onLoading() {
        // Trace: the first tick turns 60 into 59 and shows "59S". On the sixtieth tick the count
        // reaches 0, so the label becomes "重新发送", is clickable again and the timer stops.
        countTime--
        text_get_code.text = "$countTime" + "S"
        text_get_code.isClickable = false
        text_get_code.setTextColor(Color.parseColor("#D5D4D5"))
        if (countTime == 0) {
            countTime = 60
            text_get_code.text = "重新发送"
            text_get_code.isClickable = true
            text_get_code.setTextColor(Color.parseColor("#F21926"))
            // mTiming is the timer that calls onLoading, so it is non-null on this path.
            mTiming!!.stopThread()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
        //重置倒计时
        if (mTiming != null) {
            // countTime is reset to 60 and the timer is stopped and released.
            countTime = 60
            mTiming!!.stopThread()
            mTiming = null
        }
    }
}
