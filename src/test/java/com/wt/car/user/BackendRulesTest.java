package com.wt.car.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/**
 * The backend replacement's own rules, against the app's contract (server-api.md): plain HTTP, as the
 * app posts (JSON body, sub_type, every value a string), on a server of its own.
 */
public class BackendRulesTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static HttpURLConnection open(String url) throws Exception {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    /** POSTs a body; every reply must be HTTP 200 with an int code and a string msg. */
    private static JsonObject send(String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = open(server.baseUrl() + path);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.getOutputStream().write(body);
        assertEquals(200, c.getResponseCode());
        JsonObject o = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        o.get("code").getAsInt();
        assertTrue(o.getAsJsonPrimitive("msg").isString());
        return o;
    }

    private static JsonObject post(String path, String... kv) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("sub_type", "1");
        for (int i = 0; i < kv.length; i += 2) body.addProperty(kv[i], kv[i + 1]);
        return send(path, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int code(JsonObject reply) {
        return reply.get("code").getAsInt();
    }

    private static JsonObject data(JsonObject reply) {
        assertEquals(reply.toString(), 200, code(reply));
        return reply.getAsJsonObject("data");
    }

    /** Sends a code to the mobile and reads it from the server's log. */
    private static String sms(String mobile) throws Exception {
        assertEquals(200, code(post("/themes/sendCode", "mobile", mobile)));
        List<String> log = server.log();
        for (int i = log.size() - 1; ; i--)
            if (log.get(i).startsWith("SMS code for " + mobile + ": ")) return log.get(i).replaceAll(".*: ", "");
    }

    private static String login(String mobile) throws Exception {
        return data(post("/login/yzm_login", "mobile", mobile, "yzm", sms(mobile))).get("token").getAsString();
    }

    private static String[] with(String[] a, String... b) {
        String[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static List<Integer> ids(JsonArray rows) {
        List<Integer> out = new ArrayList<>();
        for (JsonElement e : rows) out.add(e.getAsJsonObject().get("id").getAsInt());
        return out;
    }

    /**
     * A code sent to a mobile is taken once by each of the four calls that check one, a wrong one gets 201;
     * bang_userMobile changes the mobile and bang_mobile binds the WeChat id for three_login.
     */
    @Test
    public void smsCodeIsAcceptedOnce() throws Exception {
        String token = login("13800001001");
        String[][] calls = {
                {"/login/yzm_login", "13800001002"},
                {"/User/check_account", "13800001002"},
                {"/login/bang_mobile", "13800001003", "openid", "wx-1003", "username", "微信用户"},
                {"/login/bang_userMobile", "13800001004", "token", token}};
        for (String[] call : calls) {
            String code = sms(call[1]);
            String[] extra = Arrays.copyOfRange(call, 2, call.length);
            String[] wrong = with(extra, "mobile", call[1], "yzm", code.equals("000000") ? "000001" : "000000");
            String[] right = with(extra, "mobile", call[1], "yzm", code);
            assertEquals(call[0], 201, code(post(call[0], wrong)));
            assertEquals(call[0], 200, code(post(call[0], right)));
            assertEquals(call[0], 201, code(post(call[0], right)));
        }
        assertEquals("13800001004", data(post("/User/index", "token", token)).getAsJsonObject("userinfo").get("mobile").getAsString());
        assertEquals(200, code(post("/login/three_login", "three_type", "1", "three_openid", "wx-1003", "username", "x", "head_icon", "null")));
    }

    /** Calls that need a token get 210 without one or with an unknown one; failures are 201 inside HTTP 200. */
    @Test
    public void sessionAndEnvelope() throws Exception {
        for (String token : new String[]{null, "", "no-such-token"}) {
            JsonObject reply = token == null ? post("/User/index") : post("/User/index", "token", token);
            assertEquals(210, code(reply));
        }
        assertEquals("用户协议", data(post("/themes/auth", "id", "2")).get("title").getAsString());
        assertEquals(201, code(post("/themes/auth", "id", "99")));
        assertEquals(201, code(post("/No/such_path", "token", login("13800002001"))));
    }

    /** collect and set_like toggle, tell the state by "取消" in msg, and show in car_detail, my_collect and news_detail. */
    @Test
    public void collectAndLikeToggle() throws Exception {
        String token = login("13800003001");
        for (boolean on : new boolean[]{true, false}) {
            assertEquals(!on, post("/News/collect", "token", token, "id", "1").get("msg").getAsString().contains("取消"));
            assertEquals(on ? 1 : 0, data(post("/Shop/car_detail", "token", token, "id", "1")).get("is_sc").getAsInt());
            JsonArray type1 = post("/News/my_collect", "token", token, "type", "1", "page", "1").getAsJsonArray("data");
            assertEquals(on ? Arrays.asList(1) : Arrays.asList(), ids(type1));
            assertEquals(0, post("/News/my_collect", "token", token, "type", "2", "page", "1").getAsJsonArray("data").size());
        }
        String[][] flags = {{"1", "is_like"}, {"2", "is_sc"}};
        for (String[] f : flags) {
            for (boolean on : new boolean[]{true, false}) {
                assertEquals(!on, post("/News/set_like", "token", token, "id", "2", "type", f[0]).get("msg").getAsString().contains("取消"));
                JsonObject news = data(post("/Shop/news_detail", "token", token, "id", "2"));
                assertEquals(f[1], on ? 1 : 0, news.get(f[1]).getAsInt());
                assertEquals(0, news.get(f[0].equals("1") ? "is_sc" : "is_like").getAsInt());
            }
        }
    }

    /** car_list filters by type, store and keyword, sorts by orderby, pages, and records keywords for history_search. */
    @Test
    public void carListFiltersSortsPagesAndRecordsKeywords() throws Exception {
        String token = login("13800004001");
        String[] base = {"token", token, "type", "1", "page", "1", "store_id", "-1", "keyword", ""};
        assertEquals(Arrays.asList(1, 2, 3, 4), ids(post("/Shop/car_list", base).getAsJsonArray("data")));
        assertEquals(Arrays.asList(5, 6), ids(post("/Shop/car_list", with(base, "type", "2")).getAsJsonArray("data")));
        assertEquals(Arrays.asList(1, 2), ids(post("/Shop/car_list", with(base, "store_id", "1001")).getAsJsonArray("data")));
        assertEquals(Arrays.asList(4, 3, 1, 2), ids(post("/Shop/car_list", with(base, "orderby", "1")).getAsJsonArray("data")));
        assertEquals(Arrays.asList(2, 1, 3, 4), ids(post("/Shop/car_list", with(base, "orderby", "2")).getAsJsonArray("data")));
        assertEquals(Arrays.asList(4, 1, 2, 3), ids(post("/Shop/car_list", with(base, "orderby", "3")).getAsJsonArray("data")));
        assertEquals(Arrays.asList(3, 2, 1, 4), ids(post("/Shop/car_list", with(base, "orderby", "4")).getAsJsonArray("data")));
        assertEquals(0, post("/Shop/car_list", with(base, "page", "2")).getAsJsonArray("data").size());
        for (String kw : new String[]{"雅迪", "石墨烯", "雅迪"}) post("/Shop/car_list", with(base, "keyword", kw));
        assertEquals(Arrays.asList(3), ids(post("/Shop/car_list", with(base, "keyword", "石墨烯")).getAsJsonArray("data")));
        assertEquals("[{\"title\":\"石墨烯\"},{\"title\":\"雅迪\"}]",
                post("/Shop/history_search", "token", token).getAsJsonArray("data").toString());
        assertEquals(0, post("/Shop/history_search", "token", login("13800004002")).getAsJsonArray("data").size());
    }

    /** Password login needs a password set through edit_user, for the user's own mobile, and refuses a wrong one. */
    @Test
    public void passwordLogin() throws Exception {
        String mobile = "13800005001", token = login(mobile);
        assertEquals(201, code(post("/login/login", "mobile", mobile, "password", "")));
        assertEquals(201, code(post("/User/edit_user", "token", token, "mobile", "13800005999", "password", "pw123")));
        assertEquals(200, code(post("/User/edit_user", "token", token, "mobile", mobile, "password", "pw123")));
        assertEquals(201, code(post("/login/login", "mobile", mobile, "password", "pw124")));
        String again = data(post("/login/login", "mobile", mobile, "password", "pw123")).get("token").getAsString();
        assertEquals(200, code(post("/User/index", "token", again)));
    }

    /** An upload is stored and served back at the URL returned; its id becomes the avatar. */
    @Test
    public void uploadIsServedBack() throws Exception {
        byte[] png = {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3};
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        form.write(("--b0\r\nContent-Disposition: form-data; name=\"sub_type\"\r\n\r\n1\r\n--b0\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        form.write(png);
        form.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
        JsonObject up = data(send("/themes/upload", "multipart/form-data; boundary=b0", form.toByteArray()));
        HttpURLConnection c = open(up.get("url").getAsString());
        assertEquals("image/png", c.getContentType());
        assertArrayEquals(png, c.getInputStream().readAllBytes());

        String token = login("13800006001");
        assertEquals(201, code(post("/User/edit_user", "token", token, "head_icon", "999999")));
        assertEquals(200, code(post("/User/edit_user", "token", token, "head_icon", up.get("id").getAsString())));
        JsonObject user = data(post("/User/index", "token", token)).getAsJsonObject("userinfo");
        assertEquals(up.get("url").getAsString(), user.get("head_icon_url").getAsString());
    }

    /** add_car, customer_car_detail, del_car and customer_detail touch only the caller's own cars. */
    @Test
    public void ownCarsStayTheirOwners() throws Exception {
        String a = login("13800007001"), b = login("13800007002");
        String[] car = {"brand", "雅迪 DE3", "price", "3299", "store_name", "南坪", "car_time", "2024-05-01", "car_type", "2",
                "parts1_use_time", "12个月", "parts1_up_time", "2025-05-01"};
        String id = data(post("/Store/add_car", with(car, "token", a))).get("id").getAsString();
        assertEquals(201, code(post("/Store/add_car", with(car, "token", b, "id", id))));
        assertEquals(201, code(post("/Store/customer_car_detail", "token", b, "id", id)));
        assertEquals(201, code(post("/Store/del_car", "token", b, "id", id)));
        assertEquals(0, data(post("/Customer/customer_detail", "token", b)).getAsJsonArray("car_list").size());
        JsonArray mine = data(post("/Customer/customer_detail", "token", a)).getAsJsonArray("car_list");
        assertEquals(Arrays.asList(Integer.valueOf(id)), ids(mine));
        assertEquals("雅迪 DE3", mine.get(0).getAsJsonObject().get("brand").getAsString());
        assertEquals(200, code(post("/Store/del_car", "token", a, "id", id)));
        assertEquals(0, data(post("/Customer/customer_detail", "token", a)).getAsJsonArray("car_list").size());
        assertEquals(201, code(post("/Store/customer_car_detail", "token", a, "id", id)));
    }
}
