// Stands in for the app's backend servers (API, SMS gateway, picture, file, video and web hosts).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's servers, which can't be had here: the API at http://api.service.example
 * (with the SMS gateway, whose messages go to System.out) and the picture, file, video and web
 * hosts named in data.json. The JVM's http.proxyHost/http.proxyPort settings send the app's
 * plain-http requests here. Content comes from data.json; accounts, codes, tokens, counts,
 * clicks and favourites live in memory and start afresh with every start().
 */
public class Backend {
    private static final int PAGE_SIZE = 5;
    private static final long CODE_LIFE = 10 * 60 * 1000L;
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final Map<String, Integer> RANGES = Map.of("all", Integer.MAX_VALUE, "week", 7, "month", 31, "year", 365);
    private static final Pattern URL = Pattern.compile("http://[^\\s\"'<>]+");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Backend current;

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final long started = System.currentTimeMillis();
    private final JsonObject data;
    private final Map<String, Account> accounts = new HashMap<>();  // by phone
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();        // by phone + "/" + type
    private final Set<String> verified = new HashSet<>();           // phones that passed /auth/verify-code
    private final Map<String, JsonObject> files = new HashMap<>();  // URL path -> the data item naming it

    private static class Account {
        String phone, password, token;
        Map<String, String> profile;
        int readDuration;
        final Set<String> favorites = new LinkedHashSet<>();
        final Map<String, Long> clicks = new HashMap<>();
    }

    private static class Code {
        final String value;
        long sent = System.currentTimeMillis();
        boolean used;
        Code(String value) { this.value = value; }
        boolean expired() { return System.currentTimeMillis() - sent > CODE_LIFE; }
    }

