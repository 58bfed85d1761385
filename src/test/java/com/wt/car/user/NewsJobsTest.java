package com.wt.car.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.wt.car.user.app.AppManager;
import com.wt.car.user.bean.StoreInfo;
import com.wt.car.user.ui.act.WebViewAct;
import com.wt.car.user.ui.act.battery.MineReplaceBatteryAct;
import com.wt.car.user.ui.act.news.GeneralDetailsAct;
import com.wt.car.user.ui.act.news.MessageDetailsAct;
import com.wt.car.user.ui.act.news.NewsDetailsAct;
import com.wt.car.user.ui.act.tab.TabAct;
import com.wt.car.user.ui.act.user.AfterSalesAct;
import com.wt.car.user.ui.act.user.HelpDetailsAct;
import com.wt.car.user.ui.act.user.UserSettingAct;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Jobs around batteries, notices, news, store services and the help and service screens. */
public class NewsJobsTest extends AppTestBase {

    /** My swap screen shows the swaps left, a QR code of the user, and sends a store to AMap. */
    @Test
    public void swapQrCodeAndNavigation() throws Exception {
        AppDriver d = new AppDriver().signIn("13900001015");
        d.home();
        d.click("img_replace");
        assertEquals(MineReplaceBatteryAct.class, d.top().getClass());
        d.waitUntil("QR code", () -> qrText(d) != null);
        assertEquals("南坪换电站剩余换电次数", d.textIn("text_store_name"));
        assertEquals("10", d.textIn("text_num"));
        JSONObject qr = qrUser(qrText(d));
        assertEquals("13900001015", qr.getString("mobile"));
        JsonObject me = AppDriver.api("/battery/user_battery").getAsJsonObject("data").getAsJsonObject("user_info");
        assertEquals(me.get("id").getAsString(), qr.getString("user_id"));
        try (InputStream in = new URL(me.get("qrcode_url").getAsString()).openStream()) {
            assertEquals(qr.getString("user_id"), qrUser(qrText(BitmapFactory.decodeStream(in))).getString("user_id"));
        }
        d.text("解放碑门店");
        d.click("img_navigation");
        assertEquals("[未安装高德地图！]", d.toasts().toString());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(d.app().getPackageManager()).installPackage(amap);
        d.click("img_navigation");
        String uri = d.outside.get(d.outside.size() - 1).getDataString();
        assertTrue(uri, uri.startsWith("amapuri://route/plan/") && uri.contains("dlat=29.523&dlon=106.57"));
    }

    /** Purchase records show a changed count; agreeing to it changes the record and the swaps left. */
    @Test
    public void purchaseRecordsAgreeToChangedCount() throws Exception {
        AppDriver d = new AppDriver().signIn("13900001016");
        atStore("南岸区");
        d.launch(MineReplaceBatteryAct.class);
        d.click("text_record");
        d.waitUntil("records", () -> d.screenText().contains("修改次数："));
        assertTrue(d.screenText().contains("8\n5\n同意修改"));
        d.tap("同意修改");
        assertEquals("[确认成功]", d.toasts().toString());
        assertTrue(d.screenText(), !d.screenText().contains("同意修改") && d.screenText().contains("购买次数：\n8"));
        assertEquals(13, AppDriver.api("/battery/user_battery", "store_id", "1001")
                .getAsJsonObject("data").getAsJsonObject("user_info").get("num").getAsInt());
    }

    /** Tab 2 shows the store's swaps left and swap records; pulling reloads and ends its spinner; it follows the store. */
    @Test
    public void swapRecordsTab() throws Exception {
        AppDriver d = new AppDriver().signIn("13900001017");
        d.home();
        d.click("tab2_layout");
        d.waitUntil("records", () -> d.screenText().contains("南坪换电站\n2024-05-15 19:10\n剩余换电次数：\n10"));
        assertFalse(d.screenText(), d.screenText().contains("武侯门店"));
        // Meanwhile the user agrees to the store's changed count (10 + 8 - 5 swaps).
        String changed = AppDriver.api("/battery/chongzhi_list", "store_id", "1001", "page", "1", "type", "1")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        AppDriver.api("/battery/set_num", "id", changed);
        SmartRefreshLayout pull = d.view("smartRefreshLayout");
        pull.autoRefresh();
        d.advance(1500);
        assertEquals("13", d.textIn("text_num"));
        assertEquals(RefreshState.None, pull.getState());
        // The user chooses 武侯门店, then 解放碑门店, where they have no swaps.
        atStore("武侯门店");
        pull.autoRefresh();
        d.advance(1500);
        assertTrue(d.screenText(), d.screenText().contains("武侯门店\n2024-05-02 18:05\n剩余换电次数：\n2") && !d.screenText().contains("南坪"));
        atStore("解放碑门店");
        pull.autoRefresh();
        d.advance(1500);
        assertTrue(d.screenText(), d.screenText().contains("暂无换电信息"));
    }

