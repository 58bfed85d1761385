package com.wt.car.user.app;

import com.lzy.okgo.OkGo;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valtavia.library.BaseApp;
import com.wt.car.user.bean.StoreInfo;
import com.wt.car.user.bean.UserInfo;

/**
 * The Application: holds the current store, user and token in memory and sets up OkGo.
 */
public class AppManager extends BaseApp {
    private static AppManager instance;

    static {
        // The lists' pull-down / pull-up indicators (the layouts declare none). Without a footer an
        // empty last page leaves the layout in Loading and finishLoadMoreWithNoMoreData recurses.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }

    private StoreInfo storeInfo;
    private UserInfo userInfo;
    private String token;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        OkGo.getInstance().init(this);
    }

    public static AppManager getInstance() {
        return instance;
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
        return (int) (dp * instance.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Screen width in px. */
    public static int getPhoneWidth() {
        return instance.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in px. */
    public static int getPhoneHeight() {
        return instance.getResources().getDisplayMetrics().heightPixels;
    }
}