    public static synchronized int start(int port) {
        stop();
        try {
            current = new Backend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return current.server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (current != null) {
            current.server.stop(0);
            current.pool.shutdownNow();
            current = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** The last code sent to that phone for that purpose ("1" register/change phone, "2" reset), or null. */
    public static synchronized String code(String phone, String type) {
        if (current == null) return null;
        synchronized (current) {
            Code c = current.codes.get(phone + "/" + type);
            return c == null ? null : c.value;
        }
    }

    /** Makes every code sent so far expired. */
    public static synchronized void expireCodes() {
        if (current == null) return;
        synchronized (current) {
            for (Code c : current.codes.values()) c.sent = 0;
        }
    }

    /** The token issued at that account's last login, or null. */
    public static synchronized String token(String phone) {
        if (current == null) return null;
        synchronized (current) {
            Account a = current.accounts.get(phone);
            return a == null ? null : a.token;
        }
    }

    private Backend(int port) throws IOException {
        String path = System.getProperty("backend.data", "stubs/server/data.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), UTF_8)).getAsJsonObject();
        for (JsonObject u : list("users")) {
            Account a = new Account();
            a.phone = str(u, "username", null);
            a.password = str(u, "password", null);
            a.readDuration = u.has("read_duration") ? u.get("read_duration").getAsInt() : 0;
            if (u.has("profile")) {
                a.profile = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> f : u.getAsJsonObject("profile").entrySet()) a.profile.put(f.getKey(), f.getValue().getAsString());
            }
            if (u.has("favorites")) for (JsonElement f : u.getAsJsonArray("favorites")) a.favorites.add(f.getAsString());
            accounts.put(a.phone, a);
        }
        index(data, null);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Registers every http address in the data under its path, with the item that names it. */
    private void index(JsonElement e, JsonObject owner) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) index(m.getValue(), e.getAsJsonObject());
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) index(x, owner);
        } else if (e.isJsonPrimitive()) {
            Matcher m = URL.matcher(e.getAsString());
            while (m.find()) files.putIfAbsent(URI.create(m.group()).getPath(), owner);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            Map<String, String> p = new HashMap<>();
            parse(uri.getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            Object answer;
            synchronized (this) {
                answer = api(path, p);
            }
            if (answer != null) send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(UTF_8));
            else if (files.containsKey(path)) file(ex, path);
            else send(ex, 404, "application/json; charset=utf-8", GSON.toJson(status(404, "没有这个地址")).getBytes(UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "server error".getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object api(String path, Map<String, String> p) {
        Account u = tokens.get(p.get("token"));
        switch (path) {
            case "/auth/send": return sendCode(p.get("username"), p.get("type"));
            case "/auth/verify-code": return verifyCode(p.get("username"), p.get("verifyCode"));
            case "/auth/register-meeting": return register(p.get("username"), p.get("verifyCode"), p.get("password"));
            case "/auth/password": return setPassword(p.get("username"), p.get("password"), p.get("password_confirmation"));
            case "/auth/register": return registerProfile(p);
            case "/auth/login": return login(p.get("username"), p.get("password"));
            case "/auth/forget-password": return resetPassword(p.get("username"), p.get("password"), p.get("password_confirmation"));
            case "/user": return u == null ? denied() : ok(map("username", u.phone, "profile", u.profile));
            case "/user/save": return u == null ? denied() : saveProfile(u, p);
            case "/user/change": return u == null ? denied() : changePassword(u, p);
            case "/user/change-phone": return u == null ? denied() : changePhone(u, p.get("phone"), p.get("verifyCode"));
            case "/area/province": return areas(null, null);
            case "/area/city": return areas(p.get("name"), null);
            case "/area/region": return areas(null, p.get("city_name"));
            case "/common/default-info-list": return u == null ? denied() : ok(modules());
            case "/common/module-click-event": return u == null ? denied() : click(u, p.get("module_name"));
            case "/common/check-module-content-updated": return u == null ? denied() : ok(updated(u));
            case "/common/get-home-list": return u == null ? denied() : ok(data.get("organizations"));
            case "/common/get-ngo-list": return u == null ? denied() : ok(data.get("ngos"));
            case "/common/check-update": return ok(data.get("update"));
            case "/carousel/list": return ok(data.get("carousel"));
            case "/advert/advert-url":
                return "start_advert".equals(p.get("advert_type")) && data.has("start_advert") ? ok(data.get("start_advert")) : status(200, "暂无广告");
            case "/article/category": return ok(categories(""));
            case "/article/category-children": return ok(categories(p.get("id")));
            case "/article/list": return u == null ? denied() : paged(articles(p.get("id")), p);
            case "/article/info": return articleInfo(p.get("id"));
            case "/article/search-list": return meetingMaterials(p);
            case "/article/check-manual": return manual(p.get("id"));
            case "/guide/list": return paged(guides("all"), p);
            case "/guide/search-time":
                List<Object> guides = guides(p.get("type"));
                return guides == null ? status(400, "筛选类型有误") : paged(guides, p);
            case "/guide/info": return guideInfo(p.get("id"));
            case "/guide/add-share_count": return guideShare(p.get("id"));
            case "/training/training-list": return u == null ? denied() : paged(articles(str(find("modules", "module_name", "module_heart"), "category_id", "")), p);
            case "/magazine/list": return magazines(p);
            case "/ejournal/store": return u == null ? denied() : paged(ejournals(""), p);
            case "/ejournal/search": return u == null ? denied() : paged(ejournals(p.get("keyword")), p);
            case "/ejournal/read-duration": return u == null ? denied() : ok(map("read_duration", u.readDuration));
            case "/ejournal/read": return u == null ? denied() : readDuration(u, p.get("read_duration"));
            case "/observation/article-list": return u == null ? denied() : paged(observations(), p);
            case "/observation/favorites-list": return u == null ? status(402, "请先登录") : favorites(u, p.get("size"));
            default: return null;
        }
    }

    // ---- accounts and codes ----

    private Object sendCode(String phone, String type) {
        if (!phoneOk(phone)) return status(403, "手机号格式有误");
        if (!"1".equals(type) && !"2".equals(type)) return status(400, "验证码类型有误");
        if ("1".equals(type) && accounts.containsKey(phone)) return status(401, "该手机号已注册");
        if ("2".equals(type) && !accounts.containsKey(phone)) return status(401, "该手机号未注册");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone + "/" + type, new Code(code));
        System.out.println("[SMS] to " + phone + " (type " + type + "): verification code " + code + ", valid for 10 minutes");
        return status(200, "发送成功");
    }

    /** 200 and the code used up, 502 wrong (or none, or used), 501 expired. */
    private int useCode(String phone, String type, String given) {
        Code c = codes.get(phone + "/" + type);
        if (c == null || c.used || !c.value.equals(given)) return 502;
        if (c.expired()) return 501;
        c.used = true;
        return 200;
    }

    private Object codeStatus(int result) {
        return status(result, result == 501 ? "验证码已过期" : "验证码错误");
    }

    private Object verifyCode(String phone, String given) {
        int result = 502;
        for (String type : new String[]{"2", "1"}) {
            result = useCode(phone, type, given);
            if (result != 502) break;
        }
        if (result != 200) return codeStatus(result);
        verified.add(phone);
        return status(200, "验证成功");
    }

    private Object register(String phone, String given, String password) {
        if (!phoneOk(phone)) return status(403, "手机号格式有误");
        if (accounts.containsKey(phone)) return status(401, "手机号已经存在");
        if (!passwordOk(password)) return status(400, "密码只能是字母,数字,下划线");
        int result = useCode(phone, "1", given);
        if (result != 200) return codeStatus(result);
        account(phone).password = password;
        return status(200, "注册成功");
    }

    private Account account(String phone) {
        Account a = accounts.get(phone);
        if (a == null) {
            a = new Account();
            a.phone = phone;
            accounts.put(phone, a);
        }
        return a;
    }

    private Object setPassword(String phone, String password, String confirmation) {
        if (!passwordOk(password) || !password.equals(confirmation)) return status(401, "密码只能是字母,数字,下划线");
        if (!verified.remove(phone)) return status(403, "请先验证手机号");
        account(phone).password = password;
        return status(200, "设置密码成功");
    }

    private Object registerProfile(Map<String, String> p) {
        for (String k : new String[]{"username", "realname", "organization", "identity"}) {
            if (p.get(k) == null || p.get(k).trim().isEmpty()) return status(403, "请填写完整信息");
        }
        if (!p.get("identity").matches("[0-3]")) return status(403, "身份类型有误");
        Account a = accounts.get(p.get("username"));
        if (a == null) return status(404, "用户不存在");
        if (a.profile == null) a.profile = new LinkedHashMap<>();
        for (String k : new String[]{"identity", "realname", "organization"}) a.profile.put(k, p.get(k).trim());
        return status(200, "保存成功");
    }

    private Object login(String phone, String password) {
        Account a = accounts.get(phone);
        if (a == null) return status(404, "用户不存在");
        if (a.password == null || !a.password.equals(password)) return status(401, "手机号或密码输入有误");
        StringBuilder t = new StringBuilder();
        String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < 32; i++) t.append(letters.charAt(RANDOM.nextInt(letters.length())));
        a.token = t.toString();
        tokens.put(a.token, a);
        return ok(map("token", a.token));
    }

    private Object resetPassword(String phone, String password, String confirmation) {
        if (!passwordOk(password) || !password.equals(confirmation)) return status(401, "密码只能是字母,数字,下划线");
        if (!accounts.containsKey(phone)) return status(404, "用户不存在");
        if (!verified.remove(phone)) return status(403, "请先验证手机号");
        accounts.get(phone).password = password;
        return status(200, "重置密码成功");
    }

    private Object saveProfile(Account u, Map<String, String> p) {
        if (u.profile == null) u.profile = new LinkedHashMap<>();
        for (String k : new String[]{"sex", "realname", "province", "city", "region", "organization"}) {
            if (p.get(k) != null) u.profile.put(k, p.get(k));
        }
        return status(200, "修改成功");
    }

    private Object changePassword(Account u, Map<String, String> p) {
        if (!u.password.equals(p.get("old_password"))) return status(401, "请输入正确的原始密码");
        String password = p.get("password");
        if (!passwordOk(password) || !password.equals(p.get("password_confirmation"))) return status(400, "密码只能是字母,数字,下划线");
        u.password = password;
        return status(200, "修改成功");
    }

    private Object changePhone(Account u, String phone, String given) {
        if (accounts.containsKey(phone)) return status(401, "该手机号已注册");
        int result = useCode(phone, "1", given);
        if (result != 200) return codeStatus(result);
        accounts.remove(u.phone);
        u.phone = phone;
        accounts.put(phone, u);
        return status(200, "修改成功");
    }

    private Object readDuration(Account u, String value) {
        int seconds = num(value, -1);
        if (seconds < 0) return status(400, "阅读时长有误");
        u.readDuration = seconds;
        return status(200, "保存成功");
    }

    // ---- home screen ----

    private List<Object> modules() {
        List<Object> rows = new ArrayList<>();
        for (JsonObject m : list("modules")) {
            rows.add(map("module_name", str(m, "module_name", ""), "type", str(m, "type", ""), "url", str(m, "url", ""),
                    "category_id", str(m, "category_id", ""), "name", str(m, "name", ""), "image_url", str(m, "image_url", "")));
        }
        return rows;
    }

    private Object click(Account u, String name) {
        if (!"module_center".equals(name) && find("modules", "module_name", name) == null) return status(404, "没有这个栏目");
        u.clicks.put(name, System.currentTimeMillis());
        return status(200, "ok");
    }

    /** module_center until its first click, and every module whose content is newer than the user's last click on it. */
    private List<String> updated(Account u) {
        List<String> names = new ArrayList<>();
        if (!u.clicks.containsKey("module_center")) names.add("module_center");
        for (JsonObject m : list("modules")) {
            if (!m.has("content_age_days")) continue;
            long content = started - m.get("content_age_days").getAsLong() * DAY;
            Long click = u.clicks.get(str(m, "module_name", ""));
            if (click == null || content > click) names.add(str(m, "module_name", ""));
        }
        return names;
    }

    /** Province names as [{"name":..}]; with a province, its city names; with a city, its region names. */
    private Object areas(String province, String city) {
        List<Object> rows = new ArrayList<>();
        for (JsonObject p : list("areas")) {
            if (province == null && city == null) rows.add(map("name", str(p, "name", "")));
            for (JsonElement c : p.getAsJsonArray("cities")) {
                JsonObject co = c.getAsJsonObject();
                if (str(p, "name", "").equals(province)) rows.add(str(co, "name", ""));
                if (str(co, "name", "").equals(city)) {
                    for (JsonElement r : co.getAsJsonArray("regions")) rows.add(r.getAsString());
                    return rows;
                }
            }
        }
        return rows;
    }

    // ---- articles, meeting, guides ----

    private List<Object> categories(String parent) {
        List<Object> rows = new ArrayList<>();
        for (JsonObject c : list("categories")) {
            if (!str(c, "parent_id", "").equals(parent)) continue;
            rows.add(map("id", str(c, "id", ""), "name", str(c, "name", ""), "url", str(c, "url", ""),
                    "description", str(c, "description", ""), "image", str(c, "image", "")));
        }
        return rows;
    }

    private List<Object> articles(String category) {
        List<Object> rows = new ArrayList<>();
        for (JsonObject a : byAge(list("articles"))) {
            if (!str(a, "category_id", "").equals(category)) continue;
            rows.add(map("id", str(a, "id", ""), "title", str(a, "title", ""), "view_count", a.get("view_count").getAsInt(),
                    "human_date", humanDate(a), "cover_type", str(a, "cover_type", "none"), "cover_url", str(a, "cover_url", ""),
                    "cover_url_list", a.has("cover_url_list") ? a.get("cover_url_list") : new ArrayList<>()));
        }
        return rows;
    }

    private Object articleInfo(String id) {
        JsonObject a = find("articles", "id", id);
        if (a == null) return status(404, "文章不存在");
        Map<String, Object> d = map("id", str(a, "id", ""), "title", str(a, "title", ""), "author", str(a, "author", ""),
                "content", str(a, "content", ""), "view_count", bump(a, "view_count"), "human_date", humanDate(a),
                "cover_url", str(a, "cover_url", ""));
        if (a.has("video_url")) {
            d.put("video_url", str(a, "video_url", ""));
            d.put("video_intro", str(a, "video_intro", ""));
        }
        return ok(d);
    }

    private Object meetingMaterials(Map<String, String> p) {
        JsonObject category = find("categories", "id", p.get("id"));
        if (category != null && category.has("closed")) return map("status_code", "201", "message", str(category, "closed", ""));
        List<Object> rows = new ArrayList<>();
        for (JsonObject m : list("meeting_materials")) {
            if (str(m, "category_id", "").equals(p.get("id")) && str(m, "title", "").contains(keyword(p))) rows.add(enclosureRow(m));
        }
        return paged(rows, p);
    }

    private Object manual(String id) {
        JsonObject m = find("manuals", "id", id);
        if (m == null) return status(404, "暂无参会手册");
        return ok(map("enclosure_version", str(m, "enclosure_version", ""), "enclosure", str(m, "enclosure", "")));
    }

    private Object magazines(Map<String, String> p) {
        List<Object> rows = new ArrayList<>();
        for (JsonObject m : list("magazines")) {
            if (str(m, "title", "").contains(keyword(p))) rows.add(enclosureRow(m));
        }
        return paged(rows, p);
    }

    private static Map<String, Object> enclosureRow(JsonObject m) {
        return map("id", str(m, "id", ""), "title", str(m, "title", ""), "author", str(m, "author", ""), "enclosure", str(m, "enclosure", ""));
    }

    /** Guide rows newest first within the time range: "all", "week", "month" or "year"; null for another type. */
    private List<Object> guides(String type) {
        Integer days = RANGES.get(type == null || type.isEmpty() ? "all" : type);
        if (days == null) return null;
        List<Object> rows = new ArrayList<>();
        for (JsonObject g : byAge(list("guides"))) {
            if (g.get("age_days").getAsInt() > days) continue;
            rows.add(map("id", str(g, "id", ""), "title", str(g, "title", ""), "view_count", str(g, "view_count", "0"),
                    "author", str(g, "author", ""), "cover_url", str(g, "cover_url", ""), "date", date(g)));
        }
        return rows;
    }

    private Object guideInfo(String id) {
        JsonObject g = find("guides", "id", id);
        if (g == null) return status(404, "文章不存在");
        return ok(map("id", str(g, "id", ""), "title", str(g, "title", ""), "author", str(g, "author", ""),
                "content", str(g, "content", ""), "date", date(g), "view_count", String.valueOf(bump(g, "view_count")),
                "share_count", str(g, "share_count", "0"), "cover_url", str(g, "cover_url", "")));
    }

    private Object guideShare(String id) {
        JsonObject g = find("guides", "id", id);
        if (g == null) return status(404, "文章不存在");
        return ok(map("id", str(g, "id", ""), "share_count", String.valueOf(bump(g, "share_count"))));
    }

    // ---- e-journals and observation videos ----

    private List<Object> ejournals(String keyword) {
        List<Object> rows = new ArrayList<>();
        for (JsonObject e : list("ejournals")) {
            if (!str(e, "name", "").contains(keyword == null ? "" : keyword.trim())) continue;
            rows.add(map("id", str(e, "id", ""), "name", str(e, "name", ""), "cover_url", str(e, "cover_url", ""), "file_url", str(e, "file_url", "")));
        }
        return rows;
    }

    private List<Object> observations() {
        List<Object> rows = new ArrayList<>();
        for (JsonObject o : byAge(list("observations"))) rows.add(observationRow(o));
        return rows;
    }

    private static Map<String, Object> observationRow(JsonObject o) {
        return map("article_id", str(o, "article_id", ""), "title", str(o, "title", ""), "thumbnail", str(o, "thumbnail", ""),
                "duration", str(o, "duration", ""), "browse_count", str(o, "browse_count", "0"), "url", str(o, "url", ""),
                "created_at", date(o));
    }

    private Object favorites(Account u, String size) {
        List<Object> rows = new ArrayList<>();
        for (String id : u.favorites) {
            if (rows.size() < num(size, Integer.MAX_VALUE)) rows.add(observationRow(find("observations", "article_id", id)));
        }
        return ok(rows);
    }

    // ---- files ----

    private void file(HttpExchange ex, String path) throws IOException {
        // The body is generated from the file name and extension in place of the hosted file's
        // content: a one-colour PNG, a one-page PDF, text from the owner's chapters, a bare HTML
        // page, or 4096 bytes repeating the name for other types such as mp4 or doc.
        JsonObject owner = files.get(path);
        String name = path.substring(path.lastIndexOf('/') + 1);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        String label = owner == null ? name : str(owner, "title", str(owner, "name", name));
        byte[] body;
        String type;
        switch (ext) {
            case "png":
                body = image(name);
                type = "image/png";
                break;
            case "pdf":
                body = pdf(name);
                type = "application/pdf";
                break;
            case "txt":
                StringBuilder text = new StringBuilder();
                for (JsonElement c : owner.getAsJsonArray("chapters")) {
                    text.append(str(c.getAsJsonObject(), "title", "")).append("\n").append(str(c.getAsJsonObject(), "text", "")).append("\n\n");
                }
                body = text.toString().getBytes(UTF_8);
                type = "text/plain; charset=utf-8";
                break;
            case "html":
                body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + label + "</title></head><body><h1>"
                        + label + "</h1><p>" + name + "</p></body></html>").getBytes(UTF_8);
                type = "text/html; charset=utf-8";
                break;
            default:
                byte[] seed = ("placeholder " + name + " ").getBytes(UTF_8);
                body = new byte[4096];
                for (int i = 0; i < body.length; i++) body[i] = seed[i % seed.length];
                type = "mp4".equals(ext) ? "video/mp4" : "doc".equals(ext) ? "application/msword" : "application/octet-stream";
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")).trim());
        if (!m.matches()) {
            send(ex, 200, type, body);
            return;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? body.length - 1 : Math.min(Long.parseLong(m.group(2)), body.length - 1);
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        send(ex, 206, type, Arrays.copyOfRange(body, (int) from, (int) to + 1));
    }

    /** A small picture in one colour derived from the file name. */
    private static byte[] image(String name) throws IOException {
        int h = name.hashCode();
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(64 + (h & 0x7F), 64 + ((h >> 8) & 0x7F), 64 + ((h >> 16) & 0x7F)));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF showing the file name. */
    private static byte[] pdf(String name) {
        String text = "BT /F1 16 Tf 30 120 Td (" + name.replaceAll("[()\\\\]", "_") + ") Tj 0 -30 Td (placeholder document) Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 360 240] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(US_ASCII);
    }

    // ---- helpers ----

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Map<String, Object> status(int code, String message) {
        return map("status_code", code, "message", message);
    }

    private static Map<String, Object> ok(Object data) {
        return map("status_code", 200, "data", data);
    }

    private static Map<String, Object> denied() {
        return status(403, "登录已过期,请重新登录");
    }

    private static Map<String, Object> paged(List<Object> rows, Map<String, String> p) {
        int page = Math.max(1, num(p.get("page"), 1));
        int from = (int) Math.min((page - 1L) * PAGE_SIZE, rows.size());
        Map<String, Object> r = ok(new ArrayList<>(rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()))));
        r.put("meta", map("pagination", map("current_page", page, "total_pages", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE)));
        return r;
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> items = new ArrayList<>();
        if (data.has(name)) for (JsonElement e : data.getAsJsonArray(name)) items.add(e.getAsJsonObject());
        return items;
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonObject o : list(name)) if (str(o, key, "").equals(value)) return o;
        return null;
    }

    private static List<JsonObject> byAge(List<JsonObject> items) {
        items.sort(Comparator.comparingInt(o -> o.get("age_days").getAsInt()));
        return items;
    }

    private static String str(JsonObject o, String key, String fallback) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String keyword(Map<String, String> p) {
        return p.get("keyword") == null ? "" : p.get("keyword").trim();
    }

    /** Adds one to a count. */
    private static int bump(JsonObject o, String key) {
        int n = o.get(key).getAsInt() + 1;
        o.addProperty(key, n);
        return n;
    }

    private static String date(JsonObject o) {
        return LocalDate.now().minusDays(o.get("age_days").getAsInt()).toString();
    }

    private static String humanDate(JsonObject o) {
        int days = o.get("age_days").getAsInt();
        return days == 0 ? "今天" : days < 7 ? days + "天前" : date(o);
    }

    private static boolean phoneOk(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static boolean passwordOk(String password) {
        return password != null && password.matches("[0-9A-Za-z_]{6,12}");
    }
}
