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

    public static void register(Backend b) {
        State s = b.state();
        JSONObject d = s.data();
        b.handle(1014, r -> {
            double lat = r.data.optDouble("latitude", 0), lng = r.data.optDouble("longitude", 0);
            String key = r.data.optString("key").trim();
            int type = r.data.optInt("type");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject shop : Util.list(d.getJSONArray("shops"))) {
                if (shop.optInt("apply_state") < 1 || shop.optString("name").isEmpty()) continue;
                if (type != 0 && shop.optInt("type") != type) continue;
                if (!key.isEmpty() && !shop.optString("name").contains(key)) continue;
                JSONObject row = Util.pick(withCounts(d, shop), ROW);
                rows.add(row.put("distance", Util.distance(lat, lng, shop.optDouble("latitude"), shop.optDouble("longitude"))));
            }
            rows.sort(Comparator.comparingInt(o -> o.optInt("distance")));
            return Util.page(rows, r.data);
        });
        b.handle(1015, r -> {
            JSONObject shop = shop(d, r.data.optInt("shop_id"));
            if (once(s.table("shop_browses"), shop.getInt("shop_id"), Util.user(s, r))) {
                shop.put("browse_num", shop.optInt("browse_num") + 1);
            }
            return Util.pick(withCounts(d, shop), "name", "travel_subsidy", "praise_num", "comment_num", "browse_num",
                    "longitude", "latitude", "phone", "address", "head_imgs", "list");
        });
        b.handle(1016, r -> {
            JSONObject shop = shop(d, r.data.optInt("shop_id"));
            String text = r.data.optString("comment").trim();
            if (text.isEmpty()) throw new Fail("评论内容不能为空");
            d.getJSONArray("shop_comments").put(author(s, UserHandlers.user(s, r))
                    .put("shop_id", shop.getInt("shop_id")).put("comment", text).put("cr_time", Util.now()));
            return new JSONObject();
        });
        b.handle(1017, r -> {
            JSONObject shop = shop(d, r.data.optInt("shop_id"));
            if (!once(s.table("shop_likes"), shop.getInt("shop_id"), UserHandlers.user(s, r))) throw new Fail("您已经赞过了");
            shop.put("praise_num", shop.optInt("praise_num") + 1);
            return new JSONObject().put("praise_num", shop.getInt("praise_num"));
        });
        b.handle(1019, r -> {
            int id = shop(d, r.data.optInt("shop_id")).getInt("shop_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : Util.list(d.getJSONArray("shop_comments"))) {
                if (c.optInt("shop_id") == id) rows.add(0, Util.pick(c, "u_id", "img_s", "name", "comment", "cr_time"));
            }
            return Util.page(rows, r.data);
        });
        b.handle(1020, r -> {
            JSONObject shop = shop(d, r.data.optInt("shop_id"));
            String text = r.data.optString("bespeak_content").trim(), phone = r.data.optString("bespeak_phone").trim();
            if (text.isEmpty()) throw new Fail("预约内容不能为空");
            if (!phone.matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
            int orderId = Util.nextId(s.bookings, "order_id");
            s.bookings.add(new JSONObject().put("order_id", orderId).put("shop_id", shop.getInt("shop_id"))
                    .put("u_id", UserHandlers.user(s, r)).put("name", shop.optString("name")).put("shop_phone", shop.optString("phone"))
                    .put("bespeak_content", text).put("bespeak_phone", phone).put("user_phone", phone)
                    .put("cr_time", Util.now()).put("state", 1).put("use_code", ""));
            return new JSONObject().put("order_id", orderId);
        });
        b.handle(1033, r -> {
            JSONArray out = new JSONArray();
            for (JSONObject ad : Util.list(d.getJSONArray("shop_banners"))) {
                out.put(Util.pick(ad, "shop_id", "ad_id", "img", "link", "type"));
            }
            return new JSONObject().put("list", out);
        });
        b.handle(1034, r -> new JSONObject().put("list", new JSONArray(d.getJSONArray("shop_types").toString())));
        b.handle(1035, r -> Util.pick(withCounts(d, mine(d, r.data.optInt("u_id"))), "shop_id", "name", "longitude",
                "latitude", "img", "travel_subsidy", "recommend", "address", "type", "away_flag", "phone", "head_imgs", "list",
                "score", "praise_num", "browse_num", "comment_num", "contact", "contact_phone", "license_number", "license_img",
                "apply_state"));
        b.handle(1036, r -> {
            JSONObject shop = own(d, r.data.optInt("shop_id"), Util.user(s, r));
            if (r.data.optString("name").trim().isEmpty()) throw new Fail("店铺名称不能为空");
            for (String k : EDIT) {
                if (r.data.has(k)) shop.put(k, r.data.get(k));
            }
            return new JSONObject().put("shop_id", shop.getInt("shop_id"));
        });
        b.handle(1040, r -> {
            int uId = Util.user(s, r);
            String[] keys = {"contact", "phone", "license_number", "license_img"};
            for (String k : keys) {
                if (r.data.optString(k).trim().isEmpty()) throw new Fail("请填写完整的认证信息");
            }
            JSONObject shop = Util.find(Util.list(d.getJSONArray("shops")), "shop_id", r.data.optInt("shop_id"));
            shop = shop == null ? mine(d, uId) : own(d, shop.getInt("shop_id"), uId);
            for (String k : keys) shop.put(k.equals("phone") ? "contact_phone" : k, r.data.optString(k).trim());
            shop.put("longitude", r.data.optDouble("longitude", 0)).put("latitude", r.data.optDouble("latitude", 0));
            shop.put("apply_state", Math.max(1, shop.optInt("apply_state")));
            return new JSONObject().put("shop_id", shop.getInt("shop_id"));
        });
        b.handle(1041, r -> {
            JSONObject shop = own(d, r.data.optInt("shop_id"), Util.user(s, r));
            if (r.data.optString("content").trim().isEmpty()) throw new Fail("活动内容不能为空");
            if (!shop.has("activities")) shop.put("activities", new JSONArray());
            JSONArray acts = shop.getJSONArray("activities");
            int id = Util.nextId(Util.list(acts), "activity_id");
            acts.put(Util.pick(r.data, "city_number", "near_number", "img", "content", "start_time")
                    .put("activity_id", id).put("cr_time", Util.now()));
            return new JSONObject().put("activity_id", id);
        });
        b.handle(1037, r -> {
            int id = own(d, r.data.optInt("shop_id"), Util.user(s, r)).getInt("shop_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : s.bookings) {
                if (o.optInt("shop_id") == id) {
                    rows.add(0, Util.pick(o, "order_id", "bespeak_content", "bespeak_phone", "cr_time", "state"));
                }
            }
            return Util.page(rows, r.data);
        });
        b.handle(1038, r -> {
            JSONObject o = booking(s, r);
            int state = o.optInt("state");
            if (r.data.optInt("type") == 1) {
                if (state != 1) throw new Fail("订单状态已改变，不能接受");
                o.put("state", 2).put("use_code", String.format("%06d", ThreadLocalRandom.current().nextInt(1000000)));
            } else {
                if (state != 1 && state != 2 && state != 5) throw new Fail("订单状态已改变，不能拒绝");
                o.put("state", 4);
            }
            return new JSONObject();
        });
        b.handle(1090, r -> {
            JSONObject o = booking(s, r);
            if (o.optInt("state") != 5 && o.optInt("state") != 2) throw new Fail("订单当前不能确认消费");
            if (!o.optString("use_code").equals(r.data.optString("use_code").trim())) throw new Fail("确认码错误");
            o.put("state", 6);
            record(d, o.getInt("shop_id"), "预约消费：" + o.optString("bespeak_content") + "（订单号" + o.getInt("order_id")
                    + "，电话" + o.optString("bespeak_phone") + "）");
            return new JSONObject();
        });
        b.handle(1043, r -> {
            int id = own(d, r.data.optInt("shop_id"), Util.user(s, r)).getInt("shop_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : s.table("catches")) {
                if (c.optString("prize_type").equals("prize") && c.optInt("shop_id") == id && c.optInt("use_state") >= 1) {
                    rows.add(0, Util.pick(c, "id", "img", "content", "cr_time").put("use_state", c.optInt("use_state") == 1 ? 0 : 1));
                }
            }
            return Util.page(rows, r.data);
        });
        b.handle(1044, r -> {
            JSONObject c = Util.need(s.table("catches"), "id", r.data.optInt("id"), "奖券不存在");
            if (!c.optString("prize_type").equals("prize")) throw new Fail("奖券不存在");
            own(d, c.optInt("shop_id"), Util.user(s, r));
            if (c.optInt("use_state") != 1) throw new Fail(c.optInt("use_state") == 0 ? "该奖券尚未领取" : "该奖券已兑换");
            if (!c.optString("use_code").equals(r.data.optString("use_code").trim())) throw new Fail("兑奖码错误");
            c.put("use_state", 2).put("use_time", Util.now());
            record(d, c.optInt("shop_id"), "奖券兑换：" + c.optString("content") + "（奖券编号" + c.getInt("id") + "）");
            return new JSONObject();
        });
        b.handle(1039, r -> {
            int id = own(d, r.data.optInt("shop_id"), Util.user(s, r)).getInt("shop_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : Util.list(d.getJSONArray("shop_pay_records"))) {
                if (p.optInt("shop_id") == id) {
                    rows.add(0, new JSONObject().put("content", p.optString("cr_time") + " " + p.optString("content")));
                }
            }
            return Util.page(rows, r.data);
        });
    }

    private static JSONObject shop(JSONObject d, int id) {
        return Util.need(Util.list(d.optJSONArray("shops")), "shop_id", id, "店铺不存在");
    }

    /** The shop, if the user owns it. */
    private static JSONObject own(JSONObject d, int id, int uId) {
        JSONObject shop = shop(d, id);
        if (uId <= 0 || shop.optInt("u_id") != uId) throw new Fail("这不是您的店铺");
        return shop;
    }

    /** A copy of the shop with comment_num counted from the stored comments. */
    private static JSONObject withCounts(JSONObject d, JSONObject shop) throws Exception {
        int n = 0;
        for (JSONObject c : Util.list(d.getJSONArray("shop_comments"))) {
            if (c.optInt("shop_id") == shop.optInt("shop_id")) n++;
        }
        return new JSONObject(shop.toString()).put("comment_num", n);
    }

    /** The user's shop; a user without one gets a new, empty, not yet applied shop. */
    private static JSONObject mine(JSONObject d, int uId) throws Exception {
        if (uId <= 0) throw new Fail("请先登录");
        JSONArray shops = d.getJSONArray("shops");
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
    static JSONObject author(State s, int uId) throws Exception {
        JSONObject p = UserHandlers.profile(s, uId);
        return new JSONObject().put("u_id", uId).put("name", p.optString("nickname")).put("nickname", p.optString("nickname"))
                .put("img_s", p.optString("img_s"));
    }

    /** Records (shop_id, u_id) in the table; true if it was not there yet. */
    private static boolean once(List<JSONObject> table, int shopId, int uId) throws Exception {
        for (JSONObject o : table) {
            if (o.optInt("shop_id") == shopId && o.optInt("u_id") == uId) return false;
        }
        table.add(new JSONObject().put("shop_id", shopId).put("u_id", uId));
        return true;
    }

    /** The booking of the request's order_id, which must belong to its shop_id, owned by the request's user. */
    private static JSONObject booking(State s, Request r) {
        own(s.data(), r.data.optInt("shop_id"), Util.user(s, r));
        JSONObject o = Util.need(s.bookings, "order_id", r.data.optInt("order_id"), "订单不存在");
        if (o.optInt("shop_id") != r.data.optInt("shop_id")) throw new Fail("订单不属于该店铺");
        return o;
    }

    private static void record(JSONObject d, int shopId, String content) throws Exception {
        d.getJSONArray("shop_pay_records")
                .put(new JSONObject().put("shop_id", shopId).put("content", content).put("cr_time", Util.now()));
    }
}