    /** The home ticker flips through the notices; one opens its details, as does a notification from tab 3, whose pull reloads and ends. */
    @Test
    public void readNotifications() throws Exception {
        AppDriver d = new AppDriver().signIn("13900001018");
        d.home();
        d.waitUntil("second notice", () -> d.screenText().contains("换电套餐优惠活动开始啦"));
        d.waitUntil("first notice again", () -> d.screenText().contains("端午节门店营业时间调整"));
        d.tap("端午节门店营业时间调整");
        assertEquals(MessageDetailsAct.class, d.top().getClass());
        d.waitUntil("notice", () -> d.textIn("text_title").equals("端午节门店营业时间调整"));
        assertTrue(webText(d).contains("换电站24小时营业"));
        d.back();
        d.click("tab3_layout");
        d.tap("欢迎使用");
        d.waitUntil("message", () -> d.textIn("text_title").equals("欢迎使用"));
        assertEquals("2024-05-01 08:00", d.textIn("text_creat_time"));
        assertTrue(webText(d).contains("感谢注册"));
        SmartRefreshLayout pull = d.view("refreshLayout");
        pull.autoRefresh();
        d.advance(1500);
        assertEquals(RefreshState.None, pull.getState());
    }

    /** The home's local news opens a story of the user's city, with its video; like, collect and unlike reach the server. */
    @Test
    public void newsLikeAndCollect() throws Exception {
        AppDriver d = new AppDriver().signIn("13900001019");
        d.home();
        d.tap("同城资讯");
        d.waitUntil("news", () -> d.screenText().contains("电动车夏季保养指南"));
        assertFalse(d.screenText().contains("武侯门店开业酬宾"));
        d.tap("南岸区新增三座换电站");
        assertEquals(NewsDetailsAct.class, d.top().getClass());
        d.waitUntil("details", () -> d.textIn("text_like").equals("点赞"));
        assertTrue(d.view("videoView").isShown());
        d.click("like_layout");
        d.click("img_collect");
        assertEquals("[点赞成功, 收藏成功]", d.toasts().toString());
        assertEquals("已点赞", d.textIn("text_like"));
        JsonObject news = AppDriver.api("/shop/news_detail", "id", "1").getAsJsonObject("data");
        assertEquals(1, news.get("is_like").getAsInt());
        assertEquals(1, news.get("is_sc").getAsInt());
        d.click("like_layout");
        assertEquals("[取消点赞]", d.toasts().toString());
        assertEquals("点赞", d.textIn("text_like"));
        news = AppDriver.api("/shop/news_detail", "id", "1").getAsJsonObject("data");
        assertEquals(0, news.get("is_like").getAsInt());
        assertEquals(1, news.get("is_sc").getAsInt());
    }

