package com.wt.car.user.bean;

public class CityModel {
    public int id;
    public String city;

    public int getId() {
        return id;
    }
}
