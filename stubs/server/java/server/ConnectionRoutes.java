/*
 * Part of the backend stand-in (see Server): the routes of connection/ (regions, kindergartens, classes, children's links).
 * The region routes (getProvinceArr, getCityArr, getDistrictArr) are in ShopRoutes.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class ConnectionRoutes {

    static void register(Server s) {
        s.route("connection/connectionBaby", req -> {
            JSONObject user = req.user();
            JSONObject baby = new JSONObject(true);
            baby.put("userId", user.getLongValue("id"));
            baby.put("headUrl", "img/baby.png");
            AccountRoutes.saveBaby(req, baby);
            baby.put("babyStatus", 1);
            baby.put("babyBalance", 0);
            baby.put("isDefault", AccountRoutes.defaultBaby(req, user) == null);
            req.store.insert("babies", baby);
            baby.put("borrowCode", "FF" + baby.getLongValue("id"));
            return Req.ok();
        });
        s.route("connection/setDefaultBaby", req -> {
            JSONObject user = req.user();
            JSONObject chosen = AccountRoutes.ownBaby(req, user, req.id("babyId"));
            for (Object b : req.store.table("babies")) {
                JSONObject baby = (JSONObject) b;
                if (baby.getLongValue("userId") == user.getLongValue("id")) {
                    baby.put("isDefault", baby == chosen);
                }
            }
            return Req.ok();
        });
        s.route("connection/getKindergartenArr", req -> {
            JSONObject o = Req.ok();
            o.put("kindergartenArr", pick(req, "kindergartens", "districtId", "kindergartenId", "kindergartenName"));
            return o;
        });
        s.route("connection/getClassesArr", req -> {
            JSONObject o = Req.ok();
            o.put("classesArr", pick(req, "classes", "kindergartenId", "classesId", "classesName"));
            return o;
        });
    }

    /** The rows of the table whose parent field equals the request's parameter of that name. */
    private static JSONArray pick(Req req, String table, String parent, String id, String name) {
        String parentId = req.str(parent);
        JSONArray arr = new JSONArray();
        for (Object r : req.store.table(table)) {
            JSONObject row = (JSONObject) r;
            if (row.getString(parent).equals(parentId)) {
                JSONObject vo = new JSONObject(true);
                vo.put(id, row.getString(id));
                vo.put(name, row.getString(name));
                arr.add(vo);
            }
        }
        return arr;
    }
}
