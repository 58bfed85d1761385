/*
 * Drives the signed-in app through AppDriver as a user would, for jobs around cars, stores and own
 * cars, and checks the results in three places: the screen's visible text, the toasts shown, and
 * the backend's own answers fetched with AppDriver.api. The small static helpers each read the
 * screen text fresh, so a check always sees the screen as it is at that moment. CarRulesTest
 * reuses them. Each test signs in with a different phone number before it starts.
 */
package com.wt.car.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wt.car.user.ui.act.tab.TabAct;
import com.wt.car.user.ui.fragment.city.CityFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Jobs around cars and stores: home, city/store, search, lists, details, collections, own cars. */
public class CarJobsTest extends AppTestBase {

    static boolean shows(AppDriver d, String text) {
        // This is a substring test, so "雅迪 DE3" also matches inside "雅迪 DE3 电动自行车".
        return d.screenText().contains(text);
    }

    static void assertShown(AppDriver d, String... texts) {
        String screen = d.screenText();
        // The screen is read once for all texts, and a failure prints the whole screen so the
        // missing text can be found.
        for (String t : texts) assertTrue("missing " + t + "\n" + screen, screen.contains(t));
    }

    /** True when a is shown above b. */
    static boolean before(AppDriver d, String a, String b) {
        String s = d.screenText();
        // Both texts must be present; indexOf finds the first occurrence. For example, with "爱玛
        // A500" at 40 and "雅迪 DE3" at 90, before(d, "爱玛 A500", "雅迪 DE3") is true. If either text
        // is missing, the result is false.
        return s.contains(a) && s.contains(b) && s.indexOf(a) < s.indexOf(b);
    }

