/*
 * Part of the backend stand-in (see Server): the routes of social/ (timeline, articles, topics, likes, my comments).
 * Also the messages of the account: system messages and the replies to the user's comments
 * (account/getSystemMsg, confirmationSystemMsg, getNewMessageNo, getReplyDynamic, getNewReplyDynamicNo),
 * and the article and topic pages the answers link to (pages/information/<id>, pages/topic/<id>).
 *
 * Tables (seeded from data/social.json): informations, topics (likeUserIds in each row),
 * socialCollects {userId, articleType 2|3, articleId, collectTime}, systemMsgs {userId, msgType 0 new | 1 read},
 * replyReads {userId, replyId}. Comments and their replies are the tables of InteractionRoutes; the seed
 * comments on articles and topics (articleComments, articleReplies, times as hoursAgo) join them at start.
 * Status codes as the app reads them: likeStatus 1 liked / 2 not; collectStatus 1 not collected / 2 collected.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Routes are bound by register, which first moves each seed comment and reply into the comments
 * and replies tables, with hoursAgo turned into a time measured back from server start, and then
 * empties the seed tables. Lists are sorted newest first by parsing their "yyyy-MM-dd HH:mm" text
 * in Shanghai time, then cut into pages of ten by pageNo. A like or collect first drops the user's
 * existing entry and adds it back unless the request asks to undo it. Reply dynamics report each
 * reply's read state from before the call, and only then mark the listed page read.
 */
class SocialRoutes {

    static final int PAGE_SIZE = 10;
    static final int TIMELINE_DAYS = 7;
    static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");

    static void register(Server s) {
        long now = System.currentTimeMillis();
        for (String[] seed : new String[][]{{"articleComments", "comments"}, {"articleReplies", "replies"}}) {
            for (Object o : s.store.table(seed[0])) {
                JSONObject row = (JSONObject) o;
                row.put(seed[1].equals("comments") ? "commentTime" : "replyTime", now - row.getLongValue("hoursAgo") * InteractionRoutes.HOUR);
                row.remove("hoursAgo");
                s.store.table(seed[1]).add(row);
            }
            s.store.table(seed[0]).clear();
        }
        s.route("social/getTimeline", SocialRoutes::timeline);
        s.route("social/getInformation", req -> {
            JSONObject info = article(req, "informations", req.id("informationId"));
            JSONObject o = Req.ok();
            o.putAll(information(req, info));
            return o;
        });
        s.route("social/getTopic", req -> {
            JSONObject topic = article(req, "topics", req.id("topicId"));
            JSONObject o = Req.ok();
            o.putAll(topic(req, topic));
            return o;
        });
        s.route("social/informationLike", req -> like(req, article(req, "informations", req.id("informationId"))));
        s.route("social/topicLike", req -> like(req, article(req, "topics", req.id("topicId"))));
        s.route("social/informationCollect", req -> collect(req, 2, req.id("informationId")));
        s.route("social/topicCollect", req -> collect(req, 3, req.id("topicId")));
        s.route("social/getInformationArr", req -> {
            JSONArray arr = new JSONArray();
            for (JSONObject info : page(req, newest(req.store.table("informations")))) {
                arr.add(information(req, info));
            }
            JSONObject o = Req.ok();
            o.put("informationArr", arr);
            o.put("pageNo", req.integer("pageNo", 0));
            return o;
        });
        s.route("social/getTopicArr", req -> {
            JSONArray arr = new JSONArray();
            for (JSONObject topic : page(req, newest(req.store.table("topics")))) {
                arr.add(topicItem(req, topic));
            }
            JSONObject o = Req.ok();
            o.put("topicArr", arr);
            o.put("pageNo", req.integer("pageNo", 0));
            return o;
        });
        s.route("social/getArticleCollect", SocialRoutes::articleCollects);
        s.route("social/getMyComment", SocialRoutes::myComments);

        s.route("account/getSystemMsg", SocialRoutes::systemMsgs);
        s.route("account/confirmationSystemMsg", req -> {
            JSONObject msg = req.store.byId("systemMsgs", req.id("msgId"));
            if (msg == null || msg.getLongValue("userId") != req.user().getLongValue("id")) {
                throw new Server.Fail("消息不存在");
            }
            msg.put("msgType", 1);
            return Req.ok();
        });
        s.route("account/getNewMessageNo", req -> {
            long userId = req.user().getLongValue("id");
            int n = 0;
            for (Object m : req.store.table("systemMsgs")) {
                JSONObject msg = (JSONObject) m;
                if (msg.getLongValue("userId") == userId && msg.getIntValue("msgType") != 1) {
                    n++;
                }
            }
            JSONObject o = Req.ok();
            o.put("msgNo", n);
            return o;
        });
        s.route("account/getReplyDynamic", SocialRoutes::replyDynamics);
        s.route("account/getNewReplyDynamicNo", req -> {
            long userId = req.user().getLongValue("id");
            int n = 0;
            for (JSONObject reply : repliesToUser(req.store, userId)) {
                if (!isRead(req.store, userId, reply)) {
                    n++;
                }
            }
            JSONObject o = Req.ok();
            o.put("replyDynamicNo", n);
            return o;
        });

        s.raw("pages/information/", (req, exchange) -> page(req, exchange, "informations"));
        s.raw("pages/topic/", (req, exchange) -> page(req, exchange, "topics"));
    }

