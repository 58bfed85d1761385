package com.wt.car.user.bean;

/** A store; its id is sent as store_id. */
public class StoreInfo {
    public int id;
    public String name;
    public String icon;
    public String small_ad;
    public String address;
    public String mobile;
    public String lon;
    public String lat;
    /** Empty when no store was found for a place. */
    public String shop_id = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShop_id() {
        return shop_id;
    }
}
