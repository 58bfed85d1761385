// Stand-in for UMeng share (com.umeng.socialize.bean.SHARE_MEDIA): the platforms used.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
