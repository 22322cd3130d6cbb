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

    public static void register(Backend b) {
        State s = b.state();
        JSONObject d = s.data();
        b.handle(1045, r -> {
            JSONArray out = new JSONArray();
            for (JSONObject ad : Util.list(d.getJSONArray("commerce_banners"))) {
                out.put(Util.pick(ad, "ware_id", "ad_id", "img", "link", "brand_id", "type"));
            }
            return new JSONObject().put("list", out);
        });
        b.handle(1046, r -> Util.page(goods(d, 0, r.data.optInt("brand_id"), r.data.optInt("class_id"), null,
                "ware_id", "name", "img", "brand_img", "sale_number", "stock_number", "price"), r.data));
        b.handle(1078, r -> Util.page(goods(d, 1, r.data.optInt("brand_id"), 0, r.data.optString("province"),
                "ware_id", "name", "img", "sale_number", "stock_number", "price"), r.data));
        b.handle(1047, r -> Util.page(goods(d, 2, 0, 0, null, "ware_id", "name", "img"), r.data));
        b.handle(1079, r -> {
            JSONArray provinces = new JSONArray();
            List<String> seen = new ArrayList<>();
            for (JSONObject g : Util.list(d.getJSONArray("goods"))) {
                String p = g.optString("province");
                if (g.optInt("ware_type") == 1 && !p.isEmpty() && !seen.contains(p)) {
                    seen.add(p);
                    provinces.put(new JSONObject().put("province", p));
                }
            }
            return new JSONObject().put("list_province", provinces)
                    .put("list_class", new JSONArray(d.getJSONArray("goods_classes").toString()));
        });
        b.handle(1048, r -> {
            JSONObject g = ware(d, r.data.optInt("ware_id"));
            int uId = Util.user(s, r);
            JSONObject draw = draw(s, g, uId);
            // Draws left counting the card on screen, as 1052 counts them with the card just drawn.
            return rebate(g, draw, DRAWS_PER_DAY - draw.getInt("count") + 1)
                    .put("ware_id", g.getInt("ware_id")).put("brand_id", g.optInt("brand_id"))
                    .put("want_buy", String.valueOf(g.optInt("want_buy"))).put("name", g.optString("name"))
                    .put("price_show", priceShow(g)).put("price", g.optDouble("price")).put("market_price", g.optString("market_price"))
                    .put("comment_number", comments(d, g.getInt("ware_id")).size()).put("qq_no", g.optString("qq_no"))
                    .put("size_name", g.optString("size_name", "no")).put("type_name", g.optString("type_name", "no"))
                    .put("sizes", g.optString("sizes")).put("types", g.optString("types")).put("ware_type", g.optInt("ware_type"))
                    .put("img", g.optString("img")).put("sale_number", g.optInt("sale_number"))
                    .put("stock_number", g.optInt("stock_number")).put("ware_number", cartCount(s, uId))
                    .put("logistics_info", g.optString("logistics_info"))
                    .put("list_head", images(g.optJSONArray("head_imgs"))).put("list", images(g.optJSONArray("imgs")));
        });
        b.handle(1049, r -> {
            JSONObject g = ware(d, r.data.optInt("ware_id"));
            return new JSONObject().put("ware_id", g.getInt("ware_id")).put("want_buy", g.optInt("want_buy"))
                    .put("name", g.optString("name")).put("price_show", priceShow(g)).put("price", g.optDouble("price"))
                    .put("comment_number", comments(d, g.getInt("ware_id")).size()).put("img", g.optString("img"))
                    .put("list_head", images(g.optJSONArray("head_imgs"))).put("list", images(g.optJSONArray("imgs")));
        });
        b.handle(1050, r -> Util.page(comments(d, ware(d, r.data.optInt("ware_id")).getInt("ware_id")), r.data));
        b.handle(1058, r -> {
            int wareId = ware(d, r.data.optInt("ware_id")).getInt("ware_id");
            String text = r.data.optString("comment").trim();
            if (text.isEmpty()) throw new Fail("评论内容不能为空");
            d.getJSONArray("goods_comments").put(ShopHandlers.author(s, UserHandlers.user(s, r))
                    .put("ware_id", wareId).put("comment", text).put("cr_time", Util.now()));
            return new JSONObject();
        });
        b.handle(1059, r -> {
            JSONObject g = ware(d, r.data.optInt("ware_id"));
            g.put("want_buy", g.optInt("want_buy") + 1);
            return new JSONObject().put("want_buy", g.getInt("want_buy"));
        });
        b.handle(1051, r -> {
            JSONObject g = ware(d, r.data.optInt("ware_id"));
            draw(s, g, Util.user(s, r)).put("rebate_flag", 1);
            return new JSONObject();
        });
        b.handle(1052, r -> {
            JSONObject g = ware(d, r.data.optInt("ware_id"));
            JSONObject draw = draw(s, g, Util.user(s, r));
            int left = DRAWS_PER_DAY - draw.getInt("count");
            if (left >= 1) {
                draw.put("count", draw.getInt("count") + 1).put("rebate", newRebate(g)).put("rebate_flag", 0);
            }
            return rebate(g, draw, left);
        });
        b.handle(1083, r -> {
            int uId = UserHandlers.user(s, r);
            JSONObject g = ware(d, r.data.optInt("ware_id"));
            if (g.optInt("ware_type") == 2) throw new Fail("线下商品不能在线购买");
            String size = option(g, "size_name", "sizes", r.data.optString("size"), "请选择尺寸");
            String type = option(g, "type_name", "types", r.data.optString("type"), "请选择颜色");
            int n = r.data.optInt("buy_number");
            if (n < 1) throw new Fail("购买数量不正确");
            JSONObject same = null;
            for (JSONObject c : cart(s, uId)) {
                if (c.getInt("ware_id") == g.getInt("ware_id")) {
                    n += c.getInt("buy_number");
                    if (c.optString("size").equals(size) && c.optString("type").equals(type)) same = c;
                }
            }
            if (n > maxBuy(g)) throw new Fail("超过限购数量（最多" + maxBuy(g) + "件）");
            JSONObject draw = draw(s, g, uId);
            double rebate = draw.optInt("rebate_flag") == 1 ? draw.getDouble("rebate") : 0;
            if (same == null) {
                s.table("cart").add(new JSONObject().put("id", Util.nextId(s.table("cart"), "id")).put("u_id", uId)
                        .put("ware_id", g.getInt("ware_id")).put("size", size).put("type", type)
                        .put("buy_number", r.data.optInt("buy_number")).put("rebate", rebate));
            } else {
                same.put("buy_number", same.getInt("buy_number") + r.data.optInt("buy_number"))
                        .put("rebate", Math.max(rebate, same.optDouble("rebate", 0)));
            }
            return new JSONObject().put("ware_number", cartCount(s, uId));
        });
        b.handle(1086, r -> {
            int brandId = r.data.optInt("id");
            Map<Integer, JSONObject> groups = new LinkedHashMap<>();
            for (JSONObject c : cart(s, UserHandlers.user(s, r))) {
                JSONObject g = ware(d, c.getInt("ware_id"));
                int bId = g.optInt("brand_id");
                if (brandId != 0 && bId != brandId) continue;
                if (!groups.containsKey(bId)) {
                    JSONObject brand = Util.find(Util.list(d.getJSONArray("brands")), "brand_id", bId);
                    groups.put(bId, new JSONObject().put("brand_id", bId)
                            .put("name", brand == null ? "" : brand.optString("name")).put("list", new JSONArray()));
                }
                groups.get(bId).getJSONArray("list").put(new JSONObject().put("id", c.getInt("id"))
                        .put("ware_id", g.getInt("ware_id")).put("img", g.optString("img")).put("name", g.optString("name"))
                        .put("price", g.optDouble("price")).put("size", c.optString("size")).put("type", c.optString("type"))
                        .put("get_money", money(c.optDouble("rebate", 0) * c.getInt("buy_number")))
                        .put("buy_number", c.getInt("buy_number")).put("max_buy", maxBuy(g)));
            }
            return new JSONObject().put("list", new JSONArray(groups.values()));
        });
        b.handle(1085, r -> {
            int uId = UserHandlers.user(s, r);
            JSONObject c = Util.need(cart(s, uId), "id", r.data.optInt("id"), "购物车中没有该商品");
            s.table("cart").remove(c);
            return new JSONObject().put("ware_number", cartCount(s, uId));
        });
        b.handle(1055, r -> {
            List<JSONObject> lines = chosen(s, d, r);
            double money = 0, rebate = 0;
            int n = 0;
            for (JSONObject c : lines) {
                money += ware(d, c.getInt("ware_id")).optDouble("price") * c.getInt("buy_number");
                rebate += c.optDouble("rebate", 0) * c.getInt("buy_number");
                n += c.getInt("buy_number");
            }
            return new JSONObject().put("money", Math.round(money * 100) / 100.0)
                    .put("money_remark", "共" + n + "件商品，合计￥" + money(money) + "，确认收货后返利￥" + money(rebate));
        });
        b.handle(1056, r -> {
            for (String k : new String[] {"contact", "phone", "address"}) {
                if (r.data.optString(k).trim().isEmpty()) throw new Fail("请填写收货人、电话和地址");
            }
            List<JSONObject> lines = chosen(s, d, r);
            double money = 0;
            for (JSONObject c : lines) money += ware(d, c.getInt("ware_id")).optDouble("price") * c.getInt("buy_number");
            if (r.data.optInt("pay_type") == 1) { // balance: paid from the wallet, or refused when it is short
                UserHandlers.change(s, lines.get(0).getInt("u_id"), "money", -money, "商城购物");
            }
            JSONArray bought = new JSONArray();
            for (JSONObject c : lines) {
                JSONObject g = ware(d, c.getInt("ware_id"));
                int n = c.getInt("buy_number");
                g.put("sale_number", g.optInt("sale_number") + n);
                s.table("cart").remove(c);
                bought.put(new JSONObject().put("id", c.getInt("id")).put("ware_id", g.getInt("ware_id")).put("name", g.optString("name"))
                        .put("img", g.optString("img")).put("price", g.optDouble("price")).put("buy_number", n)
                        .put("size", c.optString("size")).put("type", c.optString("type"))
                        .put("get_money", money(c.optDouble("rebate", 0) * n)));
            }
            int orderId = Util.nextId(s.onlineOrders, "order_id");
            s.onlineOrders.add(Util.pick(r.data, "contact", "phone", "address", "pay_type").put("order_id", orderId)
                    .put("u_id", lines.get(0).getInt("u_id")).put("cr_time", Util.now()).put("state", 1)
                    .put("money", Math.round(money * 100) / 100.0).put("list", bought));
            return new JSONObject().put("order_id", orderId).put("money", Math.round(money * 100) / 100.0);
        });
    }

    private static JSONObject ware(JSONObject d, int id) {
        return Util.need(Util.list(d.optJSONArray("goods")), "ware_id", id, "商品不存在");
    }

    /** The goods of a kind, filtered by brand/class/province when given (0 or empty = all), as rows of the keys. */
    private static List<JSONObject> goods(JSONObject d, int kind, int brandId, int classId, String province, String... keys)
            throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : Util.list(d.getJSONArray("goods"))) {
            if (g.optInt("ware_type") != kind || brandId != 0 && g.optInt("brand_id") != brandId
                    || classId != 0 && g.optInt("class_id") != classId
                    || province != null && !province.isEmpty() && !province.equals(g.optString("province"))) continue;
            JSONObject brand = Util.find(Util.list(d.getJSONArray("brands")), "brand_id", g.optInt("brand_id"));
            rows.add(Util.pick(new JSONObject(g.toString()).put("brand_img", brand == null ? "" : brand.optString("img")), keys));
        }
        return rows;
    }

    /** The goods' comments, newest first; the author's name under "nickname", the key the screen reads. */
    private static List<JSONObject> comments(JSONObject d, int wareId) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : Util.list(d.getJSONArray("goods_comments"))) {
            if (c.optInt("ware_id") == wareId) rows.add(0, Util.pick(c, "u_id", "nickname", "img_s", "comment", "cr_time"));
        }
        return rows;
    }

    private static JSONArray images(JSONArray names) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; names != null && i < names.length(); i++) out.put(new JSONObject().put("img", names.getString(i)));
        return out;
    }

    private static String priceShow(JSONObject g) {
        return "￥" + money(g.optDouble("price"));
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    /** The rebate keys of 1048/1052 for the draw; rebate_time as given. */
    private static JSONObject rebate(JSONObject g, JSONObject draw, int time) throws Exception {
        return new JSONObject().put("rebate_show", "返￥" + money(draw.getDouble("rebate"))).put("rebate", draw.getDouble("rebate"))
                .put("rebate_time", Math.max(time, 0)).put("max_buy", maxBuy(g)).put("rebate_flag", draw.optInt("rebate_flag"));
    }

    /** Today's rebate draw of the user on the goods (the first one is made on first sight). */
    private static JSONObject draw(State s, JSONObject g, int uId) throws Exception {
        String day = LocalDate.now().toString();
        for (JSONObject o : s.table("rebate_draws")) {
            if (o.getInt("u_id") == uId && o.getInt("ware_id") == g.getInt("ware_id") && o.getString("day").equals(day)) return o;
        }
        JSONObject o = new JSONObject().put("u_id", uId).put("ware_id", g.getInt("ware_id")).put("day", day)
                .put("count", 1).put("rebate", newRebate(g)).put("rebate_flag", 0);
        s.table("rebate_draws").add(o);
        return o;
    }

    /** A random rebate between the goods' rebate_min and rebate_max, in cents. */
    private static double newRebate(JSONObject g) {
        int lo = (int) Math.round(g.optDouble("rebate_min", 0) * 100), hi = (int) Math.round(g.optDouble("rebate_max", 0) * 100);
        return (lo + ThreadLocalRandom.current().nextInt(Math.max(hi - lo, 0) + 1)) / 100.0;
    }

    /** What one user may still buy: the goods' max_buy, bounded by the stock left. */
    private static int maxBuy(JSONObject g) {
        return Math.max(0, Math.min(g.optInt("max_buy"), g.optInt("stock_number") - g.optInt("sale_number")));
    }

    /** The chosen value of a size/colour option: "" when the goods have none ("no"), else one of its values. */
    private static String option(JSONObject g, String nameKey, String valuesKey, String chosen, String msg) {
        if (g.optString(nameKey, "no").equals("no")) return "";
        if (!Arrays.asList(g.optString(valuesKey).split(",")).contains(chosen)) throw new Fail(msg);
        return chosen;
    }

    private static List<JSONObject> cart(State s, int uId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : s.table("cart")) {
            if (c.optInt("u_id") == uId) out.add(c);
        }
        return out;
    }

    private static int cartCount(State s, int uId) {
        int n = 0;
        for (JSONObject c : cart(s, uId)) n += c.optInt("buy_number");
        return n;
    }

    /** The user's cart lines named by the request's list[].id, checked against the stock. */
    private static List<JSONObject> chosen(State s, JSONObject d, Request r) {
        int uId = UserHandlers.user(s, r);
        JSONArray ids = r.data.optJSONArray("list");
        if (ids == null || ids.length() == 0) throw new Fail("请选择要购买的商品");
        List<JSONObject> lines = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject c = Util.need(cart(s, uId), "id", ids.optJSONObject(i).optInt("id"), "购物车中没有该商品");
            JSONObject g = ware(d, c.optInt("ware_id"));
            if (c.optInt("buy_number") > g.optInt("stock_number") - g.optInt("sale_number")) {
                throw new Fail(g.optString("name") + " 库存不足");
            }
            if (!lines.contains(c)) lines.add(c);
        }
        return lines;
    }
}
