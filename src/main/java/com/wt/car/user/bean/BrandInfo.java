package com.wt.car.user.bean;

/** A home nav item, a home notice or a feedback type. */
public class BrandInfo {
    public int id;
    public String name;
    public String icon;
    public String title;
    /** Chosen on screen, not sent by the server. */
    public boolean isSelect;
}
