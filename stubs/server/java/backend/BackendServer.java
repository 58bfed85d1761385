/*
 * Stand-in for the app's own backend (the HttpUrls paths under IP), which can't be had: a small
 * in-memory HTTP server seeded from /backend/data.json. It also serves the placeholder images
 * (/files/<name>.png; /files/qrcode<user id>.png is the user's QR code) and the uploads (/uploads/<id>.<ext>)
 * named in its answers.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.ImageIO;

/**
 * An in-memory server. Every route runs through handle, and /app paths go on to api. Users,
 * tokens, codes, uploads and records live in maps and lists that are lost when the process ends,
 * while the catalogue data is read from the JSON document db.
 */
public class BackendServer {
    /**
     * W and H size the placeholder PNGs and give the max_width/max_height sent with images; PAGE
     * is the number of rows per page in page().
     */
    private static final int W = 320, H = 200, PAGE = 10;
    /**
     * Eleven digits with a leading 1, e.g. 13812345678, checked by sendcode and bang_usermobile.
     */
    private static final String MOBILE = "1\\d{10}";
    /**
     * Matches the request keys parts1_use_time to parts4_use_time; group 1 is the part number,
     * which add_car uses as the key in the car's parts object.
     */
    private static final Pattern PART = Pattern.compile("parts([1-4])_use_time");
    // Endpoints the app calls without a token.
    private static final Set<String> FREE = new HashSet<>(Arrays.asList("/index/check_version", "/themes/auth",
            "/themes/upload", "/themes/sendcode", "/login/yzm_login", "/login/login",
            "/login/three_login", "/login/bang_mobile", "/user/check_account"));

    /**
     * One account. The mobile is its login key, and wxOpenid is "" until WeChat is bound.
     */
    static class User {
        int id;
        String mobile, username, password = "", avatar = "", birthday = "", city = "", wxOpenid = "", wxName = "";
        /**
         * Collected car ids in collection order; my_collect reverses them so the newest comes
         * first.
         */
        final Set<Integer> collects = new LinkedHashSet<>();
        final Set<String> likes = new HashSet<>();           // "<news id>:<type>"
        /**
         * Search keywords, most recent first and without repeats (car_list removes a keyword
         * before re-adding it at the front), with no size limit.
         */
        final LinkedList<String> history = new LinkedList<>();
        final Map<Integer, Integer> num = new HashMap<>();   // store id -> swaps left
    }

    /**
     * A stored file. The id is only set when /themes/upload keeps it, so path() is meaningful only
     * after that.
     */
    static class Upload {
        int id;
        String ext, type;
        byte[] bytes;

