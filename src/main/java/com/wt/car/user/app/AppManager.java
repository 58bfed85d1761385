package com.wt.car.user.app;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.valtavia.library.BaseApp;
import com.wt.car.user.bean.StoreInfo;
import com.wt.car.user.bean.UserInfo;

/**
 * The Application: holds the current store, user and token in memory and sets up OkGo.
 */
public class AppManager extends BaseApp {
    static {
        // The lists' pull-down / pull-up indicators (the layouts declare none). Without a footer an
        // empty last page leaves the layout in Loading and finishLoadMoreWithNoMoreData recurses.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new ClassicsHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context);
            }
        });
    }

    private StoreInfo storeInfo;
    private UserInfo userInfo;
    private String token;

    @Override
    public void onCreate() {
        super.onCreate();
        OkGo.getInstance().init(this);
    }

    public static AppManager getInstance() {
        return (AppManager) getApp();
    }

    /** Null while no store is chosen. */
    public StoreInfo getStoreInfo() {
        return storeInfo;
    }

    public void setStoreInfo(StoreInfo storeInfo) {
        this.storeInfo = storeInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public static int dp2px(float dp) {
        return (int) (dp * getApp().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Screen width in px. */
    public static int getPhoneWidth() {
        return getApp().getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in px. */
    public static int getPhoneHeight() {
        return getApp().getResources().getDisplayMetrics().heightPixels;
    }
}
