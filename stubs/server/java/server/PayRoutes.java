/*
 * Part of the backend stand-in (see Server): the routes of pay/ (deposit payment page, refunds).
 * The payment page is a billing stand-in: it offers WeChat pay and a way back, and every payment stays
 * unpaid; its way back goes to mobile/callback.action, which the app's pay screen takes as the end.
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

class PayRoutes {

    /** What one top-up of the borrowing service asks for, in fen. */
    static final int DEPOSIT = 10000;

    static void register(Server s) {
        s.route("pay/depositPayApplication", req -> {
            JSONObject baby = AccountRoutes.defaultBaby(req, req.user());
            if (baby == null) {
                throw new Server.Fail("请先添加宝宝");
            }
            JSONObject payment = new JSONObject(true);
            payment.put("babyId", baby.getLongValue("id"));
            payment.put("amount", DEPOSIT);
            payment.put("paid", false);
            req.store.insert("payments", payment);
            JSONObject o = Req.ok();
            o.put("requestUrl", req.url("pay/page?paymentId=" + payment.getLongValue("id")));
            return o;
        });
        s.raw("pay/page", (req, exchange) -> {
            JSONObject payment = req.store.byId("payments", req.id("paymentId"));
            JSONObject baby = payment == null ? null : req.store.byId("babies", payment.getLongValue("babyId"));
            String html;
            if (baby == null) {
                html = page("支付", "<p>没有这笔支付</p>");
            } else {
                String back = req.url("mobile/callback.action?paymentId=" + payment.getLongValue("id"));
                JSONObject wx = new JSONObject(true);
                wx.put("appid", "WECHAT_APP_ID");
                wx.put("partnerid", "stand-in");
                wx.put("prepayid", "prepay" + payment.getLongValue("id"));
                wx.put("package", "Sign=WXPay");
                wx.put("noncestr", Long.toHexString(System.nanoTime()));
                wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // In WeChat Pay, an app payment needs a prepayid issued by WeChat's unified-order
                // API and a sign computed over the other fields with the merchant key. Here the
                // prepayid is only "prepay" plus the payment id and the sign is the fixed text
                // "unsigned", so WeChat would refuse the request that the button hands to
                // FFAndroid.weixinpay.
                wx.put("sign", "unsigned");
                html = page("借悦服务充值",
                        "<p>宝宝：" + baby.getString("babyName") + "</p>"
                        + "<p>金额：" + String.format("%.2f", payment.getIntValue("amount") / 100.0) + "元</p>"
                        + "<p>状态：" + (payment.getBooleanValue("paid") ? "已支付" : "未支付") + "</p>"
                        + "<script>var wx = " + wx.toJSONString() + ";</script>"
                        + "<p><button id=\"wxpay\" onclick=\"FFAndroid.weixinpay(JSON.stringify(wx))\">微信支付</button></p>"
                        + "<p><a id=\"back\" href=\"" + back + "\">返回</a></p>");
            }
            Server.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
        s.raw("mobile/callback.action", (req, exchange) -> {
            JSONObject payment = req.store.byId("payments", req.id("paymentId"));
            String state = payment != null && payment.getBooleanValue("paid") ? "已支付" : "未支付";
            Server.send(exchange, 200, "text/html; charset=utf-8", page("支付结果", "<p>" + state + "</p>").getBytes(StandardCharsets.UTF_8));
        });
        s.route("pay/reimburse", req -> {
            JSONObject baby = AccountRoutes.defaultBaby(req, req.user());
            String reason = req.str("refundReason");
            if (reason == null || reason.trim().isEmpty()) {
                throw new Server.Fail("退款原因是必填项哦");
            }
            JSONObject last = baby == null ? null : lastReimburse(req, baby);
            boolean again = baby != null && baby.getIntValue("babyStatus") == 3
                    && last != null && last.getIntValue("operationType") == 2;
            if (baby == null || (baby.getIntValue("babyStatus") != 2 && !again)) {
                throw new Server.Fail("该宝宝没有可退的押金");
            }
            JSONObject r = new JSONObject(true);
            r.put("babyId", baby.getLongValue("id"));
            r.put("refundReason", reason.trim());
            r.put("amount", baby.getIntValue("babyBalance"));
            r.put("status", "审核中");
            r.put("operationType", 1);
            r.put("disposeMsg", "退款申请已提交，请等待审核");
            req.store.insert("reimburses", r);
            baby.put("babyStatus", 3);
            return Req.ok();
        });
        s.route("pay/getReimburse", req -> {
            JSONObject baby = reimburseBaby(req);
            JSONObject r = lastReimburse(req, baby);
            if (r == null) {
                throw new Server.Fail("没有退款申请");
            }
            JSONObject o = Req.ok();
            o.put("babyName", baby.getString("babyName"));
            o.put("reimburseStatus", r.getString("status"));
            o.put("reimburseNo", r.getIntValue("amount"));
            o.put("refundReason", r.getString("refundReason"));
            o.put("disposeMsg", r.getString("disposeMsg"));
            o.put("operationType", r.getIntValue("operationType"));
            return o;
        });
        s.route("pay/cancelReimburse", req -> {
            JSONObject baby = reimburseBaby(req);
            JSONObject r = lastReimburse(req, baby);
            if (r == null || r.getIntValue("operationType") != 1) {
                throw new Server.Fail("没有可撤销的退款申请");
            }
            r.put("status", "已撤销");
            r.put("operationType", 0);
            r.put("disposeMsg", "");
            baby.put("babyStatus", 2);
            return Req.ok();
        });
    }

    /** The child named by babyId, or the default child when the app sends none (or a JSON null). */
    private static JSONObject reimburseBaby(Req req) {
        JSONObject user = req.user();
        String babyId = req.str("babyId");
        JSONObject baby = babyId == null || babyId.isEmpty() || babyId.equals("null")
                ? AccountRoutes.defaultBaby(req, user) : AccountRoutes.ownBaby(req, user, req.id("babyId"));
        if (baby == null) {
            throw new Server.Fail("请先添加宝宝");
        }
        return baby;
    }

    private static JSONObject lastReimburse(Req req, JSONObject baby) {
        JSONObject last = null;
        for (Object o : req.store.table("reimburses")) {
            if (((JSONObject) o).getLongValue("babyId") == baby.getLongValue("id")) {
                last = (JSONObject) o;
            }
        }
        return last;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>" + title + "</h3>"
                + body + "</body></html>";
    }
}
