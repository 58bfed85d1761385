package com.wt.car.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valtavia.library.utils.SPUtils;
import com.wt.car.user.ui.act.LauncherAct;
import com.wt.car.user.ui.act.WebViewAct;
import com.wt.car.user.ui.act.tab.TabAct;
import com.wt.car.user.ui.act.user.UserBindPhoneAct;
import com.wt.car.user.ui.act.user.UserLoginAct;
import com.wt.car.user.utils.helper.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs of the start and the login: agreement, three ways to log in, documents, session expiry, leaving. */
public class LoginJobsTest extends AppTestBase {
    /** Waits for the screen's answer from the server, shown as this toast. */
    static void await(AppDriver d, String toast) {
        d.waitUntil("toast " + toast, () -> ShadowToast.showedToast(toast));
    }

    static void awaitScreen(AppDriver d, Class<?> screen) {
        d.waitUntil(screen.getSimpleName(), () -> screen.isInstance(d.top()));
    }

    static boolean agreed() {
        return (Boolean) SPUtils.get("isAgreement", false);
    }

    /** The first launch asks for the agreement; 取消 closes, a relaunch asks again, 同意并继续 leads to login. */
    @Test
    public void acceptAgreementOnFirstLaunch() {
        AppDriver d = new AppDriver();
        LauncherAct first = d.launch(LauncherAct.class);
        d.tap("取消");
        assertTrue(first.isFinishing());
        assertNull(d.top());
        assertFalse(agreed());

        LauncherAct second = d.launch(LauncherAct.class);
        d.tap("同意并继续");
        assertTrue(agreed());
        d.advance(2500);
        assertTrue(second.isFinishing());
        assertEquals(UserLoginAct.class, d.top().getClass());
        d.view("edit_phone");
    }

    /** With a saved session the start goes through login straight to the tabs. */
    @Test
    public void skipLoginWhenLoggedIn() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000102");
        d.launch(LauncherAct.class);
        d.advance(3000);
        assertEquals(TabAct.class, d.top().getClass());
    }

    /** Phone, get code, the code from the server's log, tick, log in → tabs; the session is saved. */
    @Test
    public void logInWithSmsCode() {
        AppDriver d = new AppDriver();
        d.launch(UserLoginAct.class);
        d.type("edit_phone", "13900000103").click("text_get_code");
        await(d, "验证码已发送");
        d.type("edit_code", AppDriver.lastSmsCode()).click("img_check").click("btn_login");
        await(d, "登录成功");
        awaitScreen(d, TabAct.class);
        assertTrue(SharedPreferenceHelper.getLogin());
        assertEquals("13900000103", SharedPreferenceHelper.getPhone());
    }

    /** A user with a password logs in on the password screen; a wrong password is refused there. */
    @Test
    public void logInWithPassword() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000104");
        AppDriver.api("/User/edit_user", "password", "pw1234");
        SPUtils.clear();
        d.launch(UserLoginAct.class);
        d.click("text_forget_pwd").type("edit_phone", "13900000104").type("edit_pwd", "wrong")
                .click("img_check").click("btn_login");
        await(d, "账号或密码错误");
        assertEquals(UserLoginAct.class, d.top().getClass());
        d.type("edit_pwd", "pw1234").click("btn_login");
        awaitScreen(d, TabAct.class);
        assertTrue(SharedPreferenceHelper.getLogin());
    }

    /** Without WeChat "请下载微信APP"; a new WeChat user binds a phone; next time WeChat logs straight in. */
    @Test
    public void logInWithWeChatAndBindPhone() throws Exception {
        AppDriver d = new AppDriver();
        d.launch(UserLoginAct.class);
        d.click("img_check").click("img_wx");
        assertTrue(d.toasts().contains("请下载微信APP"));
        assertEquals(UserLoginAct.class, d.top().getClass());
        AppDriver.weChat("wx-105", "微信105");
        d.click("img_wx");
        awaitScreen(d, UserBindPhoneAct.class);
        d.type("edit_phone", "13900000105").click("text_get_code");
        await(d, "验证码已发送");
        d.type("edit_code", AppDriver.lastSmsCode()).click("img_check").click("btn_login");
        awaitScreen(d, TabAct.class);
        assertTrue(SharedPreferenceHelper.getLogin());
        JsonObject user = AppDriver.api("/User/index").getAsJsonObject("data").getAsJsonObject("userinfo");
        assertEquals("wx-105", user.get("wx_openid").getAsString());
        assertEquals("微信105", user.get("username").getAsString());

        SPUtils.clear();
        d.launch(UserLoginAct.class);
        d.click("img_check").click("img_wx");
        awaitScreen(d, TabAct.class);
        assertEquals("13900000105", SharedPreferenceHelper.getPhone());
    }

    /** The agreement's 《隐私政策》 and the login screen's 《用户协议》 open the documents; no id → "信息有误". */
    @Test
    public void readAgreementAndPolicy() {
        AppDriver d = new AppDriver();
        d.launch(LauncherAct.class);
        TextView content = d.view("tv_content");
        Spanned text = (Spanned) content.getText();
        for (ClickableSpan s : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(s), text.getSpanEnd(s)).toString().equals("《隐私政策》")) s.onClick(content);
        }
        d.settle();
        assertPage(d, "隐私政策", "不会向第三方出售");

        d.launch(UserLoginAct.class);
        d.click("text_auth");
        assertPage(d, "用户协议", "妥善保管账号与验证码");

        d.launch(WebViewAct.class);
        assertEquals(List.of("信息有误"), d.toasts());
    }

    private static void assertPage(AppDriver d, String title, String html) {
        assertEquals(WebViewAct.class, d.top().getClass());
        WebView web = d.view("webView");
        d.waitUntil("the page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        d.text(title);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(html));
    }

    /** An expired session on the mine tab toasts, clears the session but keeps the agreement, opens login. */
    @Test
    public void expiredSessionReturnsToLogin() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000134");
        SPUtils.put("token", "expired");
        d.launch(TabAct.class);
        d.click("tab4_layout");
        await(d, "登录已失效，请重新登录");
        d.advance(600);
        assertEquals(UserLoginAct.class, d.top().getClass());
        assertFalse(SharedPreferenceHelper.getLogin());
        assertEquals("", SharedPreferenceHelper.getToken());
        assertTrue(agreed());
    }

    /** One back on the tabs asks "再按一次退出程序", a second one within 2 s closes the app. */
    @Test
    public void leaveTheApp() {
        AppDriver d = new AppDriver();
        TabAct tab = d.launch(TabAct.class);
        d.back();
        assertEquals(List.of("再按一次退出程序"), d.toasts());
        assertFalse(tab.isFinishing());
        d.back();
        assertTrue(tab.isFinishing());
        assertNull(d.top());
    }
}
