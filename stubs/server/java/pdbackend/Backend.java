// Stand-in backend for the app (see PROJECT.md "The backend replacement"): HTTP server, UDP push channel.
package pdbackend;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * On 127.0.0.1: POST /pdapi/json (the app's requests), POST /driver (acts as a driver, pushes to the user),
 * GET /apk/NAME (a small file for the update download), and a UDP socket that learns each user's address
 * from the user id the app sends and pushes "pId,msgId" to it.
 */
public class Backend {
    private static Backend running;

    private final State state = new State();
    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final Map<String, DriverHook> driverHooks = new HashMap<>();
    private final Map<Integer, SocketAddress> udpClients = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final DatagramSocket udp;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "backend-http");
        t.setDaemon(true);
        return t;
    });

    private Backend(int httpPort, int udpPort) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(new InetSocketAddress(local, udpPort));
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.setExecutor(pool);
        http.createContext("/pdapi/json", exchange -> reply(exchange, dispatch(body(exchange), exchange.getRequestHeaders().getFirst("Host"))));
        http.createContext("/driver", exchange -> reply(exchange, driver(body(exchange))));
        http.createContext("/apk/", this::apk);
        CoreHandlers.register(this);
        ShopHandlers.register(this);
        CommerceHandlers.register(this);
        MainHandlers.register(this);
        UserHandlers.register(this);
        MagicHandlers.register(this);
        Thread receiver = new Thread(this::receiveUdp, "backend-udp");
        receiver.setDaemon(true);
        receiver.start();
        http.start();
    }

    /** Starts the backend (port 0 = a free port); a running one is kept when the asked ports fit it. */
    public static synchronized Backend start(int httpPort, int udpPort) {
        if (running != null) {
            if ((httpPort == 0 || httpPort == running.httpPort()) && (udpPort == 0 || udpPort == running.udpPort())) {
                return running;
            }
            running.stop();
        }
        try {
            running = new Backend(httpPort, udpPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return running;
    }

    /** The running instance, or null. */
    public static synchronized Backend get() {
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        Backend backend = start(Integer.getInteger("pduser.backend.port", 8080), Integer.getInteger("pduser.backend.udp.port", 8081));
        System.out.println("backend listening on http://127.0.0.1:" + backend.httpPort() + "/pdapi/json, udp " + backend.udpPort());
        Thread.currentThread().join();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        udp.close();
        pool.shutdownNow();
        synchronized (Backend.class) {
            if (running == this) running = null;
        }
    }

    public State state() {
        return state;
    }

    /** Joins a driver action to the stored state: gets the command and the data to push (may fill it, or throw Fail). */
    public interface DriverHook {
        void apply(JSONObject command, JSONObject push) throws Exception;
    }

    /** Registers (or replaces) the hook run under the state lock before an action of POST /driver pushes. */
    public void onDriver(String action, DriverHook hook) {
        synchronized (driverHooks) {
            driverHooks.put(action, hook);
        }
    }

    /** Registers (or replaces) the handler of a p_id. */
    public void handle(int pId, Handler handler) {
        synchronized (handlers) {
            handlers.put(pId, handler);
        }
    }

    /** The last SMS code sent to the phone, or null. */
    public String smsCode(String phone) {
        return state.smsCode(phone);
    }

    /** Whether the user has sent its id over UDP. */
    public boolean hasUdpClient(int uId) {
        return udpClients.containsKey(uId);
    }

    /** Sets the version_id that the update check (1002) reports, for tests of the update; returns the one before. */
    public int versionId(int versionId) {
        synchronized (state) {
            try {
                JSONObject version = state.data().getJSONObject("version");
                int before = version.getInt("version_id");
                version.put("version_id", versionId);
                return before;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Stores the message under a new msg_id and sends "pId,msgId" to the user's last UDP address, if any. */
    public long push(int uId, int pId, JSONObject data) {
        long msgId = state.storeMessage(pId, data);
        SocketAddress to = udpClients.get(uId);
        if (to != null) {
            byte[] message = (pId + "," + msgId).getBytes(StandardCharsets.US_ASCII);
            try {
                udp.send(new DatagramPacket(message, message.length, to));
            } catch (IOException e) {
                System.out.println("push " + pId + " to user " + uId + " failed: " + e);
            }
        }
        return msgId;
    }

    /** Answers one /pdapi/json body: {p_id, t_id, check, data} -> {result, msg, random, data}. */
    JSONObject dispatch(String body, String host) {
        JSONObject out = new JSONObject();
        try {
            out.put("random", state.randomString());
            Object data;
            try {
                JSONObject in = new JSONObject(body);
                int pId = in.optInt("p_id");
                JSONObject requestData = in.optJSONObject("data");
                data = call(new Request(pId, in.optInt("t_id"), requestData == null ? new JSONObject() : requestData,
                        host != null ? host : "127.0.0.1:" + httpPort()));
                out.put("result", 1).put("msg", "ok");
            } catch (Fail e) {
                out.put("result", 0).put("msg", e.getMessage());
                data = new JSONObject();
            } catch (Exception e) {
                out.put("result", 0).put("msg", "server error: " + e);
                data = new JSONObject();
            }
            out.put("data", data == null ? new JSONObject() : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private Object call(Request r) throws Exception {
        if (r.data.has("msg_id")) {
            State.Message message = state.message(r.data.optLong("msg_id"));
            if (message != null && message.pId == r.pId) return message.data;
        }
        Handler handler;
        synchronized (handlers) {
            handler = handlers.get(r.pId);
        }
        if (handler == null) throw new Fail("unknown p_id " + r.pId);
        synchronized (state) {
            return handler.handle(r);
        }
    }

    /** The driver command path for callers in this JVM (tests): the body and reply of POST /driver as text. */
    public String driverCommand(String body) {
        return driver(body).toString();
    }

    /** POST /driver {action, u_id, ...}: reply 1007, position 1009, end 1011, take 1028. */
    private JSONObject driver(String body) {
        JSONObject out = new JSONObject();
        try {
            JSONObject in = new JSONObject(body);
            String action = in.optString("action");
            int pId;
            String[] keys;
            switch (action) {
                case "reply": pId = 1007; keys = new String[] {"d_id", "type", "order_id"}; break;
                case "position": pId = 1009; keys = new String[] {"d_id", "latitude", "longitude"}; break;
                case "end": pId = 1011; keys = new String[] {"order_id", "d_id"}; break;
                case "take": pId = 1028; keys = new String[] {"name", "cm_name", "car_no", "phone"}; break;
                default: return out.put("result", 0).put("msg", "unknown action " + action);
            }
            JSONObject data = new JSONObject();
            for (String k : keys) data.put(k, in.opt(k));
            DriverHook hook;
            synchronized (driverHooks) {
                hook = driverHooks.get(action);
            }
            if (hook != null) {
                synchronized (state) {
                    hook.apply(in, data);
                }
            }
            return out.put("result", 1).put("msg_id", push(in.getInt("u_id"), pId, data));
        } catch (Exception e) {
            try {
                return out.put("result", 0).put("msg", "bad driver command: " + e);
            } catch (Exception never) {
                throw new IllegalStateException(never);
            }
        }
    }

    /** GET /apk/NAME: 4 KB of generated bytes. */
    private void apk(HttpExchange exchange) throws IOException {
        byte[] bytes = new byte[4096];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        send(exchange, 200, bytes);
    }

    private void receiveUdp() {
        byte[] buf = new byte[512];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                udp.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII).trim();
                udpClients.put(Integer.parseInt(text), packet.getSocketAddress());
            } catch (NumberFormatException e) {
                // not a user id: ignored
            } catch (IOException e) {
                if (!udp.isClosed()) System.out.println("udp receive failed: " + e);
            }
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, JSONObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
