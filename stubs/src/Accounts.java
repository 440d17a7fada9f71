/** Stand-in for the account/sign-in service, the user centre, real-name, activation (always refuses) and the channel login. */
import java.time.LocalDate;
import java.util.*;
import java.util.function.Function;

final class Accounts {
    static final String B = "/sdk/v1";

    static final class Acct {
        String uid, uname, vname, pwd, reg, mobile = "", email = "", realName = "", idNo = "", nick = "", avatar = "",
                sex = "0", bir = "", area = "", device = "", cchKey = "", signDay = "";
        int score;
        double paid;
    }

    static final class Code {
        String target, code;
        long time;
        boolean used;
    }

    static final List<Acct> ACCTS = new ArrayList<>();
    static final Map<String, Acct> TOKENS = new HashMap<>();
    static final List<Code> CODES = new ArrayList<>();
    static final Map<String, String> RESETS = new HashMap<>();
    static int nextUid = 100001;

    static void routes(Map<String, Function<Stub.Req, Map<String, Object>>> api) {
        api.put(B + "/Login/_do", Accounts::login);
        api.put(B + "/reg/GetAccount/_do", Accounts::getAccount);
        api.put(B + "/reg/AccountReg/_do", Accounts::accountReg);
        api.put(B + "/reg/MobileReg/_do", Accounts::mobileReg);
        api.put(B + "/reg/VisitorReg/_do", Accounts::visitorReg);
        api.put(B + "/Mobile/_do", r -> sendCode(r, false));
        api.put(B + "/vcode/Email/_do", r -> sendCode(r, true));
        api.put(B + "/vcode/Check/_do", Accounts::checkCode);
        api.put(B + "/Find/_do", Accounts::findPwd);
        api.put(B + "/pwd/Check/_do", Accounts::checkPwd);
        api.put(B + "/pwd/Change/_do", Accounts::changePwd);
        api.put(B + "/identify/Report/_do", Accounts::identify);
        api.put(B + "/Active/check", Accounts::activeCheck);
        api.put(B + "/Active/_do", Accounts::activeDo);
        api.put(B + "/IdConfirm/_do", Accounts::idConfirm);
        api.put(B + "/bind/Id/_do", Accounts::bindId);
        api.put(B + "/VipInfo/_do", Accounts::vip);
        api.put(B + "/SignIn/isSign", r -> user(r, a -> Stub.ok(String.valueOf(today().equals(a.signDay)), "ok")));
        api.put(B + "/SignIn/_do", Accounts::signIn);
        api.put(B + "/UInfo/_do", r -> user(r, a -> Stub.ok(baseInfo(a), "ok")));
        api.put(B + "/BindInfo/_do", r -> user(r, a -> Stub.ok(Json.map("mobile", mask(a.mobile), "email", mask(a.email), "id", maskId(a.idNo)), "ok")));
        api.put(B + "/AvatarList/_do", r -> user(r, a -> Stub.ok(Json.map("list", avatars()), "ok")));
        api.put(B + "/Avatar/_do", Accounts::setAvatar);
        api.put(B + "/NickName/_do", r -> profile(r, "昵称", v -> v.length() >= 2 && v.length() <= 12, (a, v) -> a.nick = v, "nickname"));
        api.put(B + "/userinfo/Sex/_do", r -> profile(r, "性别", v -> v.matches("[012]"), (a, v) -> a.sex = v, "sex"));
        api.put(B + "/userinfo/Bir/_do", r -> profile(r, "生日", Accounts::pastDate, (a, v) -> a.bir = v, "birthday"));
        api.put(B + "/userinfo/Area/_do", r -> profile(r, "地区", v -> !v.isEmpty(), (a, v) -> a.area = v, "area"));
        api.put(B + "/per/Visitor2Per/_do", Accounts::visitorToAccount);
        api.put(B + "/per/Mobile2Per/_do", Accounts::visitorToMobile);
        api.put(B + "/bind/Mobile/_do", r -> bind(r, false, false));
        api.put(B + "/bind/Email/_do", r -> bind(r, true, false));
        api.put(B + "/bind/Mobile/change", r -> bind(r, false, true));
        api.put(B + "/bind/Email/change", r -> bind(r, true, true));
        api.put("/v2/User/login", Accounts::channelLogin);
    }

    // ------------------------------------------------------------------ helpers

    static String today() { return LocalDate.now().toString(); }

