package com.wt.car.user.bean;

public class MessageInfo {
    public int id;
    public String title;
    public String content;
    public String create_time;
}
