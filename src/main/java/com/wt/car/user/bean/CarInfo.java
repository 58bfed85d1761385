package com.wt.car.user.bean;

import com.wt.car.user.pro.ProBean;

/** A catalogue car; type 1 new, 2 used, 3 rental. */
public class CarInfo extends ProBean {
    public int id;
    public int type;
    public String icon;
    public String name;
    public String show_specs1;
    public String show_specs2;
    public String show_specs3;
    public String use_year = "";
    public String distance = "";
    public String unit;
    public String price = "";
    public String cash;
}
