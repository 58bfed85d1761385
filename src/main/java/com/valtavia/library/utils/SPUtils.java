package com.valtavia.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtavia.library.BaseApp;

/**
 * Description:本地存储，所有值保存在应用的 "FIRST_KEY" 文件中（隐私协议标记也在这里）
 */
public class SPUtils {
    private static final String FILE_NAME = "FIRST_KEY";

    private static SharedPreferences sp() {
        return BaseApp.getApp().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按值的类型保存：Integer、Boolean，其余存为字符串
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * 返回值的类型与默认值相同
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = sp();
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    public static void clear() {
        sp().edit().clear().apply();
    }
}
