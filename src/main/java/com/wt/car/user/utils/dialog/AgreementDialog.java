/*
 * A centered, full-width consent dialog with a title, styled tip text, and cancel and agree
 * buttons. initView binds the four text views and labels the buttons, and onViewClick hands either
 * button to one OnClick callback before closing. The text setters dereference the views bound in
 * initView, so they only work after it has run.
 */
package com.wt.car.user.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wt.car.user.R;
import com.wt.car.user.pro.ProDialog;

public class AgreementDialog extends ProDialog {

    private TextView textTipTitle;
    private TextView tvTips;
    private TextView tvCancel;
    private TextView tvConfirm;
    private OnClick onClick;

    public AgreementDialog(Context context) {
        super(context);
    }

    public AgreementDialog(Context context, OnClick onClickListener) {
        super(context);
        onClick = onClickListener;
    }

    public void setOnClickListener(OnClick onClickListener) {
        onClick = onClickListener;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dialog_agreement;
    }

    @Override
    protected void initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    protected void initView() {
        textTipTitle = (TextView) getView(R.id.text_tipTitle);
        tvTips = (TextView) getView(R.id.tv_tips);
        tvCancel = (TextView) getView(R.id.tv_cancel);
        // Each label is set right after its view is bound, because the setter writes to that
        // field; moving the call above its getView would hit a null field.
        setCancelText("取消");
        tvConfirm = (TextView) getView(R.id.tv_agree);
        setConfirmText("同意并继续");
        setOnClickListener(R.id.tv_cancel);
        setOnClickListener(R.id.tv_agree);
    }

    @Override
    protected void initData() {

    }

    public void setTipsTitle(String content) {
        textTipTitle.setText(content);

    }

    public void setTips(SpannableString span) {
        tvTips.setText(span);
    }

    public void setCancelText(String msg) {
        tvCancel.setText(msg);
    }

    public void setConfirmText(String msg) {
        tvConfirm.setText(msg);
    }

    @Override
    protected void onViewClick(View view) {
        // Both buttons pass their own view to the same callback, so the listener tells agree from
        // cancel by view id; the dialog closes even when no listener is set.
        if (view.getId() == R.id.tv_agree) {
            if (onClick != null) {
                onClick.click(view);
            }
            dismiss();
        } else if (view.getId() == R.id.tv_cancel) {
            if (onClick != null) {
                onClick.click(view);
            }
            dismiss();
        }
    }


    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    /**
     * Receives the clicked button view; it is set through either the two-argument constructor or
     * setOnClickListener, and a later call replaces the earlier one.
     */
    public interface OnClick {
        void click(View view);
    }
}
