package com.wt.car.user.bean;

import com.stx.xhb.androidx.entity.SimpleBannerInfo;

/** An image with its pixel size. */
public class ImgInfo extends SimpleBannerInfo {
    public String imgurl;
    public int max_width;
    public int max_height;

    @Override
    public Object getXBannerUrl() {
        return imgurl;
    }
}
