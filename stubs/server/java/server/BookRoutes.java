/*
 * Part of the backend stand-in (see Server): the routes of book/ (adverts, recommendations, labels, book search and detail).
 * Also the mall entry biz/toFanXunMall with the mall page, and the advert pages that the adverts link to.
 * Tables: adverts, labelTypes, labels, recommendList, recommendPacks (data/home.json) and books.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

class BookRoutes {

    static void register(Server s) {
        // advertType 1 (or none): the carousel; 2: the topic tiles
        s.route("book/getAdvertArr", req -> {
            req.user();
            int type = req.integer("advertType", 1);
            JSONArray arr = new JSONArray();
            for (Object o : req.store.table("adverts")) {
                JSONObject ad = (JSONObject) o;
                if (ad.getIntValue("advertType") == type) {
                    JSONObject a = new JSONObject(true);
                    a.put("keyType", ad.getIntValue("keyType"));
                    a.put("keyValue", ad.getIntValue("keyType") == 3 ? req.url(ad.getString("keyValue")) : ad.getString("keyValue"));
                    a.put("pictureUrl", req.url(ad.getString("pictureUrl")));
                    arr.add(a);
                }
            }
            JSONObject r = Req.ok();
            r.put("advertArr", arr);
            return r;
        });
        s.route("book/getRecommendList", req -> {
            req.user();
            JSONArray arr = new JSONArray();
            for (Object o : req.store.table("recommendList")) {
                JSONObject book = req.store.byId("books", ((JSONObject) o).getLongValue("bookId"));
                if (book != null) {
                    arr.add(recommend(req, book));
                }
            }
            JSONObject r = Req.ok();
            r.put("recommendArr", arr);
            return r;
        });
        // one pack per recommended label, holding the books of that label
        s.route("book/getRecommendArr", req -> {
            req.user();
            JSONArray arr = new JSONArray();
            for (Object o : req.store.table("recommendPacks")) {
                JSONObject label = req.store.byId("labels", ((JSONObject) o).getLongValue("labelId"));
                if (label == null) {
                    continue;
                }
                JSONArray books = new JSONArray();
                for (Object b : req.store.table("books")) {
                    if (hasLabel((JSONObject) b, label.getLongValue("id"))) {
                        books.add(recommend(req, (JSONObject) b));
                    }
                }
                JSONObject pack = new JSONObject(true);
                pack.put("labelId", label.getString("id"));
                pack.put("labelName", label.getString("labelName"));
                pack.put("recommendArr", books);
                arr.add(pack);
            }
            JSONObject r = Req.ok();
            r.put("recommendPackArr", arr);
            return r;
        });
        // the labels grouped by their type, for the category page
        s.route("book/getRecommendBookLabelArr", req -> {
            req.user();
            JSONArray types = new JSONArray();
            for (Object o : req.store.table("labelTypes")) {
                JSONObject type = (JSONObject) o;
                JSONArray labels = new JSONArray();
                for (Object l : req.store.table("labels")) {
                    JSONObject label = (JSONObject) l;
                    if (label.getLongValue("labelTypeId") == type.getLongValue("id")) {
                        JSONObject vo = new JSONObject(true);
                        vo.put("labelId", label.getLongValue("id"));
                        vo.put("labelName", label.getString("labelName"));
                        vo.put("iconUrl", req.url(label.getString("iconUrl")));
                        labels.add(vo);
                    }
                }
                JSONObject vo = new JSONObject(true);
                vo.put("labelTypeName", type.getString("labelTypeName"));
                vo.put("showType", type.getIntValue("showType"));
                vo.put("labelArr", labels);
                types.add(vo);
            }
            JSONObject r = Req.ok();
            r.put("labelTypeArr", types);
            return r;
        });
        s.route("book/getBookLabelArr", req -> {
            req.user();
            JSONArray arr = new JSONArray();
            for (Object o : req.store.table("labels")) {
                JSONObject label = (JSONObject) o;
                JSONObject vo = new JSONObject(true);
                vo.put("labelId", label.getString("id"));
                vo.put("labelName", label.getString("labelName"));
                vo.put("recommendType", label.getIntValue("recommendType"));
                arr.add(vo);
            }
            JSONObject r = Req.ok();
            r.put("labelArr", arr);
            return r;
        });
        // the books of a label (labelId) or whose name, author or ISBN holds the condition
        s.route("book/getBookArr", req -> {
            req.user();
            String labelId = req.str("labelId");
            String condition = req.str("condition");
            JSONArray arr = new JSONArray();
            for (Object o : req.store.table("books")) {
                JSONObject book = (JSONObject) o;
                boolean match;
                if (labelId != null && !labelId.isEmpty()) {
                    match = hasLabel(book, Long.parseLong(labelId));
                } else {
                    String c = condition == null ? "" : condition.trim();
                    match = c.isEmpty() || book.getString("bookName").contains(c)
                            || book.getString("author").contains(c) || book.getString("isbn").equals(c);
                }
                if (match) {
                    arr.add(InteractionRoutes.bookFields(req, null, book));
                }
            }
            JSONObject r = Req.ok();
            r.put("bookArr", arr);
            return r;
        });
        s.route("biz/toFanXunMall", req -> {
            req.user();
            JSONObject r = Req.ok();
            r.put("url", req.url("mall/index.html"));
            return r;
        });
        // the mall page: the books on sale; a tap opens the book in the app (FFAndroid, WebInterface)
        s.raw("mall/", (req, exchange) -> {
            StringBuilder html = new StringBuilder(page("童书商城"));
            html.append("<p><a href=\"javascript:FFAndroid.gotoShoppingCart()\">购物车</a></p><ul>");
            for (Object o : req.store.table("books")) {
                JSONObject book = (JSONObject) o;
                html.append("<li><a href=\"javascript:FFAndroid.gotoBookDetail('").append(book.getString("bookId"))
                        .append("')\"><img src=\"").append(req.url(book.getString("coverUrl"))).append("\" width=\"80\"/>")
                        .append(book.getString("bookName")).append("</a> ￥")
                        .append(String.format("%.2f", book.getIntValue("price") / 100.0)).append("</li>");
            }
            html.append("</ul></body></html>");
            Server.send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        });
        // the page an advert of keyType 3 links to
        s.raw("advert/", (req, exchange) -> {
            JSONObject ad = req.store.find("adverts", "id", req.path.substring("advert/".length()));
            if (ad == null || ad.getIntValue("keyType") != 3) {
                Server.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String html = page(ad.getString("title")) + "<h3>" + ad.getString("title") + "</h3><p>"
                    + ad.getString("content") + "</p></body></html>";
            Server.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    static String page(String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body>";
    }

    static boolean hasLabel(JSONObject book, long labelId) {
        JSONArray ids = book.getJSONArray("labelIds");
        return ids != null && ids.contains((int) labelId);
    }

    /** A book as a recommendation (keyType 1: key is the book id). */
    static JSONObject recommend(Req req, JSONObject book) {
        JSONObject r = new JSONObject(true);
        r.put("key", book.getString("bookId"));
        r.put("keyType", 1);
        r.put("keyName", book.getString("bookName"));
        r.put("pictureUrl", req.url(book.getString("coverUrl")));
        r.put("score", book.getDoubleValue("score"));
        r.put("readNo", book.getIntValue("readNo"));
        r.put("canReserve", InteractionRoutes.canBorrowNo(req.store, book) > 0);
        return r;
    }

}
