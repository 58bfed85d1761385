package com.valtavia.library;

import android.app.Application;

/**
 * Description:Application基类，保存全局实例
 */
public class BaseApp extends Application {
    private static BaseApp app;

    public static BaseApp getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }
}
