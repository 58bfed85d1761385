package com.valtavia.library.utils.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.valtavia.library.R;

/**
 * Description:选择拍照或相册；拍照、相册的点击交给OnClick，取消关闭对话框
 */
public class PhotoDialog extends BaseDialog {
    private final OnClick onClick;

    public PhotoDialog(Context context, OnClick onClick) {
        super(context);
        this.onClick = onClick;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.lib_dialog_photo;
    }

    @Override
    protected void initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    @Override
    protected void initView() {
        setOnClickListener(R.id.text_camera);
        setOnClickListener(R.id.text_photo);
        setOnClickListener(R.id.text_cancel);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onViewClick(View v) {
        if (v.getId() == R.id.text_cancel) {
            dismiss();
        } else {
            onClick.click(v);
        }
    }

    public interface OnClick {
        void click(View v);
    }
}
