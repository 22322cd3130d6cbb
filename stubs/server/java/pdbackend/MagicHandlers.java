// Stand-in backend for the app (see PROJECT.md "The backend replacement"): the magic world (AR ads and prizes).
package pdbackend;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 1070 publish an AR ad for points, 1067 my ads, 1075 catch a butterfly (an activity a shop published with 1041 while
 * its counts last, else the data file's prize of its catch_type while one is left, else someone's ad, else any prize
 * left), 1076 claim a prize, 1068 my prizes, 1093 delete one, 1091 my
 * caught ads, 1094 delete one, 1082 report a catch, 1071 send money to phones. Stored in "ar_ads" and "catches" (prize_type "ad" or "prize").
 */
public final class MagicHandlers {
    private static final String[] PRIZE = {"img", "content", "shop_id", "shop_name", "shop_address", "shop_phone",
            "longitude", "latitude", "type", "mail_flag"};

    private MagicHandlers() {
    }

    public static void register(Backend backend) {
        State state = backend.state();
        backend.handle(1067, r -> {
            int uId = UserHandlers.user(state, r);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject ad : UserHandlers.mine(state.table("ar_ads"), uId)) {
                rows.add(Util.pick(ad, "id", "img", "content", "all_number", "remain_number", "cr_time"));
            }
            return Util.page(rows, r.data).put("point", UserHandlers.profile(state, uId).getInt("point"))
                    .put("one_ar_point", state.data().getJSONObject("ar").getInt("one_ar_point"));
        });
        backend.handle(1070, r -> {
            int uId = UserHandlers.user(state, r), city = r.data.optInt("city_number"), near = r.data.optInt("near_number");
            if (r.data.optString("content").trim().isEmpty()) throw new Fail("请输入广告内容");
            if (city < 0 || near < 0 || city + near <= 0) throw new Fail("请输入发布数量");
            int cost = (city + near) * state.data().getJSONObject("ar").getInt("one_ar_point");
            double left = UserHandlers.change(state, uId, "point", -cost, "发布AR广告" + (city + near) + "条");
            List<JSONObject> ads = state.table("ar_ads");
            JSONObject ad = Util.pick(r.data, "img", "content", "longitude", "latitude").put("id", Util.nextId(ads, "id"))
                    .put("u_id", uId).put("all_number", city + near).put("remain_number", city + near)
                    .put("city_left", city).put("near_left", near).put("cr_time", Util.now());
            ads.add(ad);
            return new JSONObject().put("id", ad.getInt("id")).put("point", (int) left);
        });
        backend.handle(1075, r -> {
            int uId = UserHandlers.user(state, r), type = r.data.optInt("catch_type");
            double lat = r.data.optDouble("latitude", 0), lng = r.data.optDouble("longitude", 0);
            JSONObject ar = state.data().getJSONObject("ar");
            List<JSONObject> catches = state.table("catches");
            JSONObject caught = new JSONObject().put("id", Util.nextId(catches, "id")).put("u_id", uId).put("catch_type", type)
                    .put("catch_latitude", lat).put("catch_longitude", lng).put("cr_time", Util.now());
            JSONObject ad = null, prize = activity(state, uId, lat, lng, ar.getInt("radius"));
            for (JSONObject candidate : Util.list(state.data().getJSONArray("prizes"))) {
                if (prize == null && candidate.optInt("number") > 0 && candidate.optInt("catch_type") == type) prize = candidate;
            }
            int best = Integer.MAX_VALUE;
            for (JSONObject candidate : state.table("ar_ads")) {
                if (prize != null) break;
                int dist = Util.distance(lat, lng, candidate.optDouble("latitude", 0), candidate.optDouble("longitude", 0));
                boolean near = candidate.optInt("near_left") > 0 && dist <= ar.getInt("radius");
                if (candidate.optInt("u_id") != uId && (near || candidate.optInt("city_left") > 0) && dist < best) {
                    ad = candidate;
                    best = dist;
                }
            }
            if (ad != null) {
                String pool = ad.optInt("near_left") > 0 && best <= ar.getInt("radius") ? "near_left" : "city_left";
                ad.put(pool, ad.getInt(pool) - 1).put("remain_number", ad.getInt("remain_number") - 1);
                caught.put("prize_type", "ad").put("ad_id", ad.getInt("id")).put("img", ad.optString("img"))
                        .put("content", ad.optString("content"));
            } else {
                for (JSONObject candidate : Util.list(state.data().getJSONArray("prizes"))) {
                    if (prize == null && candidate.optInt("number") > 0) prize = candidate;
                }
                if (prize == null) throw new Fail("这只蝴蝶什么也没带来");
                prize.put("number", prize.getInt("number") - 1);
                for (String k : PRIZE) caught.put(k, prize.opt(k));
                caught.put("prize_type", "prize").put("use_state", 0).put("use_code", "").put("address", "").put("phone", "").put("contact", "");
            }
            catches.add(caught);
            double point = UserHandlers.change(state, uId, "point", ar.getInt("catch_point"), "捕获蝴蝶");
            return Util.pick(caught, "prize_type", "img", "content").put("catch_id", caught.getInt("id")).put("point", (int) point);
        });
        backend.handle(1076, r -> {
            JSONObject caught = own(state, UserHandlers.user(state, r), catchId(r), "prize");
            if (!r.data.optString("prize_type").isEmpty() && !r.data.optString("prize_type").equals(String.valueOf(caught.optInt("type")))) {
                throw new Fail("奖品类型不符");
            }
            if (caught.getInt("use_state") != 0) throw new Fail("奖品已领取");
            JSONObject json = r.data.optJSONObject("json");
            JSONObject info = Util.pick(json == null ? new JSONObject() : json, "address", "phone", "contact");
            if (caught.getInt("mail_flag") == 1 && (info.optString("address").isEmpty() || info.optString("phone").isEmpty()
                    || info.optString("contact").isEmpty())) throw new Fail("请填写收货人、电话和地址");
            caught.put("address", info.optString("address")).put("phone", info.optString("phone")).put("contact", info.optString("contact"))
                    .put("use_state", 1).put("use_code", String.format("%06d", ThreadLocalRandom.current().nextInt(1000000)));
            return new JSONObject().put("use_code", caught.getString("use_code"));
        });
        backend.handle(1068, r -> rows(state, r, "prize", "id", "img", "content", "shop_id", "shop_name", "shop_address", "shop_phone",
                "longitude", "latitude", "type", "use_code", "use_state", "cr_time", "address", "mail_flag", "phone", "contact"));
        backend.handle(1091, r -> {
            JSONObject page = rows(state, r, "ad", "id", "img", "content", "cr_time");
            for (int i = 0; i < page.getJSONArray("list").length(); i++) {
                page.getJSONArray("list").getJSONObject(i).put("video", "").put("type", "image");
            }
            return page;
        });
        backend.handle(1093, r -> {
            state.table("catches").remove(own(state, UserHandlers.user(state, r), r.data.optInt("id"), "prize"));
            return new JSONObject();
        });
        backend.handle(1094, r -> {
            state.table("catches").remove(own(state, UserHandlers.user(state, r), r.data.optInt("id"), "ad"));
            return new JSONObject();
        });
        backend.handle(1082, r -> {
            JSONObject caught = Util.need(state.table("catches"), "id", catchId(r), "记录不存在");
            if (r.data.optString("reason").trim().isEmpty()) throw new Fail("请填写举报原因");
            List<JSONObject> reports = state.table("reports");
            reports.add(Util.pick(r.data, "reason", "contact").put("id", Util.nextId(reports, "id")).put("catch_id", caught.getInt("id"))
                    .put("ad_id", caught.optInt("ad_id")).put("u_id", state.userOfDevice(r.tId)).put("cr_time", Util.now()));
            return new JSONObject();
        });
        backend.handle(1071, r -> {
            int uId = UserHandlers.user(state, r);
            String[] phones = r.data.optString("phones").trim().split("[,，;；\\s]+");
            for (String phone : phones) {
                if (!phone.matches("1\\d{10}")) throw new Fail("手机号码格式不正确: " + phone);
                if (state.knownUser(phone) <= 0) throw new Fail("该手机号还没有注册: " + phone);
            }
            double each = UserHandlers.amount(r.data.optString("money"));
            String from = r.data.optString("name").trim().isEmpty() ? state.phoneOf(uId) : r.data.optString("name").trim();
            double left = UserHandlers.change(state, uId, "money", -each * phones.length, "发红包给" + phones.length + "人");
            for (String phone : phones) {
                UserHandlers.change(state, state.knownUser(phone), "money", each, "收到" + from + "的红包 " + r.data.optString("message"));
            }
            return new JSONObject().put("money", left);
        });
    }

    /**
     * The first activity that shops published (1041, in shop and publishing order) with a count left for the catch: its
     * nearby count within the radius of the shop, else its city count; none of the catcher's own shop. The count goes
     * down by one; the activity is returned as a prize of the shop, used there (type 1, not mailed).
     */
    private static JSONObject activity(State state, int uId, double lat, double lng, int radius) throws Exception {
        for (JSONObject shop : Util.list(state.data().getJSONArray("shops"))) {
            JSONArray acts = shop.optJSONArray("activities");
            for (int i = 0; acts != null && shop.optInt("u_id") != uId && i < acts.length(); i++) {
                JSONObject activity = acts.getJSONObject(i);
                boolean near = Util.distance(lat, lng, shop.optDouble("latitude", 0), shop.optDouble("longitude", 0)) <= radius;
                String pool = near && activity.optInt("near_number") > 0 ? "near_number" : "city_number";
                if (activity.optInt(pool) <= 0) continue;
                activity.put(pool, activity.getInt(pool) - 1);
                return Util.pick(activity, "img", "content").put("shop_id", shop.getInt("shop_id")).put("shop_name", shop.optString("name"))
                        .put("shop_address", shop.optString("address")).put("shop_phone", shop.optString("phone"))
                        .put("longitude", shop.optDouble("longitude", 0)).put("latitude", shop.optDouble("latitude", 0))
                        .put("type", 1).put("mail_flag", 0).put("number", 1);
            }
        }
        return null;
    }

    /** The catch of the given kind, which must be the user's (any user's when uId is 0). */
    private static JSONObject own(State state, int uId, int id, String kind) {
        JSONObject caught = Util.need(state.table("catches"), "id", id, "记录不存在");
        if (!kind.equals(caught.optString("prize_type")) || uId > 0 && caught.optInt("u_id") != uId) throw new Fail("记录不存在");
        return caught;
    }

    /** The request's catch_id (sent as text). */
    private static int catchId(Request r) {
        try {
            return Integer.parseInt(r.data.optString("catch_id").trim());
        } catch (NumberFormatException e) {
            throw new Fail("记录不存在");
        }
    }

    /** One page of the user's catches of a kind, newest first, with the given keys. */
    private static JSONObject rows(State state, Request r, String kind, String... keys) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject caught : UserHandlers.mine(state.table("catches"), UserHandlers.user(state, r))) {
            if (kind.equals(caught.optString("prize_type"))) rows.add(Util.pick(caught, keys));
        }
        return Util.page(rows, r.data);
    }
}
