/*
 * Part of the backend stand-in (see Server): the in-memory state, seeded from every JSON file of the
 * data folder (each top-level key is a table: a JSON array of objects with an "id").
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Store {
    private final JSONObject tables = new JSONObject(true);
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    private long nextId = 100000;

    Store(String dataDir) throws IOException {
        File[] files = new File(dataDir).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.getName().endsWith(".json")) {
                    tables.putAll(JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
                }
            }
        }
    }

    /** The table of that name; an unknown name is a new empty table. */
    public JSONArray table(String name) {
        JSONArray t = tables.getJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            tables.put(name, t);
        }
        return t;
    }

    /** The row whose field equals the value, or null. */
    public JSONObject find(String table, String field, Object value) {
        for (Object o : table(table)) {
            JSONObject row = (JSONObject) o;
            if (String.valueOf(value).equals(row.getString(field))) {
                return row;
            }
        }
        return null;
    }

    public JSONObject byId(String table, long id) {
        return find(table, "id", id);
    }

    public long nextId() {
        return nextId++;
    }

    /** Adds the row with a new id and returns it. */
    public JSONObject insert(String table, JSONObject row) {
        row.put("id", nextId());
        table(table).add(row);
        return row;
    }

    public String newToken(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    public JSONObject userByToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : byId("users", id);
    }
}
