package com.wt.car.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.wt.car.user.ui.act.tab.TabAct;
import com.wt.car.user.ui.act.user.UserAccountAct;
import com.wt.car.user.ui.act.user.UserInfoAct;
import com.wt.car.user.ui.act.user.UserPwdSettingAct;
import com.wt.car.user.ui.act.user.UserSettingAct;
import com.wt.car.user.ui.act.user.UserSettingVerifyAct;

import org.junit.Test;

import java.util.List;

/** Rules the profile and settings jobs rest on. */
public class MineRulesTest extends AppTestBase {
    /** A forced update (is_gengxin 1) shows at start, stays on back, and 暂不更新 closes the screen; an optional one just closes. */
    @Test
    public void versionUpdateForcing() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000041");
        AppDriver.backend().setVersion(2, 1);
        try {
            d.launch(TabAct.class);
            d.text("发现新版本");
            d.back();
            d.text("发现新版本");
            d.tap("暂不更新");
            assertNull(d.top());

            AppDriver.backend().setVersion(2, 0);
            d.launch(UserSettingAct.class);
            d.click("version_layout");
            d.tap("暂不更新");
            assertTrue(d.top() instanceof UserSettingAct);
            assertFalse(d.screenText().contains("发现新版本"));
        } finally {
            AppDriver.backend().setVersion(1, 0);
        }
    }

    /** The new password must be given twice, the same; nothing is sent before. */
    @Test
    public void passwordChecks() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000042");
        d.launch(UserPwdSettingAct.class, new Intent(d.app(), UserPwdSettingAct.class).putExtra("mobile", "13900000042"));
        int edits = edits();
        d.click("btn_complete");
        d.type("text_pwd", "abc123");
        d.click("btn_complete");
        d.type("edit_pwd_again", "abc124");
        d.click("btn_complete");
        assertEquals(List.of("请输入密码", "请再次输入密码", "两次输入的密码不相同"), d.toasts());
        assertEquals(edits, edits());
        assertFalse(d.top().isFinishing());
    }

    /** The verify screen masks the number, wants a code, rejects a wrong one and needs a number to send one. */
    @Test
    public void verifyChecks() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000043");
        Intent intent = new Intent(d.app(), UserSettingVerifyAct.class).putExtra("type", 1).putExtra("mobile", "13900000043");
        d.launch(UserSettingVerifyAct.class, intent);
        assertEquals("139****0043", d.textIn("text_account"));
        d.click("btn_next");
        d.type("et_code", "12345");
        d.click("btn_next");
        assertEquals(List.of("请输入验证码", "验证码错误或已过期"), d.toasts());
        assertTrue(d.top() instanceof UserSettingVerifyAct);

        d.launch(UserSettingVerifyAct.class);
        d.click("text_get_code");
        assertEquals(List.of("请输入手机号码"), d.toasts());
    }

    /** The nickname dialog starts with the current name and refuses an empty one. */
    @Test
    public void nicknameCheck() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000044");
        d.launch(UserInfoAct.class);
        d.click("text_name");
        assertEquals("用户0044", d.textIn("editView"));
        d.type("editView", "  ");
        d.click("btn_save");
        assertEquals(List.of("请输入内容"), d.toasts());
        d.text("更改昵称");
        assertEquals("用户0044", MineJobsTest.me().get("username").getAsString());
    }

    /** Pulling to refresh reloads the profile and the spinner stops, on tab 4 and on account security. */
    @Test
    public void pullToRefreshEnds() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000045");
        d.launch(TabAct.class);
        d.click("tab4_layout");
        pull(d, "smartRefreshLayout");
        d.launch(UserAccountAct.class);
        pull(d, "refreshLayout");
    }

    /** Without the profile (its load failed), the QR icon and the account rows do nothing; a failed avatar upload ends the loading. */
    @Test
    public void failedRequestsLeaveProfileScreensUsable() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000046");
        AppDriver.offline("/user/index");
        d.launch(TabAct.class);
        d.click("tab4_layout");
        d.click("img_qrcode");
        assertTrue(d.top() instanceof TabAct);
        d.launch(UserAccountAct.class);
        d.click("text_pwd");
        d.click("text_mobile");
        d.click("text_wechat");
        assertTrue(d.top() instanceof UserAccountAct);

        AppDriver.offline("/themes/upload");
        d.grantAll();
        AppDriver.picture("face2.png", 16);
        d.launch(UserInfoAct.class);
        d.click("header_layout");
        d.tap("从相册选择");
        d.advance(100);
        d.pickFirstPhoto("确定(1/1)");
        assertTrue(d.top() instanceof UserInfoAct);
        assertFalse(AppDriver.loading());
    }

    private static void pull(AppDriver d, String idName) {
        SmartRefreshLayout layout = d.view(idName);
        int loads = AppDriver.calls("/User/index");
        layout.autoRefresh();
        d.waitUntil("refresh ended", () -> AppDriver.calls("/User/index") > loads && layout.getState() == RefreshState.None);
    }

    private static int edits() {
        return AppDriver.calls("/User/edit_user");
    }
}
