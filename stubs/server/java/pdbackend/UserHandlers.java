// Stand-in backend for the app (see PROJECT.md "The backend replacement"): the user centre.
package pdbackend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1022/1023 profile, 1087 share card, 1062/1063/1064 wallet, 1054 points log, 1018/1021/1089 service bookings,
 * 1060 online orders, 1024/1092 ride records ({id, content} rows), 1061 appointment records, 1072 service
 * contacts, 1073 cities, 1081 address. Also the per-user helpers the other handler classes use.
 */
public final class UserHandlers {
    private static final String[] APPOINT_STATE = {"", "", "等待司机接单", "司机已接单", "已取消", "已完成", "司机无应答"};
    private static final String[] ORDER_STATE = {"", "等待司机接单", "司机已接单", "已完成", "已取消"};

    private UserHandlers() {
    }

    public static void register(Backend b) {
        State s = b.state();
        b.handle(1022, r -> {
            JSONObject p = profile(s, user(s, r));
            return new JSONObject().put("name", p.getString("nickname")).put("img_s", p.getString("img_s"))
                    .put("point", p.getInt("point")).put("invitation_code", p.getString("invitation_code"));
        });
        b.handle(1023, r -> {
            JSONObject p = profile(s, user(s, r));
            String name = r.data.optString("name").trim();
            if (name.length() > 16) throw new Fail("昵称不能超过16个字");
            if (!name.isEmpty()) p.put("nickname", name);
            for (String k : new String[] {"img_b", "img_s"}) {
                if (!r.data.optString(k).isEmpty()) p.put(k, r.data.getString(k));
            }
            return new JSONObject();
        });
        b.handle(1087, r -> {
            JSONObject p = profile(s, user(s, r)), share = s.data().getJSONObject("share");
            return new JSONObject().put("invitation_code", p.getString("invitation_code"))
                    .put("share_url", "http://" + r.host + share.getString("path") + "?invitation_code=" + p.getString("invitation_code"))
                    .put("share_img", share.getString("img")).put("share_title", share.getString("title"))
                    .put("share_content", share.getString("content"));
        });
        b.handle(1062, r -> new JSONObject().put("money", profile(s, user(s, r)).getDouble("money")));
        b.handle(1063, r -> log(s, r, "bills"));
        b.handle(1054, r -> log(s, r, "points"));
        b.handle(1064, r -> {
            int uId = user(s, r);
            String bank = r.data.optString("bank").trim(), no = r.data.optString("card_no").trim();
            if (bank.isEmpty() || no.isEmpty() || r.data.optString("card_name").trim().isEmpty()) throw new Fail("请填写完整的银行卡信息");
            double money = amount(r.data.optString("money"));
            JSONObject w = Util.pick(r.data, "bank", "card_name", "card_no").put("u_id", uId).put("money", money).put("cr_time", Util.now());
            s.table("withdrawals").add(w);
            return new JSONObject().put("money",
                    change(s, uId, "money", -money, "提现到" + bank + "(尾号" + no.substring(Math.max(0, no.length() - 4)) + ")"));
        });
        b.handle(1018, r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : mine(s.bookings, user(s, r))) {
                rows.add(Util.pick(o, "order_id", "shop_id", "name", "shop_phone", "bespeak_content", "user_phone", "cr_time",
                        "use_code", "state"));
            }
            return Util.page(rows, r.data);
        });
        b.handle(1021, r -> {
            JSONObject o = Util.need(mine(s.bookings, user(s, r)), "order_id", r.data.optInt("order_id"), "订单不存在");
            if (o.optInt("state") != 2) throw new Fail("商家接受后才能兑换");
            o.put("state", 5).put("use_longitude", r.data.optDouble("longitude", 0)).put("use_latitude", r.data.optDouble("latitude", 0));
            return new JSONObject();
        });
        b.handle(1089, r -> {
            s.bookings.remove(Util.need(mine(s.bookings, user(s, r)), "order_id", r.data.optInt("order_id"), "订单不存在"));
            return new JSONObject();
        });
        b.handle(1060, r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : mine(s.onlineOrders, user(s, r))) {
                JSONArray lines = o.optJSONArray("list");
                for (int i = 0; lines != null && i < lines.length(); i++) {
                    rows.add(Util.pick(lines.getJSONObject(i), "id", "ware_id", "name", "img", "price", "buy_number", "size", "type")
                            .put("order_id", o.optInt("order_id")).put("cr_time", o.optString("cr_time")).put("state", o.optInt("state")));
                }
            }
            return Util.page(rows, r.data);
        });
        b.handle(1024, r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : mine(s.table("orders"), user(s, r))) {
                JSONObject d = Util.find(MainHandlers.drivers(s), "d_id", o.optInt("d_id"));
                rows.add(new JSONObject().put("id", o.getInt("order_id")).put("content", o.optString("cr_time") + " "
                        + o.optString("start_position") + " → " + o.optString("end_position") + " " + o.optString("money") + "元 "
                        + ORDER_STATE[o.optInt("state")] + (d == null ? "" : " " + d.optString("name") + " " + d.optString("car_no"))));
            }
            return Util.page(rows, r.data);
        });
        b.handle(1092, r -> {
            int uId = user(s, r);
            JSONObject o = Util.need(s.table("orders"), "order_id", r.data.optInt("id"), "记录不存在");
            if (o.optInt("u_id") != uId) throw new Fail("记录不存在");
            if (o.optInt("state") < 3) throw new Fail("行程进行中，不能删除");
            s.table("orders").remove(o);
            return new JSONObject();
        });
        b.handle(1061, r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : mine(s.table("appointments"), user(s, r))) {
                rows.add(new JSONObject().put("phone", a.optString("d_phone"))
                        .put("content", a.optString("depart") + " " + a.optString("start_position") + " → "
                                + a.optString("end_position") + " " + APPOINT_STATE[a.optInt("state")]
                                + (a.has("d_name") ? " " + a.optString("d_name") + " " + a.optString("car_no") : "")));
            }
            return Util.page(rows, r.data);
        });
        b.handle(1072, r -> new JSONObject(s.data().getJSONObject("customer_service").toString()));
        b.handle(1073, r -> new JSONObject().put("list", s.data().getJSONArray("open_cities")));
        b.handle(1081, r -> {
            JSONObject a = Util.pick(r.data, "province", "city", "address", "longitude", "latitude");
            if (a.optString("province").trim().isEmpty() || a.optString("city").trim().isEmpty()
                    || a.optString("address").trim().isEmpty()) throw new Fail("请填写完整的地址");
            profile(s, user(s, r)).put("address", a);
            return a;
        });
    }

    /** The request's user (u_id, else the device's last login); Fail when there is none. */
    static int user(State s, Request r) {
        int uId = Util.user(s, r);
        if (uId <= 0) throw new Fail("请先登录");
        return uId;
    }

    /** The rows of a user, newest first. */
    static List<JSONObject> mine(List<JSONObject> rows, int uId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows) {
            if (o.optInt("u_id") == uId) out.add(0, o);
        }
        return out;
    }

    /** The user's profile; a new one gets user_defaults and its own invitation code, which then lets others log in. */
    static JSONObject profile(State s, int uId) throws JSONException {
        JSONObject p = Util.find(s.table("profiles"), "u_id", uId);
        if (p != null) return p;
        JSONObject def = s.data().getJSONObject("user_defaults");
        String phone = s.phoneOf(uId), code = String.format("PD%05d", uId);
        p = new JSONObject().put("u_id", uId).put("nickname", phone.length() > 4 ? "用户" + phone.substring(phone.length() - 4) : "用户" + uId)
                .put("img_s", def.optString("img_s")).put("img_b", def.optString("img_b")).put("invitation_code", code)
                .put("money", 0.0).put("point", 0);
        s.table("profiles").add(p);
        s.data().getJSONArray("invitation_codes").put(code);
        change(s, uId, "money", def.getDouble("money"), "新用户赠送");
        change(s, uId, "point", def.getInt("point"), "新用户赠送");
        return p;
    }

    /** Adds delta to the user's "money" (bill in "bills") or "point" (log in "points"); Fail if it would go below 0. */
    static double change(State s, int uId, String key, double delta, String what) throws JSONException {
        JSONObject p = profile(s, uId);
        boolean money = key.equals("money");
        double v = Math.round((p.getDouble(key) + delta) * 100) / 100.0;
        if (v < 0) throw new Fail(money ? "余额不足" : "经验值不足");
        if (money) p.put(key, v);
        else p.put(key, (int) v);
        String d = money ? String.format("%+.2f元，余额%.2f元", delta, v) : String.format("%+d，剩余%d", (int) delta, (int) v);
        s.table(money ? "bills" : "points").add(new JSONObject().put("u_id", uId).put("content", Util.now() + " " + what + " " + d));
        return v;
    }

    /** A positive amount of money from text. */
    static double amount(String text) {
        try {
            double v = Double.parseDouble(text.trim());
            if (v > 0 && !Double.isInfinite(v)) return Math.round(v * 100) / 100.0;
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Fail("请输入正确的金额");
    }

    /** {list: [{content}]} of one page of the user's log (newest first). */
    private static JSONObject log(State s, Request r, String table) throws Exception {
        int uId = user(s, r);
        profile(s, uId);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : mine(s.table(table), uId)) rows.add(Util.pick(o, "content"));
        return Util.page(rows, r.data);
    }
}
