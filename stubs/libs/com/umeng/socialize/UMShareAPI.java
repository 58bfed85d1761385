// Stand-in for UMeng share (com.umeng.socialize.UMShareAPI): the WeChat sign-in answers with the
// identity in the system properties wechat.unionid, wechat.name and wechat.avatar; without
// wechat.unionid WeChat counts as not installed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    // UMConfigure (umeng common 9.x) looks this field up to accept the share SDK as recent enough;
    // without it, it toasts that the share SDK is too old.
    private static boolean isZyb;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void setShareConfig(UMShareConfig config) {
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return System.getProperty("wechat.unionid") != null;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        String unionid = System.getProperty("wechat.unionid");
        if (unionid == null) {
            listener.onError(platform, 0, new IllegalStateException("WeChat is not installed"));
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("unionid", unionid);
        data.put("screen_name", System.getProperty("wechat.name", ""));
        data.put("profile_image_url", System.getProperty("wechat.avatar", ""));
        listener.onComplete(platform, 0, data);
    }
}
