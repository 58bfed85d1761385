package com.wt.car.user.bean;

import java.util.ArrayList;
import java.util.List;

/** A news item; is_sc / is_like are 1 when the user collected / liked it. */
public class NewsInfo {
    public int id;
    public String title;
    public String create_time;
    public String content = "";
    public List<ImgInfo> imgarr = new ArrayList<>();
    public String video = "";
    public String video_url = "";
    public String share_url;
    public int is_sc;
    public int is_like;
}