    static boolean isMobile(String s) { return s.matches("1\\d{10}"); }

    static boolean isEmail(String s) { return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    static String mask(String s) {
        if (s.isEmpty()) return "";
        if (isEmail(s)) { int at = s.indexOf('@'); return s.charAt(0) + "***" + s.substring(at); }
        return s.length() > 7 ? s.substring(0, 3) + "****" + s.substring(s.length() - 4) : s;
    }

    static String maskId(String s) { return s.length() < 8 ? s : s.substring(0, 4) + "**********" + s.substring(s.length() - 4); }

    static String maskName(String s) { return s.isEmpty() ? "" : "*" + s.substring(1); }

    static Acct find(String name) {
        if (name == null || name.isEmpty()) return null;
        for (Acct a : ACCTS) {
            if (name.equals(a.uname) || name.equals(a.vname) || name.equals(a.mobile) || name.equalsIgnoreCase(a.email)) return a;
        }
        return null;
    }

    static Acct byTarget(String t) {
        for (Acct a : ACCTS) if (!t.isEmpty() && (t.equals(a.mobile) || t.equalsIgnoreCase(a.email))) return a;
        return null;
    }

    static Acct create(String uname, String vname, String pwd, String reg) {
        Acct a = new Acct();
        a.uid = String.valueOf(nextUid++);
        a.uname = uname == null ? "sj" + a.uid : uname;
        a.vname = vname == null ? a.uname : vname;
        a.pwd = pwd;
        a.reg = reg;
        ACCTS.add(a);
        Stub.log("ACCOUNT created uid " + a.uid + " uname " + a.uname + " vname " + a.vname + " reg_type " + reg);
        return a;
    }

    static Acct tokenUser(Stub.Req r) { return TOKENS.get(r.g("access_token")); }

    static Map<String, Object> user(Stub.Req r, Function<Acct, Map<String, Object>> f) {
        Acct a = tokenUser(r);
        return a == null ? Stub.err(4001, "登录已失效，请重新登录") : f.apply(a);
    }

    static String newToken(Acct a) {
        String t = Stub.rnd(32, "0123456789abcdef");
        TOKENS.put(t, a);
        return t;
    }

    static String pwdError(String pwd) {
        return pwd.length() < 6 || pwd.length() > 20 ? "密码长度须为6-20位" : null;
    }

    static String code(Stub.Req r) { return r.g("code"); }

    /** Checks and spends the last code sent to the target (10 minutes). */
    static boolean useCode(String target, String code) {
        for (int i = CODES.size() - 1; i >= 0; i--) {
            Code c = CODES.get(i);
            if (c.target.equalsIgnoreCase(target)) {
                boolean ok = !c.used && c.code.equals(code) && Stub.now() - c.time <= 600;
                if (ok) c.used = true;
                return ok;
            }
        }
        return false;
    }

    static Code lastCode(String target) {
        for (int i = CODES.size() - 1; i >= 0; i--) if (CODES.get(i).target.equalsIgnoreCase(target)) return CODES.get(i);
        return null;
    }

    // ------------------------------------------------------------------ login-shaped replies

    static Map<String, Object> loginData(Stub.Req r, Acct a, boolean sendPwd) {
        Stub.App c = Stub.app(r.appId);
        Map<String, Object> u = Json.map("uid", a.uid, "uname", a.uname, "vname", a.vname, "reg_type", a.reg,
                "bind_info", Json.write(Json.map("mobile", mask(a.mobile), "email", mask(a.email), "id", maskId(a.idNo))),
                "id_card", Json.map("id_confirm", a.idNo.isEmpty() ? "0" : "1", "state", c.realname, "force", c.realForce));
        if (sendPwd) u.put("mpwd", a.pwd);
        Map<String, Object> d = Json.map("access_token", newToken(a), "u_info", Stub.enc(Json.write(u), key(r)), "float_icon", Json.write(floatItems(a)));
        if (c.active) d.put("app_active", activeBlob(r, c));
        return d;
    }

    static String key(Stub.Req r) { return r.appKey.isEmpty() && !Stub.APPS.isEmpty() ? Stub.APPS.values().iterator().next() : r.appKey; }

    static String activeBlob(Stub.Req r, Stub.App c) {
        return Stub.enc(Json.write(Json.map("state", "1", "url", "https://m.portal.example/game/" + r.appId + ".html", "a_qq_group_key", "qk" + r.appId,
                "i_qq_group_key", "iqk" + r.appId, "i_qq_group_num", "1000" + r.appId, "start", Stub.time(), "end", "2099-12-31 23:59:59",
                "code_id", "act" + r.appId)), key(r));
    }

    /** Menu items for the floating menu (FloatItemConfig: item_name/show_name/target_url/icon_url/selected_icon_url). */
    static List<Object> floatItems(Acct a) {
        List<Object> l = new ArrayList<>();
        String[][] items = {{"gf_display", "礼包", "https://sy.publisher.example/sdk/v5/html/gift/gift.html"},
                {"kf_display", "客服", "https://sy.publisher.example/sdk/v5/html/serve/serve.html"},
                {"msg_display", "消息", "https://sy.publisher.example/sdk/v5/html/news/news.html"},
                {"id_display", "实名认证", ""},
                {"lt_display", "论坛", "http://bbs.publisher.example/forum.php?mod=forumdisplay&fid=46&mobile=2"},
                {"setting_display", "设置", ""}};
        for (String[] i : items) {
            if (i[0].equals("id_display") && !a.idNo.isEmpty()) continue;
            l.add(Json.map("item_name", i[0], "show_name", i[1], "target_url", i[2], "icon_url", Stub.IMG + "/fw/" + i[0] + ".png",
                    "selected_icon_url", Stub.IMG + "/fw/" + i[0] + "_selected.png"));
        }
        return l;
    }

    static Map<String, Object> baseInfo(Acct a) {
        return Json.map("uid", a.uid, "uname", a.uname, "vname", a.vname, "nickname", a.nick.isEmpty() ? a.vname : a.nick,
                "avatar", a.avatar.isEmpty() ? Stub.IMG + "/avatar/0.png" : a.avatar, "sex", a.sex, "birthday", a.bir, "area", a.area,
                "score", String.valueOf(a.score), "reg_type", a.reg);
    }

    static List<Object> avatars() {
        List<Object> l = new ArrayList<>();
        for (int i = 1; i <= 8; i++) l.add(Json.map("id", String.valueOf(i), "url", Stub.IMG + "/avatar/" + i + ".png"));
        return l;
    }

    // ------------------------------------------------------------------ sign-in and registration

    static Map<String, Object> login(Stub.Req r) {
        Acct a = find(r.g("vname"));
        if (a == null) return Stub.err(1004, "帐号不存在");
        if (!a.pwd.equals(r.g("pwd"))) return Stub.err(1001, "帐号或密码错误");
        return Stub.ok(loginData(r, a, false), "登录成功");
    }

    /** A free name and a password to offer. */
    static Map<String, Object> getAccount(Stub.Req r) {
        String s;
        do { s = "sj" + Stub.rnd(7, "0123456789"); } while (find(s) != null);
        return Stub.ok(Json.map("uname", s, "pwd", Stub.rnd(8, "abcdefghjkmnpqrstuvwxyz23456789")), "ok");
    }

    static Map<String, Object> accountReg(Stub.Req r) {
        String name = r.g("vname"), pwd = r.g("pwd");
        if (!name.matches("[A-Za-z][A-Za-z0-9_]{5,19}")) return Stub.err(1013, "帐号须为6-20位字母、数字或下划线，以字母开头");
        if (find(name) != null) return Stub.err(1002, "该帐号已被注册");
        if (pwdError(pwd) != null) return Stub.err(1012, pwdError(pwd));
        return Stub.ok(loginData(r, create(name, name, pwd, "1"), false), "注册成功");
    }

    static Map<String, Object> mobileReg(Stub.Req r) {
        String m = r.g("mobile"), pwd = r.g("pwd");
        if (!isMobile(m)) return Stub.err(1011, "手机号格式错误");
        if (find(m) != null) return Stub.err(1002, "该手机号已注册");
        if (pwdError(pwd) != null) return Stub.err(1012, pwdError(pwd));
        if (!useCode(m, code(r))) return Stub.err(1008, "验证码错误或已过期");
        Acct a = create(null, m, pwd, "2");
        a.mobile = m;
        return Stub.ok(loginData(r, a, false), "注册成功");
    }

    /** One visitor account per device; the server makes its password and sends it (mpwd). */
    static Map<String, Object> visitorReg(Stub.Req r) {
        String dev = r.g("device_id");
        Acct a = null;
        for (Acct x : ACCTS) if ("3".equals(x.reg) && !dev.isEmpty() && dev.equals(x.device)) a = x;
        if (a == null) {
            a = create(null, null, Stub.rnd(8, "abcdefghjkmnpqrstuvwxyz23456789"), "3");
            a.uname = a.vname = "yk" + a.uid;
            a.device = dev;
        }
        return Stub.ok(loginData(r, a, true), "游客登录成功");
    }

    // ------------------------------------------------------------------ codes and passwords

    static Map<String, Object> sendCode(Stub.Req r, boolean email) {
        String t = r.g("bind_val");
        if (email ? !isEmail(t) : !isMobile(t)) return Stub.err(1011, email ? "邮箱格式错误" : "手机号格式错误");
        String purpose = r.g("type");
        Acct owner = byTarget(t), me = tokenUser(r);
        if (purpose.equals("reg") && owner != null) return Stub.err(1002, email ? "该邮箱已注册" : "该手机号已注册");
        if (purpose.equals("bind") && owner != null && owner != me) return Stub.err(1014, email ? "该邮箱已被其他帐号绑定" : "该手机号已被其他帐号绑定");
        if (purpose.equals("find") || purpose.equals("check")) {
            Acct u = purpose.equals("check") ? me : find(r.g("uname"));
            if (u == null) return Stub.err(1004, "帐号不存在");
            if (owner != u) return Stub.err(1015, email ? "该邮箱不是此帐号绑定的邮箱" : "该手机号不是此帐号绑定的手机号");
        }
        Code c = new Code();
        c.target = t;
        c.code = Stub.rnd(6, "0123456789");
        c.time = Stub.now();
        if (CODES.size() >= 500) CODES.remove(0);
        CODES.add(c);
        Stub.log("CODE " + (email ? "email " : "sms ") + t + " -> " + c.code + " (purpose " + purpose + ")");
        return Stub.ok(Json.map("target", mask(t)), "验证码已发送至 " + mask(t));
    }

    static Map<String, Object> checkCode(Stub.Req r) {
        String t = r.g("bind_val", "account");
        if (!useCode(t, code(r))) return Stub.err(1008, "验证码错误或已过期");
        String tok = Stub.rnd(24, "0123456789abcdef");
        RESETS.put(tok, t);
        return Stub.ok(Json.map("token", tok), "验证成功");
    }

    /** The account's masked bindings (first step of finding the password). */
    static Map<String, Object> findPwd(Stub.Req r) {
        Acct a = find(r.g("vname"));
        if (a == null) return Stub.err(1004, "帐号不存在");
        return Stub.ok(Json.map("uname", a.uname, "vname", a.vname, "mobile", mask(a.mobile), "email", mask(a.email)), "ok");
    }

    static Map<String, Object> checkPwd(Stub.Req r) {
        return user(r, a -> a.pwd.equals(r.g("pwd")) ? Stub.ok(Json.map(), "密码正确") : Stub.err(1003, "原密码错误"));
    }

    /** Logged in: old_pwd + new_pwd; after a checked code: its token + pwd. */
    static Map<String, Object> changePwd(Stub.Req r) {
        String tok = r.g("token");
        boolean reset = RESETS.containsKey(tok);
        Acct a = reset ? byTarget(RESETS.get(tok)) : tokenUser(r);
        String newPwd = r.g(reset ? "pwd" : "new_pwd");
        if (a == null) return reset ? Stub.err(1004, "帐号不存在") : Stub.err(4001, "登录已失效，请重新登录");
        if (!reset && !a.pwd.equals(r.g("old_pwd"))) return Stub.err(1003, "原密码错误");
        if (pwdError(newPwd) != null) return Stub.err(1012, pwdError(newPwd));
        RESETS.remove(tok);
        a.pwd = newPwd;
        return Stub.ok(Json.map("uname", a.uname), "密码修改成功");
    }

    // ------------------------------------------------------------------ real name and activation

    static Map<String, Object> identify(Stub.Req r) {
        Stub.App c = Stub.app(r.appId);
        return user(r, a -> Stub.ok(Json.map("state", c.realname, "id_confirm", a.idNo.isEmpty() ? "0" : "1", "force", c.realForce), "ok"));
    }

    static boolean idValid(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int s = 0;
        for (int i = 0; i < 17; i++) s += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(s % 11) != Character.toUpperCase(id.charAt(17))) return false;
        try { return !LocalDate.parse(id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14)).isAfter(LocalDate.now()); }
        catch (Exception e) { return false; }
    }

    static String age(String id) {
        if (id.length() < 14) return "";
        LocalDate b = LocalDate.parse(id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14));
        return String.valueOf(java.time.Period.between(b, LocalDate.now()).getYears());
    }

    static Map<String, Object> bindId(Stub.Req r) {
        Acct a = tokenUser(r);
        if (a == null) return Stub.err(4001, "登录已失效，请重新登录");
        String name = r.g("real_name"), id = r.g("id_number");
        if (!a.idNo.isEmpty()) return Stub.err(1021, "该帐号已完成实名认证");
        if (!name.matches("[\\p{IsHan}·]{2,20}|[A-Za-z .]{2,40}")) return Stub.err(1019, "请输入正确的姓名");
        if (!idValid(id)) return Stub.err(1006, "身份证号码格式错误");
        a.realName = name;
        a.idNo = id.toUpperCase(Locale.ROOT);
        return Stub.ok(Json.map("real_name", maskName(a.realName), "id_number", maskId(a.idNo), "age", age(a.idNo)), "实名认证成功");
    }

    /** The stored (masked) real-name info. */
    static Map<String, Object> idConfirm(Stub.Req r) {
        return user(r, a -> a.idNo.isEmpty() ? Stub.ok(Json.map(), "未实名认证")
                : Stub.ok(Json.map("real_name", maskName(a.realName), "id_number", maskId(a.idNo), "age", age(a.idNo)), "已实名认证"));
    }

    /** The activation service stand-in always refuses: never active, every code wrong. */
    static Map<String, Object> activeCheck(Stub.Req r) {
        return user(r, a -> Stub.ok(Stub.enc(Json.write(Json.map("active", "0", "uid", a.uid)), key(r)), "ok"));
    }

    static Map<String, Object> activeDo(Stub.Req r) {
        return user(r, a -> Stub.err(1005, "激活码无效"));
    }

    // ------------------------------------------------------------------ user centre

    static Map<String, Object> vip(Stub.Req r) {
        return user(r, a -> {
            int[] lv = {0, 6, 30, 98, 198, 328, 648, 1000, 2000, 5000};
            int level = 0;
            while (level + 1 < lv.length && a.paid >= lv[level + 1]) level++;
            int up = Math.min(level + 1, lv.length - 1);
            double diff = Math.max(0, lv[up] - a.paid);
            int pct = up == level ? 100 : (int) ((a.paid - lv[level]) * 100 / (lv[up] - lv[level]));
            return Stub.ok(Json.map("balance", "0.00", "total_money", String.format("%.2f", a.paid), "diff_money", String.format("%.2f", diff),
                    "vip_level", String.valueOf(level), "upper_level", String.valueOf(up), "precent", String.valueOf(pct),
                    "balance_score", String.valueOf(a.score)), "ok");
        });
    }

    static Map<String, Object> signIn(Stub.Req r) {
        return user(r, a -> {
            if (today().equals(a.signDay)) return Stub.err(1027, "今天已经签到过了");
            a.signDay = today();
            a.score += 10;
            return Stub.ok(Json.map("score", String.valueOf(a.score)), "签到成功，积分+10");
        });
    }

    static Map<String, Object> setAvatar(Stub.Req r) {
        return user(r, a -> {
            String v = r.g("avatar");
            if (!v.matches(Stub.IMG + "/avatar/[1-8]\\.png")) return Stub.err(1022, "头像不存在");
            a.avatar = v;
            return Stub.ok(Json.map("avatar", v), "头像修改成功");
        });
    }

    /** Profile fields: a check on the sent value, then store it. */
    static Map<String, Object> profile(Stub.Req r, String what, java.util.function.Predicate<String> okValue,
                                       java.util.function.BiConsumer<Acct, String> store, String name) {
        return user(r, a -> {
            String v = r.g(name);
            if (!okValue.test(v)) return Stub.err(1024, what + "格式错误: " + v);
            store.accept(a, v);
            return Stub.ok(Json.map(name, v), what + "修改成功");
        });
    }

    static boolean pastDate(String v) {
        try { return v.matches("\\d{4}-\\d{2}-\\d{2}") && !LocalDate.parse(v).isAfter(LocalDate.now()); } catch (Exception e) { return false; }
    }

    // ------------------------------------------------------------------ binding

    static Map<String, Object> bind(Stub.Req r, boolean email, boolean change) {
        return user(r, a -> {
            String t = r.g(email ? "email" : "mobile");
            if (email ? !isEmail(t) : !isMobile(t)) return Stub.err(1011, email ? "邮箱格式错误" : "手机号格式错误");
            String cur = email ? a.email : a.mobile;
            if (change && cur.isEmpty()) return Stub.err(1017, email ? "当前未绑定邮箱" : "当前未绑定手机");
            if (!change && !cur.isEmpty()) return Stub.err(1018, email ? "已绑定邮箱，请使用更换邮箱" : "已绑定手机，请使用更换手机");
            Acct owner = byTarget(t);
            if (owner != null) return Stub.err(1014, owner == a ? "与当前绑定的相同" : email ? "该邮箱已被其他帐号绑定" : "该手机号已被其他帐号绑定");
            if (!useCode(t, code(r))) return Stub.err(1008, "验证码错误或已过期");
            if (email) a.email = t; else a.mobile = t;
            return Stub.ok(Json.map(email ? "email" : "mobile", mask(t)), (change ? "更换" : "绑定") + (email ? "邮箱" : "手机") + "成功");
        });
    }

    /** Visitor -> own account name + password. */
    static Map<String, Object> visitorToAccount(Stub.Req r) {
        return user(r, a -> {
            if (!"3".equals(a.reg)) return Stub.err(1018, "当前不是游客帐号");
            String name = r.g("account"), pwd = r.g("pwd");
            if (!name.matches("[A-Za-z][A-Za-z0-9_]{5,19}")) return Stub.err(1013, "帐号须为6-20位字母、数字或下划线，以字母开头");
            if (find(name) != null) return Stub.err(1002, "该帐号已被注册");
            if (pwdError(pwd) != null) return Stub.err(1012, pwdError(pwd));
            a.uname = a.vname = name;
            a.pwd = pwd;
            a.reg = "1";
            return Stub.ok(Json.map("uname", a.uname, "vname", a.vname), "帐号绑定成功");
        });
    }

    static Map<String, Object> visitorToMobile(Stub.Req r) {
        return user(r, a -> {
            if (!"3".equals(a.reg)) return Stub.err(1018, "当前不是游客帐号");
            String m = r.g("mobile"), pwd = r.g("pwd");
            if (!isMobile(m)) return Stub.err(1011, "手机号格式错误");
            if (byTarget(m) != null || find(m) != null) return Stub.err(1014, "该手机号已被其他帐号绑定");
            if (pwdError(pwd) != null) return Stub.err(1012, pwdError(pwd));
            if (!useCode(m, code(r))) return Stub.err(1008, "验证码错误或已过期");
            a.mobile = m;
            a.vname = m;
            a.pwd = pwd;
            a.reg = "2";
            return Stub.ok(Json.map("uname", a.uname, "vname", a.vname), "手机绑定成功");
        });
    }

    // ------------------------------------------------------------------ channel login

    static Map<String, Object> channelLogin(Stub.Req r) {
        Map<String, Object> cch = Json.obj(r.g("cch_login_data"));
        if (cch == null || cch.isEmpty()) return Stub.err(1030, "cch_login_data 无效");
        String cuid = String.valueOf(cch.getOrDefault("uid", ""));
        if (cuid.isEmpty()) return Stub.err(1031, "cch_login_data 缺少 uid");
        String cchId = r.g("cch_id").isEmpty() ? "0" : r.g("cch_id");
        String ck = cchId + ":" + cuid;
        Acct a = null;
        for (Acct x : ACCTS) if (ck.equals(x.cchKey)) a = x;
        if (a == null) {
            a = create(null, null, Stub.rnd(12, "abcdefghjkmnpqrstuvwxyz23456789"), "4");
            a.uname = "c" + cchId + "_" + a.uid;
            a.vname = String.valueOf(cch.getOrDefault("username", a.uname));
            a.cchKey = ck;
        }
        Stub.App c = Stub.app(r.appId);
        String k = key(r);
        Map<String, Object> d = Json.map("access_token", newToken(a), "uinfo", Stub.enc(Json.write(Json.map("uid", a.uid, "uname", a.uname, "vname", a.vname)), k),
                "cch_data", Json.write(Json.map("cch_id", cchId, "cch_uid", cuid)),
                "device", Stub.enc(Json.write(Json.map("id", Stub.deviceId(c, r.g("device_id")))), k));
        if (c.active) d.put("app_active", activeBlob(r, c));
        return Stub.ok(d, "登录成功");
    }
}
