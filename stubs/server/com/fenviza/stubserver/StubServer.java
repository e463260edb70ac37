/*
 * Stand-in for the app's REST backend, which these machines can't reach. A small working server
 * on the JDK's com.sun.net.httpserver and org.json: it keeps its state in memory, seeded from
 * data.json beside this file, and computes each answer from what the app sent and what it holds.
 * SMS and mails it "sends" are printed and kept (the stand-in for an SMS gateway and a mailer).
 * Tests start it in-process on a free loopback port; it also runs on its own:
 *   java -cp <test class path> com.fenviza.stubserver.StubServer 8080
 */
package com.fenviza.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {

    /** One endpoint: computes the answer to one request. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** An answer with a status other than 200 (an error answer carries a JSON message). */
    public static final class Reply extends RuntimeException {
        final int status;
        final Object body;

        public Reply(int status, String message) {
            super(message);
            this.status = status;
            this.body = "{\"status\":0,\"Msg\":" + JSONObject.quote(message) + "}";
        }
    }

    /** A message the server "sent": an SMS to a phone or a mail to an address. */
    public static final class Message {
        public final String kind;
        public final String to;
        public final String text;

        Message(String kind, String to, String text) {
            this.kind = kind;
            this.to = to;
            this.text = text;
        }

        @Override
        public String toString() {
            return kind + " to " + to + ": " + text;
        }
    }

    /** A request as it reached the server: method, path with query, and the device's push id (gcm_id header). */
    public static final class Received {
        public final String method;
        public final String uri;
        public final String pushId;

        Received(String method, String uri, String pushId) {
            this.method = method;
            this.uri = uri;
            this.pushId = pushId;
        }
    }

    static final String COOKIE = "connect.sid";
    final SecureRandom random = new SecureRandom();
    final JSONObject data;
    final Map<String, Handler> routes = new LinkedHashMap<>();
    /** session id -> user name of the signed-in account */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final List<Message> sent = new CopyOnWriteArrayList<>();
    final List<Received> received = new CopyOnWriteArrayList<>();
    /** When not 0, every request is answered with this status (e.g. 500), as a failing server answers. */
    public volatile int failing;
    private HttpServer server;

    public StubServer() {
        this(loadData());
    }

    public StubServer(JSONObject data) {
        this.data = data;
        new AccountApi(this).register();
        new MenuApi(this).register();
        new ReservationApi(this).register();
        new OrderApi(this).register();
        new ProfileApi(this).register();
        new CartApi(this).register();
    }

    static JSONObject loadData() {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("data.json could not be read", e);
        }
    }

    /** Adds an endpoint, e.g. route("POST", "/client", handler); a path ending in "/*" matches any rest. */
    void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    /** The stored account with this user name, or null. */
    public JSONObject account(String username) {
        return data.optJSONObject("accounts") == null ? null : data.optJSONObject("accounts").optJSONObject(username);
    }

    /** Every SMS and mail sent so far, oldest first. */
    public List<Message> sentMessages() {
        return Collections.unmodifiableList(new ArrayList<>(sent));
    }

    /** Every request received so far, oldest first. */
    public List<Received> received() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    /** Whether the account has a session that is still valid. */
    public boolean signedIn(String username) {
        return sessions.containsValue(username);
    }

    void send(String kind, String to, String text) {
        Message message = new Message(kind, to, text);
        sent.add(message);
        System.out.println("[stub server] " + message);
    }

    String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            id.append(String.format("%02x", random.nextInt(256)));
        }
        return id.toString();
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        received.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                exchange.getRequestHeaders().getFirst("gcm_id")));
        try {
            if (failing != 0) {
                throw new Reply(failing, "the server failed");
            }
            Call call = new Call(this, exchange);
            Handler handler = find(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
            body = handler == null ? null : handler.handle(call);
            if (handler == null) {
                throw new Reply(404, "no such endpoint");
            }
            if (call.cookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + call.cookie + "; Path=/; HttpOnly");
            }
        } catch (Reply reply) {
            status = reply.status;
            body = reply.body;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "{\"status\":0,\"Msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        // a byte[] body is a picture (PNG); anything else is JSON
        byte[] bytes = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        // no kept-alive connections: a test's server on the same port is a new server
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Handler find(String method, String path) {
        Handler exact = routes.get(method + " " + path);
        if (exact != null) {
            return exact;
        }
        for (Map.Entry<String, Handler> entry : routes.entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("/*") && (method + " " + path).startsWith(key.substring(0, key.length() - 1))) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** One request, as a handler sees it. */
    public static final class Call {
        final StubServer server;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final JSONObject body;
        final String session;
        /** a new session id to hand out with the answer */
        String cookie;

        Call(StubServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            this.path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(bytes);
            String text = bytes.toString(StandardCharsets.UTF_8.name()).trim();
            JSONObject parsed = new JSONObject();
            if (text.startsWith("{")) {
                try {
                    parsed = new JSONObject(text);
                } catch (JSONException e) {
                    throw new Reply(400, "body is not JSON");
                }
            }
            this.body = parsed;
            this.session = sessionId(exchange.getRequestHeaders().getFirst("Cookie"));
        }

        private static String sessionId(String header) {
            if (header == null) {
                return null;
            }
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith(COOKIE + "=")) {
                    return p.substring(COOKIE.length() + 1);
                }
            }
            return null;
        }

        String query(String name) {
            String value = query.get(name);
            if (value == null || value.isEmpty()) {
                throw new Reply(400, "missing " + name);
            }
            return value;
        }

        String field(String name) {
            String value = body.optString(name, "").trim();
            if (value.isEmpty()) {
                throw new Reply(400, "missing " + name);
            }
            return value;
        }

        /** The signed-in account, or 401 when the session cookie is missing or no longer valid. */
        JSONObject account() throws JSONException {
            String user = session == null ? null : server.sessions.get(session);
            JSONObject account = user == null ? null : server.accounts().optJSONObject(user);
            if (account == null) {
                throw new Reply(401, "session invalid");
            }
            return account;
        }

        /** Signs the account in: a new session whose id goes out in the answer's cookie. */
        void signIn(String username) {
            cookie = "s%3A" + server.newId();
            server.sessions.put(cookie, username);
        }

        void signOut() {
            if (session != null) {
                server.sessions.remove(session);
            }
        }
    }

    // ---- shared data -------------------------------------------------------------------------

    /** user name ("JFMM_" + email) -> account */
    JSONObject accounts() throws JSONException {
        return data.getJSONObject("accounts");
    }

    JSONArray outlets() throws JSONException {
        return data.getJSONArray("outlets");
    }

    /** The outlet with this id; 404 for an unknown one. */
    public JSONObject outlet(String id) throws JSONException {
        for (int i = 0; i < outlets().length(); i++) {
            if (outlets().getJSONObject(i).getString("id").equals(id)) {
                return outlets().getJSONObject(i);
            }
        }
        throw new Reply(404, "unknown restaurant " + id);
    }

    /** What the server stored of one kind (e.g. "reservations", "buzzes"), oldest first. */
    public synchronized JSONArray stored(String kind) {
        JSONArray list = data.optJSONArray(kind);
        if (list == null) {
            list = new JSONArray();
            try {
                data.put(kind, list);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    /** The account with this phone number ("91" and ten digits), or null. */
    JSONObject accountByPhone(String phone) throws JSONException {
        for (java.util.Iterator<String> names = accounts().keys(); names.hasNext(); ) {
            JSONObject account = accounts().getJSONObject(names.next());
            if (phone.equals(account.optString("phno"))) {
                return account;
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = new StubServer().start(port);
        System.out.println("[stub server] listening on " + server.url());
    }
}
