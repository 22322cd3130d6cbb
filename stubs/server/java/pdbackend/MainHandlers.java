// Stand-in backend for the app (see PROJECT.md "The backend replacement"): rides now and by appointment.
package pdbackend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1004/1027 price, 1005 order and nearby drivers, 1006 call a driver, 1010 end, 1080 resume, 1012/1013 images,
 * 1030 time slots, 1026/1029/1031/1032 appointments; POST /driver reply, position, end and take act on the stored
 * orders ("orders": state 1 waiting, 2 accepted, 3 ended, 4 dropped; "appointments": state 2 waiting, 3 taken,
 * 4 cancelled, 5 ended, 6 unanswered).
 */
public final class MainHandlers {
    private static final String[] DRIVER = {"d_id", "name", "phone", "img_s", "car_no", "cm_name", "car_img",
            "latitude", "longitude", "end_latitude", "end_longitude", "destination", "remain_seat"};
    private static final String[] TRIP = {"u_id", "phone", "start_longitude", "start_latitude", "start_position",
            "end_longitude", "end_latitude", "end_position", "people_number", "money", "estimate_money", "distance", "message"};

    private MainHandlers() {
    }

    public static void register(Backend b) {
        State s = b.state();
        Handler price = r -> new JSONObject().put("estimate_money", price(s, r.data.optInt("distance")));
        b.handle(1004, price);
        b.handle(1027, price);
        b.handle(1012, r -> new JSONObject(s.data().getJSONObject("home_images").toString()));
        b.handle(1013, r -> new JSONObject().put("list", s.data().getJSONArray("search_ads")));
        b.handle(1005, r -> {
            int uId = UserHandlers.user(s, r);
            if (r.data.optString("end_position").isEmpty()) throw new Fail("请选择目的地");
            JSONObject order = newOrder(s, Util.pick(r.data, TRIP).put("u_id", uId));
            double lat = r.data.optDouble("start_latitude", 0), lng = r.data.optDouble("start_longitude", 0);
            List<JSONObject> near = new ArrayList<>();
            JSONObject nearest = null;
            for (JSONObject d : drivers(s)) {
                if (d.optInt("remain_seat") < Math.max(1, r.data.optInt("people_number"))) continue;
                int dist = Util.distance(lat, lng, d.optDouble("latitude"), d.optDouble("longitude"));
                int gap = d.optDouble("end_latitude") > 0 ? Util.distance(r.data.optDouble("end_latitude", 0),
                        r.data.optDouble("end_longitude", 0), d.optDouble("end_latitude"), d.optDouble("end_longitude")) : 0;
                JSONObject row = Util.pick(d, DRIVER).put("distance", dist).put("mate_score", Math.max(0, 100 - (dist + gap) / 200));
                if (dist <= s.data().getJSONObject("ride").optInt("search_radius")) near.add(row);
                if (nearest == null || dist < nearest.optInt("distance")) nearest = row;
            }
            near.sort(Comparator.comparingInt(o -> o.optInt("distance")));
            boolean advice = near.isEmpty() && nearest != null;
            JSONObject out = new JSONObject().put("order_id", order.getInt("order_id")).put("advice_flag", advice ? 1 : 0)
                    .put("list", new JSONArray(near));
            if (advice) {
                out.put("advice_latitude", String.valueOf(nearest.optDouble("latitude")))
                        .put("advice_longitude", String.valueOf(nearest.optDouble("longitude")));
            }
            return out;
        });
        b.handle(1006, r -> {
            int uId = UserHandlers.user(s, r);
            JSONObject d = Util.need(drivers(s), "d_id", r.data.optInt("d_id"), "司机不存在");
            JSONObject o;
            if (r.data.optInt("order_id", -1) > 0) {
                o = Util.need(s.table("orders"), "order_id", r.data.optInt("order_id"), "订单不存在");
                if (o.optInt("u_id") != uId) throw new Fail("订单不存在");
                if (o.optInt("state") != 1) throw new Fail("订单已被接单或已结束");
            } else {
                o = newOrder(s, new JSONObject().put("u_id", uId).put("phone", s.phoneOf(uId)));
            }
            o.put("d_id", d.getInt("d_id"));
            return new JSONObject().put("order_id", o.getInt("order_id"));
        });
        b.handle(1010, r -> {
            JSONObject o = Util.need(s.table("orders"), "order_id", r.data.optInt("order_id"), "订单不存在");
            if (o.optInt("u_id") != UserHandlers.user(s, r)) throw new Fail("订单不存在");
            if (o.optInt("state") > 2) throw new Fail("订单已结束");
            o.put("state", 3).put("end_time", Util.now());
            return new JSONObject();
        });
        b.handle(1080, r -> {
            for (JSONObject o : UserHandlers.mine(s.table("orders"), UserHandlers.user(s, r))) {
                if (o.optInt("state") == 1) return new JSONObject().put("state", 1).put("order_id", o.getInt("order_id"));
                if (o.optInt("state") != 2) continue;
                JSONObject d = Util.need(drivers(s), "d_id", o.optInt("d_id"), "司机不存在");
                return Util.pick(d, "d_id", "name", "cm_name", "car_no", "phone", "latitude", "longitude").put("state", 2)
                        .put("order_id", o.getInt("order_id"))
                        .put("distance", Util.distance(o.optDouble("start_latitude", 0), o.optDouble("start_longitude", 0),
                                d.optDouble("latitude"), d.optDouble("longitude")));
            }
            return new JSONObject().put("state", 0);
        });
        b.handle(1030, r -> {
            JSONObject slots = s.data().getJSONObject("time_slots");
            JSONArray times = slots.getJSONArray("times"), list = new JSONArray();
            Calendar day = Calendar.getInstance();
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(day.getTime());
            for (int i = 0; i < slots.optInt("days"); i++, day.add(Calendar.DATE, 1)) {
                String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
                for (int j = 0; j < times.length(); j++) {
                    String t = times.getString(j), depart = date + " " + t;
                    if (depart.compareTo(now) <= 0) continue;
                    list.put(new JSONObject().put("d", new SimpleDateFormat("MM月dd日").format(day.getTime()))
                            .put("h", t.substring(0, 2) + "时").put("m", t.substring(3) + "分").put("depart_time", depart));
                }
            }
            return new JSONObject().put("list", list);
        });
        b.handle(1026, r -> {
            int uId = UserHandlers.user(s, r);
            if (r.data.optString("depart").isEmpty()) throw new Fail("请选择出发时间");
            if (r.data.optString("phone").isEmpty()) throw new Fail("请输入联系方式！");
            if (appointment(s, uId) != null) throw new Fail("您已有进行中的预约");
            List<JSONObject> aps = s.table("appointments");
            int wait = s.data().getJSONObject("ride").optInt("appoint_wait");
            JSONObject ap = Util.pick(r.data, TRIP).put("u_id", uId).put("depart", r.data.optString("depart"))
                    .put("ac_id", Util.nextId(aps, "ac_id")).put("state", 2).put("cr_time", Util.now())
                    .put("deadline", System.currentTimeMillis() + wait * 1000L);
            aps.add(ap);
            return new JSONObject().put("ac_id", ap.getInt("ac_id")).put("remain_time", wait);
        });
        b.handle(1029, r -> {
            JSONObject ap = appointment(s, UserHandlers.user(s, r));
            if (ap == null) return new JSONObject().put("state", 0);
            JSONObject out = new JSONObject().put("state", ap.getInt("state")).put("ac_id", ap.getInt("ac_id"))
                    .put("d_phone", ap.optString("d_phone")).put("remain_time", remain(ap));
            return ap.getInt("state") == 3 ? out.put("d_name", ap.optString("d_name")).put("cm_name", ap.optString("cm_name"))
                    .put("car_no", ap.optString("car_no")) : out;
        });
        b.handle(1031, r -> {
            JSONObject ap = ownAppointment(s, r);
            if (ap.getInt("state") == 3) throw new Fail("司机已接单，不能取消");
            if (ap.getInt("state") != 2) throw new Fail("预约已结束");
            ap.put("state", 4);
            return new JSONObject();
        });
        b.handle(1032, r -> {
            JSONObject ap = ownAppointment(s, r);
            if (ap.getInt("state") != 3) throw new Fail("预约还没有司机接单");
            ap.put("state", 5).put("end_time", Util.now());
            return new JSONObject();
        });

        b.onDriver("reply", (c, push) -> {
            JSONObject o = driverOrder(s, c, 1);
            int dId = c.has("d_id") ? c.optInt("d_id") : o.optInt("d_id");
            Util.need(drivers(s), "d_id", dId, "司机不存在");
            if (c.optInt("type") == 1) o.put("state", 2).put("d_id", dId);
            else o.put("d_id", 0);
            push.put("order_id", o.getInt("order_id")).put("d_id", dId);
        });
        b.onDriver("end", (c, push) -> {
            JSONObject o = driverOrder(s, c, 2);
            o.put("state", 3).put("end_time", Util.now());
            push.put("order_id", o.getInt("order_id")).put("d_id", o.getInt("d_id"));
        });
        b.onDriver("position", (c, push) -> {
            JSONObject d = Util.find(drivers(s), "d_id", c.optInt("d_id"));
            if (d != null && c.has("latitude") && c.has("longitude")) {
                d.put("latitude", c.getDouble("latitude")).put("longitude", c.getDouble("longitude"));
            }
        });
        b.onDriver("take", (c, push) -> {
            JSONObject ap = appointment(s, c.optInt("u_id"));
            if (ap == null || ap.getInt("state") != 2) throw new Fail("该用户没有等待接单的预约");
            JSONObject d = Util.find(drivers(s), "d_id", c.optInt("d_id"));
            for (String k : new String[] {"name", "cm_name", "car_no", "phone"}) {
                if (!push.has(k)) push.put(k, d == null ? "" : d.optString(k));
            }
            ap.put("state", 3).put("d_id", c.optInt("d_id")).put("d_name", push.getString("name"))
                    .put("cm_name", push.getString("cm_name")).put("car_no", push.getString("car_no"))
                    .put("d_phone", push.getString("phone"));
        });
    }

