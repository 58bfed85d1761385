/*
 * Shows the user settings screen: its click handlers open the help and about screens, run a
 * version check, clear the cache and log out, and the last two each ask first through a
 * TipsDialogNew. The cache-size label is filled by getTotalCache each time the screen resumes, and
 * again one second after a cache clear. The root layout is hidden in initView and shown again in
 * initData along with the app version name.
 */
package com.wt.car.user.ui.act.user

import android.os.Handler
import android.view.View
import com.valtavia.library.utils.log.HHLog
import com.wt.car.user.R
import com.wt.car.user.app.AppManager
import com.wt.car.user.pro.ProAct
import com.wt.car.user.utils.CommonUtil
import com.wt.car.user.utils.dialog.TipsDialogNew
import com.wt.car.user.utils.helper.DataCleanHelper
import com.wt.car.user.utils.helper.SharedPreferenceHelper
import kotlinx.android.synthetic.main.act_user_setting.*

/**
 * 系统设置
 */
class UserSettingAct : ProAct() {


    override fun getLayoutId(): Int = R.layout.act_user_setting

    override fun initView() {
        setTitle("系统设置")
        // Hidden here; initData sets it back to VISIBLE after it fills in the version text.
        parent_layout.visibility = View.GONE

    }

    override fun initListener() {
        //帮助
        help_layout.setOnClickListener {
            onIntent(HelpAct::class.java)
        }
        //关于
        about_layout.setOnClickListener {
            onIntent(AboutAct::class.java)
        }
        //版本更新
        version_layout.setOnClickListener {
            onCheckVersionAction(true)
        }
        //清除缓存
        text_cache.setOnClickListener {
            // This dialog only acts on tv_confirm. Any other button just closes it.
            val dialog = TipsDialogNew(getContext(), object : TipsDialogNew.OnClick {
                override fun click(view: View?) {
                    if (view!!.id == R.id.tv_confirm) {
                        /**
                         * 清空缓存
                         */
                        showLoading("", false, true)
                        DataCleanHelper.clearAllCache(getContext())
                        // Handler() with no argument binds to the current thread's Looper, which
                        // is the main thread inside a click listener, so the delayed block can
                        // update views. The 1000 ms delay keeps the loading indicator up before
                        // the size is read again.
                        Handler().postDelayed(Runnable {
                            showToast("清除完成")
                            hideLoading()
                            // The size is read again after clearing so the label shows what is
                            // left; it is blank if the lookup throws.
                            val info = getTotalCache()
                            HHLog.w("清除后缓存大小：" + info)
                            text_cache.text = info
                        }, 1000)
                    }
                }

            })
            dialog.show()
            dialog.setTipsTitle("清除缓存")
            dialog.setTips("确定要删除所有缓存吗？\n所有文字内容及图片等信息均会被清除。")
            dialog.setCancelText("暂不清除")
            dialog.setConfirmText("立即清除缓存")
        }
        //退出登陆
        btn_login_out.setOnClickListener {
            val dialog = TipsDialogNew(getContext(), object : TipsDialogNew.OnClick {
                override fun click(view: View?) {
                    // Here the cancel button carries the "立即退出" label set below, so logout runs on
                    // tv_cancel. The labels and this id must change together.
                    if (view!!.id == R.id.tv_cancel) {
                        /**
                         * 清除登陆数据
                         */
                        SharedPreferenceHelper.initLogin(false)
                        onIntent(UserLoginAct::class.java)
                        AppManager.getInstance().setUserInfo(null)
                    }
                }

            })
            dialog.show()
            dialog.setTipsTitle("温馨提示")
            dialog.setTips("确定要退出登录吗？")
            dialog.setCancelText("立即退出")
            dialog.setConfirmText("暂不退出")
        }

    }

    override fun initData() {
        parent_layout.visibility = View.VISIBLE

        text_version.text = CommonUtil.getVersionName(getContext())
    }


    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, so the label is refreshed whenever the user
        // comes back from another screen.
        val info = getTotalCache()
        HHLog.w("清除前缓存大小：" + info)
        text_cache.text = info
    }

    /**
     * 获取所有缓存大小
     */
    fun getTotalCache(): String {
        // Stays empty if getTotalCacheSize throws, so the label is blanked instead of the
        // exception propagating.
        var info = ""
        try {
            info = DataCleanHelper.getTotalCacheSize(getContext())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return info
    }
}
