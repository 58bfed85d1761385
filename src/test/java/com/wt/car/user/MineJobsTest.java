/*
 * Robolectric tests that drive the "mine" screens through AppDriver: each test signs in its own
 * phone number, opens a screen, clicks views by id name or taps visible text, and then checks both
 * what is shown and what the server holds. me() reads the signed-in user back from /User/index,
 * and verifyByCode drives the SMS check that guards password and phone changes. A test that raises
 * the server's app version restores it in a finally block, so later tests still see no update.
 */
package com.wt.car.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;


import com.google.gson.JsonObject;
import com.wt.car.user.ui.act.tab.TabAct;
import com.wt.car.user.ui.act.user.UserAccountAct;
import com.wt.car.user.ui.act.user.UserInfoAct;
import com.wt.car.user.ui.act.user.UserLoginAct;
import com.wt.car.user.ui.act.user.UserPhoneResetAct;
import com.wt.car.user.ui.act.user.UserSettingAct;
import com.wt.car.user.utils.helper.SharedPreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Jobs of the "mine" tab: profile, account security, settings. */
public class MineJobsTest extends AppTestBase {
    /** Tab 4 shows the signed-in user's name and masked phone; the QR icon opens the user's code, which holds the user. */
    @Test
    public void mineTabShowsProfile() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000021");
        d.launch(TabAct.class);
        d.click("tab4_layout");
        // The profile loads asynchronously, so the test waits. The mask keeps the first three and
        // last four digits: 13900000021 shows as 139****0021.
        d.waitUntil("profile", () -> d.textIn("text_mobile").equals("139****0021"));
        assertEquals("139****0021", d.textIn("text_mobile"));
        assertEquals("用户0021", d.textIn("text_user_name"));
        d.click("img_qrcode");
        // qrText returns null until img_qrcode holds a bitmap that decodes as a QR code. qrUser
        // then Base64-decodes that text into JSON.
        d.waitUntil("QR code", () -> NewsJobsTest.qrText(d) != null);
        JSONObject qr = NewsJobsTest.qrUser(NewsJobsTest.qrText(d));
        // getUid's value is turned into a string so it can be compared with the JSON field.
        assertEquals(String.valueOf(SharedPreferenceHelper.getUid()), qr.getString("user_id"));
        assertEquals("13900000021", qr.getString("mobile"));
    }

    /** Nickname, avatar from the album, birthday and city are saved and shown. */
    @Test
    public void editProfile() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000022");
        // The camera and storage permissions are granted up front, so the avatar pick runs without
        // a permission prompt.
        shadowOf(d.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Creates the picture that the album pick selects later in this test.
        AppDriver.picture("face.png", 16);
        d.launch(TabAct.class);
        d.click("tab4_layout");
        d.click("user_layout");

        d.click("text_name");
        d.type("editView", "小王");
        d.click("btn_save");
        assertTrue(d.toasts().contains("修改成功"));
        assertEquals("小王", d.textIn("text_name"));

        d.click("header_layout");
        d.tap("从相册选择");
        // Lets the chooser's click open the album before a photo is picked.
        d.advance(100);
        d.pickFirstPhoto("确定(1/1)");
        // The upload and the profile save finish later. me() runs inside the lambda, so a failing
        // /User/index call ends the test with an AssertionError.
        d.waitUntil("avatar saved", () -> me().get("head_icon_url").getAsString().contains("/uploads/"));

        // Uses the same yyyy-MM-dd form the screen and server use, because the birthday picker is
        // confirmed without changes and is expected to yield today.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        d.click("text_birthday");
        d.tap("确定");
        d.click("text_city");
        d.text("城市选择");
        // Confirming the city picker unchanged yields its preselected city, which the assertions
        // below expect to be 重庆市.
        d.tap("确定");
        assertEquals(today, d.textIn("text_birthday"));
        assertEquals("重庆市", d.textIn("text_city"));
        JsonObject me = me();
        assertEquals(today, me.get("birthday").getAsString());
        assertEquals("重庆市", me.get("city").getAsString());

        // Going back to tab 4 makes it reload the profile, so the new nickname appears only after
        // a wait.
        d.back();
        d.waitUntil("tab 4 shows the new name", () -> d.textIn("text_user_name").equals("小王"));
    }

    /** Account security shows the masked phone and the bound WeChat name. */
    @Test
    public void accountSecurity() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000023");
        // Binds WeChat on the server before the screen opens, so the account screen loads already
        // showing the bound name.
        AppDriver.api("/User/bang_wxopenid", "openid", "wx-profile-23", "username", "微信小张");
        d.launch(UserInfoAct.class);
        d.click("text_account");
        assertTrue(d.top() instanceof UserAccountAct);
        assertEquals("139****0023", d.textIn("text_mobile"));
        assertEquals("解绑微信", d.textIn("text_bind_status"));
        assertEquals("微信小张", d.textIn("text_wechat"));
    }

    /** After verifying the number by SMS the new password is set and password login works. */
    @Test
    public void changePassword() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000024");
        d.launch(UserAccountAct.class);
        d.click("text_pwd");
        // Leaves the test on the new-password screen, whose fields are filled next.
        verifyByCode(d);
        d.type("text_pwd", "pw2024");
        d.type("edit_pwd_again", "pw2024");
        d.click("btn_complete");
        assertTrue(d.toasts().contains("修改成功"));
        // The screen closes after a delay, so the test moves the clock before checking which
        // screen is on top.
        d.advance(600);
        assertTrue(d.top() instanceof UserAccountAct);
        // A code of 200 from the login endpoint with the new password shows the change reached the
        // server.
        assertEquals(200, AppDriver.api("/login/login", "mobile", "13900000024", "password", "pw2024").get("code").getAsInt());
    }

    /** After verifying the old number, a new number with its code becomes the account's. */
    @Test
    public void changePhoneNumber() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000025");
        d.launch(UserAccountAct.class);
        d.click("text_mobile");
        verifyByCode(d);
        assertTrue(d.top() instanceof UserPhoneResetAct);
        d.type("text_account", "13900000125");
        d.click("text_get_code");
        d.type("et_code", AppDriver.lastSmsCode());
        d.click("btn_complete");
        assertTrue(d.toasts().contains("修改成功"));
        // Waits past the screen's delayed close so the account screen is back on top.
        d.advance(1100);
        assertTrue(d.top() instanceof UserAccountAct);
        assertEquals("13900000125", me().get("mobile").getAsString());
    }

    /** WeChat is bound through the (stand-in) auth and unbound after the confirm dialog. */
    @Test
    public void bindAndUnbindWeChat() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000026");
        // Registers the result the WeChat auth returns, so clicking text_wechat binds without a
        // real client.
        AppDriver.weChat("wx-profile-26", "微信小李");
        d.launch(UserAccountAct.class);
        d.click("text_wechat");
        assertTrue(d.toasts().contains("绑定成功"));
        assertEquals("解绑微信", d.textIn("text_bind_status"));
        assertEquals("微信小李", d.textIn("text_wechat"));
        assertEquals("wx-profile-26", me().get("wx_openid").getAsString());

        d.click("text_wechat");
        d.text("确定要解绑微信吗？");
        d.tap("确定");
        assertTrue(d.toasts().contains("解绑成功"));
        assertEquals("去绑定", d.textIn("text_wechat"));
        // Unbinding leaves wx_openid as an empty string rather than removing it.
        assertEquals("", me().get("wx_openid").getAsString());
    }

    /** "暂无新版本" while the server has the app's version; a higher one offers the download. */
    @Test
    public void checkForNewVersion() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000031");
        d.launch(UserSettingAct.class);
        assertEquals("1.0.0", d.textIn("text_version"));
        d.click("version_layout");
        assertTrue(d.toasts().contains("暂无新版本"));
        // Raises the server's version above the app's 1.0.0, so the next check offers the download
        // dialog.
        AppDriver.backend().setVersion(2, 0);
        try {
            d.click("version_layout");
            d.text("发现新版本");
            d.text("1.0    12.5M");
            d.tap("立即更新");
            // d.outside collects intents sent outside the app; the last one is the download the
            // dialog just started.
            Intent download = d.outside.get(d.outside.size() - 1);
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertTrue(download.getDataString().endsWith("/files/app.apk"));
        } finally {
            AppDriver.backend().setVersion(1, 0);
        }
    }

    /** Confirming the dialog empties the caches and the size shown drops. */
    @Test
    public void clearCache() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000032");
        File junk = new File(d.app().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // Writes 20480 bytes into the cache, so the shown size cannot start at 0.0KB.
            out.write(new byte[20480]);
        }
        d.launch(UserSettingAct.class);
        assertNotEquals("0.0KB", d.textIn("text_cache"));
        d.click("text_cache");
        d.tap("立即清除缓存");
        // Clearing finishes after a delay; 1100 ms covers it before the toast and the size are
        // checked.
        d.advance(1100);
        assertTrue(d.toasts().contains("清除完成"));
        assertEquals("0.0KB", d.textIn("text_cache"));
        assertFalse(junk.exists());
    }

    /** Tab 4 → settings → 退出登录 → 立即退出 logs out and opens the login screen. */
    @Test
    public void logOut() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000033");
        d.launch(TabAct.class);
        d.click("tab4_layout");
        d.click("system_setting_layout");
        d.click("btn_login_out");
        d.text("确定要退出登录吗？");
        d.tap("立即退出");
        // The session flag is cleared by the time the login screen is on top.
        assertFalse(SharedPreferenceHelper.getLogin());
        assertTrue(d.top() instanceof UserLoginAct);
    }

    /** Verify screen: asks for a code for the passed number and submits it. */
    private static void verifyByCode(AppDriver d) {
        // Relies on the number the verify screen got from the calling screen. lastSmsCode is the
        // code the server issued for that request.
        d.click("text_get_code");
        d.type("et_code", AppDriver.lastSmsCode());
        d.click("btn_next");
    }

    /** The signed-in user as /User/index holds it. */
    static JsonObject me() {
        try {
            // api throws checked exceptions. Wrapping them in AssertionError lets me() be used
            // inside waitUntil lambdas and still fail the test.
            return AppDriver.api("/User/index").getAsJsonObject("data").getAsJsonObject("userinfo");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
