/*
 * A base screen that every subclass builds on: onCreate wraps the subclass layout inside a shared
 * frame with a toolbar, records the activity in a static list, then runs initView, initListener
 * and initData in that order. The toolbar starts hidden with a transparent status bar, and setters
 * such as setTitle or setToolBarColor show and recolor it. The static list lets any screen finish
 * other screens, while touch and key overrides hide the soft keyboard and handle back presses.
 * Loading, toast and empty-layout calls come from IBaseView and are routed to LoadingDialog,
 * ToastManager and content_layout.
 */
package com.valtavia.library.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.jaeger.library.StatusBarUtil;
import com.valtavia.library.R;
import com.valtavia.library.utils.toast.ToastManager;
import com.valtavia.library.weight.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:封装基类Activity
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseView {
    /**
     * Set to this activity in onCreate; getContext and the loading dialog calls use it.
     */
    protected Context mContext;
    protected abstract int getLayoutId();
    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    /**
     * Shared by every BaseActivity instance, with the newest activity at index 0; entries are
     * added in onCreate and removed in onDestroy.
     */
    public static List<Activity> mActivitys;

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always counts as the first of a pair.
     */
    private long exitTime;
    /**
     * The subclass layout placed inside base_container; the null-layout methods toggle its
     * visibility.
     */
    protected View content_layout;

    private boolean isPause = false;
    // 是否拦截返回按键
    private boolean isInterceptBack = false;
    private boolean isBackExit = false;// 返回按键退出app

    protected LinearLayout toolbar;// toolbar容器布局父布局
    protected LinearLayout toolbarBack;// 返回键
    protected ImageView iv_back;// 返回键图片
    protected TextView tv_back;//返回键文本
    protected RelativeLayout toolbarRight;// 右边容器
    protected ImageView toolbarRightImg;// 右边按钮ImageView控件
    protected TextView toolbarRightText;// 右边按钮TextView控件
    protected TextView toolbarTitle;// 标题控件
    protected ImageView toolbarLabel;
    protected View viewLine;//标题下分割线
    private FrameLayout container;// Fragement容器
    private View base_layout;
    /**
     * Not read anywhere in this class.
     */
    protected boolean istransparentToolbar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView is the override below, so the toolbar fields and content_layout exist
        // before initView runs.
        mContext = this;
        setContentView(getLayoutId());
        if (mActivitys == null) {
            mActivitys = new ArrayList<>();
        }
        // 新的activity放在列表最前面
        if (!mActivitys.contains(this)) {
            // Index 0 keeps the list newest-first, so loops over it and getAppointActivity meet
            // the most recent activity first.
            mActivitys.add(0, this);
        }
        // initView, initListener and initData run in this order, so listeners can use views that
        // initView has bound, and data loading comes after both.
        initView();
        initListener();
        initData();
    }

    public int getStatusBarHeight() {
        // Looks up the platform dimension by name; when it is missing the id is 0 and the method
        // returns 0, which leaves the toolbar with no top padding.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    public void statusLan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // On M and later this call replaces the flags set above, so the layout-stable flag is not
        // kept and the light status bar flag is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        base_layout = LayoutInflater.from(this).inflate(R.layout.base_act_layout, null);
        toolbar = base_layout.findViewById(R.id.toolbar);
        // The top padding equal to the status bar height keeps toolbar content below a transparent
        // status bar; setToolBarRes sets it back to 0.
        toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        toolbarBack = base_layout.findViewById(R.id.toolbar_back);
        iv_back = base_layout.findViewById(R.id.iv_back);
        iv_back.setImageResource(R.mipmap.base_title_back);
        tv_back = base_layout.findViewById(R.id.tv_back);
        tv_back.setVisibility(View.GONE);
        toolbarRight = base_layout.findViewById(R.id.right_layout);
        toolbarRightImg = base_layout.findViewById(R.id.toolbar_right_img);
        toolbarRightImg.setVisibility(View.GONE);
        toolbarRightText = base_layout.findViewById(R.id.toolbar_right_text);
        toolbarRightText.setVisibility(View.GONE);
        //初始化标题控件
        toolbarTitle = base_layout.findViewById(R.id.toolbar_title);
        toolbarTitle.setTextColor(Color.parseColor("#333333"));
        toolbarLabel = base_layout.findViewById(R.id.base_title_label);
        toolbarLabel.setVisibility(View.GONE);
        viewLine = base_layout.findViewById(R.id.view_line);
        container = base_layout.findViewById(R.id.base_container);
        // Inflating with a null parent drops the layout's root params, so the MATCH_PARENT params
        // below decide its size inside the container.
        content_layout = LayoutInflater.from(this).inflate(layoutResID, null);
        content_layout.setVisibility(View.VISIBLE);
        container.addView(content_layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The whole back area and the arrow image both go to onBackAction, so isInterceptBack
        // governs taps as well as the hardware key.
        toolbarBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackAction();

            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackAction();

            }
        });
        // The base frame, not the subclass layout, becomes the window content; the toolbar is then
        // hidden and the status bar made transparent until a subclass asks otherwise.
        super.setContentView(base_layout);
        hideToolbar();
    }

    /**
     * 设置右上角标签
     */
    public void showRightLabel(int showRightLabel) {
        toolbarLabel.setImageResource(showRightLabel);
        toolbarLabel.setVisibility(View.VISIBLE);
    }
    public void setStatusBarTransparent() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.transparent), 0);
        StatusBarUtil.setLightMode(this);
    }

    public void setStatusBarWhite() {
        // setToolBarColor already sets the status bar color and light mode through
        // setStatusBarColor(int); the next two lines repeat that with white.
        setToolBarColor(ContextCompat.getColor(this,R.color.white));
        StatusBarUtil.setColor(this, ContextCompat.getColor(this,R.color.white), 0);
        StatusBarUtil.setLightMode(this);
    }

    public void setStatusBarColor(int color) {
        StatusBarUtil.setColor(this, color, 0);
        StatusBarUtil.setLightMode(this);
    }

    /**
     * Unlike the one-argument overload, this also paints the toolbar and lets the caller choose
     * between dark and light status bar icons.
     */
    public void setStatusBarColor(int color, boolean isLightMode) {
        setToolBarColor(color);
        StatusBarUtil.setColor(this, color, 0);
        if (isLightMode) {
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setDarkMode(this);
        }
    }

    public void showDarkMode() {
        StatusBarUtil.setDarkMode(this);
    }

    public void showLightMode() {
        StatusBarUtil.setLightMode(this);
    }

    /**
     * 设置是否显示toolbar
     */
    public void setToolBarVisible(boolean visible) {
        if (toolbar != null) {
            if (visible) {
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 隐藏toolbar
     */
    protected void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
        // Besides hiding the toolbar, this resets the status bar to transparent with light mode,
        // which overrides any color set earlier.
        setStatusBarTransparent();
    }

    public void setToolBarColor(int color) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
        // Keeps the status bar the same color as the toolbar so the two read as one band.
        setStatusBarColor(color);
    }

    public void setToolBarRes(int res) {
        if (toolbar != null) {
            toolbar.setBackgroundResource(res);
            // Removes the status-bar padding added in setContentView, so the background resource
            // also draws behind the status bar area.
            toolbar.setPadding(0, 0, 0, 0);
        }
        setStatusBarTransparent();
    }

    /**
     * 设置返回按键的显示与隐藏
     */
    public void setBackBtnVisible(boolean visible) {
        if (toolbarBack != null) {
            if (visible) {
                toolbarBack.setVisibility(View.VISIBLE);
            } else {
                toolbarBack.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取返回键布局
     */
    public LinearLayout getToolbarBack() {
        return toolbarBack;
    }

    public void setBackText(String title) {
        if (tv_back != null) {
            tv_back.setText(title);
            tv_back.setVisibility(View.VISIBLE);
        }
    }

    public void setBackBtnDrawable(int drawable) {
        if (iv_back != null) {
            iv_back.setImageResource(drawable);
            iv_back.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 显示右边按钮
     */
    public void showRightView() {
        toolbarRight.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏右边按钮
     */
    public void hidRightView() {
        toolbarRight.setVisibility(View.GONE);
    }

    /*
     * 设置右边文字按钮
     */
    public void setRightTextView(String text) {
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setText(text);
    }

    public void setRightTextColor(int color) {
        toolbarRightText.setTextColor(color);
    }

    @Override
    public void setTitle(CharSequence title) {
        // A title makes the toolbar visible and switches the status bar and toolbar to white with
        // light mode.
        toolbar.setVisibility(View.VISIBLE);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
        setStatusBarWhite();
    }

    public void setTitleTextColor(int color) {
        toolbar.setVisibility(View.VISIBLE);
        if (toolbarTitle != null) {
            toolbarTitle.setTextColor(color);
        }
    }

    public void setRightImagViewDrawable(int drawable) {
        toolbarRightImg.setImageResource(drawable);
        toolbarRightImg.setVisibility(View.VISIBLE);
    }

    public void hideRightImagView() {
        toolbarRightImg.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPause is false after onResume and true after onPause, so callers can check whether the
        // screen is in the foreground.
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    public boolean isPause() {
        return isPause;
    }


    /**
     * page跳转
     */
    public <T> void onIntent(Class<T> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    public <T> void onIntent(Class<T> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // 传递数据
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    /**
     * The result comes back through onActivityResult with RequestCode; a null bundle sends the
     * intent without extras.
     */
    public <T> void onIntentForResult(Class<T> cls, Bundle bundle,
                                      int RequestCode) {
        Intent intent = new Intent(this, cls);
        // 传递数据
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivityForResult(intent, RequestCode);
    }

    public void showToast(String s) {
        ToastManager.showShortText(this, s);
    }

    public void showToastDuration(String s, int duration) {
        ToastManager.showTextDuration(this, s, duration);
    }

    /**
     * 点击返回键的处理
     */
    public void onBackAction() {
        // While interception is on, this does nothing, so a subclass that turns it on must
        // override onBackAction to close or navigate itself.
        if (!isInterceptBack) {
            finish();
        }
    }

    /**
     * 是否自定义点击back键处理
     */
    public void isInterceptBack(boolean isInter) {
        this.isInterceptBack = isInter;
    }

    /**
     * 关闭所有activity
     */
    public void closeAllactivity() {
        // Finishes every tracked activity, this one included.
        for (Activity activity : mActivitys) {
            activity.finish();
        }
    }

    /**
     * 关闭除此之外所有activity
     */
    public void closeAllactivity(Activity act) {

        // Compares instances, so the activity passed in stays open while every other one in the
        // list is finished.
        for (Activity activity : mActivitys) {
            if (!activity.equals(act)) {
                activity.finish();
            }
        }
    }


    /**
     * 关闭指定的activty
     */
    public void closeActivity(Class<?> act) {
        for (Activity activity : mActivitys) {
            if (activity.getClass().equals(act)) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭除此之外所有activity
     */
    public void closeAllactivity(Class<?> act) {

        // Compares exact runtime classes, so all instances of act stay open, and instances of
        // subclasses of act are finished.
        for (Activity activity : mActivitys) {
            if (!activity.getClass().equals(act)) {
                activity.finish();
            }
        }
    }

    /**
     * 获取指定的Activity
     */
    public Activity getAppointActivity(Class<?> act) {
        // Returns the newest instance whose class is exactly act, or null when no such activity is
        // in the list.
        for (Activity activity : mActivitys) {
            if (activity.getClass().equals(act)) {
                return activity;
            }
        }
        return null;
    }

    protected void onDestroy() {
        super.onDestroy();

        // Removing on destroy keeps finished activities out of later loops over the list.
        mActivitys.remove(this);
    }

    // 设置返回键退出
    public void setBackExit(boolean isExit) {
        isBackExit = isExit;
    }

    // 重写监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is handled here; all other keys go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            if (isBackExit) {
                // Two presses less than 2000 ms apart exit: a press at t=10000 shows the hint and
                // stores 10000, and a press at t=11500 gives 1500, not over 2000, so every
                // activity is finished; if the second press came at t=12500 the gap would be 2500,
                // the hint would show again and the timer would restart.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    showToast("再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    closeAllactivity();

                }
            } else {
                onBackAction();
            }
            // Returning true consumes the key, so the platform's default back handling never runs
            // for this activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setViewVisibility(View v, int visible) {
        if (v != null) {
            v.setVisibility(visible);
        }
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void showLoading(String msg) {
        // The three-argument form allows both touching outside the dialog and cancelling it.
        LoadingDialog.show(mContext, msg, true, true);
    }

    public void showLoading(String msg, boolean isTouchOutside,
                            boolean isCancelable) {
        LoadingDialog.show(mContext, msg, isTouchOutside, isCancelable);
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismiss(mContext);
    }

    @Override
    public void showToast(CharSequence message) {
        showToast(message.toString());
    }


    /**
     * 显示空布局，隐藏内容布局
     */
    @Override
    public void showNullLayout() {
        // Only the content is hidden; no separate empty view is shown here.
        content_layout.setVisibility(View.GONE);
    }

    /**
     * Does nothing here; subclasses that need an error view override this and hideErrorLayout.
     */
    @Override
    public void showErrorLayout(View.OnClickListener listener) {

    }

    @Override
    public void hideErrorLayout() {

    }

    /**
     * 隐藏空布局，显示内容布局
     */
    @Override
    public void hideNullLayout() {
        content_layout.setVisibility(View.VISIBLE);
    }

    /**
     * 退出登录
     */
    @Override
    public void onLoginOut() {

    }

    /**
     * 隐藏软键盘
     */
    public void onHideSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // A view not attached to a window has a null token, and then the keyboard is not hidden.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 打开软键盘
     */
    public void onShowSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Shown, not toggled, so a keyboard already up stays; the view takes focus first.
        v.requestFocus();
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN so a drag or tap sequence triggers at most one hide; the
        // event is always passed on afterward.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only when the focused view is an EditText and the touch falls outside its window
     * bounds; for example, an EditText at (100, 200) sized 300 by 50 spans x 100 to 400 and y 200
     * to 250, so a touch at (50, 220) returns true, while (150, 220) returns false.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge such as x = 100 counts as
            // outside and hides the keyboard.
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 添加一个Fragement
     */
    public void addContainerFragement(int viewId, BaseFragment fragement) {
        // The transaction is committed without waiting, so the fragment is attached later, not
        // when this call returns; viewId must name a container in the current layout.
        getSupportFragmentManager().beginTransaction().add(viewId, fragement).commit();
    }

    /**
     * 替换一个Fragement
     */
    public void replaceContainerFragement(int viewId, BaseFragment fragement) {
        // Any fragments already in viewId are removed before this one is added.
        getSupportFragmentManager().beginTransaction().replace(viewId, fragement).commit();
    }

    /**
     * 显示Fragment
     */
    public void showContainerFragement(BaseFragment fragment) {
        // Only makes an already added, hidden fragment visible; it does not add it.
        getSupportFragmentManager().beginTransaction().show(fragment).commit();

    }

    /**
     * 移除Fragment
     */
    public void removeContainerFragement(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();

    }

}
