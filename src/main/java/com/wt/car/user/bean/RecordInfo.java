package com.wt.car.user.bean;

/** A battery purchase record; up_status other than 0 means a count change waits for approval. */
public class RecordInfo {
    public int id;
    public String name;
    public String create_time;
    public String username;
    public int up_status;
    public int num;
    public int up_num;
}
