/*
 * STAND-IN SERVER (test/dev only). It stands in for every outside service the game SDK calls, so the SDK can
 * run on this machine: the init/config service, the account and sign-in service, the user centre, billing
 * (orders, pay centre page), the channel login, the collect/tracking service, the role info service,
 * the image and download hosts, the web pages, the translation API and the online WebSocket (Ws.java, 8080).
 * It is none of those services: state is in memory and each answer is computed from what it is sent. Billing
 * answers "unpaid" until a test marks an order paid (https://api.example/_stub/pay?order=...); activation always refuses.
 * HTTPS 443 + HTTP 80 for every host in stubs/hosts, routed by path. Endpoints, parameters and codes: README.md.
 * Envelope {"code":200,"msg":..,"data":..}. Params: query, form or JSON body; "app_id=..&data=<codec(JSON)>" is
 * decoded with the app key of app_id (apps.properties), and any other param that decodes to a JSON object
 * (u_info, uinfo ...) is merged in. Codec: AES/ECB/PKCS5Padding, key MD5(app key), Base64 without line breaks.
 * A sent "sign" (MD5 of the sorted k=v&.. without sign/empty values, + app key) is checked (4003 when wrong).
 */

import com.sun.net.httpserver.*;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class Stub {
    static final Object LOCK = new Object();
    static final Map<String, String> APPS = new LinkedHashMap<>();
    static final SecureRandom RND = new SecureRandom();
    static final Map<String, Function<Req, Map<String, Object>>> API = new HashMap<>();
    static final List<Map<String, Object>> COLLECTED = new ArrayList<>();
    static final Map<String, App> CONFIG = new HashMap<>();

    static final String SY = "https://sy.publisher.example/sdk/v1";
    static final String COLLECT = "https://collect.publisher.example/v2";
    static final String WWW = "https://www.publisher.example/sdk/html";
    static final String IMG = "https://img01.portal.example";
    static final String DL = "https://dl.portal.example/download";

    /** Per-app settings a test may change through /_stub/config (defaults: nothing extra asked of the client). */
    static class App {
        int updateVer;              // init offers an update when the sent app_vercode is lower
        boolean updateForce, initDialog, selfFlow, active;
        String realname = "0", realForce = "0";
        int exitType = 1;
    }

    static App app(String appId) {
        return CONFIG.computeIfAbsent(appId == null ? "" : appId, k -> new App());
    }

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath();
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(dir.resolve("apps.properties"))) { p.load(r); }
        for (String k : p.stringPropertyNames()) APPS.put(k.trim(), p.getProperty(k).trim());
        routes();
        // Unlike the public hosts, the HTTP and HTTPS servers listen only on the loopback address,
        // and the keystore password is the fixed value changeit.
        InetAddress lo = InetAddress.getLoopbackAddress();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("target/stub.p12"))) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.https", 443)), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.http", 80)), 64);
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", Stub::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        Ws.start(lo, Integer.getInteger("stub.ws", 8080), ssl);
        log("stand-in up: https " + https.getAddress() + ", http " + http.getAddress() + ", apps " + APPS.keySet());
    }

    static void routes() {
        API.put("/sdk/v1/Init/_do", Stub::init);
        Accounts.routes(API);
        Pay.routes(API);
        API.put("/Role/getCreatetime", Stub::roleCreateTime);
    }

    // ------------------------------------------------------------------ request / response

    static class Req {
        HttpExchange ex;
        String method, host, path, query, appId = "", appKey = "";
        final Map<String, String> p = new LinkedHashMap<>();
        boolean badSign;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            URI u = ex.getRequestURI();
            path = u.getPath();
            query = u.getRawQuery();
            Map<String, String> outer = new LinkedHashMap<>();
            form(query, outer);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> jb = body.trim().startsWith("{") ? Json.obj(body) : null;
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (jb != null) flat(jb, outer, true);
            else if (!ct.contains("multipart")) form(body, outer);
            appId = outer.getOrDefault("app_id", "");
            p.putAll(outer);
            if (outer.containsKey("sign")) badSign |= !signOk(outer);
            String data = outer.get("data");
            if (data != null && !data.isEmpty()) {
                Map<String, Object> in = Json.obj(decodeAny(data));
                if (in != null) {
                    Map<String, String> inner = new LinkedHashMap<>();
                    flat(in, inner, true);
                    p.remove("data");
                    p.putAll(inner);
                    if (appId.isEmpty()) appId = inner.getOrDefault("app_id", "");
                    if (inner.containsKey("sign")) badSign |= !signOk(inner);
                }
            }
            for (Map.Entry<String, String> e : new ArrayList<>(p.entrySet())) {
                if (e.getValue().length() >= 24 && e.getValue().matches("[A-Za-z0-9+/= ]+")) {
                    Map<String, Object> m = Json.obj(decodeAny(e.getValue()));
                    if (m != null) flat(m, p, false);
                }
            }
            appKey = APPS.getOrDefault(appId, "");
        }

        /** First non-empty value among the names. */
        String g(String... names) {
            for (String n : names) {
                String v = p.get(n);
                if (v != null && !v.trim().isEmpty()) return v.trim();
            }
            return "";
        }

        boolean knownApp() { return !appKey.isEmpty(); }

        /** Decodes with the key of app_id first, then any known key; remembers the app whose key fits. */
        String decodeAny(String v) {
            String k = APPS.get(appId);
            if (k != null) { String s = dec(v, k); if (Json.obj(s) != null) return s; }
            for (Map.Entry<String, String> e : APPS.entrySet()) {
                String s = dec(v, e.getValue());
                if (Json.obj(s) != null) { if (appId.isEmpty()) appId = e.getKey(); return s; }
            }
            return "";
        }

        boolean signOk(Map<String, String> m) {
            String id = m.getOrDefault("app_id", appId);
            Collection<String> keys = APPS.containsKey(id) ? List.of(APPS.get(id)) : APPS.values();
            for (String k : keys) if (sign(m, k).equalsIgnoreCase(m.get("sign"))) return true;
            log("SIGN MISMATCH for " + path + ": got " + m.get("sign") + ", base string " + signBase(m) + "<app key>");
            return false;
        }
    }

    static void form(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            try { out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8")); }
            catch (Exception x) { out.put(k, v); }
        }
    }

    static void flat(Map<String, Object> m, Map<String, String> out, boolean override) {
        for (Map.Entry<String, Object> e : m.entrySet()) {
            Object v = e.getValue();
            String s = v == null ? "" : v instanceof String ? (String) v : Json.write(v);
            if (override || !out.containsKey(e.getKey()) || out.get(e.getKey()).isEmpty()) out.put(e.getKey(), s);
        }
    }

    static void handle(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            log(r.method + " " + r.host + r.path + " " + r.p);
            Resp out = route(r);
            if (out.type().startsWith("application/json")) {
                String b = new String(out.body(), StandardCharsets.UTF_8);
                log("  -> " + (b.length() > 300 ? b.substring(0, 300) + "..." : b));
            }
            send(ex, out);
        } catch (Throwable t) {
            log("ERROR " + t);
            t.printStackTrace(System.out);
            try { send(ex, json(err(500, "stand-in error: " + t))); } catch (Exception ignore) { }
        } finally {
            ex.close();
        }
    }

    /** status, content type, body. */
    record Resp(int status, String type, byte[] body) { }

    static Resp json(Object o) { return new Resp(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8)); }

    static Resp html(String s) { return new Resp(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

    static void send(HttpExchange ex, Resp r) throws IOException {
        ex.getResponseHeaders().set("Content-Type", r.type());
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(r.body().length));
            ex.sendResponseHeaders(r.status(), -1);
            return;
        }
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        if (r.body().length > 0) ex.getResponseBody().write(r.body());
    }

    static Resp route(Req r) {
        String path = r.path;
        if (path.startsWith("/_stub/")) { synchronized (LOCK) { return json(stubCall(r)); } }
        if (r.host.startsWith("translation.")) return Translate.handle(r);
        if (r.host.startsWith("dl.")) return download(r);
        if (path.matches("(?i).*\\.(png|jpe?g|gif|webp|ico)$")) return image(r);
        if (r.host.startsWith("collect.")) { synchronized (LOCK) { return json(collect(r)); } }
        Function<Req, Map<String, Object>> f = API.get(path);
        if (f == null && path.endsWith("/")) f = API.get(path.substring(0, path.length() - 1));
        if (f == null && !path.endsWith("/")) f = API.get(path + "/");
        if (f != null) {
            if (r.badSign) return json(err(4003, "sign error"));
            if (!r.appId.isEmpty() && !r.knownApp()) return json(err(4002, "unknown app_id " + r.appId));
            synchronized (LOCK) { return json(f.apply(r)); }
        }
        if (path.matches("(?i).*\\.(html?|php)$") || path.equals("/")) return Pages.page(r);
        return new Resp(404, "application/json; charset=utf-8", Json.write(err(404, "no such api: " + r.host + path)).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ envelope and codec

    static Map<String, Object> ok(Object data, String msg) { return Json.map("code", 200, "msg", msg, "data", data); }

    static Map<String, Object> err(int code, String msg) { return Json.map("code", code, "msg", msg, "data", Json.map()); }

    static byte[] md5b(String s) {
        try { return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)); }
        catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    static String md5(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : md5b(s)) b.append(String.format("%02x", x & 0xff));
        return b.toString();
    }

    static String enc(String plain, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5b(key), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) { throw new IllegalStateException(e); }
    }

    /** Bad input gives "". */
    static String dec(String b64, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5b(key), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(b64.trim().replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception e) { return ""; }
    }

    static String signBase(Map<String, String> m) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(m).entrySet()) {
            if (e.getKey().equals("sign") || e.getValue() == null || e.getValue().isEmpty()) continue;
            if (b.length() > 0) b.append('&');
            b.append(e.getKey()).append('=').append(e.getValue());
        }
        return b.toString();
    }

    static String sign(Map<String, String> m, String key) { return md5(signBase(m) + key); }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String rnd(int n, String chars) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(chars.charAt(RND.nextInt(chars.length())));
        return b.toString();
    }

    static String time() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static synchronized void log(String s) {
        System.out.println(time() + " " + s);
        System.out.flush();
    }

    static int toInt(String s, int d) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; }
    }

    // ------------------------------------------------------------------ init

    static Map<String, Object> init(Req r) {
        if (!r.knownApp()) return err(4002, "unknown or missing app_id: " + r.appId);
        App c = app(r.appId);
        Map<String, Object> d = new LinkedHashMap<>();
        int vc = toInt(r.g("app_vercode"), 0);
        if (c.updateVer > 0 && vc < c.updateVer) {
            d.put("update", Json.map("state", c.updateForce ? "1" : "0",
                    "desc", "发现新版本 " + c.updateVer + "（当前版本 " + vc + "）" + (c.updateForce ? "，需要更新后才能继续游戏。" : "，建议更新。"),
                    "update_url", DL + "/" + r.appId + "/game_v" + c.updateVer + ".apk"));
        }
        Map<String, Object> dialog = new LinkedHashMap<>();
        if (c.initDialog) dialog.put("init", Json.map("state", "0", "url", WWW + "/notice/notice.html?app_id=" + r.appId));
        dialog.put("logout", exitConfig(r.appId, c.exitType));
        d.put("dialog", dialog);
        d.put("device", enc(Json.write(Json.map("id", deviceId(c, r.g("device_id")))), r.appKey));
        d.put("allow_host", "publisher.example");
        d.put("h5_pic_url", IMG + "/h5/pic_" + r.appId + ".png");
        d.put("top_scroll", Json.map("title", "新服开启，激活领取礼包", "url", WWW + "/notice/top.html?app_id=" + r.appId));
        d.put("skin", Json.map("float_logo", Json.map("right_icon", IMG + "/float/right.png", "left_icon", IMG + "/float/left.png",
                "full_icon", IMG + "/float/full.png", "display", "1")));
        d.put("web_page", webPages());
        d.put("api", apiConfig());
        return ok(d, "init ok");
    }

    /** The magic id switches the client to the self flow only when the app is set so. */
    static String deviceId(App c, String device) {
        // When self_flow is set, every device gets the same fixed id. Otherwise the id is d plus
        // the first seven hex digits of the MD5 of the sent device id, so a given device always
        // gets the same id.
        return c.selfFlow ? "JkRxRKO1" : "d" + md5("device:" + device).substring(0, 7);
    }

    static Map<String, Object> exitConfig(String appId, int type) {
        if (type == 2) {
            Map<String, Object> m = Json.map("display_type", "2");
            String[][] g = {{"2001", "星海远征", "策略"}, {"2002", "剑影江湖", "角色扮演"}, {"2003", "萌宠乐园", "休闲"}};
            for (int i = 0; i < 3; i++) {
                m.put("app_game_" + (i + 1), Json.map("app_id", g[i][0], "app_name", g[i][1], "category_name", g[i][2],
                        "app_icon", IMG + "/app/" + g[i][0] + ".png", "dow_url", DL + "/" + g[i][0] + "/game.apk"));
            }
            return m;
        }
        return Json.map("display_type", "1", "img", IMG + "/exit/banner_" + appId + ".png", "url", WWW + "/notice/exit.html?app_id=" + appId,
                "tag_1", Json.map("display_name", "礼包", "target_url", "https://sy.publisher.example/sdk/v5/html/gift/gift.html", "icon_url", IMG + "/exit/gift.png"),
                "tag_2", Json.map("display_name", "客服", "target_url", "https://sy.publisher.example/sdk/v5/html/serve/serve.html", "icon_url", IMG + "/exit/kf.png"),
                "tag_3", Json.map("display_name", "论坛", "target_url", "http://bbs.publisher.example/forum.php?mod=forumdisplay&fid=46&mobile=2", "icon_url", IMG + "/exit/bbs.png"));
    }

    static Map<String, Object> webPages() {
        return Json.map("ucenter", WWW + "/center/ucenter.html", "gf_display", "https://sy.publisher.example/sdk/v5/html/gift/gift.html",
                "user_agreement", "https://sy.publisher.example/sdk/v5/html/agreement/user_agreement.html",
                "find_pwd", WWW + "/center/find_pwd.html", "kf", WWW + "/service/s_service.html",
                "kf_display", "https://sy.publisher.example/sdk/v5/html/serve/serve.html", "old_kf", WWW + "/sersdk/k_service.html",
                "visitor_permanent", "http://www.publisher.example/sdk/html/center/c_bindAccount.html", "help", WWW + "/help/help.html",
                "lt_display", "http://bbs.publisher.example/forum.php?mod=forumdisplay&fid=46&mobile=2", "strategy", WWW + "/strategy/strategy.html",
                "msg_display", "https://sy.publisher.example/sdk/v5/html/news/news.html", "game_center", "https://m.portal.example/game/center.html",
                "user_confirm", WWW + "/center/user_confirm.html", "h5sdk", "https://h5.publisher.example/sdk/sdk_enter.html",
                "pay", "https://pay.publisher.example/sdk_web/html/pay/pay.html");
    }

    /** The code's own default URLs (UrlConfig), all served here. */
    static Map<String, Object> apiConfig() {
        Map<String, Object> user = new LinkedHashMap<>();
        String[] u = {"login", "/Login/_do", "account_reg", "/reg/AccountReg/_do", "mobile_reg", "/reg/MobileReg/_do",
                "get_user", "/reg/VisitorReg/_do", "get_uname", "/reg/GetAccount/_do", "mobile_vcode", "/Mobile/_do",
                "email_vcode", "/vcode/Email/_do", "check_active", "/Active/check", "do_active", "/Active/_do",
                "confirm_info", "/IdConfirm/_do", "bind_id", "/bind/Id/_do", "bind_mobile", "/bind/Mobile/_do",
                "change_mobile", "/bind/Mobile/change", "bind_email", "/bind/Email/_do", "change_email", "/bind/Email/change",
                "get_bind_info", "/BindInfo/_do", "find_pwd", "/Find/_do", "avatar_list", "/AvatarList/_do", "up_avatar", "/Avatar/_do",
                "up_nickname", "/NickName/_do", "get_user_info_by_uid", "/UInfo/_do",
                "vip_info", "/VipInfo/_do", "sign_in", "/SignIn/_do", "is_sign", "/SignIn/isSign",
                "vis_to_mob", "/per/Mobile2Per/_do", "vis_to_acc", "/per/Visitor2Per/_do", "up_pwd", "/pwd/Change/_do",
                "ch_pwd", "/pwd/Check/_do", "up_sex", "/userinfo/Sex/_do", "up_bir", "/userinfo/Bir/_do", "up_area", "/userinfo/Area/_do",
                "ch_vcode", "/vcode/Check/_do", "identify_report", "/identify/Report/_do"};
        user.put("cch_login", "https://channel.publisher.example/v2/User/login");
        for (int i = 0; i < u.length; i += 2) user.put(u[i], SY + u[i + 1]);
        user.put("websocket", "wss://online.publisher.example:8080/connect");
        user.put("role_cre_time", "https://inform.publisher.example/Role/getCreatetime");
        return Json.map("log", Json.map("device", COLLECT + "/Device/cl", "role", COLLECT + "/Game/roleActionCl", "login", COLLECT + "/Login/cl",
                        "run_log", COLLECT + "/SdkRunLog/cl", "run_ex", COLLECT + "/SdkRunLog/exceptions"),
                "pay", Json.map("paycenter", "https://paycenter.publisher.example/v3/html/payHomePage.html",
                        "create_order", "https://apppay.publisher.example/v2/SjApp/createOrder",
                        "cch_create_order", "https://apppay.publisher.example/v2/Channel/createOrder"),
                "user", user);
    }

    // ------------------------------------------------------------------ collect, info, files

    static Map<String, Object> collect(Req r) {
        // Unlike the tracking service, records live only in memory. The oldest record is dropped
        // once 2000 are held, and /_stub/collect reads them back.
        if (COLLECTED.size() >= 2000) COLLECTED.remove(0);
        COLLECTED.add(Json.map("time", time(), "host", r.host, "path", r.path, "method", r.method, "sign_ok", !r.badSign, "params", new LinkedHashMap<>(r.p)));
        return r.badSign ? err(4003, "sign error") : ok(Json.map("recorded", COLLECTED.size()), "ok");
    }

    static final Map<String, Long> ROLE_TIMES = new HashMap<>();

    static Map<String, Object> roleCreateTime(Req r) {
        String role = r.g("role_name"), sid = r.g("sid");
        if (role.isEmpty()) return err(1020, "role_name missing");
        long t = ROLE_TIMES.computeIfAbsent(r.appId + "|" + sid + "|" + role, k -> now());
        return ok(Json.map("create_time", t, "role_name", role, "sid", sid), "ok");
    }

    static Resp image(Req r) {
        try {
            // Instead of a stored picture, every image is drawn. The background colour comes from
            // the first three MD5 bytes of host plus path, and an oval is drawn in the inverse
            // colour. The w value is clamped to 8..512 with a default of 96, and h defaults to w,
            // so the same URL always gives the same PNG.
            byte[] h = md5b(r.host + r.path);
            int w = Math.max(8, Math.min(512, toInt(r.g("w"), 96))), ht = Math.max(8, Math.min(512, toInt(r.g("h"), w)));
            BufferedImage img = new BufferedImage(w, ht, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(h[0] & 0xff, h[1] & 0xff, h[2] & 0xff));
            g.fillRect(0, 0, w, ht);
            g.setColor(new Color(255 - (h[0] & 0xff), 255 - (h[1] & 0xff), 255 - (h[2] & 0xff)));
            g.fillOval(w / 4, ht / 4, w / 2, ht / 2);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Resp(200, "image/png", out.toByteArray());
        } catch (IOException e) {
            return new Resp(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A file made from its name (256 KiB), with Content-Length so a client can show progress. */
    static Resp download(Req r) {
        // Instead of a stored file, the body is 256 KiB derived from the MD5 of the path. Only the
        // first four bytes are a zip signature, and the rest is not archive data.
        byte[] out = new byte[256 * 1024];
        byte[] seed = md5b(r.path);
        for (int i = 0; i < out.length; i++) out[i] = (byte) (seed[i % 16] ^ (i >> 4));
        out[0] = 'P'; out[1] = 'K'; out[2] = 3; out[3] = 4;
        String type = r.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        r.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + r.path.substring(r.path.lastIndexOf('/') + 1) + "\"");
        return new Resp(200, type, out);
    }

    // ------------------------------------------------------------------ test-only calls (https://api.example/_stub/...)

    static Map<String, Object> stubCall(Req r) {
        switch (r.path) {
            case "/_stub/ping":
                return ok(Json.map("time", now()), "pong");
            case "/_stub/code": {
                Accounts.Code code = Accounts.lastCode(r.g("target"));
                return code == null ? err(404, "no code sent") : ok(Json.map("target", code.target, "code", code.code, "used", code.used), "ok");
            }
            case "/_stub/pay":
                return Pay.markPaid(r.g("order"));
            case "/_stub/collect": {
                String f = r.g("path");
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> m : COLLECTED) if (f.isEmpty() || String.valueOf(m.get("path")).contains(f)) l.add(m);
                return ok(Json.map("count", l.size(), "list", l), "ok");
            }
            case "/_stub/config": {
                String id = r.g("app_id").isEmpty() ? "1001" : r.g("app_id");
                App c = app(id);
                Map<String, String> p = r.p;
                if (p.containsKey("update_ver")) c.updateVer = toInt(p.get("update_ver"), 0);
                if (p.containsKey("update_force")) c.updateForce = "1".equals(p.get("update_force"));
                if (p.containsKey("init_dialog")) c.initDialog = "1".equals(p.get("init_dialog"));
                if (p.containsKey("self_flow")) c.selfFlow = "1".equals(p.get("self_flow"));
                if (p.containsKey("exit_type")) c.exitType = toInt(p.get("exit_type"), 1);
                if (p.containsKey("realname")) c.realname = p.get("realname");
                if (p.containsKey("real_force")) c.realForce = p.get("real_force");
                if (p.containsKey("active")) c.active = "1".equals(p.get("active"));
                return ok(Json.map("app_id", id, "update_ver", c.updateVer, "update_force", c.updateForce, "init_dialog", c.initDialog,
                        "self_flow", c.selfFlow, "exit_type", c.exitType, "realname", c.realname,
                        "real_force", c.realForce, "active", c.active), "ok");
            }
            case "/_stub/orders":
                return ok(Pay.list(), "ok");
            case "/_stub/online":
                return ok(Ws.sessions(), "ok");
            default:
                return err(404, "no such stub call");
        }
    }
}
