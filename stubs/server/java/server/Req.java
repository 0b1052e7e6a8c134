/*
 * Part of the backend stand-in (see Server): one request, its parameters merged from the query
 * string and a JSON or form body, and the signed-in user behind its token.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Req {
    public final Server server;
    public final Store store;
    public final String path;
    public final JSONObject p = new JSONObject(true);
    public final byte[] body;

    Req(Server server, HttpExchange exchange, String path) throws IOException {
        this.server = server;
        this.store = server.store;
        this.path = path;
        Server.parseQuery(exchange.getRequestURI().getRawQuery(), p);
        body = Server.readAll(exchange.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            p.putAll(JSON.parseObject(text));
        } else if (text.contains("=")) {
            Server.parseQuery(text, p);
        }
    }

    public String str(String key) {
        return p.getString(key);
    }

    public int integer(String key, int def) {
        String v = p.getString(key);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v);
    }

    public long id(String key) {
        String v = p.getString(key);
        if (v == null || v.isEmpty()) {
            throw new Server.Fail("缺少参数" + key);
        }
        return Long.parseLong(v);
    }

    public String token() {
        return p.getString("tonken");
    }

    /** The signed-in user for the request's token; an unknown token answers authorizeStatus false. */
    public JSONObject user() {
        JSONObject user = store.userByToken(token());
        if (user == null) {
            throw new Server.Fail("登录已失效，请重新登录", false);
        }
        return user;
    }

    /** A link the app can load: seed data keeps paths relative to the server. */
    public String url(String path) {
        return path == null || path.startsWith("http") ? path : server.baseUrl() + path;
    }

    /** The answer envelope {operationStatus:true, msg}. */
    public static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("operationStatus", true);
        o.put("authorizeStatus", true);
        o.put("msg", "操作成功");
        return o;
    }
}
