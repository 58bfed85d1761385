/*
 * Persists the signed-in account, share link data and a login flag as key-value entries through
 * SPUtils, with one string key per field. saveAccountInfo writes every account field and pushes
 * the token into the in-memory AppManager; getAccountInfo reads them back with empty or zero
 * defaults and refills that token only when AppManager has none. Both save paths pass passwords
 * through digest before storing them, so getPassWord and getAccountInfo return the hex digest.
 */
package com.wt.car.user.utils.helper;

import android.text.TextUtils;

import com.valtavia.library.utils.SPUtils;
import com.wt.car.user.app.AppManager;
import com.wt.car.user.bean.UserInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SharedPreferences 帮助类
 */

public class SharedPreferenceHelper {
    /**
     * These key strings are what is stored on the device; renaming one leaves values saved under
     * the old name unread.
     */
    private static final String TOKEN = "token";
    private static final String UID = "uid";
    private static final String USER_NAME = "userName";
    private static final String USER_PHONE = "userPhone";
    private static final String USER_HEADER = "userHeader";
    private static final String USER_PWD = "passWord";
    private static final String KEY_SHARE = "key_share";
    private static final String SHARE_URL = "share_url";
    private static final String SHARE_IMAGE = "share_image";
    /**
     * Unlike the other keys, this one is public, so it can be used outside this class.
     */
    public static final String isAgreement = "isAgreement";
    private static final String isLogin = "isLogin";

    //Umeng
    public static final String UMENG_KEY = "YOUR_UMENG_KEY";
    public static final String WX_APPID = "YOUR_WX_APPID";
    public static final String WX_AppSecret = "YOUR_WX_APP_SECRET";

    public static void saveAccountInfo(UserInfo userInfo) {
        SPUtils.put(UID, userInfo.getId());
        SPUtils.put(TOKEN, userInfo.getToken());
        SPUtils.put(USER_NAME, userInfo.getUsername());
        SPUtils.put(USER_PHONE, userInfo.getMobile());
        SPUtils.put(USER_HEADER, userInfo.getHead_icon());
        SPUtils.put(USER_PWD, digest(userInfo.getPassword()));
        // The token also goes to AppManager at once, so in-memory lookups see it without reading
        // storage again.
        AppManager.getInstance().setToken(userInfo.getToken());
    }

    public static String getToken() {
        return (String) SPUtils.get(TOKEN, "");
    }

    public static int getUid() {
        // The cast assumes the uid was stored as an int, as saveAccountInfo does; 0 is the default
        // passed for a missing entry.
        return (int) SPUtils.get(UID, 0);
    }

    public static void savePhone(String phone) {
        SPUtils.put(USER_PHONE, phone);
    }

    public static String getPhone() {
        return (String) SPUtils.get(USER_PHONE, "");
    }

    public static void savePassWord(String passWord) {
        SPUtils.put(USER_PWD, digest(passWord));
    }

    /**
     * The password is kept only as its SHA-256 digest (hex), never as plain text; null or empty stays "".
     */
    private static String digest(String passWord) {
        if (TextUtils.isEmpty(passWord)) {
            return "";
        }
        try {
            // Each of the 32 SHA-256 bytes becomes two lowercase hex digits, negative bytes
            // included, giving a 64-character string from the UTF-8 bytes of the password.
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(passWord.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected to run; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String getPassWord() {
        return (String) SPUtils.get(USER_PWD, "");
    }

    public static UserInfo getAccountInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.setId((int) SPUtils.get(UID, 0));
        userInfo.setToken((String) SPUtils.get(TOKEN, ""));
        userInfo.setUsername((String) SPUtils.get(USER_NAME, ""));
        userInfo.setMobile((String) SPUtils.get(USER_PHONE, ""));
        userInfo.setHead_icon((String) SPUtils.get(USER_HEADER, ""));
        userInfo.setPassword((String) SPUtils.get(USER_PWD, ""));
        // A token already set in AppManager takes priority; the stored one is copied in only when
        // memory holds none.
        if (TextUtils.isEmpty(AppManager.getInstance().getToken())) {
            AppManager.getInstance().setToken((String) SPUtils.get(TOKEN, ""));
        }
        return userInfo;
    }

    public static void saveHeadImgUrl(String url) {
        SPUtils.put(USER_HEADER, url);
    }

    public static void saveUserNickName(String nickName) {
        SPUtils.put(USER_NAME, nickName);
    }

    public static void saveShareUrl(String url) {
        SPUtils.put(SHARE_URL, url);
    }

    public static String getShareUrl() {
        return (String) SPUtils.get(SHARE_URL, "");
    }

    public static void saveShareImage(String url) {
        SPUtils.put(SHARE_IMAGE, url);
    }

    public static String getShareImage() {
        return (String) SPUtils.get(SHARE_IMAGE, "");
    }


    public static void initLogin(boolean login) {
        SPUtils.put(isLogin, login);
    }

    public static boolean getLogin() {
        // Returns false until initLogin has stored a value.
        return (boolean) SPUtils.get(isLogin, false);
    }

}
