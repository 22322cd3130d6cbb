// Stand-in backend for the app (see PROJECT.md "The backend replacement"): helpers shared by the handler classes.
package pdbackend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Paging, great-circle distance, time text, key picking and look-ups over JSON arrays. */
public final class Util {
    private Util() {
    }

    /** {"list": [...]}: one page of the items, by the request's 1-based "page" and "size" (default 30). */
    public static JSONObject page(List<?> items, JSONObject req) throws Exception {
        int size = req.optInt("size", 30);
        if (size <= 0) size = 30;
        int from = (Math.max(req.optInt("page", 1), 1) - 1) * size;
        JSONArray out = new JSONArray();
        for (int i = from; i < items.size() && i < from + size; i++) out.put(items.get(i));
        return new JSONObject().put("list", out);
    }

    /** Great-circle distance in metres between two positions in degrees. */
    public static int distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a))));
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A new object with only the given keys of src (absent keys stay absent). */
    public static JSONObject pick(JSONObject src, String... keys) throws Exception {
        JSONObject picked = new JSONObject();
        for (String k : keys) {
            if (src.has(k)) picked.put(k, src.get(k));
        }
        return picked;
    }

    /** The objects of an array, as a list (live objects, new list). */
    public static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    /** The first object of the list whose int key equals id, or null. */
    public static JSONObject find(List<JSONObject> rows, String key, int id) {
        for (JSONObject row : rows) {
            if (row.optInt(key) == id) return row;
        }
        return null;
    }

    /** Like find, but throws Fail(msg) when there is none. */
    public static JSONObject need(List<JSONObject> rows, String key, int id, String msg) {
        JSONObject row = find(rows, key, id);
        if (row == null) throw new Fail(msg);
        return row;
    }

    /** One more than the largest int key in the list (1 if empty). */
    public static int nextId(List<JSONObject> rows, String key) {
        int max = 0;
        for (JSONObject row : rows) max = Math.max(max, row.optInt(key));
        return max + 1;
    }

    /** The request's user: its data's u_id when given, else the user last logged in on its device (0 if none). */
    public static int user(State state, Request r) {
        int uId = r.data.optInt("u_id");
        return uId > 0 ? uId : state.userOfDevice(r.tId);
    }
}
