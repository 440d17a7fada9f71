/*
 * Builds a small UTF-8 HTML page for any page request. The title comes from the first TITLES key
 * found in the path. A pay title shows the order named by the order parameter, looked up under
 * Stub.LOCK. The request parameters are listed, except sign and any name containing token.
 */
import java.util.Map;

/** Plain HTML stand-ins for the web pages the SDK opens (customer service, agreement, news, gift, pay ...). */
final class Pages {
    static final String[][] TITLES = {{"agreement", "用户协议"}, {"serve", "客服中心"}, {"service", "客服中心"}, {"news", "消息中心"},
            {"gift", "礼包中心"}, {"forum", "论坛"}, {"payHomePage", "支付中心"}, {"/pay/", "支付"}, {"find_pwd", "找回密码"},
            {"bindAccount", "转为永久帐号"}, {"ucenter", "用户中心"}, {"user_confirm", "实名认证"}, {"help", "帮助"},
            {"strategy", "游戏攻略"}, {"center", "游戏中心"}, {"sdk_enter", "H5 SDK"}, {"notice", "公告"}};

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static Stub.Resp page(Stub.Req r) {
        String title = "页面";
        for (String[] t : TITLES) if (r.path.contains(t[0])) { title = t[1]; break; }
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>").append(esc(title))
                .append("</title></head><body style=\"font-family:sans-serif;margin:16px;color:#222\"><h2>").append(esc(title)).append("</h2>");
        boolean pay = title.startsWith("支付");
        if (pay) {
            Pay.Order o;
            synchronized (Stub.LOCK) { o = Pay.ORDERS.get(r.g("order")); }
            if (o == null) {
                b.append("<p>未找到订单。</p>");
            } else {
                b.append("<p>订单号：").append(esc(o.no)).append("<br>商品：").append(esc(o.subject)).append("<br>金额：")
                        .append(Pay.fmt(o.money)).append(" 元<br>状态：<b>").append(o.paid ? "已支付" : "未支付").append("</b></p>");
            }
            b.append("<p>这是测试用的支付页面，不能在此付款。</p>");
        } else if (title.equals("用户协议")) {
            b.append("<p>欢迎使用本游戏服务。注册或登录即表示您同意本协议。</p><p>1. 请妥善保管帐号和密码。</p>"
                    + "<p>2. 请遵守法律法规，文明游戏。</p><p>3. 我们按隐私政策保护您的个人信息。</p>");
        } else if (title.equals("客服中心")) {
            b.append("<p>客服工作时间：每天 9:00-22:00</p><p>客服邮箱：service@publisher.example</p>");
        } else {
            b.append("<p>").append(esc(r.host + r.path)).append("</p>");
        }
        if (!r.p.isEmpty()) {
            b.append("<ul style=\"font-size:12px;color:#666\">");
            for (Map.Entry<String, String> e : r.p.entrySet()) {
                if (e.getKey().contains("token") || e.getKey().equals("sign")) continue;
                b.append("<li>").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</li>");
            }
            b.append("</ul>");
        }
        b.append("<button id=\"close\" onclick=\"if(window.RaStarPay){RaStarPay.payClose()}else if(window.RaStarWeb){RaStarWeb.enClose()}else{history.back()}\">关闭</button>");
        return Stub.html(b.append("</body></html>").toString());
    }
}
