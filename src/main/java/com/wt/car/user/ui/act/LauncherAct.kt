/*
 * Full-screen launch screen that counts down on a TimingThread and then opens the login screen.
 * initData either starts the countdown at once or leaves it to the agreement dialog's buttons.
 * onLoading spends mEndTime and, when it runs out, opens login and stops the timer; onDestroy also
 * stops the timer.
 */
package com.wt.car.user.ui.act

import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.WindowManager
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.utils.thread.TimingThread
import com.wt.car.user.R
import com.wt.car.user.pro.ProAct
import com.wt.car.user.ui.act.user.UserLoginAct
import com.wt.car.user.utils.dialog.AgreementDialog

class LauncherAct : ProAct(), TimingThread.ITimingThreadListener {

    private var timingThread: TimingThread? = null
    /**
     * Countdown left, counted in timer callbacks. Starting from 2, the first onLoading drops it to
     * 1 and the second opens login.
     */
    private var mEndTime = 2

    override fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    override fun initListener() {
    }

    /**
     * When isShowServiceAgreementDialog returns false, the countdown waits for the dialog: cancel
     * finishes the activity and agree starts the countdown. Otherwise the countdown starts at the
     * end of this method.
     */
    override fun initData() {
        // 判断用户是否同意协议
        if (!isShowServiceAgreementDialog(object : AgreementDialog.OnClick {
                override fun click(view: View?) {
                    if (view!!.id == R.id.tv_cancel) {
                        finish()
                    } else if (view.id == R.id.tv_agree) {
                        onStartLoading()
                    }
                }
            })){
            return
        }
        onStartLoading()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 8888 skips the countdown and goes straight to login.
        if(requestCode == 8888){
            onIntent(UserLoginAct::class.java)
            finish()
        }
    }

    private fun onStartLoading() {
        // The timer is built once, with a 1000 ms delay and this activity as listener, and later
        // calls reuse it.
        if (timingThread == null) {
            timingThread = TimingThread()
            timingThread!!.threadDelayMillis = 1000
            timingThread!!.setLoadListener(this);
        }
        timingThread!!.startThread()
    }

    override fun onLoading() {
        HHLog.w("倒计时：" + mEndTime)
        if (mEndTime <= 1) {
            onIntent(UserLoginAct::class.java)
            timingThread!!.stopThread()
            // Login is opened first, and this screen is finished 500 ms later.
            Handler().postDelayed({
                finish()
            }, 500)
        }
        mEndTime--
    }

    override fun onDestroy() {
        super.onDestroy()
        if (timingThread != null) {
            timingThread!!.stopThread()
            timingThread = null
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_launcher
    }
}
