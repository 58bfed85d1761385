package com.wt.car.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.valtavia.library.utils.SPUtils;
import com.wt.car.user.http.HttpUrls;
import com.wt.car.user.pro.IRequestCallback;
import com.wt.car.user.pro.ProFragment;
import com.wt.car.user.ui.act.LauncherAct;
import com.wt.car.user.ui.act.user.UserLoginAct;
import com.wt.car.user.utils.helper.SharedPreferenceHelper;

import org.junit.Test;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The rules the login jobs rest on: the checks on the login screens, the code countdown, the reply codes. */
public class LoginRulesTest extends AppTestBase {
    private static final String TICK = "请勾选并同意法律条款及隐私政策";

    /** Code and password screens stop at the first missing input, in order, and need the tick (a second tap clears it). */
    @Test
    public void loginInputChecks() {
        AppDriver d = new AppDriver();
        d.launch(UserLoginAct.class);
        d.click("text_get_code").click("btn_login");
        d.type("edit_phone", "13900000201").click("btn_login");
        d.type("edit_code", "123456").click("btn_login").click("img_wx");
        d.click("img_check").click("img_check").click("btn_login");
        assertEquals(List.of("请输入手机号码", "请输入手机号码", "请输入验证码", TICK, TICK, TICK), d.toasts());

        d.click("text_forget_pwd").click("btn_login");
        d.type("edit_phone", "13900000201").click("btn_login");
        d.type("edit_pwd", "x").click("btn_login").click("img_wx");
        assertEquals(List.of("请输入账号", "请输入密码", TICK, TICK), d.toasts());
        assertEquals(UserLoginAct.class, d.top().getClass());
        assertFalse(SharedPreferenceHelper.getLogin());
    }

    /** A code can be asked for without the tick; the button then counts 59S… and after 60 s reads 重新发送 again. */
    @Test
    public void getCodeCountdown() {
        AppDriver d = new AppDriver();
        d.launch(UserLoginAct.class);
        d.type("edit_phone", "13900000202").click("text_get_code");
        LoginJobsTest.await(d, "验证码已发送");
        TextView button = d.view("text_get_code");
        d.advance(1000);
        assertEquals("59S", button.getText().toString());
        assertFalse(button.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertEquals("1S", button.getText().toString());
        d.advance(1000);
        assertEquals("重新发送", button.getText().toString());
        assertTrue(button.isClickable());
        d.advance(2000);
        assertEquals("重新发送", button.getText().toString());
    }

    /**
     * onRequestAction of an activity and of a fragment: 201 toasts the message (only the activity calls onRequestError),
     * a failed connection toasts network_error; a 210 in an activity clears the session, keeps the agreement and opens login.
     */
    @Test
    public void replyCodes() throws Exception {
        AppDriver d = new AppDriver();
        UserLoginAct act = d.launch(UserLoginAct.class);
        d.signIn("13900000203");
        ProFragment frag = (ProFragment) act.getSupportFragmentManager().findFragmentById(R.id.content_container);
        String dead;
        try (ServerSocket s = new ServerSocket(0)) {
            dead = "http://localhost:" + s.getLocalPort() + "/app/x";
        }
        String bad = HttpUrls.Companion.getCODE_URL();
        assertEquals("请输入正确的手机号 | error 请输入正确的手机号, finish", ask(d, act::onRequestAction, bad));
        assertEquals("请输入正确的手机号 | finish", ask(d, frag::onRequestAction, bad));
        assertEquals("网络连接失败，请检查网络 | finish", ask(d, act::onRequestAction, dead));
        assertEquals("网络连接失败，请检查网络 | finish", ask(d, frag::onRequestAction, dead));

        assertEquals("登录已失效，请重新登录 | finish", ask(d, act::onRequestAction, HttpUrls.Companion.getUSER_INFO_URL()));
        d.advance(600);
        assertEquals(UserLoginAct.class, d.top().getClass());
        assertNotSame(act, d.top());
        assertEquals("", SharedPreferenceHelper.getToken());
        assertTrue((Boolean) SPUtils.get("isAgreement", false));
        d.launch(LauncherAct.class);
        assertFalse(d.screenText().contains("同意并继续"));
    }

    interface Requester {
        void request(String url, RequestBody body, IRequestCallback callback);
    }

    /** Posts {mobile:"1"} without a token and answers "toasts | callbacks". */
    private static String ask(AppDriver d, Requester r, String url) {
        List<String> calls = new ArrayList<>();
        r.request(url, RequestBody.create(MediaType.parse("application/json"), "{\"mobile\":\"1\"}"), new IRequestCallback() {
            public void onRequestSuccess(String msg, String response) {
                calls.add("success " + msg);
            }

            public void onRequestError(String response) {
                calls.add("error " + response);
            }

            public void onRequestFinish() {
                calls.add("finish");
            }
        });
        d.waitUntil("a reply to " + url, () -> calls.contains("finish"));
        return String.join(", ", d.toasts()) + " | " + String.join(", ", calls);
    }
}
