// Stand-in backend for the app (see PROJECT.md "The backend replacement"): shops, bookings, coupons (atys/shop).
package pdbackend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Customer side: 1014 list, 1015 detail, 1016/1019 comments, 1017 like, 1020 booking, 1033 banners, 1034 types.
 * Owner side: 1035 my shop, 1036 edit, 1040 apply, 1041 activity, 1037/1038/1090 bookings, 1043/1044 coupons,
 * 1039 payment records. Shops, comments and records live in the data file's arrays (appended to); bookings in
 * State.bookings; coupons are the prizes users caught and claimed (table "catches", MagicHandlers).
 */
public final class ShopHandlers {
    /** The keys 1014 sends per shop. */
    private static final String[] ROW = {"shop_id", "name", "img", "distance", "travel_subsidy", "recommend", "address",
        "score", "away_flag", "preferential", "praise_num", "browse_num", "comment_num"};
    /** The keys the owner can set (1036) and reads back (1035). */
    private static final String[] EDIT = {"name", "longitude", "latitude", "img", "travel_subsidy", "recommend", "address",
        "type", "away_flag", "phone", "head_imgs", "list"};

    private ShopHandlers() {
    }

    public static void register(Backend backend) {
        State state = backend.state();
        JSONObject data = state.data();
        backend.handle(1014, r -> {
            double lat = r.data.optDouble("latitude", 0), lng = r.data.optDouble("longitude", 0);
            String key = r.data.optString("key").trim();
            int type = r.data.optInt("type");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject shop : Util.list(data.getJSONArray("shops"))) {
                if (shop.optInt("apply_state") < 1 || shop.optString("name").isEmpty()) continue;
                if (type != 0 && shop.optInt("type") != type) continue;
                if (!key.isEmpty() && !shop.optString("name").contains(key)) continue;
                JSONObject row = Util.pick(withCounts(data, shop), ROW);
                rows.add(row.put("distance", Util.distance(lat, lng, shop.optDouble("latitude"), shop.optDouble("longitude"))));
            }
            rows.sort(Comparator.comparingInt(row -> row.optInt("distance")));
            return Util.page(rows, r.data);
        });
        backend.handle(1015, r -> {
            JSONObject shop = shop(data, r.data.optInt("shop_id"));
            if (once(state.table("shop_browses"), shop.getInt("shop_id"), Util.user(state, r))) {
                shop.put("browse_num", shop.optInt("browse_num") + 1);
            }
            return Util.pick(withCounts(data, shop), "name", "travel_subsidy", "praise_num", "comment_num", "browse_num",
                    "longitude", "latitude", "phone", "address", "head_imgs", "list");
        });
        backend.handle(1016, r -> {
            JSONObject shop = shop(data, r.data.optInt("shop_id"));
            String text = r.data.optString("comment").trim();
            if (text.isEmpty()) throw new Fail("评论内容不能为空");
            data.getJSONArray("shop_comments").put(author(state, UserHandlers.user(state, r))
                    .put("shop_id", shop.getInt("shop_id")).put("comment", text).put("cr_time", Util.now()));
            return new JSONObject();
        });
        backend.handle(1017, r -> {
            JSONObject shop = shop(data, r.data.optInt("shop_id"));
            if (!once(state.table("shop_likes"), shop.getInt("shop_id"), UserHandlers.user(state, r))) throw new Fail("您已经赞过了");
            shop.put("praise_num", shop.optInt("praise_num") + 1);
            return new JSONObject().put("praise_num", shop.getInt("praise_num"));
        });
        backend.handle(1019, r -> {
            int id = shop(data, r.data.optInt("shop_id")).getInt("shop_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject comment : Util.list(data.getJSONArray("shop_comments"))) {
                if (comment.optInt("shop_id") == id) rows.add(0, Util.pick(comment, "u_id", "img_s", "name", "comment", "cr_time"));
            }
            return Util.page(rows, r.data);
        });
        backend.handle(1020, r -> {
            JSONObject shop = shop(data, r.data.optInt("shop_id"));
            String text = r.data.optString("bespeak_content").trim(), phone = r.data.optString("bespeak_phone").trim();
            if (text.isEmpty()) throw new Fail("预约内容不能为空");
            if (!phone.matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
            int orderId = Util.nextId(state.bookings, "order_id");
            state.bookings.add(new JSONObject().put("order_id", orderId).put("shop_id", shop.getInt("shop_id"))
                    .put("u_id", UserHandlers.user(state, r)).put("name", shop.optString("name")).put("shop_phone", shop.optString("phone"))
                    .put("bespeak_content", text).put("bespeak_phone", phone).put("user_phone", phone)
                    .put("cr_time", Util.now()).put("state", 1).put("use_code", ""));
            return new JSONObject().put("order_id", orderId);
        });
        backend.handle(1033, r -> {
            JSONArray out = new JSONArray();
            for (JSONObject ad : Util.list(data.getJSONArray("shop_banners"))) {
                out.put(Util.pick(ad, "shop_id", "ad_id", "img", "link", "type"));
            }
            return new JSONObject().put("list", out);
        });
        backend.handle(1034, r -> new JSONObject().put("list", new JSONArray(data.getJSONArray("shop_types").toString())));
        backend.handle(1035, r -> Util.pick(withCounts(data, mine(data, r.data.optInt("u_id"))), "shop_id", "name", "longitude",
                "latitude", "img", "travel_subsidy", "recommend", "address", "type", "away_flag", "phone", "head_imgs", "list",
                "score", "praise_num", "browse_num", "comment_num", "contact", "contact_phone", "license_number", "license_img",
                "apply_state"));
        backend.handle(1036, r -> {
            JSONObject shop = own(data, r.data.optInt("shop_id"), Util.user(state, r));
            if (r.data.optString("name").trim().isEmpty()) throw new Fail("店铺名称不能为空");
            for (String k : EDIT) {
                if (r.data.has(k)) shop.put(k, r.data.get(k));
            }
            return new JSONObject().put("shop_id", shop.getInt("shop_id"));
        });
        backend.handle(1040, r -> {
            int uId = Util.user(state, r);
            String[] keys = {"contact", "phone", "license_number", "license_img"};
            for (String k : keys) {
                if (r.data.optString(k).trim().isEmpty()) throw new Fail("请填写完整的认证信息");
            }
            JSONObject shop = Util.find(Util.list(data.getJSONArray("shops")), "shop_id", r.data.optInt("shop_id"));
            shop = shop == null ? mine(data, uId) : own(data, shop.getInt("shop_id"), uId);
            for (String k : keys) shop.put(k.equals("phone") ? "contact_phone" : k, r.data.optString(k).trim());
            shop.put("longitude", r.data.optDouble("longitude", 0)).put("latitude", r.data.optDouble("latitude", 0));
            shop.put("apply_state", Math.max(1, shop.optInt("apply_state")));
            return new JSONObject().put("shop_id", shop.getInt("shop_id"));
        });
        backend.handle(1041, r -> {
            JSONObject shop = own(data, r.data.optInt("shop_id"), Util.user(state, r));
            if (r.data.optString("content").trim().isEmpty()) throw new Fail("活动内容不能为空");
            if (!shop.has("activities")) shop.put("activities", new JSONArray());
            JSONArray acts = shop.getJSONArray("activities");
            int id = Util.nextId(Util.list(acts), "activity_id");
            acts.put(Util.pick(r.data, "city_number", "near_number", "img", "content", "start_time")
                    .put("activity_id", id).put("cr_time", Util.now()));
            return new JSONObject().put("activity_id", id);
        });
        backend.handle(1037, r -> {
            int id = own(data, r.data.optInt("shop_id"), Util.user(state, r)).getInt("shop_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject booking : state.bookings) {
                if (booking.optInt("shop_id") == id) {
                    rows.add(0, Util.pick(booking, "order_id", "bespeak_content", "bespeak_phone", "cr_time", "state"));
                }
            }
            return Util.page(rows, r.data);
        });
        backend.handle(1038, r -> {
            JSONObject booking = booking(state, r);
            int bookingState = booking.optInt("state");
            if (r.data.optInt("type") == 1) {
                if (bookingState != 1) throw new Fail("订单状态已改变，不能接受");
                booking.put("state", 2).put("use_code", String.format("%06d", ThreadLocalRandom.current().nextInt(1000000)));
            } else {
                if (bookingState != 1 && bookingState != 2 && bookingState != 5) throw new Fail("订单状态已改变，不能拒绝");
                booking.put("state", 4);
            }
            return new JSONObject();
        });
        backend.handle(1090, r -> {
            JSONObject booking = booking(state, r);
            if (booking.optInt("state") != 5 && booking.optInt("state") != 2) throw new Fail("订单当前不能确认消费");
            if (!booking.optString("use_code").equals(r.data.optString("use_code").trim())) throw new Fail("确认码错误");
            booking.put("state", 6);
            record(data, booking.getInt("shop_id"), "预约消费：" + booking.optString("bespeak_content") + "（订单号" + booking.getInt("order_id")
                    + "，电话" + booking.optString("bespeak_phone") + "）");
            return new JSONObject();
        });
        backend.handle(1043, r -> {
            int id = own(data, r.data.optInt("shop_id"), Util.user(state, r)).getInt("shop_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject coupon : state.table("catches")) {
                if (coupon.optString("prize_type").equals("prize") && coupon.optInt("shop_id") == id && coupon.optInt("use_state") >= 1) {
                    rows.add(0, Util.pick(coupon, "id", "img", "content", "cr_time").put("use_state", coupon.optInt("use_state") == 1 ? 0 : 1));
                }
            }
            return Util.page(rows, r.data);
        });
        backend.handle(1044, r -> {
            JSONObject coupon = Util.need(state.table("catches"), "id", r.data.optInt("id"), "奖券不存在");
            if (!coupon.optString("prize_type").equals("prize")) throw new Fail("奖券不存在");
            own(data, coupon.optInt("shop_id"), Util.user(state, r));
            if (coupon.optInt("use_state") != 1) throw new Fail(coupon.optInt("use_state") == 0 ? "该奖券尚未领取" : "该奖券已兑换");
            if (!coupon.optString("use_code").equals(r.data.optString("use_code").trim())) throw new Fail("兑奖码错误");
            coupon.put("use_state", 2).put("use_time", Util.now());
            record(data, coupon.optInt("shop_id"), "奖券兑换：" + coupon.optString("content") + "（奖券编号" + coupon.getInt("id") + "）");
            return new JSONObject();
        });
        backend.handle(1039, r -> {
            int id = own(data, r.data.optInt("shop_id"), Util.user(state, r)).getInt("shop_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject record : Util.list(data.getJSONArray("shop_pay_records"))) {
                if (record.optInt("shop_id") == id) {
                    rows.add(0, new JSONObject().put("content", record.optString("cr_time") + " " + record.optString("content")));
                }
            }
            return Util.page(rows, r.data);
        });
    }

