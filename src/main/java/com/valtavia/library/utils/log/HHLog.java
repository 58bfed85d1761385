package com.valtavia.library.utils.log;

import android.util.Log;

/**
 * Description:日志输出
 */
public class HHLog {
    private static final String TAG = "HHLog";

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
