/*
 * Shows the about screen, where each of four rows opens WebViewAct through ProAct's onIntent with
 * a Bundle holding a title and a numeric id; initData does nothing.
 */
package com.wt.car.user.ui.act.user

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.wt.car.user.R
import com.wt.car.user.pro.ProAct
import com.wt.car.user.ui.act.WebViewAct

/**
 * 关于我们
 */
class AboutAct : ProAct() {
    override fun initView() {
        setTitle("关于我们")
        viewLine.visibility = View.GONE
    }

    override fun initListener() {
        // The ids do not follow row order: platform intro sends 3, privacy 1, agreement 2 and
        // permissions 4. WebViewAct reads them under the keys title and id.
        findViewById<RelativeLayout>(R.id.platform_layout).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", "平台简介")
            bundle.putInt("id", 3)
            onIntent(WebViewAct::class.java, bundle)
        }
        findViewById<RelativeLayout>(R.id.privacy_layout).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", "隐私政策")
            bundle.putInt("id", 1)
            onIntent(WebViewAct::class.java, bundle)
        }
        findViewById<RelativeLayout>(R.id.agreement_layout).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", "用户协议")
            bundle.putInt("id", 2)
            onIntent(WebViewAct::class.java, bundle)
        }
        findViewById<RelativeLayout>(R.id.permission_layout).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", "权限说明")
            bundle.putInt("id", 4)
            onIntent(WebViewAct::class.java, bundle)
        }
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.act_about
    }
}
