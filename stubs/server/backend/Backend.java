package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

/*
 * Stand-in for the app's backend: a small HTTP server on this machine that keeps its state in
 * memory, seeded from seed.json beside it, and answers the paths the app calls in the envelope the
 * app reads ({code, message, data, total}; code 1 is success). Replies to requests marked
 * "type:rsa" are encrypted as the app's DecryptInterceptor expects: the reply is URL-encoded, then
 * encrypted in RSA blocks with the private key below (the app holds the public one), then Base64.
 *
 * Run alone: java ... backend.Backend [port]   (default 8080)
 */
public class Backend {

    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAK+5wTxecAGNh2eFfj6AQt4BEEfngBky8qLoORmpdxe3Soj56PPMEfsaKel9qkkElE2BEDHiR4iQmbTUoTBjV84308vQtjDJzac11A/Kgqemk51LYOTjZjJtb0PSUXms4KYYfBk/Vt4uQKB94hW3jRJTB/SL1RM6XuVRTW5ui/HZAgMBAAECgYAoiDuSnaPPL+JuFeQHLZV+2Jb1RugMp+xAeDkHese+ACigjKhXZ5g0J5ZIRZScEALXF7BxGSTv0o6pn6voWdm8E8xccOoObf6LEjqVgEfcSF2VIAwlJ6Yi7paRx9sg2+jr6DBs4O0M0M0IveTnDHyNI1ZtkncfbGb2E7dNnjnBywJBAPWpX3f1pjunIm1rDIOhJyZF6+YbQmgSno9dko3PO2eHjUEXiXIXEwv0Wxgo6xYbM0yR8k7dzIvZr8i0ZXSdzAcCQQC3Hu2+T+qvzRDxIMwnwaVZJK0b2oZl92GgJVBkNFRaiaC1ybJ8yHkPc6CrpWMi+LTmpa7ERBIDVV4h8GOp2JsfAkBrdOIAvCAxucMSb5/yt/xC/pTYe5YJphNbjMe9ZieK+r0r+tqxYCyBryploAhtDArddH20R8rgZaFBvr8eSqPjAkBb9hxOxrOFNeacMWxVStpOuix1IHj+HA3a7uJAcEcscJFUucX5BHRHXjoB+TygA2ZVrj7mMYkaQ3TSdnaWhUDhAkEA7TJ1Badw20nIU9fvoeUbmdY/Ac1aBoV6XPF3ALUvqb0RkvSSvKv7poLNWumsWrsHlgNDP0RoFRDL9Um9nWDEGw==";

    static final int OK = 1;
    static final int ERROR = 0;
    static final int UNOPENED_BUSINESS = 1001;
    static final int ORDER_IS_NULL = 1002;
    static final int TOKEN_INVALID = 1004;

    interface Handler {
        Object handle(Request request) throws ApiError;
    }

    /** A failed request: its code and message go back in the envelope. */
    static class ApiError extends Exception {
        final int code;
        Object data;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A reply whose success code is not 1, as the broker's own API answers with 0. */
    static class Reply extends ApiError {
        Reply(int code, Object data) {
            super(code, "");
            this.data = data;
        }
    }

    /** One request: its path, its query and form fields, its headers and its raw body. */
    static class Request {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        String get(String name) {
            return params.get(name);
        }

        String need(String name) throws ApiError {
            String value = params.get(name);
            if (value == null || value.isEmpty()) throw new ApiError(ERROR, "缺少参数" + name);
            return value;
        }

        long getLong(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
        }

        String header(String name) {
            return headers.get(name);
        }

        long headerLong(String name) {
            String value = headers.get(name);
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
        }

        double getDouble(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
        }
    }

    /** A page of a list: data and the list's whole size. */
    static class Page {
        final Object data;
        final long total;

        Page(Object data, long total) {
            this.data = data;
            this.total = total;
        }
    }

    /** A reply whose fields stand in the envelope itself, beside code and message, not under data. */
    static class Flat {
        final JsonObject fields;

        Flat(JsonObject fields) {
            this.fields = fields;
        }
    }

