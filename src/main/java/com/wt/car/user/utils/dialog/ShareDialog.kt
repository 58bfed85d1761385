/*
 * Bottom sheet offering two share targets, wx_layout and circle_layout. A click on either is
 * forwarded to the caller's OnClick, which tells them apart by the view id, and then the dialog
 * closes.
 */
package com.wt.car.user.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.valtavia.library.utils.dialog.BaseDialog
import com.wt.car.user.R

/**
 * @Desc 分享
 */
class ShareDialog(context: Context, var onClick: ShareDialog.OnClick?) : BaseDialog(context) {
    override fun initLayoutId(): Int {
        return R.layout.dialog_share
    }

    override fun initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun initView() {
        setOnClickListener(R.id.wx_layout)
        setOnClickListener(R.id.circle_layout)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.wx_layout -> {
                onClick?.click(v)
            }
            R.id.circle_layout -> {
                onClick?.click(v)
            }
        }
        // Runs after every click that reaches this method, so the dialog closes even when onClick
        // is null. The callback runs first, while the dialog is still showing.
        dismiss()
    }

    override fun initData() {

    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(v: View?)
    }
}
