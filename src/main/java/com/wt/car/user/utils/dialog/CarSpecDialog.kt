/*
 * Shows a bottom sheet of twelve car specification values taken from a JSON object. initWindow
 * sizes the window to full width and three quarters of the phone height. initData registers the
 * close icon, and onViewClick dismisses the dialog when it is tapped. Callers fill in the text
 * after construction through setCarSpecInfo.
 */
package com.wt.car.user.utils.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.valtavia.library.weight.font.RegularTextView
import com.wt.car.user.R
import com.wt.car.user.app.AppManager
import com.wt.car.user.pro.ProDialog
import org.json.JSONObject

class CarSpecDialog(context: Context) : ProDialog(context) {
    override fun initLayoutId(): Int {
        return R.layout.dialog_car_spec
    }

    override fun initWindow() {
        //获取布局参数
        val params = window!!.attributes
        //布局参数设置全屏或者其他参数
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Integer division happens before the multiplication. A 2340 px phone gives 2340 / 4 =
        // 585, then 585 * 3 = 1755 px, and any remainder of the division is dropped.
        params.height = AppManager.getPhoneHeight() / 4 * 3
        window!!.attributes = params
        window!!.setGravity(Gravity.BOTTOM)
    }

    override fun initView() {

    }

    override fun onViewClick(v: View) {
        // Only the close icon id acts here, and it reaches this method because initData registers
        // it.
        if (v.id == R.id.ic_close) dismiss()
    }

    override fun initData() {
        setOnClickListener(R.id.ic_close)
    }

    /**
     * Key tagN fills view text_specN, for N from 1 to 12. optString gives an empty string for a
     * missing key, so that field is cleared rather than keeping its earlier text.
     */
    fun setCarSpecInfo(specObj: JSONObject) {
        findViewById<RegularTextView>(R.id.text_spec1).text = specObj.optString("tag1")
        findViewById<RegularTextView>(R.id.text_spec2).text = specObj.optString("tag2")
        findViewById<RegularTextView>(R.id.text_spec3).text = specObj.optString("tag3")
        findViewById<RegularTextView>(R.id.text_spec4).text = specObj.optString("tag4")
        findViewById<RegularTextView>(R.id.text_spec5).text = specObj.optString("tag5")
        findViewById<RegularTextView>(R.id.text_spec6).text = specObj.optString("tag6")
        findViewById<RegularTextView>(R.id.text_spec7).text = specObj.optString("tag7")
        findViewById<RegularTextView>(R.id.text_spec8).text = specObj.optString("tag8")
        findViewById<RegularTextView>(R.id.text_spec9).text = specObj.optString("tag9")
        findViewById<RegularTextView>(R.id.text_spec10).text = specObj.optString("tag10")
        findViewById<RegularTextView>(R.id.text_spec11).text = specObj.optString("tag11")
        findViewById<RegularTextView>(R.id.text_spec12).text = specObj.optString("tag12")
    }
}
