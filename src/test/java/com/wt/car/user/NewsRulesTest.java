package com.wt.car.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.wt.car.user.ui.act.battery.BuyRecordAct;
import com.wt.car.user.ui.act.battery.MineReplaceBatteryAct;
import com.wt.car.user.ui.act.car.CarDetailsAct;
import com.wt.car.user.ui.act.news.GeneralDetailsAct;
import com.wt.car.user.ui.act.news.MessageDetailsAct;
import com.wt.car.user.ui.act.news.NewsDetailsAct;
import com.wt.car.user.ui.act.news.NewsListAct;
import com.wt.car.user.ui.act.user.FeedBackAct;
import com.wt.car.user.ui.act.user.HelpDetailsAct;

import org.junit.Test;

import java.time.Duration;

/** Rules under the battery, news, service and feedback jobs. */
public class NewsRulesTest extends AppTestBase {

    /** Feedback needs a type and a non-blank text; types are single choice and the chosen one is sent. */
    @Test
    public void feedbackChecks() throws Exception {
        AppDriver d = new AppDriver().signIn("13900002028");
        int before = AppDriver.backend().feedback().size();
        d.launch(FeedBackAct.class);
        d.click("btn_submit");
        d.tap("功能异常");
        d.type("edit_content", "   ");
        d.click("btn_submit");
        assertEquals("[请选择反馈类型, 请详细填写您的问题，以便我们更好地为您解决问题]", d.toasts().toString());
        assertEquals(before, AppDriver.backend().feedback().size());
        d.tap("其他");
        d.type("edit_content", "希望增加夜间换电");
        d.click("btn_submit");
        assertEquals("[提交成功]", d.toasts().toString());
        JsonObject fb = AppDriver.backend().feedback().get(before);
        assertEquals("其他", fb.get("type").getAsString());
        assertEquals(0, fb.getAsJsonArray("imgarr").size());
    }

    /** The swap QR code blurs after 600 s and offers a refresh, which shows a fresh code. */
    @Test
    public void qrBlursAfterTenMinutesAndRefreshes() throws Exception {
        AppDriver d = new AppDriver().signIn("13900002015");
        NewsJobsTest.atStore("南岸区");
        d.launch(MineReplaceBatteryAct.class);
        d.waitUntil("QR code", () -> NewsJobsTest.qrText(d) != null);
        long first = timeStamp(NewsJobsTest.qrText(d));
        idle(d, 599);
        assertFalse(refreshShown(d));
        assertNotNull(NewsJobsTest.qrText(d));
        idle(d, 1);
        assertTrue(refreshShown(d));
        assertNull(NewsJobsTest.qrText(d));
        d.click("img_refresh");
        d.waitUntil("new QR code", () -> NewsJobsTest.qrText(d) != null);
        assertTrue(timeStamp(NewsJobsTest.qrText(d)) > first);
        assertFalse(refreshShown(d));
    }

    /** Detail screens opened without their id say so and load nothing; help closes. */
    @Test
    public void missingIds() throws Exception {
        AppDriver d = new AppDriver().signIn("13900002018");
        d.launch(MessageDetailsAct.class);
        Activity help = d.launch(HelpDetailsAct.class);
        assertEquals("[信息有误, 帮助信息有误!]", d.toasts().toString());
        assertTrue(help.isFinishing());
    }

    /** A store without the asked service page says so and closes after 500 ms. */
    @Test
    public void storeWithoutServicePage() throws Exception {
        AppDriver d = new AppDriver().signIn("13900002020");
        NewsJobsTest.atStore("渝中区");
        Activity page = d.launch(GeneralDetailsAct.class,
                new Intent(d.app(), GeneralDetailsAct.class).putExtra("showType", 3));
        assertEquals("[该门店尚未添加保险服务信息]", d.toasts().toString());
        assertFalse(page.isFinishing());
        d.advance(500);
        assertTrue(page.isFinishing());
    }

    /** A photo upload that fails ends the loading and sends nothing; submitting again sends the feedback with it. */
    @Test
    public void failedPhotoUploadEndsLoading() throws Exception {
        AppDriver d = new AppDriver().signIn("13900002029");
        AppDriver.picture("fb2.png", 8);
        d.grantAll();
        int before = AppDriver.backend().feedback().size();
        d.launch(FeedBackAct.class);
        d.tap("产品建议");
        d.type("edit_content", "扫码后没有反应");
        d.tap("+");
        d.click("text_photo");
        d.pickFirstPhoto("确定(1/9)");
        AppDriver.offline("/themes/upload");
        d.click("btn_submit");
        assertFalse(AppDriver.loading());
        assertEquals(before, AppDriver.backend().feedback().size());
        AppDriver.offline();
        d.click("btn_submit");
        assertEquals(1, AppDriver.backend().feedback().get(before).getAsJsonArray("imgarr").size());
    }

    /** A failed first load of my swap screen offers the refresh button, which loads the QR code. */
    @Test
    public void failedSwapLoadOffersRefresh() throws Exception {
        AppDriver d = new AppDriver().signIn("13900002016");
        NewsJobsTest.atStore("南岸区");
        AppDriver.offline("/battery/user_battery");
        d.launch(MineReplaceBatteryAct.class);
        assertTrue(refreshShown(d));
        AppDriver.offline();
        d.click("img_refresh");
        d.waitUntil("QR code", () -> NewsJobsTest.qrText(d) != null);
        assertFalse(refreshShown(d));
    }

    /** Collect tapped while the news, or a car, failed to load asks nothing and keeps the screen. */
    @Test
    public void collectBeforeDetailsLoaded() throws Exception {
        AppDriver d = new AppDriver().signIn("13900002019");
        AppDriver.offline("/shop/news_detail", "/shop/car_detail");
        int collects = AppDriver.calls("/news/set_like") + AppDriver.calls("/news/collect");
        d.launch(NewsDetailsAct.class, new Intent(d.app(), NewsDetailsAct.class).putExtra("newsId", 1));
        d.click("img_collect");
        assertEquals(NewsDetailsAct.class, d.top().getClass());
        d.launch(CarDetailsAct.class, new Intent(d.app(), CarDetailsAct.class).putExtra("carId", 2).putExtra("carType", 1));
        d.click("img_collect");
        assertEquals(CarDetailsAct.class, d.top().getClass());
        assertEquals(collects, AppDriver.calls("/news/set_like") + AppDriver.calls("/news/collect"));
    }

    /** A load-more that fails (no network) is asked for again by the next pull, on the news and the purchase records. */
    @Test
    public void failedLoadMoreAsksTheSamePageAgain() throws Exception {
        AppDriver d = new AppDriver().signIn("13900002017");
        NewsJobsTest.atStore("南岸区");
        d.launch(NewsListAct.class);
        CarRulesTest.assertPageAskedAgain(d, "smartRefreshLayout", "/shop/news_list");
        d.launch(BuyRecordAct.class);
        CarRulesTest.assertPageAskedAgain(d, "smartRefreshLayout", "/battery/chongzhi_list");
    }

    private static boolean refreshShown(AppDriver d) {
        return d.top().findViewById(R.id.img_refresh).isShown();
    }

    private static void idle(AppDriver d, int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        d.settle();
    }

    private static long timeStamp(String qr) throws Exception {
        return NewsJobsTest.qrUser(qr).getLong("timeStamp");
    }
}
