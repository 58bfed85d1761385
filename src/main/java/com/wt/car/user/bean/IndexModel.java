package com.wt.car.user.bean;

import java.util.List;

/** The cities whose names start with one letter. */
public class IndexModel {
    public String szm;
    public List<CityModel> city_list;

    public String getSzm() {
        return szm;
    }
}