    /** In the shown picker, moves the first column on by the given steps and taps 确定. */
    static void pick(AppDriver d, int steps) {
        // Only the most recent dialog is searched, so the picker must be the last dialog opened.
        NumberPicker first = AppDriver.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class);
        // A step of 0 keeps the picker's current value, which accepts the default shown.
        first.setValue(first.getValue() + steps);
        d.tap("确定");
    }

    /** The user scrolls the refresh layout's content to its end and drags on upward (pull up to load more). */
    static void pullUp(AppDriver d, ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            // Each child that can still scroll down is moved far down, so that the upward drag
            // below reaches the refresh layout as a load-more instead of scrolling the list.
            if (v.getChildAt(i).canScrollVertically(1)) v.getChildAt(i).scrollBy(0, 100000);
        }
        // Lets the scroll and any layout it causes finish before the gesture starts.
        d.settle();
        long t = SystemClock.uptimeMillis();
        // The drag starts at the horizontal centre, 80% down the view; in a 600 px tall view that
        // is y 480.
        float x = v.getWidth() / 2f, y = v.getHeight() * 0.8f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 16 ms apart, each 60 px higher than the start, so the finger travels 600
            // px in total.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
        // Gives the load-more request and its animation time to complete before the test reads the
        // screen.
        d.advance(1000);
    }

    /** Home shows the store, grid, notices and its cars; type tabs switch the list and load more again. */
    @Test
    public void homeShowsStoreAndCarsByType() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000107").home();
        // Location is not granted after signIn, so home asks for it and shows this toast.
        assertTrue(ShadowToast.showedToast("请打开定位权限"));
        assertShown(d, "维修", "同城资讯", "雅迪 DE3 电动自行车", "爱玛 A500", "3299.00");
        pullUp(d, d.view("refreshLayout"));
        d.click("text_rent_car");
        assertShown(d, "新日 租赁版", "199.00", "/月", "500元押金");
        assertFalse(shows(d, "爱玛 A500"));
        // The request count is taken after the type switch, so the next pull must add exactly one
        // request: page 2 of the new type.
        int calls = AppDriver.calls("/shop/car_list");
        pullUp(d, d.view("refreshLayout"));
        assertEquals("page 2 asked", calls + 1, AppDriver.calls("/shop/car_list"));
        assertShown(d, "新日 租赁版");
    }

    /** A–Z cities, location denied, a city row, then a keyword search and a store: home reloads for each. */
    @Test
    public void chooseCityAndStore() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000108").home();
        d.click("store_layout");
        // Answers the city screen's location request with a refusal.
        d.denyLocation(CityFragment.class);
        assertTrue(d.toasts().contains("请打开定位权限"));
        // Single letters on lines of their own are the A–Z section heads.
        assertShown(d, "重新定位", "\nC\n", "成都市", "重庆市", "\nG\n", "广州市");
        d.tap("成都市");
        // Home reloads asynchronously for the new city, so the test waits rather than asserting at
        // once.
        d.waitUntil("home for 成都市", () -> shows(d, "武侯门店"));
        assertShown(d, "小牛 NQi");
        d.click("store_layout");
        d.type("edit_keyword", "渝中");
        d.click("img_search");
        d.waitUntil("stores", () -> shows(d, "解放碑门店"));
        d.tap("解放碑门店");
        d.waitUntil("home for the store", () -> d.textIn("text_store_title").equals("解放碑门店"));
        assertShown(d, "台铃 超能版");
        // The previous city's car must be gone, which shows the list was replaced rather than
        // appended to.
        assertFalse(shows(d, "小牛 NQi"));
    }

    /** Keyword search (none found, then found), history from the server; a history entry searches. */
    @Test
    public void searchCarsWithHistory() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000109").home();
        d.click("img_search");
        // The server's history is empty at this point, while the cars below it are still listed.
        assertShown(d, "暂无搜索记录", "雅迪 DE3 电动自行车", "爱玛 A500");
        d.type("edit_keyword", "奔驰");
        d.submit("edit_keyword");
        assertShown(d, "无搜索结果");
        assertEquals("奔驰", d.textIn("text_name"));
        assertFalse(shows(d, "暂无搜索记录"));
        d.type("edit_keyword", "爱玛");
        d.submit("edit_keyword");
        assertShown(d, "爱玛 A500");
        assertFalse(shows(d, "雅迪 DE3"));
        d.click("text_cancel");
        d.click("img_search");
        // Both keywords come back from the server, each on its own line, with the latest first.
        assertShown(d, "爱玛\n奔驰\n", "雅迪 DE3 电动自行车");
        d.tap("爱玛");
        // Tapping a history entry fills the keyword field as well as searching.
        assertEquals("爱玛", d.textIn("edit_keyword"));
        assertShown(d, "爱玛 A500");
        assertFalse(shows(d, "雅迪 DE3"));
    }

    /** The full list of the home's type, sorted by price (and loading more again) and by views, filtered by keyword. */
    @Test
    public void carListSortAndFilter() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000110").home();
        d.click("text_more");
        assertShown(d, "雅迪 DE3 电动自行车", "爱玛 A500");
        pullUp(d, d.view("refreshLayout"));
        d.click("price_layout");
        // The assertion below expects low-to-high after the second tap.
        d.click("price_layout");
        assertTrue("price low-high", before(d, "爱玛 A500", "雅迪 DE3"));
        int calls = AppDriver.calls("/shop/car_list");
        pullUp(d, d.view("refreshLayout"));
        assertEquals("page 2 asked", calls + 1, AppDriver.calls("/shop/car_list"));
        d.click("views_layout");
        assertTrue("views high-low", before(d, "雅迪 DE3", "爱玛 A500"));
        d.type("edit_keyword", "爱玛");
        d.click("img_search");
        assertShown(d, "爱玛 A500");
        assertFalse(shows(d, "雅迪 DE3"));
    }

    /** A car's details and specs; collect, then un-collect, as the server's message says. */
    @Test
    public void carDetailsAndCollect() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000111").home();
        d.tap("爱玛 A500");
        // The spec is shown cut short in the details; the full text is checked in the spec dialog
        // opened below.
        assertShown(d, "新车详情", "2899.00", "整车一年质保", "48V 20Ah  续航60km...");
        d.click("img_collect");
        assertTrue(d.toasts().contains("收藏成功"));
        // The icon is compared by the resource id its drawable was created from.
        assertEquals(R.mipmap.pic_collect_select, collectIcon(d));
        // The collected car of type 1 is the tapped car, which the server lists with id 2.
        assertEquals(2, collected("1").get(0).getAsJsonObject().get("id").getAsInt());
        d.click("img_collect");
        assertTrue(d.toasts().contains("取消收藏"));
        assertTrue(collectIcon(d) != R.mipmap.pic_collect_select);
        assertEquals(0, collected("1").size());
        d.click("spec_layout");
        assertShown(d, "48V 20Ah");
        d.click("ic_close");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The colour at the centre of the image view's shown drawable. */
    static int centre(AppDriver d, String idName) {
        // getCurrent picks the layer a state drawable is showing, which must be a bitmap.
        android.graphics.Bitmap b = ((BitmapDrawable) ((ImageView) d.view(idName)).getDrawable().getCurrent()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static int collectIcon(AppDriver d) {
        return shadowOf(((ImageView) d.view("img_collect")).getDrawable()).getCreatedFromResId();
    }

    static JsonArray collected(String type) throws Exception {
        // Asks the backend directly for page 1 of the signed-in user's collections of the given
        // type.
        return AppDriver.api("/News/my_collect", "type", type, "page", "1").getAsJsonArray("data");
    }

    /** My collected cars by type; 取消收藏 removes one, here and on the server. */
    @Test
    public void collectedCarsAndUncollect() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000112");
        AppDriver.api("/News/collect", "id", "1");
        // Both cars are collected on the server before launch, so the list loads them on the first
        // visit. Car 1 shows under type 1 and car 5 under type 2.
        AppDriver.api("/News/collect", "id", "5");
        d.launch(TabAct.class);
        d.click("tab4_layout");
        d.click("collect_layout");
        assertShown(d, "我的收藏", "雅迪 DE3 电动自行车", "取消收藏");
        d.click("text_used_car");
        assertShown(d, "雅迪 G5 二手");
        d.tap("取消收藏");
        assertTrue(d.toasts().contains("取消收藏"));
        assertShown(d, "暂无数据");
        // Only the type 2 entry is removed; the type 1 entry stays.
        assertEquals(0, collected("2").size());
        assertEquals(1, collected("1").size());
    }

    /** Add an own car from home: type, purchase date and a part's date by the pickers; the server holds it. */
    @Test
    public void addOwnCar() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000113").home();
        d.click("img_add_selfcar");
        d.type("edit_model", "雅迪 冠能");
        d.type("text_price", "3999");
        d.type("edit_store", "南坪换电站");
        d.click("three_layout");
        // Picking the third type must change its image away from the second type's, which the
        // centre colours show.
        assertNotEquals(centre(d, "img_two"), centre(d, "img_three"));
        d.click("text_date");
        pick(d, 0);
        // The part rows appear only after a purchase date is chosen.
        d.waitUntil("part rows", () -> shows(d, "轮胎"));
        d.click("text_length");
        pick(d, 2);
        assertEquals("18个月", d.textIn("text_length"));
        d.click("text_up_time");
        pick(d, 2);
        String partDate = d.textIn("text_up_time");
        // Moving the first column by 2 sets the part's date two years past the current year.
        assertTrue(partDate, partDate.startsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2)));
        String buyDate = d.textIn("text_date");
        d.click("btn_add");
        assertTrue(d.toasts().contains("添加成功"));
        d.waitUntil("own car on home", () -> shows(d, "雅迪 冠能"));
        // The saved car is read back from the server to check each field the form sent.
        JsonArray cars = AppDriver.api("/Customer/customer_detail").getAsJsonObject("data").getAsJsonArray("car_list");
        assertEquals(1, cars.size());
        JsonObject car = cars.get(0).getAsJsonObject();
        assertEquals("3999", car.get("price").getAsString());
        assertEquals("南坪换电站", car.get("store_name").getAsString());
        assertEquals(buyDate, car.get("car_time").getAsString());
        assertEquals(3, car.get("car_type").getAsInt());
        JsonObject part = car.getAsJsonArray("up_time_array").get(0).getAsJsonObject();
        assertEquals("轮胎", part.get("name").getAsString());
        assertEquals("18个月", part.get("month").getAsString());
        assertEquals(partDate, part.get("up_time").getAsString());
    }

    /** My cars from the home carousel: edit a price, then delete through the confirm dialog. */
    @Test
    public void manageOwnCars() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000114");
        // The car is stored through the API before home opens, so the carousel shows it on its
        // first load.
        AppDriver.api("/Store/add_car", "brand", "绿源 MODA", "price", "2600", "store_name", "解放碑门店",
                "car_time", "2024-03-01", "car_type", "2", "parts1_use_time", "24个月", "parts1_up_time", "2026-03-01");
        d.home();
        d.waitUntil("own car", () -> shows(d, "绿源 MODA"));
        d.tap("绿源 MODA");
        assertShown(d, "我的爱车", "￥2600", "解放碑门店", "购买日期：2024-03-01");
        d.click("img_edit");
        // The edit form fills in asynchronously; typing earlier would be overwritten.
        d.waitUntil("car loaded", () -> d.textIn("text_price").equals("2600"));
        d.type("text_price", "2500");
        d.click("btn_add");
        assertTrue(d.toasts().contains("修改成功"));
        d.waitUntil("list reloaded", () -> shows(d, "￥2500"));
        d.click("btn_del");
        assertShown(d, "是否确定删除？");
        // The delete goes through only after the dialog is confirmed.
        d.tap("立即删除");
        assertTrue(d.toasts().contains("删除成功"));
        assertFalse(shows(d, "绿源 MODA"));
        // The server must hold no car after the delete, not just the screen.
        assertEquals(0, AppDriver.api("/Customer/customer_detail").getAsJsonObject("data").getAsJsonArray("car_list").size());
    }
}
