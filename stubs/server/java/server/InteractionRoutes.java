/*
 * Part of the backend stand-in (see Server): the routes of interaction/ (collect, reserve, borrow, practice pages) and comments,
 * and book/getBookInfo. Tables: collects, reserves, borrows, practices (with their pages), comments, replies
 * (stubs/server/data/interaction.json); it reads books, labels and the children of the signed-in user (AccountRoutes).
 * comments {id, commentType 1 book | 2 article | 3 topic, beCommentId, userId, content, commentTime};
 * replies {id, commentId, userId, content, replyTime, fatherReplyId (none: a reply to the comment itself)};
 * names and pictures come from users. The seeded commenters (table commenters) join the users at start.
 * Seed rows give times relative to the start: hoursLeft (reserves, borrows) and hoursAgo (comments, replies).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class InteractionRoutes {

    static final long HOUR = 3600L * 1000;
    static final int PAGE_SIZE = 10;
    /** A reservation is kept this long for the child to fetch the book. */
    static final long RESERVE_HOURS = 48;
    /** One extension moves the due time on by this much. */
    static final long EXTENSION_HOURS = 7 * 24;
    /** How many comments the book and article pages show, and replies a comment shows in a list. */
    static final int LATEST = 3;

    static final int ACTIVE = 1;
    static final int CANCELLED = 0;
    static final int LOST = 3;

    static void register(Server s) {
        long now = System.currentTimeMillis();
        for (String table : new String[]{"reserves", "borrows"}) {
            for (JSONObject row : rows(s.store, table)) {
                if (row.containsKey("hoursLeft")) {
                    row.put(table.equals("reserves") ? "endTime" : "overdueTime", now + row.getLongValue("hoursLeft") * HOUR);
                    row.remove("hoursLeft");
                }
            }
        }
        for (String table : new String[]{"comments", "replies"}) {
            for (JSONObject row : rows(s.store, table)) {
                if (row.containsKey("hoursAgo")) {
                    row.put(table.equals("comments") ? "commentTime" : "replyTime", now - row.getLongValue("hoursAgo") * HOUR);
                    row.remove("hoursAgo");
                }
            }
        }
        for (JSONObject commenter : rows(s.store, "commenters")) {
            if (s.store.byId("users", commenter.getLongValue("id")) == null) {
                s.store.table("users").add(commenter);
            }
        }

        s.route("book/getBookInfo", InteractionRoutes::bookInfo);
        s.route("interaction/collect", InteractionRoutes::collect);
        s.route("interaction/getCollectArr", req -> {
            JSONObject user = req.user();
            JSONArray arr = new JSONArray();
            for (JSONObject c : page(req, newestFirst(where(req.store, "collects", "userId", user.get("id"))))) {
                JSONObject book = book(req.store, c.getString("bookId"));
                JSONObject o = bookFields(req, user, book);
                o.put("commonLabelArr", labels(req.store, book));
                arr.add(o);
            }
            return list(arr);
        });
        s.route("interaction/reserve", InteractionRoutes::reserve);
        s.route("interaction/getReserveRecordArr", req -> {
            JSONObject user = req.user();
            JSONArray arr = new JSONArray();
            for (JSONObject r : page(req, newestFirst(active(where(req.store, "reserves", "userId", user.get("id")), "status")))) {
                JSONObject o = bookFields(req, user, book(req.store, r.getString("bookId")));
                o.put("reserveId", r.getString("id"));
                o.put("endTime", r.getLongValue("endTime"));
                o.put("babyName", r.getString("babyName"));
                o.put("kindergartenName", r.getString("kindergartenName"));
                arr.add(o);
            }
            return list(arr);
        });
        s.route("interaction/cancelReserveBorrow", req -> {
            JSONObject r = own(req, "reserves", req.id("reserveBorrow"), "预约");
            if (r.getIntValue("status") != ACTIVE) {
                throw new Server.Fail("该预约已取消");
            }
            r.put("status", CANCELLED);
            return Req.ok();
        });
        s.route("interaction/getBorrowArr", req -> {
            JSONObject user = req.user();
            JSONArray arr = new JSONArray();
            for (JSONObject b : page(req, newestFirst(active(where(req.store, "borrows", "userId", user.get("id")), "borrowStatus")))) {
                JSONObject o = bookFields(req, user, book(req.store, b.getString("bookId")));
                o.put("borrowId", b.getString("id"));
                o.put("overdueTime", b.getLongValue("overdueTime"));
                o.put("extensionNo", b.getIntValue("extensionNo"));
                o.put("babyName", b.getString("babyName"));
                o.put("kindergartenName", b.getString("kindergartenName"));
                o.put("borrowStatus", b.getIntValue("borrowStatus"));
                arr.add(o);
            }
            return list(arr);
        });
        s.route("interaction/extension", req -> {
            JSONObject b = borrowing(req);
            if (b.getIntValue("extensionNo") <= 0) {
                throw new Server.Fail("《" + book(req.store, b.getString("bookId")).getString("bookName") + "》已不能延期");
            }
            b.put("extensionNo", b.getIntValue("extensionNo") - 1);
            b.put("overdueTime", b.getLongValue("overdueTime") + EXTENSION_HOURS * HOUR);
            JSONObject o = Req.ok();
            o.put("extensionNo", b.getIntValue("extensionNo"));
            o.put("overdueTime", b.getLongValue("overdueTime"));
            return o;
        });
        s.route("interaction/getLossMoney", req -> {
            JSONObject o = Req.ok();
            o.put("money", lossMoney(req, borrowing(req)));
            return o;
        });
        s.route("interaction/userLoss", req -> {
            JSONObject b = borrowing(req);
            b.put("borrowStatus", LOST);
            b.put("lossMoney", lossMoney(req, b));
            return Req.ok();
        });
        s.route("interaction/getAllPracticeContent", req -> {
            JSONObject practice = req.store.find("practices", "practiceId", req.str("practiceId"));
            if (practice == null) {
                throw new Server.Fail("攻略不存在");
            }
            JSONArray pages = new JSONArray();
            for (Object p : practice.getJSONArray("pages")) {
                JSONObject page = new JSONObject(true);
                page.putAll((JSONObject) p);
                page.put("pictureUrl", req.url(page.getString("pictureUrl")));
                pages.add(page);
            }
            JSONObject o = Req.ok();
            o.put("practiceArr", pages);
            return o;
        });

        s.route("interaction/getCommentArr", req -> {
            req.user();
            int type = req.integer("commentType", 1);
            long id = req.id("beCommentId");
            List<JSONObject> all = comments(req.store, type, id);
            JSONArray arr = new JSONArray();
            for (JSONObject c : page(req, all)) {
                arr.add(comment(req, c, LATEST));
            }
            JSONObject o = Req.ok();
            o.put("commentNo", all.size());
            o.put("commentArr", arr);
            return o;
        });
        s.route("interaction/addComment", req -> {
            JSONObject user = req.user();
            int type = req.integer("commentType", 1);
            long id = req.id("beCommentId");
            JSONObject c = new JSONObject(true);
            c.put("commentType", type);
            c.put("beCommentId", id);
            c.put("userId", user.get("id"));
            c.put("content", content(req));
            c.put("commentTime", System.currentTimeMillis());
            req.store.insert("comments", c);
            JSONObject o = Req.ok();
            o.putAll(comment(req, c, LATEST));
            o.put("commentNo", commentNo(req.store, type, id));
            return o;
        });
        s.route("interaction/getComment", req -> {
            req.user();
            JSONObject c = req.store.byId("comments", req.id("commentId"));
            if (c == null) {
                throw new Server.Fail("评论不存在");
            }
            JSONObject o = Req.ok();
            o.putAll(comment(req, c, Integer.MAX_VALUE));
            o.put("commentType", c.getIntValue("commentType"));
            o.put("beCommentId", c.getLongValue("beCommentId"));
            return o;
        });
        s.route("interaction/addReply", req -> {
            JSONObject user = req.user();
            JSONObject c = req.store.byId("comments", req.id("commentId"));
            if (c == null) {
                throw new Server.Fail("评论不存在");
            }
            String text = content(req);
            String fatherReplyId = req.str("fatherReplyId");
            JSONObject r = new JSONObject(true);
            if (fatherReplyId != null && !fatherReplyId.isEmpty()) {
                JSONObject father = req.store.byId("replies", Long.parseLong(fatherReplyId));
                if (father == null || father.getLongValue("commentId") != c.getLongValue("id")) {
                    throw new Server.Fail("回复的内容不在这条评论中");
                }
                r.put("fatherReplyId", father.getLongValue("id"));
            }
            r.put("commentId", c.getLongValue("id"));
            r.put("userId", user.get("id"));
            r.put("content", text);
            r.put("replyTime", System.currentTimeMillis());
            req.store.insert("replies", r);
            JSONObject o = Req.ok();
            o.putAll(reply(req.store, r));
            o.put("replyNo", replies(req.store, c.getLongValue("id")).size());
            return o;
        });
    }

    // ---- book detail, collect, reserve

    static Object bookInfo(Req req) {
        JSONObject user = req.store.userByToken(req.token());
        JSONObject book = book(req.store, req.str("bookId"));
        if (book == null) {
            throw new Server.Fail("图书不存在");
        }
        JSONObject o = Req.ok();
        o.putAll(bookFields(req, user, book));
        o.put("libRecordId", book.getLongValue("libRecordId"));
        o.put("isbn", book.getString("isbn"));
        o.put("publishing", book.getString("publishing"));
        o.put("price", book.getIntValue("price"));
        // the price the shop sells the book at (ShopRoutes charges the book's price)
        o.put("sell", book.getIntValue("price"));
        o.put("canCollect", user == null || collectOf(req.store, user, book) == null);
        o.put("commonLabelArr", labels(req.store, book));
        JSONArray practices = new JSONArray();
        for (JSONObject p : where(req.store, "practices", "bookId", book.getString("bookId"))) {
            JSONObject v = new JSONObject(true);
            v.put("practiceId", p.getString("practiceId"));
            v.put("coverUrl", req.url(p.getString("coverUrl")));
            v.put("practiceLevel", p.getString("practiceLevel"));
            v.put("introduction", p.getString("introduction"));
            practices.add(v);
        }
        o.put("practiceArr", practices);
        o.put("commentArr", latestComments(req, 1, book.getLongValue("bookId")));
        JSONArray related = new JSONArray();
        List<Object> labelIds = labelIds(book);
        for (JSONObject other : rows(req.store, "books")) {
            if (other != book && !Collections.disjoint(labelIds, labelIds(other)) && related.size() < 6) {
                related.add(BookRoutes.recommend(req, other));
            }
        }
        o.put("recommendArr", related);
        return o;
    }

    static Object collect(Req req) {
        JSONObject user = req.user();
        JSONObject book = book(req.store, req.str("bookId"));
        if (book == null) {
            throw new Server.Fail("图书不存在");
        }
        JSONObject c = collectOf(req.store, user, book);
        if (c != null) {
            req.store.table("collects").remove(c);
        } else {
            c = new JSONObject(true);
            c.put("userId", user.get("id"));
            c.put("bookId", book.getString("bookId"));
            c.put("collectTime", System.currentTimeMillis());
            req.store.insert("collects", c);
        }
        JSONObject o = Req.ok();
        o.put("hasCollect", req.store.table("collects").contains(c));
        return o;
    }

    /**
     * Reserves one copy for the user's default child. A child without the borrowing service
     * (readLevel 0, or no child) is refused; every refusal carries the readLevel.
     */
    static Object reserve(Req req) {
        JSONObject user = req.user();
        JSONObject baby = AccountRoutes.defaultBaby(req, user);
        int readLevel = baby == null ? 0 : AccountRoutes.readLevel(baby);
        JSONObject book = req.store.find("books", "libRecordId", req.str("libRecordId"));
        String refusal = null;
        if (readLevel == 0) {
            refusal = "该宝宝未开通借悦服务";
        } else if (book == null) {
            refusal = "图书不存在";
        } else if (canBorrowNo(req.store, book) <= 0) {
            refusal = "该图书暂不可预约";
        }
        if (refusal != null) {
            JSONObject o = new JSONObject(true);
            o.put("operationStatus", false);
            o.put("authorizeStatus", true);
            o.put("msg", refusal);
            o.put("readLevel", readLevel);
            return o;
        }
        JSONObject r = new JSONObject(true);
        r.put("userId", user.get("id"));
        r.put("babyId", baby.get("id"));
        r.put("babyName", baby.getString("babyName"));
        r.put("kindergartenName", AccountRoutes.babyVo(req, baby).getString("kindergartenName"));
        r.put("bookId", book.getString("bookId"));
        r.put("endTime", System.currentTimeMillis() + RESERVE_HOURS * HOUR);
        r.put("status", ACTIVE);
        req.store.insert("reserves", r);
        JSONObject o = Req.ok();
        o.put("canBorrowNo", canBorrowNo(req.store, book));
        o.put("reserveNo", reserveNo(req.store, user, book));
        o.put("readLevel", readLevel);
        return o;
    }

    /** The fields of the app's Book bean, counted for the user (who may be null). */
    static JSONObject bookFields(Req req, JSONObject user, JSONObject book) {
        JSONObject o = new JSONObject(true);
        for (String key : new String[]{"bookId", "goodsId", "bookName", "author", "publicationDate",
                "introduction", "locationTags", "raiseNo", "readNo", "score"}) {
            o.put(key, book.get(key));
        }
        o.put("coverUrl", req.url(book.getString("coverUrl")));
        o.put("locationTagsUrl", req.url(book.getString("locationTagsUrl")));
        o.put("commentNo", String.valueOf(commentNo(req.store, 1, book.getLongValue("bookId"))));
        int canBorrowNo = canBorrowNo(req.store, book);
        o.put("canBorrowNo", canBorrowNo);
        o.put("canReserve", canBorrowNo > 0);
        o.put("reserveNo", user == null ? 0 : reserveNo(req.store, user, book));
        return o;
    }

    static JSONObject book(Store store, String bookId) {
        return store.find("books", "bookId", bookId);
    }

    /** Copies on the shelf: the stock less the running reservations and loans. */
    static int canBorrowNo(Store store, JSONObject book) {
        String id = book.getString("bookId");
        return book.getIntValue("stock")
                - active(where(store, "reserves", "bookId", id), "status").size()
                - active(where(store, "borrows", "bookId", id), "borrowStatus").size();
    }

    static int reserveNo(Store store, JSONObject user, JSONObject book) {
        int n = 0;
        for (JSONObject r : active(where(store, "reserves", "bookId", book.getString("bookId")), "status")) {
            if (r.getLongValue("userId") == user.getLongValue("id")) {
                n++;
            }
        }
        return n;
    }

    static JSONObject collectOf(Store store, JSONObject user, JSONObject book) {
        for (JSONObject c : where(store, "collects", "userId", user.get("id"))) {
            if (book.getString("bookId").equals(c.getString("bookId"))) {
                return c;
            }
        }
        return null;
    }

    static JSONArray labels(Store store, JSONObject book) {
        JSONArray arr = new JSONArray();
        for (Object id : labelIds(book)) {
            JSONObject label = store.find("labels", "id", id);
            if (label != null) {
                JSONObject l = new JSONObject(true);
                l.put("labelId", label.getLongValue("id"));
                l.put("labelName", label.getString("labelName"));
                arr.add(l);
            }
        }
        return arr;
    }

    static List<Object> labelIds(JSONObject book) {
        JSONArray ids = book.getJSONArray("labelIds");
        return ids == null ? new JSONArray() : ids;
    }

    // ---- loans

    /** The user's own running loan named by borrowId. */
    static JSONObject borrowing(Req req) {
        JSONObject b = own(req, "borrows", req.id("borrowId"), "借阅");
        if (b.getIntValue("borrowStatus") != ACTIVE) {
            throw new Server.Fail("该图书已报失");
        }
        return b;
    }

    /** A lost book costs its price. */
    static int lossMoney(Req req, JSONObject borrow) {
        return book(req.store, borrow.getString("bookId")).getIntValue("price");
    }

    static JSONObject own(Req req, String table, long id, String what) {
        JSONObject user = req.user();
        JSONObject row = req.store.byId(table, id);
        if (row == null || row.getLongValue("userId") != user.getLongValue("id")) {
            throw new Server.Fail("没有这条" + what + "记录");
        }
        return row;
    }

    // ---- comments (type 1 book, 2 article, 3 topic; beCommentId is that item's id)

    /** The newest comments of an item, as the book and article pages show them. */
    static JSONArray latestComments(Req req, int type, long id) {
        JSONArray arr = new JSONArray();
        for (JSONObject c : comments(req.store, type, id)) {
            if (arr.size() < LATEST) {
                arr.add(comment(req, c, LATEST));
            }
        }
        return arr;
    }

    static int commentNo(Store store, int type, long id) {
        return comments(store, type, id).size();
    }

    /** An item's comments, newest first. */
    static List<JSONObject> comments(Store store, int type, long id) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : where(store, "comments", "beCommentId", id)) {
            if (c.getIntValue("commentType") == type) {
                list.add(c);
            }
        }
        return newestFirst(list);
    }

    /** A row as the app's CommentVo, with its oldest replies up to the limit. */
    static JSONObject comment(Req req, JSONObject c, int replyLimit) {
        JSONObject o = new JSONObject(true);
        JSONObject author = req.store.byId("users", c.getLongValue("userId"));
        o.put("commentId", c.getLongValue("id"));
        o.put("nickname", author == null ? null : author.getString("nickname"));
        o.put("headUrl", author == null ? null : req.url(author.getString("headUrl")));
        o.put("commentTime", c.getLongValue("commentTime"));
        o.put("content", c.getString("content"));
        o.put("parentsUserId", c.getLongValue("userId"));
        o.put("likeNo", 0);
        List<JSONObject> replies = replies(req.store, c.getLongValue("id"));
        o.put("replyNo", replies.size());
        JSONArray arr = new JSONArray();
        for (JSONObject r : replies) {
            if (arr.size() < replyLimit) {
                arr.add(reply(req.store, r));
            }
        }
        o.put("replyArr", arr);
        return o;
    }

    /** A comment's replies, oldest first. */
    static List<JSONObject> replies(Store store, long commentId) {
        List<JSONObject> list = newestFirst(where(store, "replies", "commentId", commentId));
        Collections.reverse(list);
        return list;
    }

    /** A row as the app's ReplyVo; the father is the reply it answers, or else the comment. */
    static JSONObject reply(Store store, JSONObject r) {
        JSONObject father = r.containsKey("fatherReplyId") ? store.byId("replies", r.getLongValue("fatherReplyId"))
                : store.byId("comments", r.getLongValue("commentId"));
        JSONObject o = new JSONObject(true);
        o.put("replyId", r.getLongValue("id"));
        o.put("replyUserId", r.getLongValue("userId"));
        o.put("userNickname", nickname(store, r.getLongValue("userId")));
        o.put("fatherUserId", father.getLongValue("userId"));
        o.put("fatherUserNickname", nickname(store, father.getLongValue("userId")));
        o.put("content", r.getString("content"));
        return o;
    }

    static String content(Req req) {
        String text = req.str("content");
        if (text == null || text.trim().isEmpty()) {
            throw new Server.Fail("内容不能为空");
        }
        return text.trim();
    }

    static String nickname(Store store, long userId) {
        JSONObject user = store.byId("users", userId);
        return user == null ? null : user.getString("nickname");
    }

    // ---- table helpers

    static List<JSONObject> rows(Store store, String table) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : store.table(table)) {
            list.add((JSONObject) o);
        }
        return list;
    }

    static List<JSONObject> where(Store store, String table, String field, Object value) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject row : rows(store, table)) {
            if (String.valueOf(value).equals(row.getString(field))) {
                list.add(row);
            }
        }
        return list;
    }

    static List<JSONObject> active(List<JSONObject> rows, String statusField) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            if (row.getIntValue(statusField) == ACTIVE) {
                list.add(row);
            }
        }
        return list;
    }

    /** Newest first: by the time of the row (comments, replies, collects), else by id (later rows are newer). */
    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> list = new ArrayList<JSONObject>(rows);
        Collections.sort(list, (a, b) -> {
            int byTime = Long.compare(time(b), time(a));
            return byTime != 0 ? byTime : Long.compare(b.getLongValue("id"), a.getLongValue("id"));
        });
        return list;
    }

    static long time(JSONObject row) {
        for (String key : new String[]{"commentTime", "replyTime", "collectTime"}) {
            if (row.containsKey(key)) {
                return row.getLongValue(key);
            }
        }
        return 0;
    }

    /** The rows of page pageNo (from 0), PAGE_SIZE a page. */
    static List<JSONObject> page(Req req, List<JSONObject> rows) {
        int from = req.integer("pageNo", 0) * PAGE_SIZE;
        return from >= rows.size() ? new ArrayList<JSONObject>() : rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
    }

    static JSONObject list(JSONArray bookArr) {
        JSONObject o = Req.ok();
        o.put("bookArr", bookArr);
        return o;
    }
}
