/*
 * Shows the after-sales screen. On start it shows loading and requests the customer service info,
 * then stores the returned kf_mobile in mMobile and displays it. Tapping the phone row dials
 * mMobile if CALL_PHONE is held; otherwise it asks for the permission with request code 6666. The
 * grant and deny callbacks check that same code, then either dial or show a toast. The feedback
 * row opens FeedBackAct.
 */
package com.wt.car.user.ui.act.user

import android.Manifest
import android.view.View
import android.widget.RelativeLayout
import com.valtavia.library.weight.font.RegularTextView
import com.wt.car.user.R
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.utils.CallPhoneUtil
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions

/**
 * 售后中心
 */
class AfterSalesAct : ProAct() {

    /**
     * Empty until the info request succeeds, so a tap before then passes an empty string to
     * callPhoneToDial.
     */
    var mMobile = ""

    override fun initView() {
        setTitle("售后中心")
        viewLine.visibility = View.GONE
    }

    override fun initListener() {
        findViewById<RelativeLayout>(R.id.mobile_layout).setOnClickListener {
            if (!hasPermission(Manifest.permission.CALL_PHONE)) {
                EasyPermissions.requestPermissions(
                    this,
                    "申请拨打电话权限",
                    6666,
                    Manifest.permission.CALL_PHONE
                )
            } else {
                CallPhoneUtil.callPhoneToDial(getContext(), mMobile)
            }
        }
        findViewById<RelativeLayout>(R.id.feedback_layout).setOnClickListener {
            onIntent(FeedBackAct::class.java)
        }
    }

    override fun initData() {
        showLoading("")
        onLoadKeFuInfoAction()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        // 6666 matches the code passed to requestPermissions in initListener, which ties this
        // callback to the phone row's request.
        if (requestCode == 6666) {
            showToast("请同意拨打电话权限")
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        if (requestCode == 6666) {
            CallPhoneUtil.callPhoneToDial(getContext(), mMobile)
        }
    }

    // 获取客服信息
    private fun onLoadKeFuInfoAction() {
        val maps = mutableMapOf<String, Any>()
        // The info request sends only the token from getToken.
        maps["token"] = getToken()
        onRequestAction(HttpUrls.USER_KEFU_INFO_URL, getRequestBody(maps),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    // A missing data object reads as an empty one. optString returns an empty
                    // string when kf_mobile is absent, leaving both the label and the number empty.
                    val dataObj = JSONObject(response).optJSONObject("data") ?: JSONObject()
                    mMobile = dataObj.optString("kf_mobile")
                    findViewById<RegularTextView>(R.id.text_mobile).text = mMobile
                }

                // On error, mMobile and the label keep their earlier values.
                override fun onRequestError(response: String) {

                }

                override fun onRequestFinish() {
                    // Clears the loading that initData shows before the request.
                    hideLoading()
                }
            })
    }


    override fun getLayoutId(): Int {
        return R.layout.act_after_sales
    }
}
