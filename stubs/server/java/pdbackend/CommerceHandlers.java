// Stand-in backend for the app (see PROJECT.md "The backend replacement"): the mall: goods, rebates, cart, orders (atys/commerce).
package pdbackend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Goods (data "goods": ware_type 0 mall, 1 specialty, 2 offline) listed by 1046/1078/1047, shown by 1048/1049;
 * 1045 banners, 1079 filters; comments 1050/1058; 1059 "want to buy"; rebate scratch 1051/1052 (draws per user,
 * goods and day in table "rebate_draws"); cart (table "cart") 1083 add, 1086 list, 1085 delete; 1055 check out,
 * 1056 buy (State.onlineOrders; pay type 1 from the wallet). These requests carry no u_id: the user is the device's last login.
 */
public final class CommerceHandlers {
    /** Rebate draws a user gets per goods and day ("三次机会"). */
    private static final int DRAWS_PER_DAY = 3;

    private CommerceHandlers() {
    }

    public static void register(Backend backend) {
        State state = backend.state();
        JSONObject data = state.data();
        backend.handle(1045, r -> {
            JSONArray out = new JSONArray();
            for (JSONObject ad : Util.list(data.getJSONArray("commerce_banners"))) {
                out.put(Util.pick(ad, "ware_id", "ad_id", "img", "link", "brand_id", "type"));
            }
            return new JSONObject().put("list", out);
        });
        backend.handle(1046, r -> Util.page(goods(data, 0, r.data.optInt("brand_id"), r.data.optInt("class_id"), null,
                "ware_id", "name", "img", "brand_img", "sale_number", "stock_number", "price"), r.data));
        backend.handle(1078, r -> Util.page(goods(data, 1, r.data.optInt("brand_id"), 0, r.data.optString("province"),
                "ware_id", "name", "img", "sale_number", "stock_number", "price"), r.data));
        backend.handle(1047, r -> Util.page(goods(data, 2, 0, 0, null, "ware_id", "name", "img"), r.data));
        backend.handle(1079, r -> {
            JSONArray provinces = new JSONArray();
            List<String> seen = new ArrayList<>();
            for (JSONObject ware : Util.list(data.getJSONArray("goods"))) {
                String province = ware.optString("province");
                if (ware.optInt("ware_type") == 1 && !province.isEmpty() && !seen.contains(province)) {
                    seen.add(province);
                    provinces.put(new JSONObject().put("province", province));
                }
            }
            return new JSONObject().put("list_province", provinces)
                    .put("list_class", new JSONArray(data.getJSONArray("goods_classes").toString()));
        });
        backend.handle(1048, r -> {
            JSONObject ware = ware(data, r.data.optInt("ware_id"));
            int uId = Util.user(state, r);
            JSONObject draw = draw(state, ware, uId);
            // Draws left counting the card on screen, as 1052 counts them with the card just drawn.
            return rebate(ware, draw, DRAWS_PER_DAY - draw.getInt("count") + 1)
                    .put("ware_id", ware.getInt("ware_id")).put("brand_id", ware.optInt("brand_id"))
                    .put("want_buy", String.valueOf(ware.optInt("want_buy"))).put("name", ware.optString("name"))
                    .put("price_show", priceShow(ware)).put("price", ware.optDouble("price")).put("market_price", ware.optString("market_price"))
                    .put("comment_number", comments(data, ware.getInt("ware_id")).size()).put("qq_no", ware.optString("qq_no"))
                    .put("size_name", ware.optString("size_name", "no")).put("type_name", ware.optString("type_name", "no"))
                    .put("sizes", ware.optString("sizes")).put("types", ware.optString("types")).put("ware_type", ware.optInt("ware_type"))
                    .put("img", ware.optString("img")).put("sale_number", ware.optInt("sale_number"))
                    .put("stock_number", ware.optInt("stock_number")).put("ware_number", cartCount(state, uId))
                    .put("logistics_info", ware.optString("logistics_info"))
                    .put("list_head", images(ware.optJSONArray("head_imgs"))).put("list", images(ware.optJSONArray("imgs")));
        });
        backend.handle(1049, r -> {
            JSONObject ware = ware(data, r.data.optInt("ware_id"));
            return new JSONObject().put("ware_id", ware.getInt("ware_id")).put("want_buy", ware.optInt("want_buy"))
                    .put("name", ware.optString("name")).put("price_show", priceShow(ware)).put("price", ware.optDouble("price"))
                    .put("comment_number", comments(data, ware.getInt("ware_id")).size()).put("img", ware.optString("img"))
                    .put("list_head", images(ware.optJSONArray("head_imgs"))).put("list", images(ware.optJSONArray("imgs")));
        });
        backend.handle(1050, r -> Util.page(comments(data, ware(data, r.data.optInt("ware_id")).getInt("ware_id")), r.data));
        backend.handle(1058, r -> {
            int wareId = ware(data, r.data.optInt("ware_id")).getInt("ware_id");
            String text = r.data.optString("comment").trim();
            if (text.isEmpty()) throw new Fail("评论内容不能为空");
            data.getJSONArray("goods_comments").put(ShopHandlers.author(state, UserHandlers.user(state, r))
                    .put("ware_id", wareId).put("comment", text).put("cr_time", Util.now()));
            return new JSONObject();
        });
        backend.handle(1059, r -> {
            JSONObject ware = ware(data, r.data.optInt("ware_id"));
            ware.put("want_buy", ware.optInt("want_buy") + 1);
            return new JSONObject().put("want_buy", ware.getInt("want_buy"));
        });
        backend.handle(1051, r -> {
            JSONObject ware = ware(data, r.data.optInt("ware_id"));
            draw(state, ware, Util.user(state, r)).put("rebate_flag", 1);
            return new JSONObject();
        });
        backend.handle(1052, r -> {
            JSONObject ware = ware(data, r.data.optInt("ware_id"));
            JSONObject draw = draw(state, ware, Util.user(state, r));
            int left = DRAWS_PER_DAY - draw.getInt("count");
            if (left >= 1) {
                draw.put("count", draw.getInt("count") + 1).put("rebate", newRebate(ware)).put("rebate_flag", 0);
            }
            return rebate(ware, draw, left);
        });
        backend.handle(1083, r -> {
            int uId = UserHandlers.user(state, r);
            JSONObject ware = ware(data, r.data.optInt("ware_id"));
            if (ware.optInt("ware_type") == 2) throw new Fail("线下商品不能在线购买");
            String size = option(ware, "size_name", "sizes", r.data.optString("size"), "请选择尺寸");
            String type = option(ware, "type_name", "types", r.data.optString("type"), "请选择颜色");
            int count = r.data.optInt("buy_number");
            if (count < 1) throw new Fail("购买数量不正确");
            JSONObject same = null;
            for (JSONObject line : cart(state, uId)) {
                if (line.getInt("ware_id") == ware.getInt("ware_id")) {
                    count += line.getInt("buy_number");
                    if (line.optString("size").equals(size) && line.optString("type").equals(type)) same = line;
                }
            }
            if (count > maxBuy(ware)) throw new Fail("超过限购数量（最多" + maxBuy(ware) + "件）");
            JSONObject draw = draw(state, ware, uId);
            double rebate = draw.optInt("rebate_flag") == 1 ? draw.getDouble("rebate") : 0;
            if (same == null) {
                state.table("cart").add(new JSONObject().put("id", Util.nextId(state.table("cart"), "id")).put("u_id", uId)
                        .put("ware_id", ware.getInt("ware_id")).put("size", size).put("type", type)
                        .put("buy_number", r.data.optInt("buy_number")).put("rebate", rebate));
            } else {
                same.put("buy_number", same.getInt("buy_number") + r.data.optInt("buy_number"))
                        .put("rebate", Math.max(rebate, same.optDouble("rebate", 0)));
            }
            return new JSONObject().put("ware_number", cartCount(state, uId));
        });
        backend.handle(1086, r -> {
            int brandId = r.data.optInt("id");
            Map<Integer, JSONObject> groups = new LinkedHashMap<>();
            for (JSONObject line : cart(state, UserHandlers.user(state, r))) {
                JSONObject ware = ware(data, line.getInt("ware_id"));
                int bId = ware.optInt("brand_id");
                if (brandId != 0 && bId != brandId) continue;
                if (!groups.containsKey(bId)) {
                    JSONObject brand = Util.find(Util.list(data.getJSONArray("brands")), "brand_id", bId);
                    groups.put(bId, new JSONObject().put("brand_id", bId)
                            .put("name", brand == null ? "" : brand.optString("name")).put("list", new JSONArray()));
                }
                groups.get(bId).getJSONArray("list").put(new JSONObject().put("id", line.getInt("id"))
                        .put("ware_id", ware.getInt("ware_id")).put("img", ware.optString("img")).put("name", ware.optString("name"))
                        .put("price", ware.optDouble("price")).put("size", line.optString("size")).put("type", line.optString("type"))
                        .put("get_money", money(line.optDouble("rebate", 0) * line.getInt("buy_number")))
                        .put("buy_number", line.getInt("buy_number")).put("max_buy", maxBuy(ware)));
            }
            return new JSONObject().put("list", new JSONArray(groups.values()));
        });
        backend.handle(1085, r -> {
            int uId = UserHandlers.user(state, r);
            JSONObject line = Util.need(cart(state, uId), "id", r.data.optInt("id"), "购物车中没有该商品");
            state.table("cart").remove(line);
            return new JSONObject().put("ware_number", cartCount(state, uId));
        });
        backend.handle(1055, r -> {
            List<JSONObject> lines = chosen(state, data, r);
            double money = 0, rebate = 0;
            int count = 0;
            for (JSONObject line : lines) {
                money += ware(data, line.getInt("ware_id")).optDouble("price") * line.getInt("buy_number");
                rebate += line.optDouble("rebate", 0) * line.getInt("buy_number");
                count += line.getInt("buy_number");
            }
            return new JSONObject().put("money", Math.round(money * 100) / 100.0)
                    .put("money_remark", "共" + count + "件商品，合计￥" + money(money) + "，确认收货后返利￥" + money(rebate));
        });
        backend.handle(1056, r -> {
            for (String k : new String[] {"contact", "phone", "address"}) {
                if (r.data.optString(k).trim().isEmpty()) throw new Fail("请填写收货人、电话和地址");
            }
            List<JSONObject> lines = chosen(state, data, r);
            double money = 0;
            for (JSONObject line : lines) money += ware(data, line.getInt("ware_id")).optDouble("price") * line.getInt("buy_number");
            if (r.data.optInt("pay_type") == 1) { // balance: paid from the wallet, or refused when it is short
                UserHandlers.change(state, lines.get(0).getInt("u_id"), "money", -money, "商城购物");
            }
            JSONArray bought = new JSONArray();
            for (JSONObject line : lines) {
                JSONObject ware = ware(data, line.getInt("ware_id"));
                int count = line.getInt("buy_number");
                ware.put("sale_number", ware.optInt("sale_number") + count);
                state.table("cart").remove(line);
                bought.put(new JSONObject().put("id", line.getInt("id")).put("ware_id", ware.getInt("ware_id")).put("name", ware.optString("name"))
                        .put("img", ware.optString("img")).put("price", ware.optDouble("price")).put("buy_number", count)
                        .put("size", line.optString("size")).put("type", line.optString("type"))
                        .put("get_money", money(line.optDouble("rebate", 0) * count)));
            }
            int orderId = Util.nextId(state.onlineOrders, "order_id");
            state.onlineOrders.add(Util.pick(r.data, "contact", "phone", "address", "pay_type").put("order_id", orderId)
                    .put("u_id", lines.get(0).getInt("u_id")).put("cr_time", Util.now()).put("state", 1)
                    .put("money", Math.round(money * 100) / 100.0).put("list", bought));
            return new JSONObject().put("order_id", orderId).put("money", Math.round(money * 100) / 100.0);
        });
    }

