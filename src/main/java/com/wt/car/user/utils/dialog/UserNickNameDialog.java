/*
 * A centered, full-width dialog that collects one line of text and returns it through OnClick when
 * the save button is pressed. initView binds the title and input views that the setShow setters
 * write to, and initData registers the save button whose click onViewClick handles.
 */
package com.wt.car.user.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valtavia.library.utils.dialog.BaseDialog;
import com.wt.car.user.R;

public class UserNickNameDialog extends BaseDialog {
    private TextView mTextTitle;
    private EditText mEditText = null;
    private OnClick onClick;


    public UserNickNameDialog(Context context, OnClick onClickListener) {
        super(context);
        onClick = onClickListener;
    }


    @Override
    protected int initLayoutId() {
        return R.layout.dialog_user_nickname;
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
        mTextTitle = (TextView) getView(R.id.text_title);
        mEditText = (EditText) getView(R.id.editView);
    }

    @Override
    protected void initData() {
        setOnClickListener(R.id.btn_save);
    }


    @Override
    protected void onViewClick(View view) {
        if (view.getId() == R.id.btn_save) {
            String msg = getEditTextMsg();
            // The input is trimmed first, so text made only of spaces counts as empty: the user
            // sees a toast and the dialog stays open.
            if (msg.isEmpty()) {
                showToast("请输入内容");
                return;
            }
            if (onClick != null) {
                onClick.click(msg);
            }
            // The trimmed text reaches the callback before the dialog is dismissed; with no
            // callback the dialog just closes.
            dismiss();
        }
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    public void setShowTitle(String title) {
        // An empty argument leaves the current title unchanged rather than clearing it; the hint
        // and text setters below follow the same rule.
        if (title.isEmpty()) {
            return;
        }
        mTextTitle.setText(title);
    }

    public void setShowEditHint(String hint) {
        if (hint.isEmpty()) {
            return;
        }
        mEditText.setHint(hint);
    }

    public void setShowEditText(String msg) {
        if (msg.isEmpty()) {
            return;
        }
        mEditText.setText(msg);
    }

    private String getEditTextMsg() {
        return mEditText.getText().toString().trim();
    }

    public interface OnClick {
        void click(String msg);
    }
}
