/*
 * Phone-binding screen: the user enters a phone number, requests a code, ticks the agreement box
 * and submits, and on success the returned user is stored and the app moves to TabAct. Tapping the
 * get-code label calls onGetCodeAction. Its success starts a TimingThread whose onLoading ticks
 * count countTime down from 60 and then re-enable the label. The submit button checks its inputs
 * and calls onLoginAction, which adds any openId, nickname and header URL carried in the intent
 * extras. countTime and mTiming are shared by these paths and reset in onDestroy.
 */
package com.wt.car.user.ui.act.user

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.LinearLayout

import com.google.gson.Gson
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.library.weight.font.RegularEditView
import com.valtavia.library.weight.font.RegularTextView
import com.wt.car.user.R
import com.wt.car.user.app.AppManager
import com.wt.car.user.bean.UserInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.ui.act.WebViewAct
import com.wt.car.user.ui.act.tab.TabAct
import com.wt.car.user.utils.helper.SharedPreferenceHelper

import org.json.JSONObject

class UserBindPhoneAct:ProAct() , TimingThread.ITimingThreadListener {

    /**
     * Flipped by the img_check icon; the submit button refuses to log in while this is false.
     */
    var isAgree = false
    /**
     * Seconds left in the resend countdown. onLoading decrements before displaying, so the first
     * tick shows 59S.
     */
    var countTime = 60

    /**
     * Created on the first successful code request and reused for later ones; cleared in
     * onDestroy.
     */
    var mTiming: TimingThread? = null

    override fun getLayoutId(): Int {
        return R.layout.act_user_bind_phone
    }

    override fun initView() {
        // Pushes the title bar down by the status bar height so it is not drawn under it.
        findViewById<LinearLayout>(R.id.titlebar_layout).setPadding(0,getStatusBarHeight(),0,0)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener{
            finish()
        }
        findViewById<RegularTextView>(R.id.text_get_code).setOnClickListener {
            if (getPhoneText().isEmpty()){
                showToast("请输入手机号码")
                return@setOnClickListener
            }
            onGetCodeAction()
        }
        findViewById<RegularTextView>(R.id.text_forget_pwd).setOnClickListener {

        }
        findViewById<ImageView>(R.id.img_check).setOnClickListener {
            // The icon is swapped to match the new state on every tap.
            isAgree = !isAgree
            if (isAgree){
                findViewById<ImageView>(R.id.img_check).setImageResource(R.mipmap.pic_check_select)
            }else{
                findViewById<ImageView>(R.id.img_check).setImageResource(R.mipmap.pic_check_normal)
            }
        }
        findViewById<RegularTextView>(R.id.text_auth).setOnClickListener {
            // WebViewAct receives the title and id 2 to select which document to show.
            val bundle = Bundle()
            bundle.putString("title", "用户协议")
            bundle.putInt("id", 2)
            onIntent(WebViewAct::class.java,bundle)
        }
        findViewById<RegularTextView>(R.id.btn_login).setOnClickListener {
            // Checks run in order (phone, code, agreement), and only the first failing one shows
            // its toast.
            if (getPhoneText().isEmpty()){
                showToast("请输入手机号码")
                return@setOnClickListener
            }
            if (getCodeText().isEmpty()){
                showToast("请输入验证码")
                return@setOnClickListener
            }
            if (!isAgree){
                showToast("请勾选并同意法律条款及隐私政策")
                return@setOnClickListener
            }

            onLoginAction()
        }

    }

    override fun initData() {

    }

    fun getPhoneText():String{
        return findViewById<RegularEditView>(R.id.edit_phone).text.toString().trim()
    }

    fun getCodeText():String{
        return findViewById<RegularEditView>(R.id.edit_code).text.toString().trim()
    }

    fun getOpenId():String{
        // Requires the activity to be started with an extras bundle; a missing key yields an empty
        // string.
        return intent.extras!!.getString("openId","")
    }

    fun getNickName():String{
        return intent.extras!!.getString("userName","")
    }

    fun getHeaderUrl():String{
        return intent.extras!!.getString("headerUrl","")
    }


    override fun onLoading() {
        // Each tick disables and greys the label. When the count reaches 0, the same call
        // immediately replaces the 0S text with the resend label, restores it to red and resets
        // the count.
        countTime--
        findViewById<RegularTextView>(R.id.text_get_code).text = "${countTime}S"
        findViewById<RegularTextView>(R.id.text_get_code).isClickable = false
        findViewById<RegularTextView>(R.id.text_get_code).setTextColor(Color.parseColor("#D5D4D5"))
        if (countTime == 0){
            countTime = 60
            findViewById<RegularTextView>(R.id.text_get_code).text = "重新发送"
            findViewById<RegularTextView>(R.id.text_get_code).isClickable = true
            findViewById<RegularTextView>(R.id.text_get_code).setTextColor(Color.parseColor("#F21926"))

            // Only the thread stops; the next successful code request restarts this same instance.
            mTiming!!.stopThread()
        }
    }
    fun onGetCodeAction(){
        showLoading("")
        val map = HashMap<String, String>()
        map["mobile"] = getPhoneText()
        onRequestAction(HttpUrls.CODE_URL, getRequestBody(map), object :
            IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The listener is set once, when the instance is created.
                if (mTiming == null) {
                    mTiming = TimingThread()
                    mTiming!!.setThreadDelayMillis(1000)
                    mTiming!!.loadListener = this@UserBindPhoneAct
                }
                // Runs on every successful request; a request can only start while the label is
                // clickable, which is outside the countdown.
                mTiming!!.startThread()
            }
            override fun onRequestError(response: String) {}
            override fun onRequestFinish() {}
        })
    }

    fun onLoginAction(){
        showLoading("")
        val map = HashMap<String, String>()
        map["mobile"] = getPhoneText()
        map["yzm"] = getCodeText()
        // Each of the three optional fields is sent only when its extra is non-empty.
        if (getOpenId().isNotEmpty()){
            map["openid"] = getOpenId()
        }
        if (getNickName().isNotEmpty()){
            map["username"] = getNickName()
        }
        if (getHeaderUrl().isNotEmpty()){
            map["head_icon"] = getHeaderUrl()
        }
        onRequestAction(HttpUrls.BIND_PHONE_URL, getRequestBody(map), object :
            IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The response is expected to be JSON whose data field holds the UserInfo object.
                val mJson = JSONObject(response)
                val userInfo = Gson().fromJson(mJson.getString("data"), UserInfo::class.java)
                // The user is kept both in memory and in shared preferences, then marked as logged
                // in.
                AppManager.getInstance().setUserInfo(userInfo)
                SharedPreferenceHelper.saveAccountInfo(userInfo)
                SharedPreferenceHelper.initLogin(true)

                // TabAct is opened after the other activities are closed; this screen finishes
                // itself 500 ms later.
                closeAllactivity(UserBindPhoneAct::class.java)
                onIntent(TabAct::class.java)
                Handler().postDelayed({
                    finish()
                }, 500)
            }
            override fun onRequestError(response: String) {}
            override fun onRequestFinish() {}
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending requests and stops the countdown so that no ticks reach a destroyed
        // activity.
        onCancelRequest()
        if (mTiming != null){
            countTime = 60
            mTiming!!.stopThread()
            mTiming = null
        }
    }
}
