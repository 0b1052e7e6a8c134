/*
 * Stand-in for the library's backend server (every ApiClient path: system/, account/, book/,
 * interaction/, social/, connection/, biz/, pay/) and for the udesk kit's HTTP API. A small working
 * replacement on the JDK's HTTP server: its state lives in memory, seeded from the JSON files in
 * stubs/server/data, and every answer is computed from that state. It also serves the pictures and
 * pages that its answers link to.
 *
 * Run: mvn -q compile exec:java   (port 8090; the app reaches it through Constants.URL or the
 * saved TestUrl setting)
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Server implements HttpHandler {

    public static final int DEFAULT_PORT = 8090;

    /** One route: computes the answer object (sent as JSON) from the request. */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** A raw route: writes the whole answer itself (pictures, pages). */
    public interface RawRoute {
        void handle(Req req, HttpExchange exchange) throws Exception;
    }

    /** Thrown by a route to answer {operationStatus:false, msg}. */
    public static class Fail extends RuntimeException {
        public final boolean authorize;

        public Fail(String msg) {
            this(msg, true);
        }

        public Fail(String msg, boolean authorize) {
            super(msg);
            this.authorize = authorize;
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, RawRoute> rawRoutes = new HashMap<String, RawRoute>();
    public final Store store;

    public Server(int port, String dataDir) throws IOException {
        store = new Store(dataDir);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        Media.register(this);
        SystemRoutes.register(this);
        AccountRoutes.register(this);
        BookRoutes.register(this);
        InteractionRoutes.register(this);
        SocialRoutes.register(this);
        ConnectionRoutes.register(this);
        ShopRoutes.register(this);
        PayRoutes.register(this);
        UdeskRoutes.register(this);
    }

    /** Starts a server on the port (0 picks a free one) with the seed data of stubs/server/data. */
    public static Server start(int port) throws IOException {
        Server server = new Server(port, "stubs/server/data");
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL that the app's Constants.URL points at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A route for every path that starts with the prefix. */
    public void raw(String prefix, RawRoute route) {
        rawRoutes.put(prefix, route);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Req req = new Req(this, exchange, path);
            for (Map.Entry<String, RawRoute> raw : rawRoutes.entrySet()) {
                if (path.startsWith(raw.getKey())) {
                    raw.getValue().handle(req, exchange);
                    return;
                }
            }
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer;
            try {
                answer = route.handle(req);
            } catch (Fail f) {
                JSONObject o = new JSONObject(true);
                o.put("operationStatus", false);
                o.put("authorizeStatus", f.authorize);
                o.put("msg", f.getMessage());
                answer = o;
            }
            send(exchange, 200, "application/json; charset=utf-8",
                    JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseQuery(String query, JSONObject into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Server server = start(port);
        System.out.println("backend stand-in on " + server.baseUrl());
    }
}
