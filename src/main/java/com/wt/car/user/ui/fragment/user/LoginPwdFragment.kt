/*
 * Shows the password login screen, where the user enters an account and a password, ticks the
 * agreement box and logs in. Login posts mobile and password to HttpUrls.LOGIN_PWD_URL. When the
 * response code is 200, its data is parsed into UserInfo and passed to the hosting UserLoginAct. A
 * link swaps LoginCodeFragment into the same container, and isAgree gates both this login and the
 * other-login button.
 */
package com.wt.car.user.ui.fragment.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.google.gson.Gson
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

class LoginPwdFragment : ProFragment() {

    /**
     * Starts false on each new instance, so coming back from code login means ticking the box
     * again.
     */
    var isAgree = false
    override fun getRootLayoutResID(): Int {
        return R.layout.act_user_login_pwd
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initListener() {
        view!!.findViewById<RegularTextView>(R.id.text_login_code).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Replaces this screen with a new code-login fragment in content_container.
                replaceContainerFragement(R.id.content_container, LoginCodeFragment())
            }

        })

        view!!.findViewById<ImageView>(R.id.img_check).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Toggles the flag and swaps the checkbox image to match it.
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
                // Opens the agreement page with the same title and id that the code-login screen
                // uses.
                onIntent(WebViewAct::class.java, bundle)
            }
        })
        view!!.findViewById<RegularTextView>(R.id.btn_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The account entered here is sent as mobile. The checks stop at the first empty
                // field, and the agreement is checked last.
                if(getPhoneText().isEmpty()){
                    showToast("请输入账号")
                    return
                }
                if(getPwdText().isEmpty()){
                    showToast("请输入密码")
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
                // Other login needs the agreement ticked, and the cast requires the hosting
                // activity to be UserLoginAct.
                if (!isAgree) {
                    showToast("请勾选并同意法律条款及隐私政策")
                    return
                }
                (context as UserLoginAct).onLoginOtherAction()
            }
        })
    }

    fun getPhoneText():String{
        return view!!.findViewById<RegularEditView>(R.id.edit_phone).text.toString().trim()
    }

    fun getPwdText():String{
        // Trimmed like the account, so leading or trailing spaces in a password are dropped before
        // sending.
        return view!!.findViewById<RegularEditView>(R.id.edit_pwd).text.toString().trim()
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    fun onLoginAction() {
        showLoading("")
        var map = HashMap<String, String>()
        map["mobile"] = getPhoneText()
        map["password"] = getPwdText()
        onRequestAction(HttpUrls.LOGIN_PWD_URL, getRequestBody(map), object : IRequestCallback {
            override fun onRequestError(response: String?) {
            }

            override fun onRequestFinish() {
                // Pairs with the showLoading call at the start of onLoginAction.
                hideLoading()
            }

            override fun onRequestSuccess(msg: String, response: String?) {
                // The server message is shown for every successful response, including non-200
                // codes, which go no further.
                showToast(msg)
                var resultObj = JSONObject(response)
                if (resultObj.getInt("code") == 200) {
                    // Only the data field is deserialized into UserInfo.
                    var info = Gson().fromJson(resultObj.getString("data"), UserInfo::class.java)
                    (context as UserLoginAct).onLoginSuccess(info)
                }
            }

        })
    }

}