    private static JSONObject shop(JSONObject data, int id) {
        return Util.need(Util.list(data.optJSONArray("shops")), "shop_id", id, "店铺不存在");
    }

    /** The shop, if the user owns it. */
    private static JSONObject own(JSONObject data, int id, int uId) {
        JSONObject shop = shop(data, id);
        if (uId <= 0 || shop.optInt("u_id") != uId) throw new Fail("这不是您的店铺");
        return shop;
    }

    /** A copy of the shop with comment_num counted from the stored comments. */
    private static JSONObject withCounts(JSONObject data, JSONObject shop) throws Exception {
        int count = 0;
        for (JSONObject comment : Util.list(data.getJSONArray("shop_comments"))) {
            if (comment.optInt("shop_id") == shop.optInt("shop_id")) count++;
        }
        return new JSONObject(shop.toString()).put("comment_num", count);
    }

    /** The user's shop; a user without one gets a new, empty, not yet applied shop. */
    private static JSONObject mine(JSONObject data, int uId) throws Exception {
        if (uId <= 0) throw new Fail("请先登录");
        JSONArray shops = data.getJSONArray("shops");
        JSONObject mine = Util.find(Util.list(shops), "u_id", uId);
        if (mine != null) return mine;
        JSONObject shop = new JSONObject().put("shop_id", Util.nextId(Util.list(shops), "shop_id")).put("u_id", uId)
                .put("longitude", 0.0).put("latitude", 0.0).put("type", 0).put("away_flag", 0).put("apply_state", 0)
                .put("score", "0").put("praise_num", 0).put("browse_num", 0).put("travel_subsidy", "0").put("list", new JSONArray());
        for (String k : new String[] {"name", "img", "recommend", "address", "phone", "head_imgs", "preferential", "contact",
            "contact_phone", "license_number", "license_img"}) {
            shop.put(k, "");
        }
        shops.put(shop);
        return shop;
    }

