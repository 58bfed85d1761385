package com.wt.car.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.wt.car.user.pro.IRequestCallback;
import com.wt.car.user.ui.act.user.AboutAct;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The OkGo stand-in as ProAct uses it: multipart forms and cancelling by tag. */
public class OkGoTest extends AppTestBase {
    /** Records what a ProAct request reports. */
    private static IRequestCallback recorder(List<String> calls, String name) {
        return new IRequestCallback() {
            @Override
            public void onRequestSuccess(String msg, String response) {
                calls.add(name + " " + response);
            }

            @Override
            public void onRequestError(String response) {
                calls.add(name + " error " + response);
            }

            @Override
            public void onRequestFinish() {
                calls.add(name + " finish");
            }
        };
    }

    /** ProAct's upload: the server stores the file and serves it back; on the wire, the file part is under its key beside the text params. */
    @Test
    public void multipartFormReachesServer() throws Exception {
        AppDriver d = new AppDriver();
        AboutAct act = d.launch(AboutAct.class);
        byte[] png = {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10, 4, 5, 6};
        File file = new File(act.getCacheDir(), "photo.png");
        Files.write(file.toPath(), png);
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        act.onRequestUploadIMGAction(file.getPath(), "file", recorder(calls, "upload"));
        d.waitUntil("upload", () -> calls.contains("upload finish"));
        JsonObject data = JsonParser.parseString(calls.get(0).substring(7)).getAsJsonObject().getAsJsonObject("data");
        assertArrayEquals(png, new URL(data.get("url").getAsString()).openStream().readAllBytes());

        // The same form on the wire: the file part under its key, the text params as fields.
        HttpServer capture = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        capture.createContext("/", ex -> {
            calls.add(ex.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        capture.start();
        HttpParams params = new HttpParams();
        params.put("sub_type", "1");
        params.putFileParams("file", Collections.singletonList(file));
        OkGo.<String>post("http://localhost:" + capture.getAddress().getPort() + "/").params(params).isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                    }
                });
        d.waitUntil("form", () -> calls.size() == 3);
        capture.stop(0);
        String form = calls.get(2);
        assertTrue(form, form.startsWith("multipart/form-data"));
        assertTrue(form, form.matches("(?s).*name=\"sub_type\"\r\n([^\r\n]+\r\n)*\r\n1\r\n--.*"));
        assertTrue(form, form.contains("name=\"file\"; filename=\"photo.png\"\r\nContent-Type: image/png"));
    }

    /** cancelTag(activity) drops every callback of that activity's requests; others still arrive. */
    @Test
    public void cancelTagDropsCallbacks() {
        AppDriver d = new AppDriver();
        AboutAct act = d.launch(AboutAct.class);
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        String url = AppDriver.backend().baseUrl() + "/themes/auth";
        act.onRequestAction(url, act.getRequestBody(Collections.singletonMap("id", "2")), recorder(calls, "cancelled"));
        OkGo.<String>post(url).tag("other").upRequestBody(act.getRequestBody(Collections.singletonMap("id", "1")))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        calls.add("other");
                    }
                });
        OkGo.getInstance().cancelTag(act);
        d.waitUntil("the other request", () -> calls.contains("other")).advance(1000);
        assertEquals(Collections.singletonList("other"), calls);
    }
}
