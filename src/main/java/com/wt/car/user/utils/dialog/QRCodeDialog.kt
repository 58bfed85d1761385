/*
 * Shows a centered square dialog holding a QR code image loaded from a URL. initWindow sizes it
 * from the phone width, and setQRCodeUrl hands the URL to ImageUtil for the img_qrcode view. The
 * click, view and data hooks do nothing.
 */
package com.wt.car.user.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import cn.bingoogolapple.photopicker.widget.BGAImageView
import com.valtavia.library.utils.dialog.BaseDialog
import com.valtavia.library.utils.image.ImageUtil
import com.wt.car.user.R
import com.wt.car.user.app.AppManager

/**
 * @Desc 二维码
 */
class QRCodeDialog(context: Context?) : BaseDialog(context!!) {

    override fun initLayoutId(): Int {
        return R.layout.dialog_qrcode
    }

    override fun initWindow() {
        //获取布局参数
        val params = window!!.attributes
        //布局参数设置全屏或者其他参数
        params.width = AppManager.getPhoneWidth() / 3 * 2
        // The height copies the width just computed. A 1080 px phone gives 1080 / 3 * 2 = 720 px
        // on both sides.
        params.height = params.width
        window!!.attributes = params
        window!!.setGravity(Gravity.CENTER)
    }

    override fun initView() {

    }

    override fun onViewClick(v: View) {

    }

    override fun initData() {

    }

    /**
     * This method and setOnCancelListener only pass through to the base dialog.
     */
    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(view: View?)
    }

    fun setQRCodeUrl(url: String){
        val qrCodeView = findViewById<BGAImageView>(R.id.img_qrcode)
        ImageUtil.getInstance().loadImage(context, qrCodeView, url)
    }

}
