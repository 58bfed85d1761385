package com.wt.car.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.wt.car.user.bean.CarInfo;
import com.wt.car.user.ui.act.car.CarListAct;
import com.wt.car.user.ui.act.car.CarSearchAct;
import com.wt.car.user.ui.act.car.CarSelfAddAct;
import com.wt.car.user.ui.act.city.CityAct;
import com.wt.car.user.ui.fragment.city.CityFragment;

import org.junit.Test;

/**
 * Rules the car jobs rest on: the add-car checks, price formatting, the car list's type and empty result, paging
 * after a failed request, the home and city screens when a request fails or the screen is recreated.
 */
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

    /** A load-more that fails (no network) is asked for again by the next pull, on the car list and the search. */
    @Test
    public void failedLoadMoreAsksTheSamePageAgain() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000123");
        NewsJobsTest.atStore("南岸区");
        d.launch(CarListAct.class, new Intent(d.app(), CarListAct.class).putExtra("carType", 1));
        assertPageAskedAgain(d, "refreshLayout", "/shop/car_list");
        d.launch(CarSearchAct.class);
        assertPageAskedAgain(d, "refreshLayout", "/shop/car_list");
    }

    /** Pulls up with the path offline, then again with it back: page 2 is asked the second time too. */
    static void assertPageAskedAgain(AppDriver d, String refreshLayout, String path) {
        AppDriver.offline(path);
        CarJobsTest.pullUp(d, d.view(refreshLayout));
        AppDriver.offline();
        CarJobsTest.pullUp(d, d.view(refreshLayout));
        assertEquals("2", AppDriver.lastPage(path));
    }

    /** When the home request fails, the pull to refresh still ends and no loading stays up. */
    @Test
    public void homeRefreshEndsWhenItFails() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000124").home();
        SmartRefreshLayout pull = d.view("refreshLayout");
        AppDriver.offline("/index/index");
        pull.autoRefresh();
        d.advance(1500);
        assertEquals(RefreshState.None, pull.getState());
        assertFalse(AppDriver.loading());
    }

    /** The store list of the city screen survives a recreation (the system builds it anew): the city screen comes back. */
    @Test
    public void storeListSurvivesRecreation() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000126");
        d.launch(CityAct.class);
        d.denyLocation(CityFragment.class);
        d.type("edit_keyword", "渝中");
        d.click("img_search");
        d.waitUntil("stores", () -> CarJobsTest.shows(d, "解放碑门店"));
        d.recreate();
        d.denyLocation(CityFragment.class);
        CarJobsTest.assertShown(d, "重新定位", "成都市");
    }
}
