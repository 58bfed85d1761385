package com.wt.car.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.wt.car.user.bean.CarInfo;
import com.wt.car.user.ui.act.car.CarListAct;
import com.wt.car.user.ui.act.car.CarSelfAddAct;

import org.junit.Test;

/** Rules the car jobs rest on: the add-car checks, price formatting, the car list's type and empty result. */
public class CarRulesTest extends AppTestBase {

    /** Each empty field of the add-car form stops the save with its own toast, in screen order. */
    @Test
    public void addCarChecksFieldsInOrder() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000121");
        d.launch(CarSelfAddAct.class);
        d.click("btn_add");
        d.type("edit_model", "雅迪 冠能");
        d.click("btn_add");
        d.type("text_price", "3999");
        d.click("btn_add");
        d.type("edit_store", "南坪换电站");
        d.click("btn_add");
        assertEquals(java.util.Arrays.asList("请输入品牌型号", "请输入购买价格", "请输入门店", "请选择购买日期"), d.toasts());
        assertEquals(0, AppDriver.api("/Customer/customer_detail").getAsJsonObject("data").getAsJsonArray("car_list").size());
    }

    /** Prices as the car list shows them: two decimals (one for the short form), 0 when empty. */
    @Test
    public void priceFormatting() {
        CarInfo car = new CarInfo();
        assertEquals("199.50", car.StringFormatToTwo("199.5"));
        assertEquals("0.00", car.StringFormatToTwo(null));
        assertEquals("3.0", car.StringFormatToOne("3"));
        assertEquals("0.0", car.StringFormatToOne(""));
    }

    /** Without a carType the list says so and asks nothing; a keyword without match shows 无搜索结果. */
    @Test
    public void carListTypeAndEmptyResult() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000122");
        int before = AppDriver.calls("/shop/car_list");
        d.launch(CarListAct.class);
        assertTrue(d.toasts().contains("列表类型有误"));
        assertEquals(before, AppDriver.calls("/shop/car_list"));
        d.back();

        d.launch(CarListAct.class, new Intent(d.app(), CarListAct.class).putExtra("carType", 3));
        CarJobsTest.assertShown(d, "新日 租赁版", "哈啰 租赁版");
        d.click("img_search");
        assertTrue(d.toasts().contains("请输入您所要搜索的区域！"));
        d.type("edit_keyword", "奔驰");
        d.click("img_search");
        CarJobsTest.assertShown(d, "无搜索结果");
    }
}
