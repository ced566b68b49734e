/*
 * Stand-in for the account/payment server and the game's auth server: the real ones cannot be had,
 * so this keeps users, sessions, phone codes, cards, receipts, tracking and push registrations in
 * memory and answers the SDK's HTTP API (and the game's /game/auth) from that state. Billing state
 * (cards, receipts) exists only through the test hooks; SMS sending is replaced by stdout.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {

    static final int IXVOLIO = 0, FACEBOOK = 2, GOOGLE_PLUS = 4, TOKEN = 5, DEVICE = 6;

    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String OK = "Thành công";
    private static final String BAD_SESSION = "Phiên đăng nhập không hợp lệ.";
    private static final String TAKEN = "Tên tài khoản đã tồn tại.";
    private static final String BAD_EMAIL = "Email sai định dạng.";
    private static final String BAD_PHONE = "Số điện thoại không hợp lệ.";
    private static final String CODE_SENT = "Mã xác nhận đã được gửi.";
    private static final String RENAME_FIRST = "Bạn phải đổi tên tài khoản trước.";

    private static final Object[][] SMS_TELCOS = {{"Viettel", 8785}, {"Mobifone", 8785}};
    private static final int[] SMS_PRICES = {10000, 20000};
    private static final String[] CARD_TELCOS = {"Viettel", "Vinaphone"};
    private static final int[] CARD_PRICES = {10000, 50000};
    private static final Object[][] IAP_ITEMS = {{"gold_100", 22000, 100}};

    static final class User {
        long id;
        String username, password, name = "", email = "", birthday = "", personalIdentity = "", avatarUrl = "";
        String showTel = "0", phone = "", pendingPhone, pendingCode;
        int gender, provider;
        boolean canUpdateUsername, requireInitPassword;
        long lastSignin;
        final Map<Integer, String> social = new TreeMap<>();
    }

    record Reply(int status, String type, byte[] data) {}

    interface Route {
        Reply run(User u, Map<String, String> q, JSONObject b) throws Exception;
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final byte[] png;
    private final Map<String, Route> open = new HashMap<>(), authed = new HashMap<>();

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private long nextId = 1000;
    private final Map<String, Object> config = new LinkedHashMap<>();
    private final Map<String, Integer> cards = new HashMap<>();
    private final Map<String, Integer> receipts = new HashMap<>();
    private final List<JSONObject> trackings = new ArrayList<>();
    private final List<JSONObject> pushRegistrations = new ArrayList<>();
    private final List<Map<String, String>> paymentRequests = new ArrayList<>();

    public AccountServer(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            png = placeholderPng();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        String base = "http://" + address();
        config.put("event_url", base + "/web/events");
        config.put("game_url", base + "/web/games");
        config.put("transfer_rate", "100 VND = 1 Xu");
        config.put("forget_password_popup", "MK [username]:8088");
        config.put("cpp", "Số điện thoại đã được cập nhật. Liên hệ hỗ trợ để thay đổi.");
        config.put("sp0", "1900 1234");
        config.put("svh", true);
        try {
            config.put("ads", new JSONArray().put(new JSONObject()
                    .put("image_url", base + "/ads/1.png").put("url", base + "/web/ads/1")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        routes();
    }

    public static void main(String[] args) {
        AccountServer s = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        s.start();
        System.out.println("Stub server on " + s.address());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String address() {
        return "127.0.0.1:" + getPort();
    }

    // ---- test hooks ----

    public synchronized void addCard(String telco, String series, String code, int amount) {
        cards.put(cardKey(telco, series, code), amount);
    }

    public synchronized void addReceipt(String receipt, int amount) {
        receipts.put(receipt, amount);
    }

    public synchronized void setShowTel(String username, boolean show) {
        User u = byName(username);
        if (u == null) {
            throw new IllegalArgumentException("no user " + username);
        }
        u.showTel = show ? "1" : "0";
    }

    public synchronized void setConfigValue(String key, Object value) {
        config.put(key, value);
    }

    public synchronized String lastPhoneCode(String username) {
        User u = byName(username);
        return u == null ? null : u.pendingCode;
    }

    public synchronized List<JSONObject> trackings() {
        return new ArrayList<>(trackings);
    }

    public synchronized List<JSONObject> pushRegistrations() {
        return new ArrayList<>(pushRegistrations);
    }

    /** The query of each payment config request. */
    public synchronized List<Map<String, String>> paymentRequests() {
        return new ArrayList<>(paymentRequests);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), parseForm(ex.getRequestURI().getRawQuery()), body);
        } catch (Exception e) {
            r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.data().length == 0 ? -1 : r.data().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.data());
        }
    }

    private synchronized Reply route(String method, String path, Map<String, String> q, String body) throws Exception {
        if (method.equals("GET") && path.startsWith("/ads/") && path.endsWith(".png")) {
            return new Reply(200, "image/png", png);
        }
        if (method.equals("GET") && path.startsWith("/web/")) {
            String p = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            return new Reply(200, "text/html; charset=utf-8",
                    ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p + "</title></head><body><h1>"
                            + p + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        if (method.equals("GET") && path.equals("/ipconf.txt")) {
            String s = new JSONObject().put("ip", "127.0.0.1").put("port", getPort()).toString();
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
        if (method.equals("POST") && path.equals("/game/auth")) {
            return gameAuth(parseForm(body));
        }
        String key = method + " " + path;
        Route pub = open.get(key), priv = authed.get(key);
        if (pub == null && priv == null) {
            JSONObject o = new JSONObject().put("code", 404).put("message", "Không tìm thấy.");
            return new Reply(404, JSON_TYPE, o.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (q.getOrDefault("app_token", "").isEmpty()) {
            return reply(400, "Ứng dụng không hợp lệ.");
        }
        JSONObject b;
        try {
            b = body.isBlank() ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            return reply(400, "Dữ liệu không hợp lệ.");
        }
        if (pub != null) {
            return pub.run(null, q, b);
        }
        User u = tokens.get(q.get("user_token"));
        return u == null ? reply(401, BAD_SESSION) : priv.run(u, q, b);
    }

    private void routes() {
        open.put("POST /config", (u, q, b) -> configReply());
        open.put("POST /user/signup", (u, q, b) -> signup(b));
        open.put("POST /user/signin", (u, q, b) -> signin(b));
        open.put("POST /user/password/forget", (u, q, b) -> forgetPassword(b));
        authed.put("GET /user/profile", (u, q, b) -> reply(200, OK, "user", userJson(u, q.get("user_token"))));
        authed.put("POST /user/profile/update", (u, q, b) -> updateProfile(u, b));
        authed.put("POST /user/email", (u, q, b) -> updateEmail(u, b));
        authed.put("POST /user/username", (u, q, b) -> updateUsername(u, b));
        authed.put("POST /user/password/change", (u, q, b) -> changePassword(u, b));
        authed.put("POST /user/password/init", (u, q, b) -> initPassword(u, b));
        authed.put("POST /user/password/verify", (u, q, b) -> u.password != null
                && u.password.equalsIgnoreCase(b.optString("password"))
                ? reply(200, OK) : reply(400, "Mật khẩu không đúng."));
        authed.put("POST /user/phone/update", (u, q, b) -> updatePhone(u, b));
        authed.put("GET /user/phone/resend", (u, q, b) -> resendCode(u));
        authed.put("GET /user/phone/verify", (u, q, b) -> verifyPhone(u, q));
        authed.put("POST /user/social/connect", (u, q, b) -> connect(u, b));
        authed.put("POST /user/social/unlink", (u, q, b) -> unlink(u, b));
        authed.put("POST /payment/settings", (u, q, b) -> {
            paymentRequests.add(q);
            return paymentSettings();
        });
        authed.put("POST /payment/card", (u, q, b) -> card(b));
        authed.put("POST /payment/iap", (u, q, b) -> iap(b));
        authed.put("POST /tracking", (u, q, b) -> {
            trackings.add(record(u, q, b));
            return reply(200, OK);
        });
        authed.put("POST /push/register", (u, q, b) -> {
            removePush(u, b.optString("reg_id"));
            pushRegistrations.add(record(u, q, b));
            return reply(200, OK);
        });
        authed.put("POST /push/unregister", (u, q, b) -> {
            removePush(u, b.optString("reg_id"));
            return reply(200, OK);
        });
    }

    // ---- account ----

    private Reply signup(JSONObject b) throws JSONException {
        int provider = b.optInt("provider", IXVOLIO);
        String name = b.optString("username").trim();
        User u;
        if (provider == IXVOLIO) {
            String password = b.optString("password");
            if (name.isEmpty() || password.isEmpty()) {
                return reply(400, "Vui lòng nhập tên tài khoản và mật khẩu.");
            }
            if (byName(name) != null) {
                return reply(400, TAKEN);
            }
            u = newUser(name, b);
            u.password = md5(password);
        } else if (provider == FACEBOOK || provider == GOOGLE_PLUS || provider == DEVICE) {
            if (name.isEmpty()) {
                return reply(400, "Thiếu thông tin đăng nhập.");
            }
            u = bySocial(provider, name);
            if (u == null) {
                String prefix = provider == FACEBOOK ? "fb" : provider == GOOGLE_PLUS ? "gg" : "device_";
                String username = prefix + name;
                for (int i = 2; byName(username) != null; i++) {
                    username = prefix + name + "_" + i;
                }
                u = newUser(username, b);
                u.canUpdateUsername = true;
                u.requireInitPassword = true;
                u.social.put(provider, name);
            }
        } else {
            return reply(400, "Phương thức đăng nhập không được hỗ trợ.");
        }
        return signedIn(u, provider);
    }

    private Reply signin(JSONObject b) throws JSONException {
        int provider = b.optInt("provider", IXVOLIO);
        String name = b.optString("username").trim(), password = b.optString("password");
        if (provider == TOKEN) {
            User u = tokens.get(password);
            return u != null && String.valueOf(u.id).equals(name)
                    ? signedIn(u, u.provider) : reply(401, "Phiên đăng nhập đã hết hạn.");
        }
        if (provider != IXVOLIO) {
            return signup(b);
        }
        User u = byName(name);
        if (u == null) {
            return reply(404, "Tài khoản không tồn tại.");
        }
        if (u.password == null || !u.password.equals(md5(password))) {
            return reply(401, "Sai mật khẩu.");
        }
        return signedIn(u, IXVOLIO);
    }

    private Reply signedIn(User u, int provider) throws JSONException {
        String token = newToken();
        tokens.put(token, u);
        u.provider = provider;
        u.lastSignin = System.currentTimeMillis();
        return reply(200, OK, "users", new JSONArray().put(userJson(u, token)));
    }

    private Reply forgetPassword(JSONObject b) throws JSONException {
        User u = byName(b.optString("username").trim());
        if (u == null) {
            return reply(404, "Tài khoản không tồn tại.");
        }
        if (u.phone.isEmpty()) {
            return reply(400, "Tài khoản chưa đăng ký số điện thoại.");
        }
        String password = String.format("%08d", random.nextInt(100_000_000));
        u.password = md5(password);
        u.requireInitPassword = false;
        System.out.println("SMS to " + u.phone + ": new password for " + u.username + ": " + password);
        return reply(200, "Mật khẩu mới đã được gửi tới số điện thoại của bạn.");
    }

    private Reply updateProfile(User u, JSONObject b) throws JSONException {
        String email = b.optString("email"), phone = b.optString("phone");
        if (b.has("email") && !email.isEmpty() && !isEmail(email)) {
            return reply(400, BAD_EMAIL);
        }
        if (b.has("phone") && !phone.isEmpty() && !isPhone(phone)) {
            return reply(400, BAD_PHONE);
        }
        u.name = b.has("name") ? b.optString("name") : u.name;
        u.birthday = b.has("birthday") ? b.optString("birthday") : u.birthday;
        u.personalIdentity = b.has("personal_identity") ? b.optString("personal_identity") : u.personalIdentity;
        u.gender = b.optInt("gender", u.gender);
        u.email = b.has("email") ? email : u.email;
        u.phone = b.has("phone") ? phone : u.phone;
        return reply(200, OK);
    }

    private Reply updateEmail(User u, JSONObject b) throws JSONException {
        String email = b.optString("email").trim();
        if (!isEmail(email)) {
            return reply(400, BAD_EMAIL);
        }
        u.email = email;
        return reply(200, OK);
    }

    private Reply updateUsername(User u, JSONObject b) throws JSONException {
        String name = b.optString("username").trim();
        if (!u.canUpdateUsername) {
            return reply(400, "Bạn chỉ được đổi tên tài khoản một lần.");
        }
        if (name.isEmpty()) {
            return reply(400, "Vui lòng nhập tên tài khoản.");
        }
        User other = byName(name);
        if (other != null && other != u) {
            return reply(400, TAKEN);
        }
        u.username = name;
        u.canUpdateUsername = false;
        return reply(200, OK);
    }

    private Reply changePassword(User u, JSONObject b) throws JSONException {
        if (u.password == null || !u.password.equalsIgnoreCase(b.optString("old_password"))) {
            return reply(400, "Mật khẩu hiện tại không đúng.");
        }
        String password = b.optString("new_password");
        if (password.isEmpty()) {
            return reply(400, "Vui lòng nhập mật khẩu mới.");
        }
        u.password = md5(password);
        return reply(200, OK);
    }

    private Reply initPassword(User u, JSONObject b) throws JSONException {
        if (u.password != null && !u.requireInitPassword) {
            return reply(400, "Tài khoản đã có mật khẩu.");
        }
        String password = b.optString("password");
        if (password.isEmpty()) {
            return reply(400, "Vui lòng nhập mật khẩu.");
        }
        u.password = md5(password);
        u.requireInitPassword = false;
        return reply(200, OK);
    }

    private Reply updatePhone(User u, JSONObject b) throws JSONException {
        if (!u.phone.isEmpty()) {
            return reply(400, String.valueOf(config.get("cpp")));
        }
        String phone = b.optString("phone").trim();
        if (!isPhone(phone)) {
            return reply(400, BAD_PHONE);
        }
        u.pendingPhone = phone;
        sendCode(u);
        return reply(200, CODE_SENT);
    }

    private Reply resendCode(User u) throws JSONException {
        if (u.pendingPhone == null) {
            return reply(400, "Chưa có số điện thoại chờ xác nhận.");
        }
        sendCode(u);
        return reply(200, CODE_SENT);
    }

    private void sendCode(User u) {
        u.pendingCode = String.format("%06d", random.nextInt(1_000_000));
        System.out.println("SMS to " + u.pendingPhone + ": code " + u.pendingCode);
    }

    private Reply verifyPhone(User u, Map<String, String> q) throws JSONException {
        if (u.pendingPhone == null || !u.pendingPhone.equals(q.getOrDefault("phone", "").trim())
                || !u.pendingCode.equals(q.getOrDefault("code", "").trim())) {
            return reply(400, "Mã xác nhận không đúng.");
        }
        u.phone = u.pendingPhone;
        u.pendingPhone = null;
        u.pendingCode = null;
        return reply(200, OK);
    }

    private Reply connect(User u, JSONObject b) throws JSONException {
        int provider = b.optInt("provider", FACEBOOK);
        String id = b.optString("username").trim(), label = socialLabel(provider);
        if (label == null || id.isEmpty()) {
            return reply(400, "Phương thức liên kết không được hỗ trợ.");
        }
        if (u.canUpdateUsername) {
            return reply(400, RENAME_FIRST);
        }
        User other = bySocial(provider, id);
        if (other != null && other != u) {
            return reply(400, "Tài khoản " + label + " đã được liên kết với tài khoản khác.");
        }
        u.social.put(provider, id);
        return reply(200, OK);
    }

    private Reply unlink(User u, JSONObject b) throws JSONException {
        int provider = b.optInt("provider", FACEBOOK);
        String label = socialLabel(provider);
        if (label == null) {
            return reply(400, "Phương thức liên kết không được hỗ trợ.");
        }
        if (u.canUpdateUsername) {
            return reply(400, RENAME_FIRST);
        }
        if (!b.optString("username").trim().equals(u.social.get(provider))) {
            return reply(400, "Tài khoản " + label + " chưa được liên kết.");
        }
        if (u.password == null) {
            return reply(400, "Vui lòng tạo mật khẩu trước khi hủy liên kết.");
        }
        u.social.remove(provider);
        return reply(200, OK);
    }

    // ---- config, payment, tracking ----

    private Reply configReply() throws JSONException {
        JSONObject c = new JSONObject();
        for (Map.Entry<String, Object> e : config.entrySet()) {
            c.put(e.getKey(), JSONObject.wrap(e.getValue()));
        }
        return reply(200, OK, "config", c);
    }

    private Reply paymentSettings() throws JSONException {
        JSONArray pss = new JSONArray(), pcd = new JSONArray(), iap = new JSONArray();
        for (Object[] telco : SMS_TELCOS) {
            JSONArray sms = new JSONArray();
            for (int price : SMS_PRICES) {
                sms.put(new JSONObject().put("price", price).put("gold", gold(price))
                        .put("phone", telco[1]).put("message", "NAP [username] " + price));
            }
            pss.put(new JSONObject().put("name", telco[0]).put("sms", sms));
        }
        for (String telco : CARD_TELCOS) {
            JSONArray info = new JSONArray();
            for (int price : CARD_PRICES) {
                info.put(new JSONObject().put("price", price).put("gold", gold(price)));
            }
            pcd.put(new JSONObject().put("name", telco).put("info", info));
        }
        for (Object[] item : IAP_ITEMS) {
            iap.put(new JSONObject().put("product_id", item[0]).put("price", item[1]).put("gold", item[2] + " Xu"));
        }
        return reply(200, OK, "config", new JSONObject().put("pss", pss).put("pcd", pcd).put("iap_items", iap));
    }

    private Reply card(JSONObject b) throws JSONException {
        Integer amount = cards.remove(cardKey(b.optString("card_type"), b.optString("card_series").trim(),
                b.optString("card_code").trim()));
        return amount == null ? reply(400, "Thẻ không hợp lệ hoặc đã được sử dụng.", "amount", 0)
                : reply(200, "Nạp thẻ thành công " + amount + " VND.", "amount", amount);
    }

    private Reply iap(JSONObject b) throws JSONException {
        Integer amount = receipts.remove(b.optString("receipt_data"));
        return amount == null ? reply(400, "Giao dịch không hợp lệ.", "amount", 0)
                : reply(200, "Giao dịch thành công " + amount + " VND.", "amount", amount);
    }

    private JSONObject record(User u, Map<String, String> q, JSONObject b) throws JSONException {
        return new JSONObject(b.toString()).put("user_token", q.get("user_token")).put("user_id", u.id);
    }

    private void removePush(User u, String regId) {
        pushRegistrations.removeIf(r -> r.optLong("user_id") == u.id && r.optString("reg_id").equals(regId));
    }

    private Reply gameAuth(Map<String, String> form) throws JSONException {
        User u = form.getOrDefault("app_token", "").isEmpty() ? null : tokens.get(form.get("sessionid"));
        JSONObject o = u == null ? new JSONObject().put("error", "invalid session")
                : new JSONObject().put("userId", String.valueOf(u.id)).put("sessionid", newToken());
        return new Reply(u == null ? 401 : 200, JSON_TYPE, o.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private User newUser(String username, JSONObject b) {
        User u = new User();
        u.id = nextId++;
        u.username = username;
        u.name = b.optString("name");
        u.email = b.optString("email");
        u.avatarUrl = b.optString("avatar_url");
        users.put(u.id, u);
        return u;
    }

    private User byName(String username) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(username)) {
                return u;
            }
        }
        return null;
    }

    private User bySocial(int provider, String id) {
        for (User u : users.values()) {
            if (id.equals(u.social.get(provider))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject userJson(User u, String token) throws JSONException {
        JSONArray connect = new JSONArray();
        for (int p : u.social.keySet()) {
            if (p != DEVICE) {
                connect.put(p);
            }
        }
        return new JSONObject().put("id", u.id).put("username", u.username).put("user_token", token)
                .put("show_tel", u.showTel).put("phone", u.phone).put("name", u.name).put("email", u.email)
                .put("birthday", u.birthday).put("personal_identity", u.personalIdentity).put("gender", u.gender)
                .put("provider", u.provider).put("avatar_url", u.avatarUrl)
                .put("can_update_username", u.canUpdateUsername).put("require_init_password", u.requireInitPassword)
                .put("connect", connect).put("last_signin_time", u.lastSignin);
    }

    private static Reply reply(int code, String message, Object... extra) throws JSONException {
        JSONObject o = new JSONObject().put("code", code).put("message", message);
        for (int i = 0; i < extra.length; i += 2) {
            o.put((String) extra[i], extra[i + 1]);
        }
        return new Reply(200, JSON_TYPE, o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String socialLabel(int provider) {
        return provider == FACEBOOK ? "Facebook" : provider == GOOGLE_PLUS ? "Google" : null;
    }

    private static String gold(int price) {
        return price / 100 + " Xu";
    }

    private static String cardKey(String telco, String series, String code) {
        return telco.trim().toLowerCase(Locale.ROOT) + "\n" + series + "\n" + code;
    }

    private static boolean isEmail(String s) {
        return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static boolean isPhone(String s) {
        return s.matches("\\+?\\d{8,15}");
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return m;
    }

    private static byte[] placeholderPng() throws IOException {
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 64, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
