/*
 * Centered confirm dialog with a title, a message, and cancel and confirm buttons. Callers set the
 * callback through a constructor or setOnClickListener, and set the texts through the setters.
 * Either button reports the clicked view to that single callback and then dismisses the dialog.
 * initView writes the default button labels, so the label setters only take effect when called
 * after it.
 */
package com.wt.car.user.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.wt.car.user.R
import com.wt.car.user.pro.ProDialog

class TipsDialog : ProDialog {
    override fun initLayoutId(): Int {
        return R.layout.dialog_tips
    }

    /**
     * Shared by both buttons. It may stay null, in which case clicks only dismiss the dialog.
     */
    private var onClick: TipsDialog.OnClick? = null

    interface OnClick {
        fun click(v: View?)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, click: TipsDialog.OnClick) : super(context) {
        onClick = click
    }

    /**
     * Overloads the base setOnClickListener(Int) by parameter type. This one replaces the
     * callback, and passing null removes it.
     */
    fun setOnClickListener(click: TipsDialog.OnClick?) {
        onClick = click
    }

    override fun initWindow() {
        //获取布局参数
        val params = window!!.attributes
        //布局参数设置全屏或者其他参数
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        window!!.setGravity(Gravity.CENTER)
    }

    override fun initView() {
        setCancelText("取消")
        setConfirmText("确定")
        setOnClickListener(R.id.tv_cancel)
        setOnClickListener(R.id.tv_confirm)
    }

    fun setTipsTitle(title: String) {
        findViewById<BoldTextView>(R.id.text_tip_title).text = title
    }

    fun setTips(tips: String) {
        findViewById<MediumTextView>(R.id.tv_tips).text = tips
    }

    fun setCancelText(cancelText: String) {
        findViewById<MediumTextView>(R.id.tv_cancel).text = cancelText
    }

    fun setConfirmText(confirmText: String) {
        findViewById<MediumTextView>(R.id.tv_confirm).text = confirmText
    }

    /**
     * The callback runs before dismiss and receives the clicked view, so compare v.id with
     * tv_cancel or tv_confirm to tell the buttons apart. Any other id neither calls back nor
     * dismisses.
     */
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
            R.id.tv_confirm -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
        }
    }

    override fun initData() {

    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

}
