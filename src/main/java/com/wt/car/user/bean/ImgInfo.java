package com.wt.car.user.bean;

/** An image with its pixel size. */
public class ImgInfo {
    public String imgurl;
    public int max_width;
    public int max_height;
}
