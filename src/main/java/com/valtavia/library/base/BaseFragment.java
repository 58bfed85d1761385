package com.valtavia.library.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jaeger.library.StatusBarUtil;
import com.valtavia.library.R;
import com.valtavia.library.utils.toast.ToastManager;
import com.valtavia.library.weight.loading.LoadingDialog;

/**
 * Description:封装基类Fragment
 */
public abstract class BaseFragment extends Fragment {
    protected Activity mActivity;

    // 是否拦截返回按键
    private boolean isInterceptBack = false;
    private boolean isFirstVisible = true;
    private View toolbar;
    private TextView toolbarTitle;

    protected abstract int getRootLayoutResID();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    protected abstract void processLogic(Bundle savedInstanceState);

    /**
     * 首次显示，以及每次由hide切换为show时调用
     */
    protected void onVisibleToUser() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same frame as BaseActivity: a toolbar (hidden until setTitle) above the page layout.
        View root = inflater.inflate(R.layout.base_act_layout, container, false);
        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        toolbarTitle = root.findViewById(R.id.toolbar_title);
        root.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackAction();
            }
        });
        FrameLayout frame = root.findViewById(R.id.base_container);
        frame.addView(inflater.inflate(getRootLayoutResID(), frame, false),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initListener();
        initData();
        processLogic(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstVisible && !isHidden()) {
            isFirstVisible = false;
            onVisibleToUser();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            isFirstVisible = false;
            onVisibleToUser();
        }
    }

    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public void showDarkMode() {
        StatusBarUtil.setDarkMode(mActivity);
    }

    public void showLightMode() {
        StatusBarUtil.setLightMode(mActivity);
    }

    /**
     * 显示toolbar并设置标题
     */
    public void setTitle(String title) {
        toolbar.setVisibility(View.VISIBLE);
        toolbarTitle.setText(title);
    }

    /**
     * 是否自定义点击back键处理
     */
    public void isInterceptBack(boolean isInter) {
        this.isInterceptBack = isInter;
    }

    /**
     * 点击返回键的处理，不拦截时关闭所在的activity
     */
    public void onBackAction() {
        if (!isInterceptBack) {
            mActivity.finish();
        }
    }

    /**
     * page跳转
     */
    public <T> void onIntent(Class<T> cls) {
        startActivity(new Intent(mActivity, cls));
    }

    public <T> void onIntent(Class<T> cls, Bundle bundle) {
        Intent intent = new Intent(mActivity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Started from the fragment, so the result comes to this fragment's onActivityResult.
     */
    public <T> void onIntentForResult(Class<T> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(mActivity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void showToast(String s) {
        ToastManager.showShortText(mActivity, s);
    }

    public void showLoading(String msg) {
        LoadingDialog.show(mActivity, msg, true, true);
    }

    public void hideLoading() {
        LoadingDialog.dismiss(mActivity);
    }

    /**
     * 隐藏软键盘
     */
    public void onHideSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