    /** base + per_km for each km past base_km, to 0.1 yuan. */
    static double price(State s, int metres) throws JSONException {
        JSONObject t = s.data().getJSONObject("ride");
        double p = t.getDouble("base") + Math.max(0, Math.max(0, metres) / 1000.0 - t.getDouble("base_km")) * t.getDouble("per_km");
        return Math.round(p * 10) / 10.0;
    }

    /** Stores a new waiting order of the given fields (u_id among them); the user's older waiting one is dropped. */
    private static JSONObject newOrder(State s, JSONObject o) throws JSONException {
        List<JSONObject> orders = s.table("orders");
        for (JSONObject old : UserHandlers.mine(orders, o.getInt("u_id"))) {
            if (old.optInt("state") == 1) old.put("state", 4);
        }
        orders.add(o.put("order_id", Util.nextId(orders, "order_id")).put("d_id", 0).put("state", 1).put("cr_time", Util.now()));
        return o;
    }

    /** The data file's drivers (live objects: positions move with POST /driver position). */
    static List<JSONObject> drivers(State s) throws JSONException {
        return Util.list(s.data().getJSONArray("drivers"));
    }

    /** The order a driver command names (order_id), else the user's latest order in the given state. */
    private static JSONObject driverOrder(State s, JSONObject c, int state) {
        int uId = c.optInt("u_id");
        for (JSONObject o : UserHandlers.mine(s.table("orders"), uId)) {
            if (c.optInt("order_id") > 0 ? o.optInt("order_id") == c.optInt("order_id") : o.optInt("state") == state) {
                if (o.optInt("state") != state) throw new Fail("订单状态不符: " + o.optInt("state"));
                return o;
            }
        }
        throw new Fail("用户 " + uId + " 没有这个订单");
    }

    /** The user's appointment that is waiting (and not timed out) or taken, or null. */
    private static JSONObject appointment(State s, int uId) throws JSONException {
        for (JSONObject ap : UserHandlers.mine(s.table("appointments"), uId)) {
            if (ap.optInt("state") == 2 && remain(ap) <= 0) ap.put("state", 6);
            if (ap.optInt("state") == 2 || ap.optInt("state") == 3) return ap;
        }
        return null;
    }

    private static JSONObject ownAppointment(State s, Request r) {
        JSONObject ap = Util.need(s.table("appointments"), "ac_id", r.data.optInt("ac_id"), "预约不存在");
        if (ap.optInt("u_id") != UserHandlers.user(s, r)) throw new Fail("预约不存在");
        return ap;
    }

    /** Seconds left for a waiting appointment to be taken (0 once taken). */
    private static int remain(JSONObject ap) {
        if (ap.optInt("state") != 2) return 0;
        return (int) Math.max(0, (ap.optLong("deadline") - System.currentTimeMillis() + 999) / 1000);
    }
}
