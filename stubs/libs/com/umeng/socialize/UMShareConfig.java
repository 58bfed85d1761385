// Stand-in for UMeng share (com.umeng.socialize.UMShareConfig): has no effect here.
package com.umeng.socialize;

public class UMShareConfig {
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean isNeed) {
        return this;
    }
}
