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

    public static void register(Backend backend) {
        State state = backend.state();
        Handler price = r -> new JSONObject().put("estimate_money", price(state, r.data.optInt("distance")));
        backend.handle(1004, price);
        backend.handle(1027, price);
        backend.handle(1012, r -> new JSONObject(state.data().getJSONObject("home_images").toString()));
        backend.handle(1013, r -> new JSONObject().put("list", state.data().getJSONArray("search_ads")));
        backend.handle(1005, r -> {
            int uId = UserHandlers.user(state, r);
            if (r.data.optString("end_position").isEmpty()) throw new Fail("请选择目的地");
            JSONObject order = newOrder(state, Util.pick(r.data, TRIP).put("u_id", uId));
            double lat = r.data.optDouble("start_latitude", 0), lng = r.data.optDouble("start_longitude", 0);
            List<JSONObject> near = new ArrayList<>();
            JSONObject nearest = null;
            for (JSONObject driver : drivers(state)) {
                if (driver.optInt("remain_seat") < Math.max(1, r.data.optInt("people_number"))) continue;
                int dist = Util.distance(lat, lng, driver.optDouble("latitude"), driver.optDouble("longitude"));
                int gap = driver.optDouble("end_latitude") > 0 ? Util.distance(r.data.optDouble("end_latitude", 0),
                        r.data.optDouble("end_longitude", 0), driver.optDouble("end_latitude"), driver.optDouble("end_longitude")) : 0;
                JSONObject row = Util.pick(driver, DRIVER).put("distance", dist).put("mate_score", Math.max(0, 100 - (dist + gap) / 200));
                if (dist <= state.data().getJSONObject("ride").optInt("search_radius")) near.add(row);
                if (nearest == null || dist < nearest.optInt("distance")) nearest = row;
            }
            near.sort(Comparator.comparingInt(row -> row.optInt("distance")));
            boolean advice = near.isEmpty() && nearest != null;
            JSONObject out = new JSONObject().put("order_id", order.getInt("order_id")).put("advice_flag", advice ? 1 : 0)
                    .put("list", new JSONArray(near));
            if (advice) {
                out.put("advice_latitude", String.valueOf(nearest.optDouble("latitude")))
                        .put("advice_longitude", String.valueOf(nearest.optDouble("longitude")));
            }
            return out;
        });
        backend.handle(1006, r -> {
            int uId = UserHandlers.user(state, r);
            JSONObject driver = Util.need(drivers(state), "d_id", r.data.optInt("d_id"), "司机不存在");
            JSONObject order;
            if (r.data.optInt("order_id", -1) > 0) {
                order = Util.need(state.table("orders"), "order_id", r.data.optInt("order_id"), "订单不存在");
                if (order.optInt("u_id") != uId) throw new Fail("订单不存在");
                if (order.optInt("state") != 1) throw new Fail("订单已被接单或已结束");
            } else {
                order = newOrder(state, new JSONObject().put("u_id", uId).put("phone", state.phoneOf(uId)));
            }
            order.put("d_id", driver.getInt("d_id"));
            return new JSONObject().put("order_id", order.getInt("order_id"));
        });
        backend.handle(1010, r -> {
            JSONObject order = Util.need(state.table("orders"), "order_id", r.data.optInt("order_id"), "订单不存在");
            if (order.optInt("u_id") != UserHandlers.user(state, r)) throw new Fail("订单不存在");
            if (order.optInt("state") > 2) throw new Fail("订单已结束");
            order.put("state", 3).put("end_time", Util.now());
            return new JSONObject();
        });
        backend.handle(1080, r -> {
            for (JSONObject order : UserHandlers.mine(state.table("orders"), UserHandlers.user(state, r))) {
                if (order.optInt("state") == 1) return new JSONObject().put("state", 1).put("order_id", order.getInt("order_id"));
                if (order.optInt("state") != 2) continue;
                JSONObject driver = Util.need(drivers(state), "d_id", order.optInt("d_id"), "司机不存在");
                return Util.pick(driver, "d_id", "name", "cm_name", "car_no", "phone", "latitude", "longitude").put("state", 2)
                        .put("order_id", order.getInt("order_id"))
                        .put("distance", Util.distance(order.optDouble("start_latitude", 0), order.optDouble("start_longitude", 0),
                                driver.optDouble("latitude"), driver.optDouble("longitude")));
            }
            return new JSONObject().put("state", 0);
        });
        backend.handle(1030, r -> {
            JSONObject slots = state.data().getJSONObject("time_slots");
            JSONArray times = slots.getJSONArray("times"), list = new JSONArray();
            Calendar day = Calendar.getInstance();
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(day.getTime());
            for (int i = 0; i < slots.optInt("days"); i++, day.add(Calendar.DATE, 1)) {
                String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
                for (int j = 0; j < times.length(); j++) {
                    String time = times.getString(j), depart = date + " " + time;
                    if (depart.compareTo(now) <= 0) continue;
                    list.put(new JSONObject().put("d", new SimpleDateFormat("MM月dd日").format(day.getTime()))
                            .put("h", time.substring(0, 2) + "时").put("m", time.substring(3) + "分").put("depart_time", depart));
                }
            }
            return new JSONObject().put("list", list);
        });
        backend.handle(1026, r -> {
            int uId = UserHandlers.user(state, r);
            if (r.data.optString("depart").isEmpty()) throw new Fail("请选择出发时间");
            if (r.data.optString("phone").isEmpty()) throw new Fail("请输入联系方式！");
            if (appointment(state, uId) != null) throw new Fail("您已有进行中的预约");
            List<JSONObject> appointments = state.table("appointments");
            int wait = state.data().getJSONObject("ride").optInt("appoint_wait");
            JSONObject appointment = Util.pick(r.data, TRIP).put("u_id", uId).put("depart", r.data.optString("depart"))
                    .put("ac_id", Util.nextId(appointments, "ac_id")).put("state", 2).put("cr_time", Util.now())
                    .put("deadline", System.currentTimeMillis() + wait * 1000L);
            appointments.add(appointment);
            return new JSONObject().put("ac_id", appointment.getInt("ac_id")).put("remain_time", wait);
        });
        backend.handle(1029, r -> {
            JSONObject appointment = appointment(state, UserHandlers.user(state, r));
            if (appointment == null) return new JSONObject().put("state", 0);
            JSONObject out = new JSONObject().put("state", appointment.getInt("state")).put("ac_id", appointment.getInt("ac_id"))
                    .put("d_phone", appointment.optString("d_phone")).put("remain_time", remain(appointment));
            return appointment.getInt("state") == 3 ? out.put("d_name", appointment.optString("d_name"))
                    .put("cm_name", appointment.optString("cm_name"))
                    .put("car_no", appointment.optString("car_no")) : out;
        });
        backend.handle(1031, r -> {
            JSONObject appointment = ownAppointment(state, r);
            if (appointment.getInt("state") == 3) throw new Fail("司机已接单，不能取消");
            if (appointment.getInt("state") != 2) throw new Fail("预约已结束");
            appointment.put("state", 4);
            return new JSONObject();
        });
        backend.handle(1032, r -> {
            JSONObject appointment = ownAppointment(state, r);
            if (appointment.getInt("state") != 3) throw new Fail("预约还没有司机接单");
            appointment.put("state", 5).put("end_time", Util.now());
            return new JSONObject();
        });

        backend.onDriver("reply", (command, push) -> {
            JSONObject order = driverOrder(state, command, 1);
            int dId = command.has("d_id") ? command.optInt("d_id") : order.optInt("d_id");
            Util.need(drivers(state), "d_id", dId, "司机不存在");
            if (command.optInt("type") == 1) order.put("state", 2).put("d_id", dId);
            else order.put("d_id", 0);
            push.put("order_id", order.getInt("order_id")).put("d_id", dId);
        });
        backend.onDriver("end", (command, push) -> {
            JSONObject order = driverOrder(state, command, 2);
            order.put("state", 3).put("end_time", Util.now());
            push.put("order_id", order.getInt("order_id")).put("d_id", order.getInt("d_id"));
        });
        backend.onDriver("position", (command, push) -> {
            JSONObject driver = Util.find(drivers(state), "d_id", command.optInt("d_id"));
            if (driver != null && command.has("latitude") && command.has("longitude")) {
                driver.put("latitude", command.getDouble("latitude")).put("longitude", command.getDouble("longitude"));
            }
        });
        backend.onDriver("take", (command, push) -> {
            JSONObject appointment = appointment(state, command.optInt("u_id"));
            if (appointment == null || appointment.getInt("state") != 2) throw new Fail("该用户没有等待接单的预约");
            JSONObject driver = Util.find(drivers(state), "d_id", command.optInt("d_id"));
            for (String k : new String[] {"name", "cm_name", "car_no", "phone"}) {
                if (!push.has(k)) push.put(k, driver == null ? "" : driver.optString(k));
            }
            appointment.put("state", 3).put("d_id", command.optInt("d_id")).put("d_name", push.getString("name"))
                    .put("cm_name", push.getString("cm_name")).put("car_no", push.getString("car_no"))
                    .put("d_phone", push.getString("phone"));
        });
    }

    /** base + per_km for each km past base_km, to 0.1 yuan. */
    static double price(State state, int metres) throws JSONException {
        JSONObject ride = state.data().getJSONObject("ride");
        double price = ride.getDouble("base") + Math.max(0, Math.max(0, metres) / 1000.0 - ride.getDouble("base_km")) * ride.getDouble("per_km");
        return Math.round(price * 10) / 10.0;
    }

    /** Stores a new waiting order of the given fields (u_id among them); the user's older waiting one is dropped. */
    private static JSONObject newOrder(State state, JSONObject order) throws JSONException {
        List<JSONObject> orders = state.table("orders");
        for (JSONObject old : UserHandlers.mine(orders, order.getInt("u_id"))) {
            if (old.optInt("state") == 1) old.put("state", 4);
        }
        orders.add(order.put("order_id", Util.nextId(orders, "order_id")).put("d_id", 0).put("state", 1).put("cr_time", Util.now()));
        return order;
    }

    /** The data file's drivers (live objects: positions move with POST /driver position). */
    static List<JSONObject> drivers(State state) throws JSONException {
        return Util.list(state.data().getJSONArray("drivers"));
    }

    /** The order a driver command names (order_id), else the user's latest order in the given state. */
    private static JSONObject driverOrder(State state, JSONObject command, int orderState) {
        int uId = command.optInt("u_id");
        for (JSONObject order : UserHandlers.mine(state.table("orders"), uId)) {
            if (command.optInt("order_id") > 0 ? order.optInt("order_id") == command.optInt("order_id") : order.optInt("state") == orderState) {
                if (order.optInt("state") != orderState) throw new Fail("订单状态不符: " + order.optInt("state"));
                return order;
            }
        }
        throw new Fail("用户 " + uId + " 没有这个订单");
    }

    /** The user's appointment that is waiting (and not timed out) or taken, or null. */
    private static JSONObject appointment(State state, int uId) throws JSONException {
        for (JSONObject appointment : UserHandlers.mine(state.table("appointments"), uId)) {
            if (appointment.optInt("state") == 2 && remain(appointment) <= 0) appointment.put("state", 6);
            if (appointment.optInt("state") == 2 || appointment.optInt("state") == 3) return appointment;
        }
        return null;
    }

    private static JSONObject ownAppointment(State state, Request r) {
        JSONObject appointment = Util.need(state.table("appointments"), "ac_id", r.data.optInt("ac_id"), "预约不存在");
        if (appointment.optInt("u_id") != UserHandlers.user(state, r)) throw new Fail("预约不存在");
        return appointment;
    }

    /** Seconds left for a waiting appointment to be taken (0 once taken). */
    private static int remain(JSONObject appointment) {
        if (appointment.optInt("state") != 2) return 0;
        return (int) Math.max(0, (appointment.optLong("deadline") - System.currentTimeMillis() + 999) / 1000);
    }
}
