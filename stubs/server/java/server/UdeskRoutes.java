/*
 * Part of the backend stand-in (see Server): the routes of the udesk kit's HTTP API (/api/v1, /api/v2).
 * Every query is signed: its parameters as sent, sorted by name, each followed by "&", then the
 * secret key of the seed (table udesk_settings), hashed with MD5 into "sign". Answers are
 * {status:0, ...} or {status, message}.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class UdeskRoutes {

    static final List<String> PATHS = Arrays.asList("api/v1/articles/search.json", "api/v2/user_fields.json",
            "api/v2/devices.json", "api/v2/im/agent.json");

    static void register(Server s) {
        s.raw("api/", (req, exchange) -> {
            JSONObject answer;
            if (!PATHS.contains(req.path)) {
                Server.send(exchange, 404, "text/plain", ("no route " + req.path).getBytes(StandardCharsets.UTF_8));
                return;
            } else if (!signed(req, exchange.getRequestURI().getRawQuery())) {
                answer = error(1001, "签名错误");
            } else if (req.path.equals("api/v1/articles/search.json")) {
                answer = searchArticles(req);
            } else if (req.path.equals("api/v2/user_fields.json")) {
                answer = ok();
                answer.put("user_fields", req.store.table("udesk_user_fields"));
            } else if (req.path.equals("api/v2/devices.json")) {
                answer = registerDevice(req);
            } else {
                answer = agent(req);
            }
            Server.send(exchange, 200, "application/json; charset=utf-8",
                    JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
        });
    }

    static boolean signed(Req req, String rawQuery) throws Exception {
        List<String> pairs = new ArrayList<String>();
        String sign = null;
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("sign=")) {
                    sign = pair.substring(5);
                } else {
                    pairs.add(pair);
                }
            }
        }
        if (sign == null) {
            return false;
        }
        Collections.sort(pairs, (a, b) -> name(a).compareTo(name(b)));
        StringBuilder data = new StringBuilder();
        for (String pair : pairs) {
            data.append(pair).append('&');
        }
        data.append(req.store.table("udesk_settings").getJSONObject(0).getString("secretKey"));
        return sign.equalsIgnoreCase(md5(data.toString()));
    }

    static String name(String pair) {
        int eq = pair.indexOf('=');
        return eq < 0 ? pair : pair.substring(0, eq);
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** Articles whose subject or text holds every word of the query (all for an empty one). */
    static JSONObject searchArticles(Req req) {
        String q = req.str("q") == null ? "" : req.str("q").trim().toLowerCase();
        JSONArray contents = new JSONArray();
        for (Object o : req.store.table("udesk_articles")) {
            JSONObject article = (JSONObject) o;
            String text = (article.getString("subject") + " " + article.getString("content").replaceAll("<[^>]+>", ""))
                    .toLowerCase();
            boolean found = true;
            for (String word : q.split("\\s+")) {
                found &= text.contains(word);
            }
            if (found) {
                JSONObject item = new JSONObject(true);
                item.put("id", article.getLongValue("id"));
                item.put("subject", article.getString("subject"));
                contents.add(item);
            }
        }
        JSONObject answer = ok();
        answer.put("contents", contents);
        return answer;
    }

    /** Registers the user's device, or updates the one already registered for that user and type. */
    static JSONObject registerDevice(Req req) {
        String userId = req.str("user_id");
        String type = req.str("device_type");
        if (userId == null || userId.isEmpty() || type == null) {
            return error(1002, "缺少参数user_id");
        }
        JSONObject device = null;
        for (Object o : req.store.table("udesk_devices")) {
            JSONObject row = (JSONObject) o;
            if (userId.equals(row.getString("user_id")) && type.equals(row.getString("device_type"))) {
                device = row;
            }
        }
        if (device == null) {
            device = new JSONObject(true);
            device.put("user_id", userId);
            device.put("device_type", type);
            req.store.insert("udesk_devices", device);
        }
        device.put("device_info", req.p.getJSONObject("device_info"));
        JSONObject answer = ok();
        answer.put("device_id", device.getLongValue("id"));
        return answer;
    }

    /** The agent who takes the chat: the first one online. */
    static JSONObject agent(Req req) {
        for (Object o : req.store.table("udesk_agents")) {
            JSONObject agent = (JSONObject) o;
            if (agent.getBooleanValue("online")) {
                JSONObject answer = ok();
                answer.put("agent", agent);
                return answer;
            }
        }
        return error(2001, "暂无客服在线");
    }

    static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("status", 0);
        return o;
    }

    static JSONObject error(int status, String message) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("message", message);
        return o;
    }
}