    /** A plain web page. */
    static class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static Backend shared;

    public final State state;
    Broker broker;
    private final HttpServer server;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Integer> served = new HashMap<>();

    public Backend(int port) throws IOException {
        state = State.seed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        Routes.register(this);
    }

    /** The backend of this process, started once on a free port; "evterel.host" points the app at it. */
    public static synchronized Backend shared() throws IOException {
        if (shared == null) {
            shared = new Backend(0);
            shared.start();
            System.setProperty("evterel.host", shared.url());
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        backend.start();
        System.out.println("backend on " + backend.url());
    }

    public void start() throws IOException {
        broker = new Broker();
        server.start();
    }

    public void stop() {
        server.stop(0);
        broker.stop();
    }

    /** How many requests for paths that start so the backend has served, as its access log tells. */
    public int served(String pathStart) {
        synchronized (served) {
            int count = 0;
            for (Map.Entry<String, Integer> entry : served.entrySet()) {
                if (entry.getKey().startsWith(pathStart)) count += entry.getValue();
            }
            return count;
        }
    }

    /** The ids of the clients connected to the push broker now. */
    public List<String> pushClients() {
        return broker.clients();
    }

    /** Publishes a push message to one passenger, as the backend does when an order moves on. */
    public void push(long passengerId, String message) {
        broker.publish("/trip/passenger/" + state.appKey + "/" + passengerId, message);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** The handler a path has so far, for a part that answers some of its requests and hands on the rest. */
    Handler handler(String method, String path) {
        return routes.get(method + " " + path);
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Request request = new Request(exchange.getRequestMethod(), path);
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        request.body = readAll(exchange.getRequestBody());
        String type = request.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(request.body, StandardCharsets.UTF_8), request.params);
        }
        synchronized (served) {
            served.merge(path, 1, Integer::sum);
        }
        Handler handler = find(request);
        if (handler == null) {
            send(exchange, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object result;
        try {
            synchronized (state) {
                result = envelope(OK, "成功", handler.handle(request));
            }
        } catch (ApiError e) {
            result = envelope(e.code, e.getMessage(), e.data);
        } catch (RuntimeException e) {
            log(path + " failed: " + e);
            result = envelope(ERROR, "服务器错误", null);
        }
        if (result instanceof byte[]) {
            send(exchange, 200, "image/png", (byte[]) result);
            return;
        }
        if (result instanceof Html) {
            send(exchange, 200, "text/html; charset=utf-8", ((Html) result).text.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json = GSON.toJson(result);
        if ("rsa".equals(request.headers.get("type"))) {
            send(exchange, 200, "text/plain", encrypt(json).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Finds the handler of a path; a route ending in "/*" takes any path below it. */
    private Handler find(Request request) {
        Handler handler = routes.get(request.method + " " + request.path);
        if (handler != null) return handler;
        for (Map.Entry<String, Handler> entry : routes.entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("/*") && (request.method + " " + request.path).startsWith(key.substring(0, key.length() - 1))) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static Object envelope(int code, String message, Object data) {
        if (data instanceof byte[] || data instanceof Html) return data;
        JsonObject object = new JsonObject();
        object.addProperty("code", code);
        object.addProperty("message", message);
        if (data instanceof Flat) {
            ((Flat) data).fields.entrySet().forEach(e -> object.add(e.getKey(), e.getValue()));
        } else if (data instanceof Page) {
            object.add("data", GSON.toJsonTree(((Page) data).data));
            object.addProperty("total", ((Page) data).total);
        } else {
            object.add("data", GSON.toJsonTree(data));
        }
        return object;
    }

    static String encrypt(String json) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] plain = URLEncoder.encode(json, "UTF-8").getBytes(StandardCharsets.US_ASCII);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < plain.length; offset += 117) {
                out.write(cipher.doFinal(plain, offset, Math.min(117, plain.length - offset)));
            }
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static InputStreamReader resource(String name) {
        return new InputStreamReader(Backend.class.getResourceAsStream(name), StandardCharsets.UTF_8);
    }
}
