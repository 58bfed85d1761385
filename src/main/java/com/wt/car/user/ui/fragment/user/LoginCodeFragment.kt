/*
 * Shows the SMS-code login screen, where the user enters a phone number, asks for a code, ticks
 * the agreement box and logs in. A code request posts the mobile to HttpUrls.CODE_URL. On success
 * it starts a TimingThread that calls onLoading once per second, and onLoading counts countTime
 * down on the get-code label and re-enables the label at zero. Login posts mobile and yzm to
 * HttpUrls.LOGIN_CODE_URL and hands the parsed UserInfo to the hosting UserLoginAct. isAgree gates
 * both code login and the other-login button, and onDestroy cancels requests and tears the timer
 * down.
 */
package com.wt.car.user.ui.fragment.user

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.google.gson.Gson
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.library.weight.font.RegularEditView
import com.valtavia.library.weight.font.RegularTextView
import com.wt.car.user.R
import com.wt.car.user.bean.UserInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProFragment
import com.wt.car.user.ui.act.WebViewAct
import com.wt.car.user.ui.act.user.UserLoginAct

import java.util.HashMap

import org.json.JSONObject

class LoginCodeFragment : ProFragment(), TimingThread.ITimingThreadListener {

    /**
     * Starts false on every new instance, so swapping between the login fragments clears the
     * agreement.
     */
    var isAgree = false
    /**
     * Created on the first successful code request, reused after that, and set to null in
     * onDestroy.
     */
    var mTiming: TimingThread? = null
    /**
     * Seconds left before a new code may be asked for; it is reset to 60 when the countdown ends
     * or the fragment is destroyed.
     */
    var countTime = 60

    override fun getRootLayoutResID(): Int {
        return R.layout.act_user_login_code
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initListener() {
        // A code can be asked for once a phone number is entered; the agreement box is not checked
        // here.
        view!!.findViewById<RegularTextView>(R.id.text_get_code).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (getPhoneText().isEmpty()) {
                    showToast("请输入手机号码")
                    return
                }
                onGetCodeAction()
            }

        })
        view!!.findViewById<RegularTextView>(R.id.text_forget_pwd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Swaps this screen for password login in the same container, and LoginPwdFragment
                // swaps back the same way.
                replaceContainerFragement(R.id.content_container, LoginPwdFragment())


            }

        })

        view!!.findViewById<ImageView>(R.id.img_check).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Flips the flag and shows the matching image, so the icon always mirrors isAgree.
                isAgree = !isAgree
                if (isAgree) {
                    view!!.findViewById<ImageView>(R.id.img_check).setImageResource(R.mipmap.pic_check_select)
                } else {
                    view!!.findViewById<ImageView>(R.id.img_check).setImageResource(R.mipmap.pic_check_normal)
                }
            }

        })
        view!!.findViewById<RegularTextView>(R.id.text_auth).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var bundle = Bundle()
                bundle.putString("title", "用户协议")
                bundle.putInt("id", 2)
                // Opens the agreement page in WebViewAct, passing a title and an id through the
                // bundle.
                onIntent(WebViewAct::class.java, bundle)
            }
        })
        view!!.findViewById<RegularTextView>(R.id.btn_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks run in the order phone, code, agreement, so only the first missing item
                // is reported.
                if (getPhoneText().isEmpty()) {
                    showToast("请输入手机号码")
                    return
                }
                if (getCodeText().isEmpty()) {
                    showToast("请输入验证码")
                    return
                }
                if (!isAgree) {
                    showToast("请勾选并同意法律条款及隐私政策")
                    return
                }
                onLoginAction()
            }
        })

        view!!.findViewById<ImageView>(R.id.img_wx).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Other login is blocked until the agreement box is ticked, the same as code
                // login.
                if (!isAgree) {
                    showToast("请勾选并同意法律条款及隐私政策")
                    return
                }
                (context as UserLoginAct).onLoginOtherAction()
            }
        })
    }

    fun getPhoneText(): String {
        // Trimmed, so a number made only of spaces counts as empty.
        return view!!.findViewById<RegularEditView>(R.id.edit_phone).text.toString().trim()
    }

    fun getCodeText(): String {
        return view!!.findViewById<RegularEditView>(R.id.edit_code).text.toString().trim()
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun onLoading() {
        // Decrements before display, so starting from 60 the first tick shows 59S and the 60th
        // tick reaches 0.
        countTime--
        view!!.findViewById<RegularTextView>(R.id.text_get_code).setText(countTime.toString() + "S")
        // While counting, the label stays unclickable and greyed, which blocks repeat code
        // requests.
        view!!.findViewById<RegularTextView>(R.id.text_get_code).setClickable(false)
        view!!.findViewById<RegularTextView>(R.id.text_get_code).setTextColor(Color.parseColor("#D5D4D5"))
        // At zero the counter is reset for the next request, the label returns to its clickable
        // red resend state, and the timer is stopped.
        if (countTime == 0) {
            countTime = 60
            view!!.findViewById<RegularTextView>(R.id.text_get_code).setText("重新发送")
            view!!.findViewById<RegularTextView>(R.id.text_get_code).setClickable(true)
            view!!.findViewById<RegularTextView>(R.id.text_get_code).setTextColor(Color.parseColor("#F21926"))
            mTiming!!.stopThread()
        }
    }

    fun onGetCodeAction() {
        showLoading("")
        var map = HashMap<String, String>()
        map["mobile"] = getPhoneText()
        onRequestAction(HttpUrls.CODE_URL, getRequestBody(map), object : IRequestCallback {
            override fun onRequestError(response: String?) {
            }

            override fun onRequestFinish() {
                // Pairs with the showLoading call made at the start of the request.
                hideLoading()
            }

            override fun onRequestSuccess(msg: String, response: String?) {
                showToast(msg)
                // The timer is built only once, with a 1000 ms delay and this fragment as its
                // listener; later successes restart the same instance.
                if (mTiming == null) {
                    mTiming = TimingThread()
                    mTiming!!.setThreadDelayMillis(1000)
                    mTiming!!.setLoadListener(this@LoginCodeFragment)
                }
                mTiming!!.startThread()
            }

        })
    }

    fun onLoginAction() {
        showLoading("")
        var map = HashMap<String, String>()
        map["mobile"] = getPhoneText()
        // The code is sent under the key yzm, alongside the mobile.
        map["yzm"] = getCodeText()
        onRequestAction(HttpUrls.LOGIN_CODE_URL, getRequestBody(map), object : IRequestCallback {
            override fun onRequestError(response: String?) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestSuccess(msg: String, response: String?) {
                showToast(msg)
                var resultObj = JSONObject(response)
                // Only code 200 logs in, and only then does the countdown stop; any other code
                // leaves it running so a new code can be asked for when it ends. This fragment
                // must be hosted by UserLoginAct, or the cast fails.
                if (resultObj.getInt("code") == 200) {
                    if (mTiming != null) {
                        mTiming!!.stopThread()
                    }
                    // The data field is parsed into UserInfo with Gson before it is handed to the
                    // activity.
                    var info = Gson().fromJson(resultObj.getString("data"), UserInfo::class.java)
                    (context as UserLoginAct).onLoginSuccess(info)
                }
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels outstanding requests, then resets countTime, stops the timer and releases it.
        onCancelRequest()
        if (mTiming != null) {
            countTime = 60
            mTiming!!.stopThread()
            mTiming = null
        }
    }

}
