/** Stand-in for billing: orders are made and stay unpaid; only the test-only call /_stub/pay marks one paid. */
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;

final class Pay {
    static final class Order {
        String no, appOrderNo, subject, uid, appId;
        double money;
        boolean paid;
    }

    static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    static int seq;

    static void routes(Map<String, Function<Stub.Req, Map<String, Object>>> api) {
        api.put("/v2/SjApp/createOrder", r -> create(r, false));
        api.put("/v2/Channel/createOrder", r -> create(r, true));
    }

    static Map<String, Object> create(Stub.Req r, boolean channel) {
        Accounts.Acct a = Accounts.tokenUser(r);
        if (a == null) return Stub.err(4001, "登录已失效，请重新登录");
        String m = r.g("order_money");
        double money;
        try { money = Double.parseDouble(m); } catch (Exception e) { money = 0; }
        if (money <= 0) return Stub.err(2001, "订单金额错误: " + m);
        String appNo = r.g("app_order_no");
        if (appNo.isEmpty()) return Stub.err(2002, "缺少游戏订单号");
        for (Order o : ORDERS.values()) {
            if (appNo.equals(o.appOrderNo) && Objects.equals(o.appId, r.appId)) return Stub.err(2003, "游戏订单号重复: " + appNo);
        }
        Order o = new Order();
        o.no = "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq);
        o.appOrderNo = appNo;
        o.subject = r.g("app_subject");
        o.money = money;
        o.uid = a.uid;
        o.appId = r.appId;
        ORDERS.put(o.no, o);
        Stub.log("ORDER " + o.no + " uid " + o.uid + " money " + money + " (" + (channel ? "channel" : "self") + ", unpaid)");
        Map<String, Object> d = Json.map("r_order_no", o.no);
        if (channel) d.put("cch_data", Json.write(Json.map("r_order_no", o.no, "money", fmt(money), "notify_url", "https://apppay.publisher.example/v2/Channel/notify")));
        else d.put("pay_url", "https://paycenter.publisher.example/v3/html/payHomePage.html?order=" + o.no);
        return Stub.ok(d, "下单成功");
    }

    static String fmt(double m) { return String.format("%.2f", m); }

    static Map<String, Object> info(Order o) {
        return Json.map("r_order_no", o.no, "app_order_no", o.appOrderNo, "money", fmt(o.money), "subject", o.subject, "uid", o.uid,
                "state", o.paid ? "1" : "0");
    }

    /**
     * Stub.stubCall calls this for /_stub/pay. An order made by create stays unpaid until then.
     * Because of the paid check, a repeat call adds the money to the account only once.
     */
    static Map<String, Object> markPaid(String no) {
        Order o = ORDERS.get(no);
        if (o == null) return Stub.err(2004, "订单不存在: " + no);
        if (!o.paid) {
            o.paid = true;
            for (Accounts.Acct a : Accounts.ACCTS) if (a.uid.equals(o.uid)) a.paid += o.money;
            Stub.log("ORDER " + no + " marked paid by a test");
        }
        return Stub.ok(info(o), "已支付");
    }

    static List<Object> list() {
        List<Object> l = new ArrayList<>();
        for (Order o : ORDERS.values()) l.add(info(o));
        return l;
    }
}
