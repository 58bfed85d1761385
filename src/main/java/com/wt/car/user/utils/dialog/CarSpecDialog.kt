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
        // Integer division runs first, so a screen height of 2000 gives 2000 / 4 * 3 = 1500 px; a
        // remainder is dropped (2001 also gives 1500).
        params.height = AppManager.getPhoneHeight() / 4 * 3
        window!!.attributes = params
        // Full width and anchored to the bottom, so the dialog covers the lower three quarters of
        // the screen.
        window!!.setGravity(Gravity.BOTTOM)
    }

    override fun initView() {

    }

    override fun onViewClick(v: View) {
        if (v.id == R.id.ic_close) dismiss()
    }

    override fun initData() {
        setOnClickListener(R.id.ic_close)
    }

    /**
     * Fills text_spec1..text_spec12 from keys tag1..tag12. optString gives "" for a missing key,
     * so absent tags blank their view rather than throw.
     */
    fun setCarSpecInfo(specObj: JSONObject) {
        val specInfo1 = findViewById<RegularTextView>(R.id.text_spec1)
        specInfo1.text = specObj.optString("tag1")
        val specInfo2 = findViewById<RegularTextView>(R.id.text_spec2)
        specInfo2.text = specObj.optString("tag2")
        val specInfo3 = findViewById<RegularTextView>(R.id.text_spec3)
        specInfo3.text = specObj.optString("tag3")
        val specInfo4 = findViewById<RegularTextView>(R.id.text_spec4)
        specInfo4.text = specObj.optString("tag4")
        val specInfo5 = findViewById<RegularTextView>(R.id.text_spec5)
        specInfo5.text = specObj.optString("tag5")
        val specInfo6 = findViewById<RegularTextView>(R.id.text_spec6)
        specInfo6.text = specObj.optString("tag6")
        val specInfo7 = findViewById<RegularTextView>(R.id.text_spec7)
        specInfo7.text = specObj.optString("tag7")
        val specInfo8 = findViewById<RegularTextView>(R.id.text_spec8)
        specInfo8.text = specObj.optString("tag8")
        val specInfo9 = findViewById<RegularTextView>(R.id.text_spec9)
        specInfo9.text = specObj.optString("tag9")
        val specInfo10 = findViewById<RegularTextView>(R.id.text_spec10)
        specInfo10.text = specObj.optString("tag10")
        val specInfo11 = findViewById<RegularTextView>(R.id.text_spec11)
        specInfo11.text = specObj.optString("tag11")
        val specInfo12 = findViewById<RegularTextView>(R.id.text_spec12)
        specInfo12.text = specObj.optString("tag12")
    }
}
