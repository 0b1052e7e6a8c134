/*
 * Part of the backend stand-in (see Server): the routes of system/ (sign-in, check codes, passwords, version, config, time, logs).
 * The SMS service is a plain stand-in: a check code is kept in the table checkCodes and printed
 * to the server's console instead of being texted.
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

class SystemRoutes {

    private static final Random random = new Random();

    static void register(Server s) {
        s.route("system/login", req -> {
            JSONObject user = req.store.find("users", "phone", req.str("account"));
            if (user == null || !user.getString("password").equals(req.str("password"))) {
                throw new Server.Fail("手机号或密码错误");
            }
            JSONObject o = Req.ok();
            o.put("token", req.store.newToken(user.getLongValue("id")));
            return o;
        });
        // type 1: a code to register a new phone, 2: a code to reset the password of a known one
        s.route("system/getCheckCode", req -> {
            String phone = req.str("phone");
            boolean known = req.store.find("users", "phone", phone) != null;
            if (req.integer("type", 1) == 1 && known) {
                throw new Server.Fail("该手机号已注册");
            }
            if (req.integer("type", 1) == 2 && !known) {
                throw new Server.Fail("该手机号未注册");
            }
            JSONObject row = req.store.find("checkCodes", "phone", phone);
            if (row == null) {
                row = new JSONObject();
                row.put("phone", phone);
                req.store.insert("checkCodes", row);
            }
            row.put("code", String.format("%06d", random.nextInt(1000000)));
            System.out.println("SMS to " + phone + ": 验证码 " + row.getString("code"));
            JSONObject o = Req.ok();
            o.put("msg", "验证码已发送");
            return o;
        });
        s.route("system/register", req -> {
            checkCode(req);
            if (req.store.find("users", "phone", req.str("phone")) != null) {
                throw new Server.Fail("该手机号已注册");
            }
            JSONObject user = new JSONObject();
            user.put("phone", req.str("phone"));
            user.put("password", req.str("password"));
            user.put("nickname", "");
            user.put("headUrl", "");
            user.put("sex", 1);
            req.store.insert("users", user);
            return Req.ok();
        });
        s.route("system/resetPassword", req -> {
            checkCode(req);
            JSONObject user = req.store.find("users", "phone", req.str("phone"));
            if (user == null) {
                throw new Server.Fail("该手机号未注册");
            }
            user.put("password", req.str("password"));
            return Req.ok();
        });
        s.route("system/changePassword", req -> {
            JSONObject user = req.user();
            if (!user.getString("password").equals(req.str("oldPassword"))) {
                throw new Server.Fail("原密码错误");
            }
            user.put("password", req.str("password"));
            return Req.ok();
        });
        s.route("system/getVersion", req -> {
            JSONObject v = req.store.find("versions", "platForm", req.str("platForm"));
            if (v == null) {
                throw new Server.Fail("没有该平台的版本");
            }
            JSONObject o = Req.ok();
            o.put("lowestVersion", v.getIntValue("lowestVersion"));
            o.put("version", v.getString("version"));
            return o;
        });
        s.route("system/getConfig", req -> {
            JSONObject config = new JSONObject(req.store.table("config").getJSONObject(0));
            config.remove("id");
            JSONObject o = Req.ok();
            o.put("configData", config);
            return o;
        });
        s.route("system/getSystemTime", req -> {
            JSONObject o = Req.ok();
            o.put("systemTime", System.currentTimeMillis());
            return o;
        });
        s.route("system/userOnlineLog", req -> log(req, "onlineLogs", "onlineStatus", "uniqueId", "platForm", "version"));
        s.route("system/updateErrorLog", req -> log(req, "errorLogs", "errLog", "platForm"));
    }

    private static void checkCode(Req req) {
        JSONObject row = req.store.find("checkCodes", "phone", req.str("phone"));
        if (row == null || !row.getString("code").equals(req.str("checkCode"))) {
            throw new Server.Fail("验证码错误");
        }
        req.store.table("checkCodes").remove(row);
    }

    /** Keeps the given fields with the signed-in user's id, if any, and the time. */
    private static JSONObject log(Req req, String table, String... fields) {
        JSONObject row = new JSONObject();
        JSONObject user = req.store.userByToken(req.token());
        row.put("userId", user == null ? null : user.getLong("id"));
        for (String f : fields) {
            row.put(f, req.str(f));
        }
        row.put("time", System.currentTimeMillis());
        req.store.insert(table, row);
        return Req.ok();
    }
}
