package com.wt.car.user.bean;

import java.util.List;

/** A part of an own car: use period, next replacement date and the periods to choose from. */
public class CarDurationInfo {
    public String name;
    public String month;
    /** yyyy-MM-dd */
    public String up_time;
    /** 1 = due soon (drawn red). */
    public int up_time_status;
    public List<String> option;
}
