/*
 * Changes the account's phone number: the user enters a new number, requests a code for it, then
 * submits the number, code and token to the reset URL. A successful code request starts a
 * one-second TimingThread whose ticks drive a 60-second countdown on the get-code button through
 * onLoading. The timer and countTime are shared between the request callback, onLoading and
 * onDestroy, which stops the timer and cancels requests when the screen goes away.
 */
package com.wt.car.user.ui.act.user

import android.graphics.Color
import android.os.Handler
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularEditView
import com.valtavia.library.weight.font.RegularTextView
import com.wt.car.user.R
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct

class UserPhoneResetAct : ProAct(), TimingThread.ITimingThreadListener {

    /**
     * Created on the first successful code request and reused for later ones; set back to null in
     * onDestroy.
     */
    var mTiming: TimingThread? = null
    /**
     * Seconds left on the countdown. It is decremented once per tick and reset to 60 when it runs
     * out or the screen is destroyed.
     */
    var countTime = 60

    override fun getLayoutId(): Int {
        return R.layout.act_user_phone_reset
    }

    override fun initView() {
        setTitle("")
    }

    override fun initListener() {
        findViewById<RegularTextView>(R.id.text_get_code).setOnClickListener {
            if (getNewPhoneText().isEmpty()) {
                showToast("请输入新手机号")
                return@setOnClickListener
            }
            onGetCodeAction()
        }

        findViewById<MediumTextView>(R.id.btn_complete).setOnClickListener {
            if (getNewPhoneText().isEmpty()) {
                showToast("请输入新手机号")
                return@setOnClickListener
            }
            if (getCodeText().isEmpty()) {
                showToast("请输入验证码")
                return@setOnClickListener
            }
            onResetPhoneAction()
        }
    }

    override fun initData() {

    }

    private fun getNewPhoneText(): String {
        return findViewById<RegularEditView>(R.id.text_account).text.toString().trim()
    }

    private fun getCodeText(): String {
        return findViewById<RegularEditView>(R.id.et_code).text.toString().trim()
    }

    fun onGetCodeAction() {
        showLoading("")
        var map = HashMap<String, String>()
        map["mobile"] = getNewPhoneText()
        onRequestAction(HttpUrls.CODE_URL, getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                // Only one TimingThread is built per screen, with a 1000 ms delay and this
                // activity as its listener, so its ticks land in onLoading.
                if (mTiming == null) {
                    mTiming = TimingThread()
                    mTiming!!.setThreadDelayMillis(1000)
                    mTiming!!.setLoadListener(this@UserPhoneResetAct)
                }
                mTiming!!.startThread()
            }

            override fun onRequestFinish() {

            }

            override fun onRequestError(response: String?) {

            }
        })
    }

    private fun onResetPhoneAction() {
        showLoading("")
        var map = HashMap<String, String>()
        // getToken identifies the current account; mobile and yzm are the trimmed field values
        // that the complete button has already checked are non-empty.
        map["token"] = getToken()
        map["mobile"] = getNewPhoneText()
        map["yzm"] = getCodeText()
        onRequestAction(HttpUrls.USER_RESET_PHONE_URL, getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                // The screen closes one second after a successful reset, once the server message
                // has been shown.
                Handler().postDelayed(Runnable { finish() }, 1000)
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String?) {

            }
        })
    }

    override fun onLoading() {
        // Trace: the first tick turns 60 into 59 and shows "59S" with the button disabled and
        // greyed. The 60th tick reaches 0, which in the same call resets countTime, restores the
        // red resend button and stops the timer, so "0S" never stays on screen.
        countTime--
        findViewById<RegularTextView>(R.id.text_get_code).text = "${countTime}S"
        findViewById<RegularTextView>(R.id.text_get_code).isClickable = false
        findViewById<RegularTextView>(R.id.text_get_code).setTextColor(Color.parseColor("#D5D4D5"))
        if (countTime == 0) {
            countTime = 60
            findViewById<RegularTextView>(R.id.text_get_code).text = "重新发送"
            findViewById<RegularTextView>(R.id.text_get_code).isClickable = true
            findViewById<RegularTextView>(R.id.text_get_code).setTextColor(Color.parseColor("#F21926"))
            mTiming!!.stopThread()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
        // Stopping and dropping the timer here ends the ticks that would otherwise keep updating
        // this destroyed screen's views.
        if (mTiming != null) {
            countTime = 60
            mTiming!!.stopThread()
            mTiming = null
        }
    }
}
