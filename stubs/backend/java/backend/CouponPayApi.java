/*
 * Part of the backend stand-in (see Backend): the user's coupons and experiment orders. The coupon
 * codes come from seed.json ("coupons": price, start and end in days from now); an order that
 * costs nothing after favour and coupon completes at once, any other one waits for a payment that
 * the billing services (stand-ins in the app) never make.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class CouponPayApi {
    static final long DAY = 24L * 3600 * 1000;

    static void register(Backend b) {
        b.route("/usr/api/listMyCoupon", req -> listMyCoupon(b.store, req));
        b.route("/usr/api/addMyCoupon", req -> addMyCoupon(b.store, req));
        b.route("/usr/api/createExamOrder", req -> createExamOrder(b.store, req));
    }

    /** The user of the token, when the request's uid (if it has one) is that user's. */
    private static Store.User user(Store store, Backend.Req req) {
        Store.User u = store.user(req.arg("token"));
        if (u == null || (req.args.containsKey("uid") && !u.id.equals(req.arg("uid")))) {
            return null;
        }
        return u;
    }

    static boolean overdue(JsonObject coupon, long now) {
        return now >= coupon.get("endTime").getAsLong() || now <= coupon.get("startTime").getAsLong();
    }

    static Object listMyCoupon(Store store, Backend.Req req) {
        Store.User u = user(store, req);
        if (u == null) {
            return Backend.code(301);
        }
        long now = System.currentTimeMillis();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : store.coupons(u).values()) {
            if (req.intArg("isOnlyValid", 0) == 1 && (!"NORMAL".equals(c.get("status").getAsString()) || overdue(c, now))) {
                continue;
            }
            list.add(c);
        }
        if (req.intArg("sortBy", 0) == 2) { // newest added first
            list.sort((x, y) -> Long.compare(y.get("createTime").getAsLong(), x.get("createTime").getAsLong()));
        }
        JsonArray coupons = new JsonArray();
        for (JsonObject c : list) {
            coupons.add(c);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", list.size());
        data.add("coupons", coupons);
        return Backend.ok(data);
    }

    /** Codes: 0 added (an expired coupon too), 10 the user has it already (used or not), 30 no such coupon. */
    static Object addMyCoupon(Store store, Backend.Req req) {
        Store.User u = user(store, req);
        if (u == null) {
            return Backend.code(301);
        }
        String cid = req.arg("cid").trim();
        JsonObject seed = null;
        for (JsonElement e : store.seed.getAsJsonArray("coupons")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(cid)) {
                seed = e.getAsJsonObject();
            }
        }
        if (seed == null) {
            return Backend.code(30);
        }
        Map<String, JsonObject> mine = store.coupons(u);
        if (mine.containsKey(cid)) {
            return Backend.code(10);
        }
        long now = System.currentTimeMillis();
        JsonObject c = new JsonObject();
        c.addProperty("_id", cid);
        c.addProperty("createTime", now);
        c.add("price", seed.get("price"));
        c.addProperty("startTime", now + seed.get("startInDays").getAsLong() * DAY);
        c.addProperty("lastTime", now);
        c.addProperty("endTime", now + seed.get("endInDays").getAsLong() * DAY);
        c.addProperty("status", "NORMAL");
        mine.put(cid, c);
        JsonObject data = new JsonObject();
        data.add("coupon", c);
        return Backend.ok(data);
    }

    /**
     * Codes: 301 bad token, 1 bad arguments, 30 no such coupon, 36 coupon used, 35 coupon expired.
     * pay is 2 (Alipay) or 8 (WeChat).
     */
    static Object createExamOrder(Store store, Backend.Req req) throws Exception {
        Store.User u = user(store, req);
        if (u == null) {
            return Backend.code(301);
        }
        JsonObject item = store.item(req.arg("eid"));
        int pay = req.intArg("pay", 0);
        if (item == null || (pay != 2 && pay != 8)) {
            return Backend.code(1);
        }
        long now = System.currentTimeMillis();
        JsonObject coupon = null;
        String cid = req.arg("cid");
        if (!cid.isEmpty()) {
            coupon = store.coupons(u).get(cid);
            if (coupon == null) {
                return Backend.code(30);
            }
            if (!"NORMAL".equals(coupon.get("status").getAsString())) {
                return Backend.code(36);
            }
            if (overdue(coupon, now)) {
                return Backend.code(35);
            }
        }
        // in cents, so that 6 - 1 - 5 is exactly nothing
        long cents = Math.round(Store.realPrice(item) * 100) - (coupon == null ? 0 : Math.round(coupon.get("price").getAsDouble() * 100));
        JsonObject data = new JsonObject();
        if (cents <= 0) {
            u.owned.put(item.get("_id").getAsString(), now);
            if (coupon != null) {
                coupon.addProperty("status", "USED");
                coupon.addProperty("lastTime", now);
            }
            data.addProperty("msg", "success");
            return Backend.ok(data);
        }
        String amount = String.format("%d.%02d", cents / 100, cents % 100);
        String ono = "AKX" + now + String.format("%04d", store.orders.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("ono", ono);
        order.addProperty("eid", item.get("_id").getAsString());
        order.addProperty("uid", u.id);
        order.addProperty("cid", cid);
        order.addProperty("amount", amount);
        order.addProperty("pay", pay);
        order.addProperty("status", "WAIT_PAY");
        order.addProperty("time", now);
        store.orders.put(ono, order);
        data.add("order", order);
        data.addProperty("alipay_a", alipayOrder(req.arg("host"), ono, item.get("title").getAsString(), amount));
        data.addProperty("weixin_a", wxPayReq(ono).toString());
        return Backend.ok(data);
    }

    /** The order string Alipay's PayTask.pay takes: the order's plain fields. */
    static String alipayOrder(String host, String ono, String subject, String amount) throws Exception {
        // Alipay's real app-pay order string also carries app_id, biz_content and a sign; this one
        // has only the unsigned order fields.
        return "out_trade_no=" + ono + "&subject=" + URLEncoder.encode(subject, "UTF-8") + "&total_amount=" + amount
                + "&notify_url=" + URLEncoder.encode(host + "/pay/alipay/notify", "UTF-8");
    }

    /** The pay request WeChat takes, as the app's WXReq reads it: the order's plain fields. */
    static JsonObject wxPayReq(String ono) {
        // WeChat's PayReq also needs appid, partnerid and sign; this request leaves them out.
        JsonObject o = new JsonObject();
        o.addProperty("prepayid", "wx" + ono);
        o.addProperty("package", "Sign=WXPay");
        o.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return o;
    }
}
