package com.wt.car.user.bean;

import java.util.List;

/** One of the user's own cars (also a banner item on the home and mine tabs). */
public class SelfCarInfo {
    public int id;
    public String brand;
    public String price;
    public int car_type;
    public String store_name;
    public String car_time;
    public List<CarDurationInfo> up_time_array;
    public String tips;
    /** Time left before parts 1–4 are due; null when the car has no such part. */
    public ReTime re_time1;
    public ReTime re_time2;
    public ReTime re_time3;
    public ReTime re_time4;

    public static class ReTime {
        public int years;
        public int monthes;
    }
}