    /** The home's repair entry shows the store's repair page; calling opens the dialer with its number; the club shows its video. */
    @Test
    public void storeServicePageAndCall() throws Exception {
        AppDriver d = new AppDriver().signIn("13900001020");
        d.home();
        d.tap("维修");
        assertEquals(GeneralDetailsAct.class, d.top().getClass());
        assertEquals("电动车维修", d.textIn("title_nick_tv"));
        assertEquals("南坪维修中心", d.textIn("text_title"));
        assertEquals("电机、电池、线路检修，30分钟快修。", d.textIn("text_content"));
        shadowOf(d.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        d.click("text_call");
        assertDialled(d, "tel:023-62880002");
        d.back();
        d.tap("俱乐部");
        assertEquals("骑行俱乐部", d.textIn("text_title"));
        assertTrue(d.view("videoView").isShown());
    }

    /** The service centre (tab 4) shows the service number and dials it. */
    @Test
    public void callCustomerService() throws Exception {
        AppDriver d = new AppDriver().signIn("13900001027");
        d.launch(TabAct.class);
        d.click("tab4_layout");
        d.click("shouhou_layout");
        assertEquals(AfterSalesAct.class, d.top().getClass());
        assertEquals("400-800-1234", d.textIn("text_mobile"));
        shadowOf(d.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        d.click("mobile_layout");
        assertDialled(d, "tel:400-800-1234");
    }

    /** Feedback with a type, a text and a photo from the album reaches the server with its upload. */
    @Test
    public void sendFeedbackWithPhoto() throws Exception {
        AppDriver d = new AppDriver().signIn("13900001028");
        File photo = AppDriver.picture("fb.png", 8);
        d.grantAll();
        d.launch(AfterSalesAct.class);
        d.click("feedback_layout");
        d.tap("产品建议");
        d.type("edit_content", "换电后电量显示不准");
        d.tap("+");
        d.click("text_photo");
        d.pickFirstPhoto("确定(1/9)");
        d.click("btn_submit");
        assertEquals("[提交成功]", d.toasts().toString());
        d.advance(1000);
        assertEquals(AfterSalesAct.class, d.top().getClass());
        JsonObject fb = AppDriver.backend().feedback().get(AppDriver.backend().feedback().size() - 1);
        assertEquals("产品建议", fb.get("type").getAsString());
        assertEquals("换电后电量显示不准", fb.get("content").getAsString());
        String upload = AppDriver.backend().baseUrl().replace("/app", "/uploads/") + fb.getAsJsonArray("imgarr").get(0).getAsInt();
        try (InputStream in = new URL(upload).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    /** The help centre lists the questions; one opens its answer. */
    @Test
    public void readHelp() throws Exception {
        AppDriver d = new AppDriver().signIn("13900001029");
        d.launch(UserSettingAct.class);
        d.click("help_layout");
        d.tap("如何换电？");
        assertEquals(HelpDetailsAct.class, d.top().getClass());
        assertEquals("如何换电？", d.textIn("text_title"));
        assertTrue(webText(d).contains("在换电页面出示二维码"));
    }

    /** About us opens the four documents, each with its own text. */
    @Test
    public void aboutUs() throws Exception {
        AppDriver d = new AppDriver().signIn("13900001030");
        d.launch(UserSettingAct.class);
        d.click("about_layout");
        String[][] docs = {{"平台简介", "购车、租车、换电"}, {"隐私政策", "不会向第三方出售"}, {"用户协议", "遵守平台规则"}, {"权限说明", "查找附近门店"}};
        for (String[] doc : docs) {
            d.tap(doc[0]);
            assertEquals(WebViewAct.class, d.top().getClass());
            assertTrue(doc[0], webText(d).contains(doc[1]));
            d.back();
        }
    }

    private static void assertDialled(AppDriver d, String tel) {
        Intent dial = d.outside.get(d.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(tel, dial.getDataString());
    }

    // ---- helpers shared with the other tests ----

    /** Holds the first store the store search finds for the text (a district, a name), as choosing it does. */
    static void atStore(String text) throws Exception {
        JsonElement store = AppDriver.api("/store/store_list", "city", text, "page", "1").getAsJsonArray("data").get(0);
        AppManager.getInstance().setStoreInfo(new Gson().fromJson(store, StoreInfo.class));
    }

    /** The HTML the shown WebView was given. */
    static String webText(AppDriver d) {
        return shadowOf(d.<WebView>view("webView")).getLastLoadDataWithBaseURL().data;
    }

    /** The text of the QR code shown in img_qrcode, or null when none can be read. */
    static String qrText(AppDriver d) {
        ImageView v = d.view("img_qrcode");
        return v.getDrawable() instanceof BitmapDrawable ? qrText(((BitmapDrawable) v.getDrawable()).getBitmap()) : null;
    }

    /** The user data (user_id, mobile...) a swap QR code's text holds: Base64 of JSON. */
    static JSONObject qrUser(String text) throws Exception {
        return new JSONObject(new String(Base64.decode(text, Base64.DEFAULT), "UTF-8"));
    }

    /** The text of the QR code in the picture, or null when none can be read. */
    static String qrText(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
