package com.wt.car.user.bean;

import com.contrarywind.interfaces.IPickerViewData;

/** A place in the city picker. */
public class AddressInfoPO implements IPickerViewData {
    public int id;
    public String title;
    public String szm;

    public AddressInfoPO() {
    }

    public AddressInfoPO(int id, String title, String szm) {
        this.id = id;
        this.title = title;
        this.szm = szm;
    }

    @Override
    public String getPickerViewText() {
        return title;
    }
}