    private static JSONObject ware(JSONObject data, int id) {
        return Util.need(Util.list(data.optJSONArray("goods")), "ware_id", id, "商品不存在");
    }

    /** The goods of a kind, filtered by brand/class/province when given (0 or empty = all), as rows of the keys. */
    private static List<JSONObject> goods(JSONObject data, int kind, int brandId, int classId, String province, String... keys)
            throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject ware : Util.list(data.getJSONArray("goods"))) {
            if (ware.optInt("ware_type") != kind || brandId != 0 && ware.optInt("brand_id") != brandId
                    || classId != 0 && ware.optInt("class_id") != classId
                    || province != null && !province.isEmpty() && !province.equals(ware.optString("province"))) continue;
            JSONObject brand = Util.find(Util.list(data.getJSONArray("brands")), "brand_id", ware.optInt("brand_id"));
            rows.add(Util.pick(new JSONObject(ware.toString()).put("brand_img", brand == null ? "" : brand.optString("img")), keys));
        }
        return rows;
    }

    /** The goods' comments, newest first; the author's name under "nickname", the key the screen reads. */
    private static List<JSONObject> comments(JSONObject data, int wareId) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject comment : Util.list(data.getJSONArray("goods_comments"))) {
            if (comment.optInt("ware_id") == wareId) rows.add(0, Util.pick(comment, "u_id", "nickname", "img_s", "comment", "cr_time"));
        }
        return rows;
    }

    private static JSONArray images(JSONArray names) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; names != null && i < names.length(); i++) out.put(new JSONObject().put("img", names.getString(i)));
        return out;
    }

    private static String priceShow(JSONObject ware) {
        return "￥" + money(ware.optDouble("price"));
    }

    private static String money(double amount) {
        return String.format("%.2f", amount);
    }

    /** The rebate keys of 1048/1052 for the draw; rebate_time as given. */
    private static JSONObject rebate(JSONObject ware, JSONObject draw, int time) throws Exception {
        return new JSONObject().put("rebate_show", "返￥" + money(draw.getDouble("rebate"))).put("rebate", draw.getDouble("rebate"))
                .put("rebate_time", Math.max(time, 0)).put("max_buy", maxBuy(ware)).put("rebate_flag", draw.optInt("rebate_flag"));
    }

    /** Today's rebate draw of the user on the goods (the first one is made on first sight). */
    private static JSONObject draw(State state, JSONObject ware, int uId) throws Exception {
        String day = LocalDate.now().toString();
        for (JSONObject draw : state.table("rebate_draws")) {
            if (draw.getInt("u_id") == uId && draw.getInt("ware_id") == ware.getInt("ware_id") && draw.getString("day").equals(day)) return draw;
        }
        JSONObject draw = new JSONObject().put("u_id", uId).put("ware_id", ware.getInt("ware_id")).put("day", day)
                .put("count", 1).put("rebate", newRebate(ware)).put("rebate_flag", 0);
        state.table("rebate_draws").add(draw);
        return draw;
    }

    /** A random rebate between the goods' rebate_min and rebate_max, in cents. */
    private static double newRebate(JSONObject ware) {
        int lo = (int) Math.round(ware.optDouble("rebate_min", 0) * 100), hi = (int) Math.round(ware.optDouble("rebate_max", 0) * 100);
        return (lo + ThreadLocalRandom.current().nextInt(Math.max(hi - lo, 0) + 1)) / 100.0;
    }

    /** What one user may still buy: the goods' max_buy, bounded by the stock left. */
    private static int maxBuy(JSONObject ware) {
        return Math.max(0, Math.min(ware.optInt("max_buy"), ware.optInt("stock_number") - ware.optInt("sale_number")));
    }

    /** The chosen value of a size/colour option: "" when the goods have none ("no"), else one of its values. */
    private static String option(JSONObject ware, String nameKey, String valuesKey, String chosen, String msg) {
        if (ware.optString(nameKey, "no").equals("no")) return "";
        if (!Arrays.asList(ware.optString(valuesKey).split(",")).contains(chosen)) throw new Fail(msg);
        return chosen;
    }

    private static List<JSONObject> cart(State state, int uId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject line : state.table("cart")) {
            if (line.optInt("u_id") == uId) out.add(line);
        }
        return out;
    }

    private static int cartCount(State state, int uId) {
        int count = 0;
        for (JSONObject line : cart(state, uId)) count += line.optInt("buy_number");
        return count;
    }

    /** The user's cart lines named by the request's list[].id, checked against the stock. */
    private static List<JSONObject> chosen(State state, JSONObject data, Request r) {
        int uId = UserHandlers.user(state, r);
        JSONArray ids = r.data.optJSONArray("list");
        if (ids == null || ids.length() == 0) throw new Fail("请选择要购买的商品");
        List<JSONObject> lines = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject line = Util.need(cart(state, uId), "id", ids.optJSONObject(i).optInt("id"), "购物车中没有该商品");
            JSONObject ware = ware(data, line.optInt("ware_id"));
            if (line.optInt("buy_number") > ware.optInt("stock_number") - ware.optInt("sale_number")) {
                throw new Fail(ware.optString("name") + " 库存不足");
            }
            if (!lines.contains(line)) lines.add(line);
        }
        return lines;
    }
}
