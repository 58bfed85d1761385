package com.wt.car.user;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import com.valtavia.library.utils.SPUtils;
import com.wt.car.user.bean.UserInfo;
import com.wt.car.user.ui.act.tab.TabAct;
import com.wt.car.user.ui.fragment.tab.TabHomeFragment;
import com.wt.car.user.utils.helper.SharedPreferenceHelper;

/**
 * Drives the app under Robolectric as a user would, for the tests and for AppStart: it starts the
 * activities the app asks for, hands results back to their callers, finds views by id name or text,
 * clicks and types, and reads what is on the screen. The backend replacement runs in-process.
 */
public class AppDriver {
    private static BackendServer server;

    /** Starts the backend replacement once per JVM and points the app at it (system property api.base). */
    public static BackendServer backend() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("api.base", server.baseUrl());
        }
        return server;
    }

    static class Screen {
        ActivityController<? extends Activity> controller;
        Intent request;
        int requestCode;
        Screen caller;
        /** Results for this screen, handed over when it comes back on top, before it resumes. */
        final List<Runnable> results = new ArrayList<>();
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    /** Intents for other apps (dialer, browser, settings, camera...). */
    public final List<Intent> outside = new ArrayList<>();
    private int toastsSeen;

    public AppDriver() {
        backend();
        watchRequests();
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants every permission the manifest asks for, as a user tapping "allow". */
    public AppDriver grantAll() throws Exception {
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app()).grantPermissions(info.requestedPermissions);
        return this;
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app(), cls));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        Screen s = new Screen();
        s.controller = Robolectric.buildActivity(cls, intent);
        s.requestCode = -1;
        stack.push(s);
        s.controller.setup();
        settle();
        return (T) s.controller.get();
    }

    /** Recreates the top activity, as after a configuration change, through its saved state. */
    public Activity recreate() {
        stack.peek().controller.recreate();
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Runs the main looper and the app's network calls until nothing moves for a while. */
    public AppDriver settle() {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 6; i++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || requestsInFlight();
            shadowOf(Looper.getMainLooper()).idle();
            busy |= follow();
            quiet = busy ? 0 : quiet + 1;
            sleep(25);
        }
        return this;
    }

    private static final java.util.Set<String> offline = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static final List<String> posted = java.util.Collections.synchronizedList(new ArrayList<>());

    /**
     * From now on the app's requests to these paths (any case) fail as with no network; offline() with none lets
     * every request through again. AppTestBase calls that after each test.
     */
    public static void offline(String... paths) {
        offline.clear();
        for (String p : paths) offline.add(p.toLowerCase());
    }

    /** The "page" the app last posted to this path. */
    public static String lastPage(String path) {
        synchronized (posted) {
            for (int i = posted.size() - 1; i >= 0; i--) {
                String[] pathAndBody = posted.get(i).split(" ", 2);
                if (pathAndBody[0].endsWith(path.toLowerCase())) {
                    return com.google.gson.JsonParser.parseString(pathAndBody[1]).getAsJsonObject().get("page").getAsString();
                }
            }
        }
        throw new AssertionError("nothing posted to " + path);
    }

    /** Puts a watch into the OkGo stand-in's client, once: it keeps the JSON the app posts and fails the offline paths. */
    private static void watchRequests() {
        try {
            java.lang.reflect.Field f = com.lzy.okgo.OkGo.class.getDeclaredField("mClient");
            f.setAccessible(true);
            okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) f.get(com.lzy.okgo.OkGo.getInstance());
            if (!client.interceptors().isEmpty()) return;
            f.set(com.lzy.okgo.OkGo.getInstance(), client.newBuilder().addInterceptor(chain -> {
                okhttp3.Request r = chain.request();
                String path = r.url().encodedPath().toLowerCase();
                if (offline.stream().anyMatch(path::endsWith)) throw new java.io.IOException("offline: " + path);
                if (r.body() != null && String.valueOf(r.body().contentType()).contains("json")) {
                    okio.Buffer body = new okio.Buffer();
                    r.body().writeTo(body);
                    posted.add(path + " " + body.readUtf8());
                }
                return chain.proceed(r);
            }).build());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the app's loading dialog is showing. */
    public static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof com.valtavia.library.weight.loading.LoadingDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    /** Whether a request of the app has not had its callback yet (the OkGo stand-in's open calls). */
    private static boolean requestsInFlight() {
        try {
            java.lang.reflect.Field f = com.lzy.okgo.OkGo.class.getDeclaredField("mCalls");
            f.setAccessible(true);
            List<?> calls = (List<?>) f.get(com.lzy.okgo.OkGo.getInstance());
            synchronized (calls) {
                return !calls.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app's clock run on by the given time (timers, delayed posts), settling as it goes. */
    public AppDriver advance(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
            sleep(20);
        }
        return settle();
    }

    /** Settles until the condition holds; fails after about ten seconds. */
    public AppDriver waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            settle();
            if (condition.getAsBoolean()) return this;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what + "\n" + screenText());
    }

    /** Starts what the app asked for, closes finished screens and hands their results back. */
    private boolean follow() {
        boolean moved = false;
        ShadowActivity.IntentForResult next;
        while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            shadowOf(top()).getNextStartedActivity();
            moved = true;
            Intent intent = next.intent;
            Class<? extends Activity> cls = ownActivity(intent);
            if (cls == null) {
                outside.add(intent);
                continue;
            }
            Screen caller = stack.peek();
            Screen s = new Screen();
            s.controller = Robolectric.buildActivity(cls, intent);
            s.request = intent;
            s.requestCode = next.requestCode;
            s.caller = caller;
            caller.controller.pause();
            stack.push(s);
            s.controller.setup();
            caller.controller.stop();
        }
        for (Screen s : new ArrayList<>(stack)) {
            if (!s.controller.get().isFinishing()) continue;
            moved = true;
            boolean wasTop = s == stack.peek();
            stack.remove(s);
            s.controller.pause().stop().destroy();
            if (s.requestCode >= 0 && stack.contains(s.caller)) {
                ShadowActivity shadow = shadowOf(s.controller.get());
                int code = shadow.getResultCode();
                Intent data = shadow.getResultIntent();
                Activity caller = s.caller.controller.get();
                s.caller.results.add(() -> shadowOf(caller).receiveResult(s.request, code, data));
            }
            Screen below = stack.peek();
            if (below != null && wasTop) {
                below.controller.restart();
                for (Runnable r : below.results) r.run();
                below.results.clear();
                below.controller.resume();
            }
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> ownActivity(Intent intent) {
        if (intent.getComponent() == null) return null;
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Posts to the backend as the app does (JSON strings, sub_type, the saved token) and returns the reply. */
    public static com.google.gson.JsonObject api(String path, String... keyValues) throws Exception {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("sub_type", "1");
        body.addProperty("token", SharedPreferenceHelper.getToken());
        for (int i = 0; i < keyValues.length; i += 2) body.addProperty(keyValues[i], keyValues[i + 1]);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend().baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.Reader r = new java.io.InputStreamReader(c.getInputStream(), java.nio.charset.StandardCharsets.UTF_8)) {
            return com.google.gson.JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /**
     * Signs a user in by SMS code against the backend and saves the session as the app's login does
     * (agreement accepted, account info, isLogin), so that a test can start from a logged-in screen.
     */
    public AppDriver signIn(String mobile) throws Exception {
        app();
        SPUtils.put("isAgreement", true);
        api("/themes/sendCode", "mobile", mobile);
        com.google.gson.JsonObject reply = api("/login/yzm_login", "mobile", mobile, "yzm", lastSmsCode());
        UserInfo info = new com.google.gson.Gson().fromJson(reply.get("data"), UserInfo.class);
        SharedPreferenceHelper.saveAccountInfo(info);
        SharedPreferenceHelper.initLogin(true);
        return this;
    }

    /** Opens the tabs and denies location: the home falls back to 重庆市/南岸区 and its store 南坪换电站. */
    public AppDriver home() {
        launch(TabAct.class);
        denyLocation(TabHomeFragment.class);
        waitUntil("home store", () -> screenText().contains("南坪换电站"));
        toasts();
        return this;
    }

    /** The user answers "deny" to the location request of the shown fragment. */
    public AppDriver denyLocation(Class<? extends Fragment> cls) {
        for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) f.onRequestPermissionsResult(9999, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_DENIED});
        }
        return settle();
    }

    /** The WeChat identity the UMeng share stand-in answers with; AppTestBase clears it after each test. */
    public static void weChat(String unionid, String name) {
        System.setProperty("wechat.unionid", unionid);
        System.setProperty("wechat.name", name);
    }

    /** How many requests to this path (any case) the backend has answered. */
    public static int calls(String path) {
        int n = 0;
        for (String line : backend().log()) if (line.toLowerCase().contains(path.toLowerCase() + " ")) n++;
        return n;
    }

    // ---- finding views ----

    /** The first view of the type in the tree, depth first. */
    public static <V extends View> V first(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V f = first(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Saves a blank PNG of the given size under the device's Pictures folder, where the photo picker finds it. */
    public static File picture(String name, int size) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** In the shown photo picker, taps the first picture, then the confirm button with this label. */
    public AppDriver pickFirstPhoto(String confirm) {
        first(top().getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class).getChildAt(0).performClick();
        return tap(confirm);
    }

    /** The text of the shown view with this id name. */
    public String textIn(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) roots.add(0, d.getWindow().getDecorView());
        }
        if (top() != null) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** The shown view with this id name, dialogs first. */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        if (id == 0) throw new AssertionError("no id " + idName);
        for (View root : roots()) {
            View v = find(root, id);
            if (v != null) return (V) v;
        }
        throw new AssertionError("no shown view " + idName + "\n" + screenText());
    }

    private View find(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The shown view whose text is exactly this, dialogs first. */
    public TextView text(String text) {
        for (View root : roots()) {
            TextView v = findText(root, text);
            if (v != null) return v;
        }
        throw new AssertionError("no shown text " + text + "\n" + screenText());
    }

    private TextView findText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    // ---- acting ----

    public AppDriver click(String idName) {
        View v = view(idName);
        v.performClick();
        return settle();
    }

    /** Taps the shown text, or the nearest clickable view around it. */
    public AppDriver tap(String text) {
        View v = text(text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        return settle();
    }

    public AppDriver type(String idName, String text) {
        EditText field = view(idName);
        field.requestFocus();
        field.setText(text);
        return settle();
    }

    /** The keyboard's search / done key on a field. */
    public AppDriver submit(String idName) {
        EditText field = view(idName);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return settle();
    }

    public AppDriver back() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.onBackPressed();
                return settle();
            }
        }
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle();
    }

    /** The last SMS code the backend logged, as a user reads it from the server's log. */
    public static String lastSmsCode() {
        List<String> log = backend().log();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("SMS code for")) return log.get(i).replaceAll(".*: ", "");
        }
        throw new AssertionError("no SMS code logged");
    }

    /**
     * Runs one step of the start's script: click=id, tap=text, type=id:text, submit=id, wait=ms, back,
     * smscode=id (types the last SMS code from the server's log).
     */
    public AppDriver step(String step) {
        String[] kv = step.trim().split("=", 2);
        switch (kv[0]) {
            case "click": return click(kv[1]);
            case "tap": return tap(kv[1]);
            case "type": String[] idAndText = kv[1].split(":", 2); return type(idAndText[0], idAndText[1]);
            case "submit": return submit(kv[1]);
            case "wait": return advance(Long.parseLong(kv[1]));
            case "back": return back();
            case "smscode": return type(kv[1], lastSmsCode());
            default: throw new IllegalArgumentException("unknown step " + step);
        }
    }

    // ---- reading ----

    /** New toasts since the last call. */
    public List<String> toasts() {
        List<String> all = new ArrayList<>();
        for (android.widget.Toast t : shadowOf(app()).getShownToasts()) all.add(textOf(t));
        List<String> fresh = new ArrayList<>(all.subList(Math.min(toastsSeen, all.size()), all.size()));
        toastsSeen = all.size();
        return fresh;
    }

    private static String textOf(android.widget.Toast t) {
        try {
            java.lang.reflect.Field f = ShadowToast.class.getDeclaredField("text");
            f.setAccessible(true);
            return String.valueOf(f.get(shadowOf(t)));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible texts of the screen: the activity, then each dialog over it. */
    public String screenText() {
        StringBuilder b = new StringBuilder();
        Activity a = top();
        b.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (i < roots.size() - 1) b.append("-- dialog\n");
            collect(roots.get(i), b);
        }
        return b.toString();
    }

    private void collect(View v, StringBuilder b) {
        if (!v.isShown()) return;
        if (v instanceof EditText) {
            EditText field = (EditText) v;
            b.append("[").append(field.getText().length() > 0 ? field.getText() : "hint: " + field.getHint()).append("]\n");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), b);
        }
    }

    /** Writes a PNG of the activity with its dialogs drawn over it (native graphics). */
    public void screenshot(File file) throws Exception {
        View decor = top().getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing() || d.getWindow() == null) continue;
            View dv = d.getWindow().getDecorView();
            canvas.drawColor(Color.argb(100, 0, 0, 0));
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