        String path() {
            return "/uploads/" + id + "." + ext;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final JsonObject db;
    /**
     * Synchronized because log() and the log helper may be called from threads that do not hold
     * the handle lock.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Random random = new Random();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    /**
     * Token to user id. Tokens are never removed, so every token issued by login stays valid and a
     * user can hold several.
     */
    private final Map<String, Integer> tokens = new HashMap<>();
    /**
     * The pending SMS code per mobile. useCode removes it once used; its expiry entry in
     * codeExpiry is left behind and is overwritten by the next sendcode.
     */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeExpiry = new HashMap<>();
    private final Map<Integer, Upload> uploads = new HashMap<>();
    private final List<JsonObject> ownCars = new ArrayList<>(), swaps = new ArrayList<>(),
            purchases = new ArrayList<>(), feedback = new ArrayList<>();
    /**
     * One counter shared by users, uploads, own cars and copied battery records, so ids are unique
     * across all of them; it starts at 100.
     */
    private int nextId = 100;
    private String host;   // "http://host:port" of the request being handled

    private BackendServer(int port) throws IOException {
        // The seed data comes from the classpath resource and is kept as one mutable JsonObject,
        // so changes such as view counts and setVersion last for the life of the server.
        db = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("/backend/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // Bound to the loopback address only; a backlog of 0 leaves the queue length to the system
        // default.
        http = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
        // A single context at "/" sends every path to handle, which does its own routing.
        http.createContext("/", this::handle);
    }

    /** Starts a server on the port (0 = a free one). Its threads are daemon threads. */
    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer(port);
            // The dispatcher thread inherits daemon status from the thread that starts it.
            Thread t = new Thread(b.http::start);
            t.setDaemon(true);
            t.start();
            t.join();
            b.log("Backend listening on " + b.baseUrl());
            return b;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        // The bound port, which matters when 0 was asked for and the system picked one.
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        // The /app prefix is what handle expects before an API path and strips before calling api.
        return "http://localhost:" + getPort() + "/app";
    }

    public List<String> log() {
        // A snapshot, so callers can iterate over it while requests keep logging.
        return new ArrayList<>(log);
    }

    /** Stored feedback entries {user, type, content, imgarr, mobile, create_time}, for tests. */
    public synchronized List<JsonObject> feedback() {
        List<JsonObject> out = new ArrayList<>();
        // Deep copies, so a test that changes the result cannot alter what the server stores.
        for (JsonObject f : feedback) out.add(f.deepCopy());
        return out;
    }

    /** Sets the version offered by /index/check_version (vsersion_code, is_gengxin), for tests. */
    public synchronized void setVersion(int code, int isGengxin) {
        // check_version returns this same db object, so the new values appear in the very next
        // answer.
        db.getAsJsonObject("version").addProperty("vsersion_code", code);
        db.getAsJsonObject("version").addProperty("is_gengxin", isGengxin);
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        // Joining the current thread blocks forever, which keeps the JVM running even though the
        // server threads are daemons.
        Thread.currentThread().join();
    }

    private void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        // Because handle is synchronized, requests run one at a time, so the maps, nextId and host
        // need no other locking. The path is lowercased, so routing and file names ignore case.
        String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
        String h = ex.getRequestHeaders().getFirst("Host");
        // host is taken from the Host header, so image links answer on the same address the client
        // used (for example an emulator's alias for the host); abs reads this field later in the
        // same call.
        host = "http://" + (h != null ? h : "localhost:" + getPort());
        // The body is read before routing, for every path, even when it is not used.
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/files/") && path.endsWith(".png")) {
            // The part between "/files/" and ".png". For example, "/files/qrcode105.png" gives
            // "qrcode105" and user 105's QR code; an unknown user, a non-number such as "qrcodex"
            // (toInt gives -1), or any other name gets a plain colour image instead.
            String name = path.substring(7, path.length() - 4);
            User qu = name.startsWith("qrcode") ? users.get(toInt(name.substring(6))) : null;
            send(ex, 200, "image/png", qu != null ? qr(qu) : png(name));
        } else if (path.startsWith("/uploads/")) {
            String name = path.substring(9);
            // Only the number before the first dot is looked up, so "/uploads/107.png" finds
            // upload 107 whatever its stored extension is.
            Upload up = uploads.get(toInt(name.contains(".") ? name.substring(0, name.indexOf('.')) : name));
            if (up == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, up.type, up.bytes);
        } else if (path.startsWith("/app/")) {
            JsonObject out;
            try {
                // String.valueOf turns a missing header into the text "null", so startsWith can be
                // called without a null check.
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                JsonObject q = new JsonObject();
                Upload file = null;
                if (ct.startsWith("multipart/")) file = multipart(body, ct, q);
                else if (body.length > 0) q = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                // Strips "/app", leaving an API path such as "/index/index" to match the switch in
                // api.
                out = api(path.substring(4), q, file);
            } catch (RuntimeException e) {
                // Any runtime failure while parsing or handling the request (bad JSON, a missing
                // field in the data) still gives HTTP 200, with code 201 and the exception text.
                out = r(201, "服务器错误：" + e, null);
            }
            log(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + out.get("code"));
            // The answer is deep-copied before abs, because abs rewrites strings in place and
            // answers such as check_version's hold elements of db itself; without the copy, host
            // prefixes would build up in the stored data.
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(abs(out.deepCopy())).getBytes(StandardCharsets.UTF_8));
        } else {
            // Anything outside /files/, /uploads/ and /app/ gets a plain-text 404.
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        // The body length is sent up front, and close() ends the exchange after the single write.
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** Makes the server's own paths in a response absolute, from the Host the request came to. */
    private JsonElement abs(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(abs(m.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int k = 0; k < a.size(); k++) a.set(k, abs(a.get(k)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String v = e.getAsString();
            if (v.startsWith("/files/") || v.startsWith("/uploads/")) return new JsonPrimitive(host + v);
        }
        return e;
    }

    /** Puts the text parts into q and returns the first file part (null if none). */
    private static Upload multipart(byte[] body, String ct, JsonObject q) {
        // The regex replaces the whole Content-Type with its boundary value (quoted or not), e.g.
        // boundary=abc gives the delimiter "--abc". ISO-8859-1 keeps one byte per character for
        // the byte search.
        byte[] delim = ("--" + ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        Upload file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            // Two bytes are skipped after the delimiter: the CRLF before a part's headers, or the
            // "--" of the closing delimiter.
            int start = pos + delim.length + 2;   // skip CRLF (or the closing "--")
            int next = indexOf(body, delim, start);
            // The blank line (CRLF CRLF) ends a part's headers.
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            // The loop stops at the closing delimiter, where no later delimiter exists, or when a
            // part's header end lies beyond the next delimiter.
            if (next < 0 || split < 0 || split > next) break;
            String head = new String(body, start, split - start, StandardCharsets.UTF_8);
            // The body stops two bytes before the next delimiter, dropping the CRLF that precedes
            // it.
            byte[] content = Arrays.copyOfRange(body, split + 4, next - 2);
            // "[; ]" before name= keeps the pattern from matching inside filename=. A part without
            // a filename is a text field.
            String name = attr(head, "[; ]name=\"([^\"]*)\""), filename = attr(head, "filename=\"([^\"]*)\"");
            if (filename == null) {
                // Text fields become string properties of q, so numbers arrive as text; n() and
                // toInt parse them. A repeated field name keeps only its last value.
                q.addProperty(name, new String(content, StandardCharsets.UTF_8));
            } else if (file == null) {
                file = new Upload();
                file.bytes = content;
                String type = attr(head, "(?i)content-type:\\s*([^\\r\\n]+)");
                // The extension is the lowercased text after the last dot of the file name, and
                // "jpg" when there is no dot.
                file.ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "jpg";
                // The part's own Content-Type wins; without one, png files are served as image/png
                // and all others as image/jpeg.
                file.type = type != null ? type.trim() : "png".equals(file.ext) ? "image/png" : "image/jpeg";
            }
            pos = next;
        }
        return file;
    }

    private static String attr(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    /**
     * A plain byte-by-byte search for b in a, starting at from (clamped to 0). It gives -1 when b
     * is not found or is longer than the rest of a.
     */
    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A W x H PNG of one colour, chosen by name. */
    private static byte[] png(String name) {
        // The colour depends only on the name's hash, so the same name always gives the same
        // image. Each mask keeps values 0 to 159, so every channel lies between 64 and 223: never
        // near black or white.
        int h = name.hashCode();
        byte[] rgb = {(byte) (64 + (h & 0x9f)), (byte) (64 + (h >> 8 & 0x9f)), (byte) (64 + (h >> 16 & 0x9f))};
        // PNG scanlines each start with a filter byte; leaving it 0 means "no filter", followed by
        // W*3 RGB bytes. Here that is 200 rows of 961 bytes.
        byte[] raw = new byte[H * (1 + W * 3)];
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++) System.arraycopy(rgb, 0, raw, y * (1 + W * 3) + 1 + x * 3, 3);
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib stream that PNG requires in IDAT; closing it in
        // try-with-resources flushes the last block before toByteArray.
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fixed eight-byte signature that every PNG file starts with.
        out.writeBytes(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        // The 13-byte IHDR holds width, height, bit depth 8 and colour type 2 (RGB); the last
        // three bytes (compression, filter, interlace) stay 0 from allocate.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(W).putInt(H).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /** A PNG of the user's QR code: Base64 of {user_id, really_name, mobile}, as the app's own swap code. */
    private byte[] qr(User u) {
        // The QR payload is the Base64 of a JSON object with the user id as text, the name and the
        // mobile, matching what the app's own swap code encodes.
        String text = Base64.getEncoder().encodeToString(gson.toJson(obj("user_id", String.valueOf(u.id),
                "really_name", u.username, "mobile", u.mobile)).getBytes(StandardCharsets.UTF_8));
        try {
            // An H by H square (200 x 200); dark modules are drawn black and all others white in a
            // grey image.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, H, H);
            BufferedImage img = new BufferedImage(H, H, BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < H; y++) for (int x = 0; x < H; x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        // Each PNG chunk is its data length, its four-letter type, the data and a CRC-32 over the
        // type and data; IEND has empty data.
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- JSON helpers ----

    private JsonObject r(int code, String msg, Object data) {
        // Every API answer has this shape. data is left out when null; a JsonElement is added as
        // the same object, not a copy, which is why handle deep-copies before abs.
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return o;
    }

    private JsonObject ok(String msg, Object data) {
        // Code 200 is success and 201 a failure with a message; api also uses 210 for an expired
        // login and 202 for a WeChat login that needs a mobile.
        return r(200, msg, data);
    }

    private JsonObject fail(String msg) {
        return r(201, msg, null);
    }

    /** An object from key/value pairs. */
    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        // Arguments come in key/value pairs, so an odd count throws. Values that are not JSON
        // elements go through Gson, so numbers stay numbers and null becomes JSON null.
        for (int k = 0; k < kv.length; k += 2)
            o.add((String) kv[k], kv[k + 1] instanceof JsonElement ? (JsonElement) kv[k + 1] : gson.toJsonTree(kv[k + 1]));
        return o;
    }

    /** A field as a string, "" when absent or null. */
    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        // A missing object, a missing key and JSON null all give "", so callers can compare or
        // check isEmpty without null checks. Numbers come back as their text.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A request value that may arrive as the text "null". */
    private static String val(JsonObject q, String k) {
        String v = s(q, k);
        // Clients may send the literal text "null" for an empty value; it is treated as "" here.
        return "null".equals(v) ? "" : v;
    }

    private static int toInt(String v) {
        try {
            // Blank, missing or non-numeric text gives -1. That value turns an absent id into a
            // lookup that finds nothing, unless the data holds an id of -1.
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int n(JsonObject o, String k) {
        return toInt(s(o, k));
    }

    private static LocalDate date(String v) {
        try {
            // Only ISO dates such as 2020-01-31 are accepted; anything else gives null, which
            // callers treat as "no date".
            return LocalDate.parse(v);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String now() {
        // Minute precision, as stored in feedback records.
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        // The objects returned are the live ones inside db, so changes made to them (such as car
        // views) are kept.
        for (JsonElement e : db.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject find(List<JsonObject> items, int id) {
        // Linear search; the first item whose id field equals id wins, and null means none.
        for (JsonObject o : items) if (n(o, "id") == id) return o;
        return null;
    }

    private <T> JsonArray page(List<T> items, JsonObject q) {
        JsonArray out = new JsonArray();
        // Pages are 1-based, and a missing or invalid page counts as 1. For example, page 3 covers
        // items 20 to 29, and a page past the end gives an empty array.
        int from = (Math.max(1, n(q, "page")) - 1) * PAGE;
        for (int k = from; k < Math.min(items.size(), from + PAGE); k++) out.add(gson.toJsonTree(items.get(k)));
        return out;
    }

    private JsonArray imgs(JsonObject o) {
        JsonArray out = new JsonArray();
        JsonArray a = o.getAsJsonArray("imgs");
        // Each image URL is wrapped with fixed W and H dimensions; an object without imgs gives an
        // empty array.
        if (a != null) for (JsonElement e : a) out.add(obj("imgurl", e, "max_width", W, "max_height", H));
        return out;
    }

    // ---- lookups ----

    private User byMobile(String mobile) {
        // The first user whose mobile matches, in creation order.
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    /**
     * Users without WeChat have wxOpenid "", so an empty openid would match them; the callers
     * check for empty before calling.
     */
    private User byWx(String openid) {
        for (User u : users.values()) if (u.wxOpenid.equals(openid)) return u;
        return null;
    }

    private JsonObject city(int id) {
        // Cities are the son_list entries of every region, so a city id is found whichever
        // province holds it.
        for (JsonObject c : cities()) if (n(c, "id") == id) return c;
        return null;
    }

    private List<JsonObject> cities() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : list("regions"))
            for (JsonElement c : p.getAsJsonArray("son_list")) out.add(c.getAsJsonObject());
        return out;
    }

    private JsonObject ownCar(User u, int id) {
        // Only a car owned by u is returned; another user's car id gives null, just as an unknown
        // id does.
        for (JsonObject c : ownCars) if (n(c, "id") == id && n(c, "user") == u.id) return c;
        return null;
    }

    private boolean useCode(String mobile, String code) {
        // A code is valid once only: it must be non-empty, equal the stored code and be within its
        // ten minutes. The expiry lookup is reached only after the code matched, so an entry
        // exists by then.
        if (code.isEmpty() || !code.equals(codes.get(mobile)) || codeExpiry.get(mobile) < System.currentTimeMillis()) return false;
        codes.remove(mobile);
        return true;
    }

    // ---- users ----

    private User newUser(String mobile, String name) {
        User u = new User();
        u.id = nextId++;
        u.mobile = mobile;
        // Without a name, the account is called 用户 plus the last four digits, e.g. 13812345678
        // gives 用户5678.
        u.username = name.isEmpty() ? "用户" + mobile.substring(mobile.length() - 4) : name;
        users.put(u.id, u);
        // Each new account starts with the battery accounts and records of the data file.
        JsonObject b = db.getAsJsonObject("battery");
        for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("accounts").entrySet())
            u.num.put(toInt(e.getKey()), e.getValue().getAsInt());
        for (String kind : new String[]{"swaps", "purchases"}) {
            for (JsonElement e : b.getAsJsonArray(kind)) {
                JsonObject rec = e.getAsJsonObject().deepCopy();
                // Each copy gets its own id and owner. Inserting at index 0 keeps each user's
                // newest records in front, which my_battery relies on for the latest swap time.
                rec.addProperty("id", nextId++);
                rec.addProperty("user", u.id);
                (kind.equals("swaps") ? swaps : purchases).add(0, rec);
            }
        }
        log("New user " + u.id + " for " + mobile);
        return u;
    }

    /** Issues a token and answers the UserInfo the app saves. */
    private JsonObject login(User u) {
        // A random 32-character hex token. Each login adds a new token without removing older
        // ones.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        // The password is never echoed back: this field is always "".
        return obj("id", u.id, "token", token, "username", u.username, "mobile", u.mobile, "head_icon", avatar(u), "password", "");
    }

    private static String avatar(User u) {
        // Users without an uploaded avatar get the placeholder image, whose path abs later makes
        // absolute.
        return u.avatar.isEmpty() ? "/files/avatar.png" : u.avatar;
    }

    // ---- stores, cars, own cars ----

    private JsonObject storeInfo(JsonObject st) {
        // A null store gives id 0 with every text field "", because s() accepts a null object; the
        // home page relies on this when no store matches.
        JsonObject o = obj("id", st == null ? 0 : n(st, "id"));
        for (String k : new String[]{"shop_id", "name", "icon", "city", "small_ad", "address", "mobile", "lon", "lat"})
            o.addProperty(k, s(st, k));
        return o;
    }

    private JsonObject carRow(JsonObject c) {
        JsonObject o = obj("id", n(c, "id"), "type", n(c, "type"), "icon", s(c, "icon"), "name", s(c, "name"), "price", s(c, "price"));
        JsonArray specs = c.getAsJsonArray("show_specs");
        // The first three show_specs entries become show_specs1 to show_specs3, padded with ""
        // when there are fewer.
        for (int k = 0; k < 3; k++) o.addProperty("show_specs" + (k + 1), k < specs.size() ? specs.get(k).getAsString() : "");
        for (String k : new String[]{"use_year", "distance", "unit", "cash"}) o.addProperty(k, s(c, k));
        return o;
    }

    private JsonObject partDef(int k) {
        // Part numbers run from 1 to 4 and index the data file's parts array.
        return db.getAsJsonArray("parts").get(k - 1).getAsJsonObject();
    }

    /** A parts row (CarDurationInfo); status 1 when the part is due within a month. */
    private JsonObject partRow(int k, String month, String upTime) {
        JsonArray options = new JsonArray();
        for (JsonElement e : partDef(k).getAsJsonArray("option")) options.add(e.getAsInt() + "个月");
        LocalDate d = date(upTime);
        // Status 1 means the replacement date is on or before one month from today, overdue parts
        // included; a part due in three weeks gets 1, one due in two months gets 0, and an
        // unreadable date gets 0.
        int status = d != null && !d.isAfter(LocalDate.now().plusMonths(1)) ? 1 : 0;
        return obj("name", s(partDef(k), "name"), "month", month, "up_time", upTime, "up_time_status", status, "option", options);
    }

    /** An own car (SelfCarInfo) with its parts rows, time left per part (re_timeK) and a reminder. */
    private JsonObject selfCar(JsonObject c) {
        JsonObject o = obj("id", n(c, "id"), "brand", s(c, "brand"), "price", s(c, "price"), "store_name", s(c, "store_name"),
                "car_time", s(c, "car_time"), "car_type", n(c, "car_type"));
        JsonArray rows = new JsonArray();
        JsonObject parts = c.getAsJsonObject("parts");
        LocalDate soonest = null;
        String tips = "";
        for (int k = 1; k <= 4; k++) {
            // Parts are stored under the keys "1" to "4" by add_car; parts that are missing are
            // skipped.
            JsonObject p = parts.getAsJsonObject(String.valueOf(k));
            if (p == null) continue;
            String up = s(p, "up_time");
            rows.add(partRow(k, s(p, "use_time"), up));
            LocalDate d = date(up);
            if (d == null) continue;
            // Whole months from today to the due date, never below 0. For example, 14 months left
            // gives years 1, monthes 2, and an overdue part gives 0 and 0. Parts without a
            // readable date get no re_timeK.
            int months = (int) Math.max(0, java.time.Period.between(LocalDate.now(), d).toTotalMonths());
            o.add("re_time" + k, obj("years", months / 12, "monthes", months % 12));
            // The reminder names the part due soonest. A date after today gives the "expires on"
            // text; a date of today or earlier gives the "already expired" text.
            if (soonest == null || d.isBefore(soonest)) {
                soonest = d;
                String name = s(partDef(k), "name");
                tips = d.isAfter(LocalDate.now()) ? name + "将于" + up + "到期，请及时更换" : name + "已到期，请及时更换";
            }
        }
        o.add("up_time_array", rows);
        o.addProperty("tips", tips);
        return o;
    }

    private JsonArray myCars(User u) {
        JsonArray out = new JsonArray();
        // Only u's own cars are shown, in the order they were added.
        for (JsonObject c : ownCars) if (n(c, "user") == u.id) out.add(selfCar(c));
        return out;
    }

    private JsonObject news(JsonObject x, User u, boolean detail) {
        String content = s(x, "content");
        JsonObject o = obj("id", n(x, "id"), "title", s(x, "title"), "create_time", s(x, "create_time"),
                "content", detail || content.length() <= 40 ? content : content.substring(0, 40) + "…", "imgarr", imgs(x));
        if (detail) {
            // Likes and collections share u.likes as "<id>:1" and "<id>:2", as toggled by
            // /news/set_like.
            o.addProperty("is_like", u.likes.contains(n(x, "id") + ":1") ? 1 : 0);
            o.addProperty("is_sc", u.likes.contains(n(x, "id") + ":2") ? 1 : 0);
            for (String k : new String[]{"video", "video_url", "share_url"}) o.addProperty(k, s(x, k));
        }
        return o;
    }

    // ---- endpoints ----

    private JsonObject api(String p, JsonObject q, Upload file) {
        // A missing token reads as "", which maps to no user id; a lookup with a null key then
        // gives null, so the request counts as not logged in.
        User u = users.get(tokens.get(s(q, "token")));
        // Code 210 tells the app its login has expired; FREE endpoints run with u null and must
        // not touch it.
        if (u == null && !FREE.contains(p)) return r(210, "登录已失效，请重新登录", null);
        // store_id is resolved for every endpoint; st is null when it is absent or unknown, and
        // the branches below treat null as "no store filter".
        JsonObject st = find(list("stores"), n(q, "store_id"));
        switch (p) {
            // App and documents
            case "/index/check_version":
                // The db element itself is returned, so setVersion's changes show up here.
                return ok("获取成功", db.get("version"));
            case "/themes/auth": {
                JsonElement d = db.getAsJsonObject("documents").get(s(q, "id"));
                return d == null ? fail("文档不存在") : ok("获取成功", d);
            }
            case "/themes/upload": {
                if (file == null) return fail("请选择文件");
                // An id is assigned only when the file is kept; the answer's relative url is
                // turned into an absolute one by abs.
                file.id = nextId++;
                uploads.put(file.id, file);
                return ok("上传成功", obj("id", file.id, "url", file.path()));
            }
            case "/themes/china_ad":
                return ok("获取成功", db.get("regions"));
            case "/index/sel_city": {
                // Cities are grouped by their szm value, and TreeMap sorts the groups in string
                // order.
                TreeMap<String, JsonArray> groups = new TreeMap<>();
                for (JsonObject c : cities())
                    groups.computeIfAbsent(s(c, "szm"), k -> new JsonArray()).add(obj("id", n(c, "id"), "city", s(c, "title")));
                JsonArray out = new JsonArray();
                groups.forEach((k, v) -> out.add(obj("szm", k, "city_list", v)));
                return ok("获取成功", out);
            }

            // Login and account
            case "/themes/sendcode": {
                String m = s(q, "mobile");
                if (!m.matches(MOBILE)) return fail("请输入正确的手机号");
                // A zero-padded six-digit code, e.g. 42 becomes "000042". It is logged rather than
                // sent, so tests read it from log(); a new request replaces the old code and
                // restarts the ten minutes.
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(m, code);
                codeExpiry.put(m, System.currentTimeMillis() + 10 * 60 * 1000);
                log("SMS code for " + m + ": " + code);
                return ok("验证码已发送", null);
            }
            case "/login/yzm_login": {
                String m = s(q, "mobile");
                if (!useCode(m, s(q, "yzm"))) return fail("验证码错误或已过期");
                User x = byMobile(m);
                // Code login creates the account on first use, so any valid mobile can sign in.
                return ok("登录成功", login(x != null ? x : newUser(m, "")));
            }
            case "/login/login": {
                User x = byMobile(s(q, "mobile"));
                // Password login works only once a password has been set through edit_user; new
                // accounts start with "" and are refused.
                if (x == null || x.password.isEmpty() || !x.password.equals(s(q, "password"))) return fail("账号或密码错误");
                return ok("登录成功", login(x));
            }
            case "/login/three_login": {
                String wx = val(q, "three_openid");
                if (wx.isEmpty()) return fail("授权失败");
                User x = byWx(wx);
                // A known openid logs straight in. Otherwise code 202 echoes the WeChat name and
                // avatar with an empty token, and the app must finish through /login/bang_mobile.
                if (x != null) return ok("登录成功", login(x));
                return r(202, "请绑定手机号", obj("id", 0, "token", "", "username", val(q, "username"), "mobile", "",
                        "head_icon", val(q, "head_icon"), "password", ""));
            }
            case "/login/bang_mobile": {
                String m = s(q, "mobile"), wx = val(q, "openid"), name = val(q, "username");
                User x = byMobile(m), other = wx.isEmpty() ? null : byWx(wx);
                // This check comes before useCode, so a WeChat bound to another account fails
                // without using up the SMS code.
                if (other != null && other != x) return fail("该微信已绑定其他账号");
                if (!useCode(m, s(q, "yzm"))) return fail("验证码错误或已过期");
                // An unknown mobile becomes a new account named after the WeChat name; binding
                // replaces any openid the account had before.
                if (x == null) x = newUser(m, name);
                if (!wx.isEmpty()) {
                    x.wxOpenid = wx;
                    x.wxName = name;
                }
                // The WeChat avatar is only used when the account has none.
                if (x.avatar.isEmpty()) x.avatar = val(q, "head_icon");
                return ok("绑定成功", login(x));
            }
            case "/user/check_account":
                // The code is consumed here, so a later step cannot reuse it.
                return useCode(s(q, "mobile"), s(q, "yzm")) ? ok("验证成功", null) : fail("验证码错误或已过期");
            case "/login/bang_usermobile": {
                String m = s(q, "mobile");
                if (!m.matches(MOBILE)) return fail("请输入正确的手机号");
                User other = byMobile(m);
                // Rebinding the user's own number is allowed; a number held by another account is
                // refused before the code is used.
                if (other != null && other != u) return fail("该手机号已被绑定");
                if (!useCode(m, s(q, "yzm"))) return fail("验证码错误或已过期");
                u.mobile = m;
                return ok("修改成功", null);
            }
            case "/user/bang_wxopenid": {
                String wx = val(q, "openid");
                if (wx.isEmpty()) return fail("授权失败");
                User other = byWx(wx);
                if (other != null && other != u) return fail("该微信已绑定其他账号");
                u.wxOpenid = wx;
                u.wxName = val(q, "username");
                return ok("绑定成功", null);
            }
            case "/user/clear_wxopenid":
                // Clears both the openid and the name, so the WeChat can be bound to any account
                // again.
                u.wxOpenid = u.wxName = "";
                return ok("解绑成功", null);

            // Profile and support
            case "/user/index":
                // hidtel masks the middle four digits of an 11-digit number (13812345678 becomes
                // 138****5678) and leaves other formats unchanged; num is the swaps left at the
                // store_id store, 0 without one.
                return ok("获取成功", obj("userinfo", obj("head_icon_url", avatar(u), "username", u.username,
                        "hidtel", u.mobile.replaceAll("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2"), "mobile", u.mobile,
                        "num", st == null ? 0 : u.num.getOrDefault(n(st, "id"), 0), "qrcode_url", "/files/qrcode" + u.id + ".png",
                        "birthday", u.birthday, "city", u.city, "wx_openid", u.wxOpenid, "wx_name", u.wxName), "car", myCars(u)));
            case "/user/edit_user": {
                // head_icon is an upload id, not a URL. All checks run before any field changes,
                // so a rejected request changes nothing.
                Upload icon = uploads.get(n(q, "head_icon"));
                JsonObject c = city(n(q, "city_id"));
                if (q.has("head_icon") && icon == null) return fail("头像不存在");
                if (q.has("city_id") && c == null) return fail("城市不存在");
                // The mobile cannot be changed here; if sent, it must equal the current one.
                if (q.has("mobile") && !s(q, "mobile").equals(u.mobile)) return fail("手机号与当前账号不一致");
                if (q.has("password") && s(q, "password").isEmpty()) return fail("请输入密码");
                if (icon != null) u.avatar = icon.path();
                if (c != null) u.city = s(c, "title");
                if (!s(q, "username").isEmpty()) u.username = s(q, "username");
                if (!s(q, "birthday").isEmpty()) u.birthday = s(q, "birthday");
                // An empty password was rejected above, so a password, once set, cannot be
                // cleared.
                if (q.has("password")) u.password = s(q, "password");
                return ok("修改成功", null);
            }
            case "/user/get_check":
                return ok("获取成功", obj("kf_mobile", s(db, "kf_mobile"), "feedback", db.get("feedback_types")));
            case "/user/feedback": {
                String type = s(q, "type");
                // The type must equal the name of one of the data file's feedback types.
                if (list("feedback_types").stream().noneMatch(t -> s(t, "name").equals(type))) return fail("请选择反馈类型");
                if (s(q, "content").trim().isEmpty()) return fail("请输入反馈内容");
                JsonArray ids = new JsonArray();
                // imgarr is a comma-separated list of upload ids. Empty pieces are skipped, so
                // "101,,102" gives [101, 102], while any unknown id fails the whole request.
                for (String id : s(q, "imgarr").split(",")) {
                    if (id.isEmpty()) continue;
                    if (!uploads.containsKey(toInt(id))) return fail("图片不存在");
                    ids.add(toInt(id));
                }
                feedback.add(obj("user", u.id, "type", type, "content", s(q, "content"), "imgarr", ids,
                        "mobile", s(q, "mobile"), "create_time", now()));
                return ok("提交成功", null);
            }

            // Home, stores and own cars
            case "/index/index": {
                // A store id, else a city id from sel_city (its first store), else the located city and district.
                JsonObject c = city(n(q, "store_id"));
                // A store_id that names a city takes the city's title; otherwise the city text
                // sent by the app is used, together with its small_ad district.
                String cityName = c != null ? s(c, "title") : s(q, "city"), area = s(q, "small_ad");
                // The loops only run while st is null, so a store_id that matched a store at the
                // top wins. After that comes a store in the same city and district, then any store
                // in the city; if none, st stays null.
                for (JsonObject x : list("stores")) if (st == null && s(x, "city").equals(cityName) && s(x, "small_ad").equals(area)) st = x;
                for (JsonObject x : list("stores")) if (st == null && s(x, "city").equals(cityName)) st = x;
                JsonArray banner = new JsonArray(), notices = new JsonArray();
                // Banners come only from a matched store; notices are the messages marked notice
                // 1, whatever the store.
                if (st != null) for (JsonElement b : st.getAsJsonArray("banner")) banner.add(obj("imgurl", b));
                for (JsonObject m : list("messages")) if (n(m, "notice") == 1) notices.add(obj("id", n(m, "id"), "title", s(m, "title")));
                return ok("获取成功", obj("store_info", storeInfo(st), "banner", banner, "nav_list", db.get("nav"),
                        "centre_banner_url", s(db, "centre_banner"), "news", notices, "car", myCars(u)));
            }
            case "/store/store_list": {
                String text = s(q, "city").trim();
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject x : list("stores"))
                    if ((s(x, "city") + s(x, "small_ad") + s(x, "name") + s(x, "address")).contains(text)) found.add(storeInfo(x));
                return ok("获取成功", page(found, q));
            }
            case "/store/get_uptime": {
                LocalDate d = date(s(q, "car_time"));
                // The data file maps each car type to its part numbers; each part's due date is
                // the purchase date plus that part's default months, so a 12-month part is due one
                // year after car_time.
                JsonArray ks = db.getAsJsonObject("part_types").getAsJsonArray(s(q, "car_type"));
                if (d == null) return fail("请选择购买日期");
                if (ks == null) return fail("请选择车辆类型");
                JsonArray rows = new JsonArray();
                for (JsonElement k : ks) {
                    int month = partDef(k.getAsInt()).get("month").getAsInt();
                    rows.add(partRow(k.getAsInt(), month + "个月", d.plusMonths(month).toString()));
                }
                return ok("获取成功", rows);
            }
            case "/store/add_car": {
                JsonObject car = null;
                // With an id, the caller's own car is edited; an id belonging to someone else, or
                // unknown, fails before anything changes.
                if (q.has("id") && (car = ownCar(u, n(q, "id"))) == null) return fail("车辆不存在");
                String[] keys = {"brand", "price", "store_name", "car_time", "car_type"};
                for (String k : keys) if (s(q, k).trim().isEmpty()) return fail("请填写完整的车辆信息");
                if (date(s(q, "car_time")) == null) return fail("请选择购买日期");
                if (!db.getAsJsonObject("part_types").has(s(q, "car_type"))) return fail("请选择车辆类型");
                boolean added = car == null;
                // A new car gets its id and owner only after every check has passed.
                if (added) ownCars.add(car = obj("id", nextId++, "user", u.id));
                for (String k : keys) car.addProperty(k, s(q, k));
                JsonObject parts = new JsonObject();
                // The parts object is rebuilt from this request alone, so any part not sent is
                // dropped from the car; part K takes its due date from partsK_up_time.
                for (String k : q.keySet()) {
                    Matcher m = PART.matcher(k);
                    if (m.matches()) parts.add(m.group(1), obj("use_time", s(q, k), "up_time", s(q, "parts" + m.group(1) + "_up_time")));
                }
                car.add("parts", parts);
                return ok(added ? "添加成功" : "修改成功", obj("id", n(car, "id")));
            }
            case "/store/customer_car_detail": {
                JsonObject car = ownCar(u, n(q, "id"));
                return car == null ? fail("车辆不存在") : ok("获取成功", selfCar(car));
            }
            case "/store/del_car": {
                JsonObject car = ownCar(u, n(q, "id"));
                if (car == null) return fail("车辆不存在");
                ownCars.remove(car);
                return ok("删除成功", null);
            }
            case "/customer/customer_detail":
                return ok("获取成功", obj("car_list", myCars(u)));

            // Car catalogue, search and collection
            case "/shop/car_list": {
                String type = s(q, "type"), kw = s(q, "keyword").trim(), order = s(q, "orderby");
                JsonObject store = st;
                // Filters by type, by the store when one is given, and by keyword within the name
                // or the JSON text of show_specs.
                Predicate<JsonObject> keep = c -> (type.isEmpty() || type.equals(s(c, "type")))
                        && (store == null || n(c, "store_id") == n(store, "id"))
                        && (kw.isEmpty() || (s(c, "name") + c.get("show_specs")).contains(kw));
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject c : list("cars")) if (keep.test(c)) found.add(c);
                // 1/2: price high-low/low-high, 3/4: views high-low/low-high (the app's desc/asc icons).
                Comparator<JsonObject> by = order.equals("1") || order.equals("2")
                        ? Comparator.comparingDouble(c -> Double.parseDouble(s(c, "price"))) : Comparator.comparingInt(c -> n(c, "views"));
                if (order.equals("1") || order.equals("3")) found.sort(by.reversed());
                if (order.equals("2") || order.equals("4")) found.sort(by);
                if (!kw.isEmpty()) {
                    // The keyword moves to the front of the history rather than appearing twice.
                    u.history.remove(kw);
                    u.history.addFirst(kw);
                }
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : found) rows.add(carRow(c));
                return ok("获取成功", page(rows, q));
            }
            case "/shop/history_search": {
                JsonArray out = new JsonArray();
                for (String k : u.history) out.add(obj("title", k));
                return ok("获取成功", out);
            }
            case "/shop/car_detail": {
                JsonObject c = find(list("cars"), n(q, "id"));
                if (c == null) return fail("车辆不存在");
                // The view count is written into db, so sorting by views (orderby 3 or 4) reflects
                // detail views.
                c.addProperty("views", n(c, "views") + 1);
                JsonObject o = carRow(c), specs = new JsonObject();
                JsonArray tags = c.getAsJsonArray("specs");
                // The specs list becomes tag1 to tag12, padded with "".
                for (int k = 0; k < 12; k++) specs.addProperty("tag" + (k + 1), k < tags.size() ? tags.get(k).getAsString() : "");
                o.addProperty("icon_url", s(c, "icon"));
                o.addProperty("is_sc", u.collects.contains(n(c, "id")) ? 1 : 0);
                o.add("specs", specs);
                o.add("imgarr_url", imgs(c));
                for (String k : new String[]{"tips", "content", "mobile", "video", "video_url"}) o.addProperty(k, s(c, k));
                return ok("获取成功", o);
            }
            case "/news/collect": {
                int id = n(q, "id");
                if (find(list("cars"), id) == null) return fail("车辆不存在");
                // Collecting toggles: a second call on the same car removes it.
                if (u.collects.remove(id)) return ok("取消收藏", null);
                u.collects.add(id);
                return ok("收藏成功", null);
            }
            case "/news/my_collect": {
                List<JsonObject> rows = new ArrayList<>();
                for (int id : u.collects) {
                    JsonObject c = find(list("cars"), id);
                    // Only collected cars of the requested type are kept, and inserting at 0 puts
                    // the latest collected first.
                    if (s(c, "type").equals(s(q, "type"))) rows.add(0, carRow(c));
                }
                return ok("获取成功", page(rows, q));
            }

            // News, messages, help and services
            case "/shop/news_list": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject x : list("news"))
                    if (st == null || s(x, "city").isEmpty() || s(x, "city").equals(s(st, "city"))) rows.add(news(x, u, false));
                return ok("获取成功", page(rows, q));
            }
            case "/shop/news_detail": {
                JsonObject x = find(list("news"), n(q, "id"));
                return x == null ? fail("资讯不存在") : ok("获取成功", news(x, u, true));
            }
            case "/news/set_like": {
                String type = s(q, "type"), key = n(q, "id") + ":" + type;
                if (find(list("news"), n(q, "id")) == null) return fail("资讯不存在");
                if (!type.equals("1") && !type.equals("2")) return fail("类型错误");
                String what = type.equals("1") ? "点赞" : "收藏";
                // Each type toggles on its own; the same call twice cancels it.
                if (u.likes.remove(key)) return ok("取消" + what, null);
                u.likes.add(key);
                return ok(what + "成功", null);
            }
            case "/message/my_message": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject m : list("messages"))
                    rows.add(obj("id", n(m, "id"), "title", s(m, "title"), "content", s(m, "content").replaceAll("<[^>]*>", ""),
                            "create_time", s(m, "create_time")));
                return ok("获取成功", page(rows, q));
            }
            case "/message/message": {
                JsonObject m = find(list("messages"), n(q, "id"));
                return m == null ? fail("消息不存在") : ok("获取成功",
                        obj("id", n(m, "id"), "title", s(m, "title"), "create_time", s(m, "create_time"), "content", s(m, "content")));
            }
            case "/message/help_list": {
                JsonArray out = new JsonArray();
                for (JsonObject g : list("help")) {
                    JsonArray items = new JsonArray();
                    for (JsonElement e : g.getAsJsonArray("list"))
                        items.add(obj("id", n(e.getAsJsonObject(), "id"), "title", s(e.getAsJsonObject(), "title")));
                    out.add(obj("id", n(g, "id"), "title", s(g, "title"), "list", items));
                }
                return ok("获取成功", out);
            }
            case "/message/help_details": {
                for (JsonObject g : list("help"))
                    for (JsonElement e : g.getAsJsonArray("list"))
                        if (n(e.getAsJsonObject(), "id") == n(q, "id")) return ok("获取成功", e);
                return fail("帮助不存在");
            }
            case "/shop/server_detail": {
                JsonObject rec = st == null ? null : st.getAsJsonObject("services").getAsJsonObject(s(q, "type"));
                // An unknown service type or a missing store still answers 200, with an empty
                // object.
                if (rec == null) return ok("获取成功", new JsonObject());
                return ok("获取成功", obj("title", s(rec, "title"), "subtitle", s(rec, "subtitle"), "content", s(rec, "content"),
                        "icon_url", s(rec, "icon"), "mobile", s(rec, "mobile"), "imgarr_url", imgs(rec), "video", s(rec, "video"),
                        "video_url", s(rec, "video_url")));
            }

            // Batteries
            case "/customer/my_battery": {
                JsonObject d = new JsonObject();
                JsonArray rows = new JsonArray();
                String last = "";
                for (JsonObject x : swaps) {
                    // Only the user's swaps at the current store are listed; swaps is newest
                    // first, so last holds the most recent swap time.
                    if (n(x, "user") != u.id || st == null || n(x, "store_id") != n(st, "id")) continue;
                    rows.add(obj("id", n(x, "id"), "name", s(st, "name"), "create_time", s(x, "create_time"), "num", n(x, "num")));
                    if (last.isEmpty()) last = s(x, "create_time");
                }
                // shop_info appears only when the user has a swap account at that store.
                if (st != null && u.num.containsKey(n(st, "id")))
                    d.add("shop_info", obj("name", s(st, "name"), "create_time", last, "num", u.num.get(n(st, "id"))));
                d.add("list", rows);
                return ok("获取成功", d);
            }
            case "/battery/user_battery": {
                JsonArray stores = new JsonArray();
                for (JsonObject x : list("stores"))
                    if (n(x, "swap") == 1 && (st == null || s(x, "city").equals(s(st, "city")))) stores.add(storeInfo(x));
                return ok("获取成功", obj("user_info", obj("num", st == null ? 0 : u.num.getOrDefault(n(st, "id"), 0),
                        "qrcode_url", "/files/qrcode" + u.id + ".png", "id", u.id, "really_name", u.username, "mobile", u.mobile),
                        "store", stores));
            }
            case "/battery/chongzhi_list": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject x : purchases)
                    if (n(x, "user") == u.id && (st == null || n(x, "store_id") == n(st, "id")))
                        rows.add(obj("id", n(x, "id"), "name", s(find(list("stores"), n(x, "store_id")), "name"),
                                "create_time", s(x, "create_time"), "username", s(x, "username"), "num", n(x, "num"),
                                "up_num", n(x, "up_num"), "up_status", n(x, "up_status")));
                return ok("获取成功", page(rows, q));
            }
            case "/battery/set_num": {
                // Only a purchase owned by u can be confirmed; up_status 0 means there is nothing
                // to confirm.
                JsonObject x = find(purchases, n(q, "id"));
                if (x == null || n(x, "user") != u.id) return fail("记录不存在");
                if (n(x, "up_status") == 0) return fail("该记录无需确认");
                // The balance changes by up_num minus num, floored at 0 when the store already has
                // a balance: for example, 5 left with num 10 and up_num 8 gives 3.
                u.num.merge(n(x, "store_id"), n(x, "up_num") - n(x, "num"), (a, b) -> Math.max(0, a + b));
                x.addProperty("num", n(x, "up_num"));
                // Clearing the status makes a second confirmation fail.
                x.addProperty("up_status", 0);
                return ok("确认成功", null);
            }
            default:
                // Any path not matched above gets a 201 failure.
                return fail("接口不存在");
        }
    }
}
