package com.valtavia.library.base;

import android.content.Context;
import android.view.View;

/**
 * Description:页面基础接口
 */
public interface IBaseView {
    Context getContext();

    void showLoading(String msg);

    void hideLoading();

    void showToast(CharSequence message);

    void showNullLayout();

    void showErrorLayout(View.OnClickListener listener);

    void hideErrorLayout();

    void hideNullLayout();

    void onLoginOut();
}
