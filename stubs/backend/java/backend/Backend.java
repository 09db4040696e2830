/*
 * Stand-in for the app's backend (single sign-on, experiments, user data, uploads, orders), which
 * can't be had here: a small working server on the loopback address, keeping its own state
 * (Store, seeded from seed.json). Start it with `mvn -q test-compile exec:java@backend`; the tests
 * and the start command start it in-process.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Backend {
    /** The port the build writes into the app's manifest (pom.xml, backend.port). */
    public static final int PORT = Integer.getInteger("backend.port", 18731);
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static Backend running;

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    public volatile Store store;

    /** One endpoint: returns the JSON to send, or a byte[] with its content type set on the request. */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** A request: its path, its query and form arguments, and its raw body. */
    public static class Req {
        public final String method;
        public final String path;
        public final Map<String, String> args = new LinkedHashMap<>();
        public final byte[] body;
        public final String contentType;
        /** The request's Range header, or null. */
        public final String range;
        String replyType = "application/json; charset=UTF-8";
        int status = 200;

        Req(String method, String path, String query, byte[] body, String contentType, String range) {
            this.method = method;
            this.range = range;
            this.path = path;
            this.body = body;
            this.contentType = contentType == null ? "" : contentType;
            parse(query);
            if (this.contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                args.put(decode(k), decode(v));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        public String arg(String name) {
            String v = args.get(name);
            return v == null ? "" : v;
        }

        public int intArg(String name, int dflt) {
            try {
                return Integer.parseInt(arg(name).trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public byte[] reply(String type, byte[] data) {
            replyType = type;
            return data;
        }
    }

    private Backend(int port) throws IOException {
        store = Store.load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        Api.register(this);
        FileApi.register(this);
        PostApi.register(this);
        ExamApi.register(this);
        AccountApi.register(this);
        SearchApi.register(this);
        CouponPayApi.register(this);
        CocosApi.register(this);
    }

    /**
     * Starts the server on PORT once per class loader; a later call gives it back with fresh state.
     * Test sandboxes load this class again: a new one takes the port over from the last.
     */
    public static synchronized Backend start() throws IOException {
        Object last = System.getProperties().get("backend.server");
        if (running == null || last != running.server) {
            if (last instanceof HttpServer) {
                ((HttpServer) last).stop(0);
            }
            running = new Backend(PORT);
            running.server.start();
            System.getProperties().put("backend.server", running.server);
        } else {
            running.store = Store.load();
        }
        return running;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The endpoint now answering at path, or null. */
    public Route route(String path) {
        return routes.get(path);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    static JsonObject code(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        int status;
        String type;
        try {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = ex.getRequestBody()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = is.read(buf)) > 0) {
                    in.write(buf, 0, n);
                }
            }
            Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                    in.toByteArray(), ex.getRequestHeaders().getFirst("Content-Type"),
                    ex.getRequestHeaders().getFirst("Range"));
            Route route = routes.get(req.path);
            Object result;
            if (route == null) {
                req.status = 404;
                result = code(404);
            } else {
                synchronized (this) {
                    result = route.handle(req);
                }
            }
            out = result instanceof byte[] ? (byte[]) result
                    : GSON.toJson(result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result))
                    .getBytes(StandardCharsets.UTF_8);
            status = req.status;
            type = req.replyType;
            System.out.println("backend: " + req.method + " " + ex.getRequestURI() + " -> " + status);
        } catch (Exception e) {
            e.printStackTrace();
            out = ("{\"code\":1,\"msg\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
            status = 500;
            type = "application/json; charset=UTF-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws Exception {
        Backend b = start();
        System.out.println("backend stand-in listening on " + b.base());
        Thread.currentThread().join();
    }
}