    // ---- timeline, articles and topics ----

    static Object timeline(Req req) {
        List<JSONObject> infos = newest(req.store.table("informations"));
        JSONArray dates = new JSONArray();
        SimpleDateFormat day = format("dd");
        Calendar cal = Calendar.getInstance(ZONE);
        for (JSONObject info : infos.subList(0, Math.min(TIMELINE_DAYS, infos.size()))) {
            Date date = new Date(time(info.getString("releaseDate")));
            cal.setTime(date);
            JSONObject d = new JSONObject(true);
            d.put("releaseWeek", WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1]);
            d.put("twoDigitDate", day.format(date));
            d.put("informationId", info.getString("id"));
            dates.add(d);
        }
        JSONArray topics = new JSONArray();
        for (JSONObject topic : newest(req.store.table("topics"))) {
            topics.add(topicItem(req, topic));
        }
        JSONObject o = Req.ok();
        o.put("dateTimelineArr", dates);
        o.put("topicArr", topics);
        o.put("informationData", infos.isEmpty() ? null : information(req, infos.get(0)));
        return o;
    }

    static JSONObject article(Req req, String table, long id) {
        JSONObject row = req.store.byId(table, id);
        if (row == null) {
            throw new Server.Fail("内容不存在");
        }
        return row;
    }

    /** An article as InformationVo: counts and the signed-in user's like and collect states. */
    static JSONObject information(Req req, JSONObject info) {
        JSONObject o = new JSONObject(true);
        o.put("informationId", info.getString("id"));
        fill(req, o, info, 2, "pages/information/");
        return o;
    }

    /** A topic as GetTopicResponseVo: InformationVo's fields, topicId and its labels. */
    static JSONObject topic(Req req, JSONObject topic) {
        JSONObject o = new JSONObject(true);
        o.put("topicId", topic.getString("id"));
        fill(req, o, topic, 3, "pages/topic/");
        o.put("commonLabelArr", InteractionRoutes.labels(req.store, topic));
        return o;
    }

    /** A topic as TopicVo (the tiles and the topic list). */
    static JSONObject topicItem(Req req, JSONObject topic) {
        JSONObject o = new JSONObject(true);
        o.put("topicId", topic.getLongValue("id"));
        o.put("title", topic.getString("title"));
        o.put("pictureUrl", req.url(topic.getString("pictureUrl")));
        o.put("likeNo", likeUsers(topic).size());
        o.put("commentNo", InteractionRoutes.commentNo(req.store, 3, topic.getLongValue("id")));
        o.put("likeStatus", likeStatus(req, topic));
        return o;
    }

    static void fill(Req req, JSONObject o, JSONObject row, int type, String pagePrefix) {
        long id = row.getLongValue("id");
        o.put("title", row.getString("title"));
        o.put("lead", row.getString("lead"));
        o.put("shareLead", row.getString("shareLead"));
        o.put("releaseDate", time(row.getString("releaseDate")));
        o.put("pictureUrl", req.url(row.getString("pictureUrl")));
        o.put("pageUrl", req.url(pagePrefix + id));
        o.put("commentNo", InteractionRoutes.commentNo(req.store, type, id));
        o.put("likeNo", likeUsers(row).size());
        o.put("likeStatus", likeStatus(req, row));
        o.put("collectStatus", findCollect(req, type, id) == null ? 1 : 2);
        o.put("commentArr", InteractionRoutes.latestComments(req, type, id));
    }

    static JSONArray likeUsers(JSONObject row) {
        JSONArray users = row.getJSONArray("likeUserIds");
        if (users == null) {
            users = new JSONArray();
            row.put("likeUserIds", users);
        }
        return users;
    }

    /** 1 when the signed-in user likes the row, else 2 (also without a valid token). */
    static int likeStatus(Req req, JSONObject row) {
        JSONObject user = req.store.userByToken(req.token());
        return user != null && likeUsers(row).contains(user.getLongValue("id")) ? 1 : 2;
    }

    /** likeType is the state the app shows: 1 (liked) takes the like back, any other value likes. */
    static Object like(Req req, JSONObject row) {
        long userId = req.user().getLongValue("id");
        JSONArray users = likeUsers(row);
        users.remove(userId);
        if (req.integer("likeType", 2) != 1) {
            users.add(userId);
        }
        JSONObject o = Req.ok();
        o.put("likeStatus", users.contains(userId) ? 1 : 2);
        o.put("likeNo", users.size());
        return o;
    }

    static JSONObject findCollect(Req req, int type, long id) {
        JSONObject user = req.store.userByToken(req.token());
        if (user == null) {
            return null;
        }
        for (Object c : req.store.table("socialCollects")) {
            JSONObject row = (JSONObject) c;
            if (row.getLongValue("userId") == user.getLongValue("id")
                    && row.getIntValue("articleType") == type && row.getLongValue("articleId") == id) {
                return row;
            }
        }
        return null;
    }

    /** collectType is the state the app shows: 2 (collected) takes it back, any other value collects. */
    static Object collect(Req req, int type, long id) {
        long userId = req.user().getLongValue("id");
        article(req, type == 2 ? "informations" : "topics", id);
        JSONObject row = findCollect(req, type, id);
        if (row != null) {
            req.store.table("socialCollects").remove(row);
        }
        if (req.integer("collectType", 1) != 2) {
            row = new JSONObject(true);
            row.put("userId", userId);
            row.put("articleType", type);
            row.put("articleId", id);
            row.put("collectTime", System.currentTimeMillis());
            req.store.insert("socialCollects", row);
        }
        JSONObject o = Req.ok();
        o.put("collectStatus", findCollect(req, type, id) == null ? 1 : 2);
        return o;
    }

    /** The user's collected articles and topics, latest first (ArticleCollectVo). */
    static Object articleCollects(Req req) {
        long userId = req.user().getLongValue("id");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object c : req.store.table("socialCollects")) {
            if (((JSONObject) c).getLongValue("userId") == userId) {
                rows.add((JSONObject) c);
            }
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("collectTime"), a.getLongValue("collectTime"));
            }
        });
        JSONArray arr = new JSONArray();
        for (JSONObject c : page(req, rows)) {
            int type = c.getIntValue("articleType");
            JSONObject row = req.store.byId(type == 2 ? "informations" : "topics", c.getLongValue("articleId"));
            JSONObject o = new JSONObject(true);
            o.put("articleId", c.getLongValue("articleId"));
            o.put("title", row.getString("title"));
            o.put("lead", row.getString("lead"));
            o.put("pictureUrl", req.url(row.getString("pictureUrl")));
            o.put("likeNo", likeUsers(row).size());
            o.put("commentNo", InteractionRoutes.commentNo(req.store, type, row.getLongValue("id")));
            o.put("articleType", type);
            o.put("likeStatus", likeStatus(req, row));
            o.put("collectTime", c.getLongValue("collectTime"));
            arr.add(o);
        }
        JSONObject o = Req.ok();
        o.put("articleCollectArr", arr);
        o.put("pageNo", req.integer("pageNo", 0));
        return o;
    }

    // ---- my comments and the replies to them ----

    /** What a comment was written on: title, picture and text of the book, article or topic. */
    static void putSubject(Req req, JSONObject o, int type, long id) {
        JSONObject row = type == 1 ? req.store.byId("books", id)
                : req.store.byId(type == 2 ? "informations" : "topics", id);
        o.put("commentType", type);
        o.put("beCommentId", id);
        if (row != null) {
            o.put("beTitle", type == 1 ? row.getString("bookName") : row.getString("title"));
            o.put("bePictureUrl", req.url(type == 1 ? row.getString("coverUrl") : row.getString("pictureUrl")));
            o.put("beIntroduction", type == 1 ? row.getString("introduction") : row.getString("lead"));
        }
    }

    static Object myComments(Req req) {
        JSONObject user = req.user();
        JSONArray arr = new JSONArray();
        for (JSONObject c : InteractionRoutes.page(req,
                InteractionRoutes.newestFirst(InteractionRoutes.where(req.store, "comments", "userId", user.get("id"))))) {
            JSONObject o = new JSONObject(true);
            putSubject(req, o, c.getIntValue("commentType"), c.getLongValue("beCommentId"));
            JSONObject vo = InteractionRoutes.comment(req, c, 0);
            for (String key : new String[]{"commentId", "headUrl", "nickname", "commentTime", "likeNo", "replyNo",
                    "content", "parentsUserId"}) {
                o.put(key, vo.get(key));
            }
            arr.add(o);
        }
        JSONObject o = Req.ok();
        o.put("commentArr", arr);
        o.put("pageNo", req.integer("pageNo", 0));
        return o;
    }

    /** Replies by others that answer the user's comment or reply, newest first. */
    static List<JSONObject> repliesToUser(Store store, long userId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Object r : store.table("replies")) {
            JSONObject reply = (JSONObject) r;
            if (reply.getLongValue("userId") != userId
                    && InteractionRoutes.reply(store, reply).getLongValue("fatherUserId") == userId) {
                found.add(reply);
            }
        }
        return InteractionRoutes.newestFirst(found);
    }

    /** What a reply answers: the reply it names (fatherReplyId), or else the comment. */
    static JSONObject father(Store store, JSONObject reply, JSONObject comment) {
        JSONObject father = reply.containsKey("fatherReplyId") ? store.byId("replies", reply.getLongValue("fatherReplyId")) : null;
        return father == null ? comment : father;
    }

    static boolean isRead(Store store, long userId, JSONObject reply) {
        for (Object r : store.table("replyReads")) {
            JSONObject row = (JSONObject) r;
            if (row.getLongValue("userId") == userId && row.getLongValue("replyId") == reply.getLongValue("id")) {
                return true;
            }
        }
        return false;
    }

    /**
     * GetReplyDynamicVo rows: readStatus 1 marks a reply not listed before; listing it marks it read.
     * replyNoticeType 1 is a reply to the user's comment, 2 a reply to one of the user's replies.
     */
    static Object replyDynamics(Req req) {
        long userId = req.user().getLongValue("id");
        JSONArray arr = new JSONArray();
        List<JSONObject> listed = InteractionRoutes.page(req, repliesToUser(req.store, userId));
        for (JSONObject reply : listed) {
            JSONObject comment = req.store.byId("comments", reply.getLongValue("commentId"));
            JSONObject father = father(req.store, reply, comment);
            JSONObject o = new JSONObject(true);
            putSubject(req, o, comment.getIntValue("commentType"), comment.getLongValue("beCommentId"));
            o.put("replyUserId", reply.getLongValue("userId"));
            o.put("replyId", reply.getLongValue("id"));
            JSONObject author = req.store.byId("users", reply.getLongValue("userId"));
            o.put("replyHeadUrl", author == null ? null : req.url(author.getString("headUrl")));
            o.put("userNickname", InteractionRoutes.nickname(req.store, reply.getLongValue("userId")));
            o.put("replyContent", reply.getString("content"));
            o.put("replyTime", reply.getLongValue("replyTime"));
            o.put("commentId", comment.getLongValue("id"));
            o.put("fatherNickname", InteractionRoutes.nickname(req.store, father.getLongValue("userId")));
            o.put("fatherContent", father.getString("content"));
            o.put("grandfatherNickname", father == comment ? null : InteractionRoutes.reply(req.store, father).getString("fatherUserNickname"));
            o.put("replyNoticeType", father == comment ? 1 : 2);
            o.put("readStatus", isRead(req.store, userId, reply) ? 2 : 1);
            arr.add(o);
        }
        for (JSONObject reply : listed) {
            if (!isRead(req.store, userId, reply)) {
                JSONObject row = new JSONObject(true);
                row.put("userId", userId);
                row.put("replyId", reply.getLongValue("id"));
                req.store.table("replyReads").add(row);
            }
        }
        JSONObject o = Req.ok();
        o.put("commentDynamicArr", arr);
        o.put("pageNo", req.integer("pageNo", 0));
        return o;
    }

    // ---- system messages ----

    /** msgReadType 1: the new (unread) messages only; 2: all; latest first, a page at a time. */
    static Object systemMsgs(Req req) {
        long userId = req.user().getLongValue("id");
        boolean onlyNew = req.integer("msgReadType", 2) == 1;
        List<JSONObject> msgs = new ArrayList<JSONObject>();
        for (Object m : req.store.table("systemMsgs")) {
            JSONObject msg = (JSONObject) m;
            if (msg.getLongValue("userId") == userId && (!onlyNew || msg.getIntValue("msgType") != 1)) {
                msgs.add(msg);
            }
        }
        msgs = newest(msgs, "msgDate");
        JSONArray arr = new JSONArray();
        for (JSONObject msg : page(req, msgs)) {
            JSONObject o = new JSONObject(true);
            o.put("msgId", msg.getString("id"));
            o.put("msgTitle", msg.getString("msgTitle"));
            o.put("msgData", msg.getString("msgData"));
            o.put("msgAction", msg.getIntValue("msgAction"));
            o.put("msgType", msg.getIntValue("msgType"));
            o.put("msgDate", time(msg.getString("msgDate")));
            arr.add(o);
        }
        JSONObject o = Req.ok();
        o.put("msgArr", arr);
        o.put("pageNo", req.integer("pageNo", 0));
        return o;
    }

    // ---- pages ----

    static void page(Req req, com.sun.net.httpserver.HttpExchange exchange, String table) throws Exception {
        String id = req.path.substring(req.path.lastIndexOf('/') + 1);
        JSONObject row = req.store.find(table, "id", id);
        if (row == null) {
            Server.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(escape(row.getString("title"))).append("</title></head><body><h2>")
                .append(escape(row.getString("title"))).append("</h2><p>")
                .append(escape(row.getString("releaseDate"))).append("</p><img src=\"")
                .append(req.url(row.getString("pictureUrl"))).append("\" width=\"100%\">");
        for (Object p : row.getJSONArray("content")) {
            html.append("<p>").append(escape(p.toString())).append("</p>");
        }
        html.append("</body></html>");
        Server.send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(ZONE);
        return f;
    }

    /** Seed times are "yyyy-MM-dd HH:mm" in China's time; answers carry milliseconds. */
    static long time(String text) {
        try {
            return format("yyyy-MM-dd HH:mm").parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<JSONObject> newest(JSONArray table) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : table) {
            rows.add((JSONObject) o);
        }
        return newest(rows, "releaseDate");
    }

    static List<JSONObject> newest(List<JSONObject> rows, final String field) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(time(b.getString(field)), time(a.getString(field)));
            }
        });
        return sorted;
    }

    /** The page pageNo (from 0) of PAGE_SIZE rows; past the end an empty list. */
    static <T> List<T> page(Req req, List<T> rows) {
        int from = req.integer("pageNo", 0) * PAGE_SIZE;
        if (from >= rows.size()) {
            return new ArrayList<T>();
        }
        return rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
    }
}
