package com.wt.car.user.bean;

import java.util.List;

/** A province with its cities, each with its districts. */
public class PCACodePO {
    public int id;
    public String title;
    public String szm;
    public List<City> son_list;

    public static class City {
        public int id;
        public String title;
        public String szm;
        public List<AddressInfoPO> son_list;
    }
}