    /** {u_id, name, nickname, img_s} of a comment's author, from the user's profile. */
    static JSONObject author(State state, int uId) throws Exception {
        JSONObject profile = UserHandlers.profile(state, uId);
        return new JSONObject().put("u_id", uId).put("name", profile.optString("nickname")).put("nickname", profile.optString("nickname"))
                .put("img_s", profile.optString("img_s"));
    }

    /** Records (shop_id, u_id) in the table; true if it was not there yet. */
    private static boolean once(List<JSONObject> table, int shopId, int uId) throws Exception {
        for (JSONObject row : table) {
            if (row.optInt("shop_id") == shopId && row.optInt("u_id") == uId) return false;
        }
        table.add(new JSONObject().put("shop_id", shopId).put("u_id", uId));
        return true;
    }

    /** The booking of the request's order_id, which must belong to its shop_id, owned by the request's user. */
    private static JSONObject booking(State state, Request r) {
        own(state.data(), r.data.optInt("shop_id"), Util.user(state, r));
        JSONObject booking = Util.need(state.bookings, "order_id", r.data.optInt("order_id"), "订单不存在");
        if (booking.optInt("shop_id") != r.data.optInt("shop_id")) throw new Fail("订单不属于该店铺");
        return booking;
    }

    private static void record(JSONObject data, int shopId, String content) throws Exception {
        data.getJSONArray("shop_pay_records")
                .put(new JSONObject().put("shop_id", shopId).put("content", content).put("cr_time", Util.now()));
    }
}
