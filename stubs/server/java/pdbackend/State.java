// Stand-in backend for the app (see PROJECT.md "The backend replacement"): in-memory state.
package pdbackend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Everything the backend knows: the seed data file plus what requests have stored. Lock: this object. */
public class State {
    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> users = new HashMap<>();       // phone -> u_id
    private final Map<String, Integer> devices = new HashMap<>();     // token -> t_id
    private final Map<Integer, Integer> deviceUsers = new HashMap<>(); // t_id -> u_id of its last login
    private final Map<Integer, String> clientIds = new HashMap<>();   // t_id -> Getui client id
    private final Map<String, String> smsCodes = new HashMap<>();     // phone -> last code sent
    private final Map<Long, Message> messages = new HashMap<>();      // msg_id -> pushed message
    private long lastMsgId;
    /** Service bookings made with 1020: order_id, shop_id, u_id, bespeak_content, bespeak_phone, user_phone, cr_time, state, use_code. */
    public final List<JSONObject> bookings = new ArrayList<>();
    /** Online orders made with 1056: order_id, u_id, cr_time, state, list (the bought lines). */
    public final List<JSONObject> onlineOrders = new ArrayList<>();
    private final Map<String, List<JSONObject>> tables = new HashMap<>(); // other stored records by name

    /** A message pushed over UDP, fetched later by p_id and msg_id. */
    public static class Message {
        public final int pId;
        public final JSONObject data;

        Message(int pId, JSONObject data) {
            this.pId = pId;
            this.data = data;
        }
    }

    public State() {
        try (InputStream in = State.class.getResourceAsStream("/backend-data.json")) {
            if (in == null) throw new IllegalStateException("backend-data.json not on the class path");
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read backend-data.json", e);
        }
    }

    /** The loaded data file (shared, mutable). */
    public JSONObject data() {
        return data;
    }

    /** The u_id of a phone; a new phone gets the next id from 1. */
    public synchronized int userId(String phone) {
        return users.computeIfAbsent(phone, p -> users.size() + 1);
    }

    /** The t_id of a device token; the same token keeps its id, new ones count from 1. */
    public synchronized int deviceId(String token) {
        return devices.computeIfAbsent(token, t -> devices.size() + 1);
    }

    public synchronized void login(int tId, int uId) {
        deviceUsers.put(tId, uId);
    }

    /** The user last logged in on a device, 0 if none. */
    public synchronized int userOfDevice(int tId) {
        return deviceUsers.getOrDefault(tId, 0);
    }

    public synchronized void setClientId(int tId, String clientId) {
        clientIds.put(tId, clientId);
    }

    public synchronized String clientId(int tId) {
        return clientIds.get(tId);
    }

    /** Makes and records a new 6-digit code for the phone. */
    public synchronized String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The last code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The records stored under a name (orders, appointments, profiles, ...); created empty on first use. */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, n -> new ArrayList<>());
    }

    /** The u_id of a phone that has logged in, 0 if none (unlike userId, makes no new user). */
    public synchronized int knownUser(String phone) {
        return users.getOrDefault(phone, 0);
    }

    /** The phone a user logged in with, or "". */
    public synchronized String phoneOf(int uId) {
        for (Map.Entry<String, Integer> entry : users.entrySet()) {
            if (entry.getValue() == uId) return entry.getKey();
        }
        return "";
    }

    /** Stores a message under a new msg_id. */
    public synchronized long storeMessage(int pId, JSONObject data) {
        messages.put(++lastMsgId, new Message(pId, data));
        return lastMsgId;
    }

    public synchronized Message message(long msgId) {
        return messages.get(msgId);
    }

    /** A fresh random string for the reply's "random". */
    public String randomString() {
        return Long.toHexString(random.nextLong() | Long.MIN_VALUE);
    }
}
