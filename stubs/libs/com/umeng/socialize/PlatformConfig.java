// Stand-in for UMeng share (com.umeng.socialize.PlatformConfig): the app keys are not needed here.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setWXFileProvider(String authority) {
    }
}
