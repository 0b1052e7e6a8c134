/*
 * Part of the backend stand-in (see Server): the routes of account/ (account, children, messages, replies).
 * The account's profile (nickname, avatar, sex, birthday) is kept on the user's row; children in
 * "babies", their bills in "bills" (money in fen).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

class AccountRoutes {

    /** Below this balance (fen) a child's borrowing is limited and the app shows its tip. */
    static final int LOW_BALANCE = 1000;

    static void register(Server s) {
        s.route("account/getAccount", req -> {
            JSONObject user = req.user();
            JSONObject o = Req.ok();
            o.put("nickname", user.getString("nickname"));
            o.put("headUrl", req.url(user.getString("headUrl")));
            o.put("sex", user.getIntValue("sex"));
            o.put("birthday", user.getString("birthday"));
            JSONObject baby = defaultBaby(req, user);
            if (baby != null) {
                o.put("babyVo", babyVo(req, baby));
            }
            JSONArray links = new JSONArray();
            for (Object l : req.store.table("recommendLinks")) {
                JSONObject link = new JSONObject(true);
                link.put("recommendName", ((JSONObject) l).getString("recommendName"));
                link.put("linkUrl", req.url(((JSONObject) l).getString("linkUrl")));
                links.add(link);
            }
            o.put("recommendLinkArray", links);
            return o;
        });
        s.route("account/changeAccount", req -> {
            JSONObject user = req.user();
            if (req.str("nickname") != null && req.str("nickname").trim().isEmpty()) {
                throw new Server.Fail("昵称不能为空");
            }
            for (String key : new String[] {"nickname", "headUrl", "birthday"}) {
                if (req.str(key) != null) {
                    user.put(key, req.str(key));
                }
            }
            if (req.str("sex") != null) {
                user.put("sex", req.integer("sex", 1));
            }
            return Req.ok();
        });
        s.route("account/uploadJpg", req -> {
            req.user();
            JSONArray data = req.p.getJSONArray("pictureDataArr");
            JSONArray suffixes = req.p.getJSONArray("pictureSuffixArr");
            if (data == null || data.isEmpty()) {
                throw new Server.Fail("没有图片");
            }
            JSONArray urls = new JSONArray();
            for (int i = 0; i < data.size(); i++) {
                String suffix = suffixes != null && i < suffixes.size() ? suffixes.getString(i) : "jpg";
                String type = "image/" + ("jpg".equalsIgnoreCase(suffix) ? "jpeg" : suffix.toLowerCase());
                urls.add(Media.store(req, type, Base64.getMimeDecoder().decode(data.getString(i))));
            }
            JSONObject o = Req.ok();
            o.put("pictureUrlArr", urls);
            return o;
        });
        s.route("account/getBabyArr", req -> {
            JSONObject user = req.user();
            JSONArray arr = new JSONArray();
            for (Object b : req.store.table("babies")) {
                if (user.getLongValue("id") == ((JSONObject) b).getLongValue("userId")) {
                    arr.add(babyVo(req, (JSONObject) b));
                }
            }
            JSONObject o = Req.ok();
            o.put("babyArr", arr);
            return o;
        });
        s.route("account/getBaby", req -> {
            JSONObject baby = defaultBaby(req, req.user());
            if (baby == null) {
                throw new Server.Fail("请先添加宝宝");
            }
            JSONObject o = Req.ok();
            o.putAll(babyVo(req, baby));
            return o;
        });
        s.route("account/changeBaby", req -> {
            JSONObject baby = ownBaby(req, req.user(), req.id("babyId"));
            saveBaby(req, baby);
            return Req.ok();
        });
        s.route("account/getBorrowCode", req -> {
            JSONObject baby = ownBaby(req, req.user(), req.id("babyId"));
            JSONObject o = Req.ok();
            o.put("borrowCode", baby.getString("borrowCode"));
            return o;
        });
        s.route("account/getBabyBill", req -> {
            JSONObject baby = defaultBaby(req, req.user());
            JSONArray arr = new JSONArray();
            if (baby != null) {
                for (Object b : req.store.table("bills")) {
                    JSONObject bill = (JSONObject) b;
                    if (bill.getLongValue("babyId") == baby.getLongValue("id")) {
                        JSONObject vo = new JSONObject(true);
                        vo.put("billId", bill.getString("id"));
                        vo.put("billTime", bill.getString("billTime"));
                        vo.put("money", bill.getIntValue("money"));
                        vo.put("remark", bill.getString("remark"));
                        arr.add(0, vo);
                    }
                }
            }
            JSONObject o = Req.ok();
            o.put("billArr", arr);
            return o;
        });
    }

    /** The user's default child (or the first one), null when there is none. */
    static JSONObject defaultBaby(Req req, JSONObject user) {
        JSONObject first = null;
        for (Object b : req.store.table("babies")) {
            JSONObject baby = (JSONObject) b;
            if (baby.getLongValue("userId") == user.getLongValue("id")) {
                if (baby.getBooleanValue("isDefault")) {
                    return baby;
                }
                if (first == null) {
                    first = baby;
                }
            }
        }
        return first;
    }

    static JSONObject ownBaby(Req req, JSONObject user, long babyId) {
        JSONObject baby = req.store.byId("babies", babyId);
        if (baby == null || baby.getLongValue("userId") != user.getLongValue("id")) {
            throw new Server.Fail("没有这个宝宝");
        }
        return baby;
    }

    /**
     * readLevel: 0 the borrowing service is not open (or is being refunded), 1 it is open, 2 open but
     * the balance is low.
     */
    static int readLevel(JSONObject baby) {
        if (baby.getIntValue("babyStatus") != 2) {
            return 0;
        }
        return baby.getIntValue("babyBalance") < LOW_BALANCE ? 2 : 1;
    }

    /** The child as the app's Baby bean reads it. */
    static JSONObject babyVo(Req req, JSONObject baby) {
        JSONObject vo = new JSONObject(true);
        vo.put("babyId", baby.getLongValue("id"));
        vo.put("babyName", baby.getString("babyName"));
        vo.put("headUrl", req.url(baby.getString("headUrl")));
        JSONObject klass = req.store.find("classes", "classesId", baby.getString("classesId"));
        JSONObject kin = klass == null ? null : req.store.find("kindergartens", "kindergartenId", klass.getString("kindergartenId"));
        vo.put("classid", baby.getString("classesId"));
        vo.put("className", klass == null ? "" : klass.getString("classesName"));
        vo.put("kindergartenId", kin == null ? "" : kin.getString("kindergartenId"));
        vo.put("kindergartenName", kin == null ? "" : kin.getString("kindergartenName"));
        vo.put("relationName", baby.getString("relationName"));
        vo.put("height", baby.getIntValue("height"));
        vo.put("weight", baby.getIntValue("weight"));
        vo.put("isDefault", baby.getBooleanValue("isDefault"));
        vo.put("babyStatus", baby.getIntValue("babyStatus"));
        vo.put("babyBalance", baby.getIntValue("babyBalance"));
        vo.put("readLevel", readLevel(baby));
        vo.put("borrowCode", baby.getString("borrowCode"));
        return vo;
    }

    /** Writes the fields that connectionBaby and changeBaby send. */
    static void saveBaby(Req req, JSONObject baby) {
        String name = req.str("name");
        if (name == null || name.trim().isEmpty()) {
            throw new Server.Fail("请输入宝宝名称");
        }
        String classesId = req.str("classesId");
        if (classesId == null || req.store.find("classes", "classesId", classesId) == null) {
            throw new Server.Fail("请选择宝宝班级");
        }
        baby.put("babyName", name.trim());
        baby.put("classesId", classesId);
        baby.put("relationName", req.str("relationName"));
        if (req.str("headUrl") != null) {
            baby.put("headUrl", req.str("headUrl"));
        }
        baby.put("height", req.integer("height", 0));
        baby.put("weight", req.integer("weight", 0));
    }
}
