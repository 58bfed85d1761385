package com.wt.car.user.bean;

/** A search history keyword. */
public class SearchRecordInfo {
    public String title;
}
