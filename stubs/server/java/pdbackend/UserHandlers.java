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

    public static void register(Backend backend) {
        State state = backend.state();
        backend.handle(1022, r -> {
            JSONObject profile = profile(state, user(state, r));
            return new JSONObject().put("name", profile.getString("nickname")).put("img_s", profile.getString("img_s"))
                    .put("point", profile.getInt("point")).put("invitation_code", profile.getString("invitation_code"));
        });
        backend.handle(1023, r -> {
            JSONObject profile = profile(state, user(state, r));
            String name = r.data.optString("name").trim();
            if (name.length() > 16) throw new Fail("昵称不能超过16个字");
            if (!name.isEmpty()) profile.put("nickname", name);
            for (String k : new String[] {"img_b", "img_s"}) {
                if (!r.data.optString(k).isEmpty()) profile.put(k, r.data.getString(k));
            }
            return new JSONObject();
        });
        backend.handle(1087, r -> {
            JSONObject profile = profile(state, user(state, r)), share = state.data().getJSONObject("share");
            return new JSONObject().put("invitation_code", profile.getString("invitation_code"))
                    .put("share_url", "http://" + r.host + share.getString("path") + "?invitation_code=" + profile.getString("invitation_code"))
                    .put("share_img", share.getString("img")).put("share_title", share.getString("title"))
                    .put("share_content", share.getString("content"));
        });
        backend.handle(1062, r -> new JSONObject().put("money", profile(state, user(state, r)).getDouble("money")));
        backend.handle(1063, r -> log(state, r, "bills"));
        backend.handle(1054, r -> log(state, r, "points"));
        backend.handle(1064, r -> {
            int uId = user(state, r);
            String bank = r.data.optString("bank").trim(), no = r.data.optString("card_no").trim();
            if (bank.isEmpty() || no.isEmpty() || r.data.optString("card_name").trim().isEmpty()) throw new Fail("请填写完整的银行卡信息");
            double money = amount(r.data.optString("money"));
            JSONObject withdrawal = Util.pick(r.data, "bank", "card_name", "card_no").put("u_id", uId).put("money", money)
                    .put("cr_time", Util.now());
            state.table("withdrawals").add(withdrawal);
            return new JSONObject().put("money",
                    change(state, uId, "money", -money, "提现到" + bank + "(尾号" + no.substring(Math.max(0, no.length() - 4)) + ")"));
        });
        backend.handle(1018, r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject booking : mine(state.bookings, user(state, r))) {
                rows.add(Util.pick(booking, "order_id", "shop_id", "name", "shop_phone", "bespeak_content", "user_phone", "cr_time",
                        "use_code", "state"));
            }
            return Util.page(rows, r.data);
        });
        backend.handle(1021, r -> {
            JSONObject booking = Util.need(mine(state.bookings, user(state, r)), "order_id", r.data.optInt("order_id"), "订单不存在");
            if (booking.optInt("state") != 2) throw new Fail("商家接受后才能兑换");
            booking.put("state", 5).put("use_longitude", r.data.optDouble("longitude", 0)).put("use_latitude", r.data.optDouble("latitude", 0));
            return new JSONObject();
        });
        backend.handle(1089, r -> {
            state.bookings.remove(Util.need(mine(state.bookings, user(state, r)), "order_id", r.data.optInt("order_id"), "订单不存在"));
            return new JSONObject();
        });
        backend.handle(1060, r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject order : mine(state.onlineOrders, user(state, r))) {
                JSONArray lines = order.optJSONArray("list");
                for (int i = 0; lines != null && i < lines.length(); i++) {
                    rows.add(Util.pick(lines.getJSONObject(i), "id", "ware_id", "name", "img", "price", "buy_number", "size", "type")
                            .put("order_id", order.optInt("order_id")).put("cr_time", order.optString("cr_time"))
                            .put("state", order.optInt("state")));
                }
            }
            return Util.page(rows, r.data);
        });
        backend.handle(1024, r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject order : mine(state.table("orders"), user(state, r))) {
                JSONObject driver = Util.find(MainHandlers.drivers(state), "d_id", order.optInt("d_id"));
                rows.add(new JSONObject().put("id", order.getInt("order_id")).put("content", order.optString("cr_time") + " "
                        + order.optString("start_position") + " → " + order.optString("end_position") + " " + order.optString("money") + "元 "
                        + ORDER_STATE[order.optInt("state")]
                        + (driver == null ? "" : " " + driver.optString("name") + " " + driver.optString("car_no"))));
            }
            return Util.page(rows, r.data);
        });
        backend.handle(1092, r -> {
            int uId = user(state, r);
            JSONObject order = Util.need(state.table("orders"), "order_id", r.data.optInt("id"), "记录不存在");
            if (order.optInt("u_id") != uId) throw new Fail("记录不存在");
            if (order.optInt("state") < 3) throw new Fail("行程进行中，不能删除");
            state.table("orders").remove(order);
            return new JSONObject();
        });
        backend.handle(1061, r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject appointment : mine(state.table("appointments"), user(state, r))) {
                rows.add(new JSONObject().put("phone", appointment.optString("d_phone"))
                        .put("content", appointment.optString("depart") + " " + appointment.optString("start_position") + " → "
                                + appointment.optString("end_position") + " " + APPOINT_STATE[appointment.optInt("state")]
                                + (appointment.has("d_name")
                                        ? " " + appointment.optString("d_name") + " " + appointment.optString("car_no") : "")));
            }
            return Util.page(rows, r.data);
        });
        backend.handle(1072, r -> new JSONObject(state.data().getJSONObject("customer_service").toString()));
        backend.handle(1073, r -> new JSONObject().put("list", state.data().getJSONArray("open_cities")));
        backend.handle(1081, r -> {
            JSONObject address = Util.pick(r.data, "province", "city", "address", "longitude", "latitude");
            if (address.optString("province").trim().isEmpty() || address.optString("city").trim().isEmpty()
                    || address.optString("address").trim().isEmpty()) throw new Fail("请填写完整的地址");
            profile(state, user(state, r)).put("address", address);
            return address;
        });
    }

    /** The request's user (u_id, else the device's last login); Fail when there is none. */
    static int user(State state, Request r) {
        int uId = Util.user(state, r);
        if (uId <= 0) throw new Fail("请先登录");
        return uId;
    }

    /** The rows of a user, newest first. */
    static List<JSONObject> mine(List<JSONObject> rows, int uId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) {
            if (row.optInt("u_id") == uId) out.add(0, row);
        }
        return out;
    }

    /** The user's profile; a new one gets user_defaults and its own invitation code, which then lets others log in. */
    static JSONObject profile(State state, int uId) throws JSONException {
        JSONObject profile = Util.find(state.table("profiles"), "u_id", uId);
        if (profile != null) return profile;
        JSONObject defaults = state.data().getJSONObject("user_defaults");
        String phone = state.phoneOf(uId), code = String.format("PD%05d", uId);
        profile = new JSONObject().put("u_id", uId).put("nickname", phone.length() > 4 ? "用户" + phone.substring(phone.length() - 4) : "用户" + uId)
                .put("img_s", defaults.optString("img_s")).put("img_b", defaults.optString("img_b")).put("invitation_code", code)
                .put("money", 0.0).put("point", 0);
        state.table("profiles").add(profile);
        state.data().getJSONArray("invitation_codes").put(code);
        change(state, uId, "money", defaults.getDouble("money"), "新用户赠送");
        change(state, uId, "point", defaults.getInt("point"), "新用户赠送");
        return profile;
    }

    /** Adds delta to the user's "money" (bill in "bills") or "point" (log in "points"); Fail if it would go below 0. */
    static double change(State state, int uId, String key, double delta, String what) throws JSONException {
        JSONObject profile = profile(state, uId);
        boolean money = key.equals("money");
        double balance = Math.round((profile.getDouble(key) + delta) * 100) / 100.0;
        if (balance < 0) throw new Fail(money ? "余额不足" : "经验值不足");
        if (money) profile.put(key, balance);
        else profile.put(key, (int) balance);
        String detail = money ? String.format("%+.2f元，余额%.2f元", delta, balance) : String.format("%+d，剩余%d", (int) delta, (int) balance);
        state.table(money ? "bills" : "points").add(new JSONObject().put("u_id", uId).put("content", Util.now() + " " + what + " " + detail));
        return balance;
    }

    /** A positive amount of money from text. */
    static double amount(String text) {
        try {
            double value = Double.parseDouble(text.trim());
            if (value > 0 && !Double.isInfinite(value)) return Math.round(value * 100) / 100.0;
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Fail("请输入正确的金额");
    }

    /** {list: [{content}]} of one page of the user's log (newest first). */
    private static JSONObject log(State state, Request r, String table) throws Exception {
        int uId = user(state, r);
        profile(state, uId);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : mine(state.table(table), uId)) rows.add(Util.pick(row, "content"));
        return Util.page(rows, r.data);
    }
}
