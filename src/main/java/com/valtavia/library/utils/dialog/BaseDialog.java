package com.valtavia.library.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valtavia.library.R;
import com.valtavia.library.utils.toast.ToastManager;

/**
 * Description:Dialog基类，show时在onCreate中依次执行
 * setContentView(initLayoutId()) → initWindow → initView → initData
 */
public abstract class BaseDialog extends Dialog {

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick(v);
        }
    };

    public BaseDialog(Context context) {
        super(context, R.style.lib_dialog);
    }

    protected abstract int initLayoutId();

    protected abstract void initWindow();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void onViewClick(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initLayoutId());
        initWindow();
        initView();
        initData();
    }

    /**
     * 设置窗口宽高和位置
     */
    protected void windowDeploy(int width, int height, int gravity) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        window.setAttributes(params);
        window.setGravity(gravity);
    }

    protected View getView(int id) {
        return findViewById(id);
    }

    /**
     * 点击事件交给onViewClick处理
     */
    protected void setOnClickListener(int viewId) {
        findViewById(viewId).setOnClickListener(clickListener);
    }

    public void showToast(String s) {
        ToastManager.showShortText(getContext(), s);
    }
}
