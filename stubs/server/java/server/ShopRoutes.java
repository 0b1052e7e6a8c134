/*
 * Part of the backend stand-in (see Server): the routes of biz/ (cart, orders, delivery, addresses,
 * returns) and the region lists connection/getProvinceArr, getCityArr, getDistrictArr. Goods are the
 * books of books.json (goodsId, price in fen, stock); the rest lives in shop.json and regions.json.
 * Payment is a billing stand-in that answers unpaid: its page (biz/payPage) changes nothing, so
 * orders stay 待付款.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ShopRoutes {

    static final int PAGE_SIZE = 10;
    /** Order status by key; the key is also the app's filter index (0 = all). */
    static final String[] ORDER_STATUS = {"全部", "待付款", "待发货", "待收货", "已完成", "等待退订确认", "已取消"};
    static final String[] RETURN_STATUS = {"", "待审核", "待寄回", "审核不通过", "已寄回，等待处理", "处理完成"};

    static void register(Server s) {
        s.route("biz/getShoppingCart", ShopRoutes::getShoppingCart);
        s.route("biz/addShoppingCart", ShopRoutes::addShoppingCart);
        s.route("biz/changeShoppingCart", ShopRoutes::changeShoppingCart);
        s.route("biz/deleteShoppingCart", ShopRoutes::deleteShoppingCart);
        s.route("biz/updateOrder", ShopRoutes::updateOrder);
        s.route("biz/order", ShopRoutes::order);
        s.route("biz/getHasShoppingList", ShopRoutes::getHasShoppingList);
        s.route("biz/getOrder", ShopRoutes::getOrder);
        s.route("biz/cancelOrder", ShopRoutes::cancelOrder);
        s.route("biz/deleteOrder", ShopRoutes::deleteOrder);
        s.route("biz/payOrder", ShopRoutes::payOrder);
        s.route("biz/confirmReceiving", ShopRoutes::confirmReceiving);
        s.route("biz/getDeliverList", ShopRoutes::getDeliverList);
        s.route("biz/getReceivingList", ShopRoutes::getReceivingList);
        s.route("biz/addReceivingList", req -> saveReceiving(req, true));
        s.route("biz/changeReceivingList", req -> saveReceiving(req, false));
        s.route("biz/deleteReceiving", ShopRoutes::deleteReceiving);
        s.route("biz/setDefaultAddress", ShopRoutes::setDefaultAddress);
        s.route("biz/returnGoodsRequest", ShopRoutes::returnGoodsRequest);
        s.route("biz/returnGoods", ShopRoutes::returnGoods);
        s.route("biz/returnGoodsDetails", ShopRoutes::returnGoodsDetails);
        s.route("biz/setDeliverNo", ShopRoutes::setDeliverNo);
        s.raw("biz/payPage", ShopRoutes::payPage);
        s.route("connection/getProvinceArr", ShopRoutes::getProvinceArr);
        s.route("connection/getCityArr", ShopRoutes::getCityArr);
        s.route("connection/getDistrictArr", ShopRoutes::getDistrictArr);
    }

    // ---- cart ----

    static Object getShoppingCart(Req req) {
        JSONArray goods = new JSONArray();
        for (JSONObject row : rows(req, "cart", req.user())) {
            JSONObject book = book(req, row.getString("goodsId"));
            goods.add(goodsVo(req, book, row.getIntValue("goodsNo"), book.getIntValue("price")));
        }
        JSONObject o = Req.ok();
        o.put("goodsList", goods);
        return o;
    }

    static Object addShoppingCart(Req req) {
        JSONObject user = req.user();
        JSONObject book = book(req, req.str("goodsId"));
        JSONObject row = cartRow(req, user, book.getString("goodsId"));
        int goodsNo = row == null ? 1 : row.getIntValue("goodsNo") + 1;
        checkStock(book, goodsNo);
        if (row == null) {
            row = new JSONObject(true);
            row.put("userId", user.getLongValue("id"));
            row.put("goodsId", book.getString("goodsId"));
            req.store.insert("cart", row);
        }
        row.put("goodsNo", goodsNo);
        return Req.ok();
    }

    static Object changeShoppingCart(Req req) {
        JSONObject book = book(req, req.str("goodsId"));
        JSONObject row = cartRow(req, req.user(), book.getString("goodsId"));
        if (row == null) {
            throw new Server.Fail("购物车中没有该商品");
        }
        int goodsNo = req.integer("goodsNo", 0);
        if (goodsNo < 1) {
            throw new Server.Fail("数量不能小于1");
        }
        checkStock(book, goodsNo);
        row.put("goodsNo", goodsNo);
        return Req.ok();
    }

    static Object deleteShoppingCart(Req req) {
        JSONObject user = req.user();
        JSONArray ids = req.p.getJSONArray("deleteGoodsList");
        if (ids == null || ids.isEmpty()) {
            throw new Server.Fail("请选择商品");
        }
        for (Object id : ids) {
            JSONObject row = cartRow(req, user, String.valueOf(id));
            if (row != null) {
                req.store.table("cart").remove(row);
            }
        }
        return Req.ok();
    }

    // ---- checkout ----

    /** Prices the chosen goods with the default delivery and the default address. */
    static Object updateOrder(Req req) {
        JSONObject user = req.user();
        JSONArray goods = new JSONArray();
        int total = priceGoods(req, req.p.getJSONArray("goodsList"), goods, null);
        JSONObject deliver = (JSONObject) req.store.table("delivers").get(0);
        JSONObject o = Req.ok();
        o.put("deliverId", deliver.getLongValue("id"));
        o.put("deliverName", deliver.getString("deliverName"));
        o.put("freight", freight(deliver, total));
        o.put("total", total);
        o.put("goodsList", goods);
        for (JSONObject addr : rows(req, "addresses", user)) {
            if (addr.getBooleanValue("isDefault")) {
                o.put("receivingVo", receivingVo(req, addr));
            }
        }
        return o;
    }

    static Object order(Req req) {
        JSONObject user = req.user();
        JSONObject addr = address(req, user, req.str("shippingAddressKey"), "请选择收货地址");
        JSONObject deliver = req.store.byId("delivers", req.id("deliverId"));
        if (deliver == null) {
            throw new Server.Fail("请选择配送方式");
        }
        JSONArray stored = new JSONArray();
        int total = priceGoods(req, req.p.getJSONArray("goodsList"), new JSONArray(), stored);
        JSONObject order = new JSONObject(true);
        order.put("userId", user.getLongValue("id"));
        order.put("status", 1);
        order.put("orderTime", now());
        order.put("deliverId", deliver.getLongValue("id"));
        order.put("deliverName", deliver.getString("deliverName"));
        order.put("freight", freight(deliver, total));
        order.put("message", req.str("message"));
        order.put("consignee", addr.getString("consignee"));
        order.put("phone", addr.getString("phone"));
        order.put("shippingAddressKey", addr.getString("id"));
        order.put("shippingAddress", fullAddress(req, addr));
        order.put("goods", stored);
        order.put("expressMsgs", new JSONArray());
        req.store.insert("orders", order);
        for (Object g : stored) {
            JSONObject row = cartRow(req, user, ((JSONObject) g).getString("goodsId"));
            if (row != null) {
                req.store.table("cart").remove(row);
            }
        }
        JSONObject o = Req.ok();
        o.put("orderId", order.getLongValue("id"));
        o.put("payUrl", payUrl(req, order));
        return o;
    }

    static Object getDeliverList(Req req) {
        req.user();
        JSONArray list = new JSONArray();
        for (Object d : req.store.table("delivers")) {
            JSONObject deliver = (JSONObject) d;
            JSONObject vo = new JSONObject(true);
            vo.put("deliverId", deliver.getLongValue("id"));
            vo.put("deliverName", deliver.getString("deliverName"));
            vo.put("freight", deliver.getIntValue("freight"));
            vo.put("freeShippingPrice", deliver.getIntValue("freeShippingPrice"));
            list.add(vo);
        }
        JSONObject o = Req.ok();
        o.put("deliverList", list);
        return o;
    }

    /**
     * The payment page of the billing stand-in: the amount, WeChat pay through the app's bridge (which
     * answers unpaid) and a way back to mobile/callback.action, which the app's pay screen takes as the end.
     */
    static void payPage(Req req, com.sun.net.httpserver.HttpExchange exchange) throws Exception {
        JSONObject order = req.store.byId("orders", req.id("orderId"));
        long id = order.getLongValue("id");
        JSONObject wx = new JSONObject(true);
        wx.put("appid", "WECHAT_APP_ID");
        wx.put("partnerid", "stand-in");
        wx.put("prepayid", "order" + id);
        wx.put("package", "Sign=WXPay");
        wx.put("noncestr", Long.toHexString(System.nanoTime()));
        wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // As on the deposit page, WeChat Pay expects a prepayid from its unified-order API and a
        // sign computed over these fields with the merchant key. This object builds the prepayid
        // locally as "order" plus the order id and sends the fixed sign "unsigned", so WeChat
        // would not accept it, and nothing here moves the order past status 1.
        wx.put("sign", "unsigned");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>订单支付</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>订单支付</h3>"
                + "<p>订单号：" + id + "</p>"
                + "<p>应付金额：" + yuan(orderTotal(order)) + "</p>"
                + "<p>状态：" + ORDER_STATUS[order.getIntValue("status")] + "</p>"
                + "<script>var wx = " + wx.toJSONString() + ";</script>"
                + "<p><button id=\"wxpay\" onclick=\"FFAndroid.weixinpay(JSON.stringify(wx))\">微信支付</button></p>"
                + "<p><a id=\"back\" href=\"" + req.url("mobile/callback.action?orderId=" + id) + "\">返回</a></p>"
                + "</body></html>";
        Server.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- orders ----

    static Object getHasShoppingList(Req req) {
        JSONObject user = req.user();
        int pageNo = req.integer("pageNo", 0);
        int status = req.integer("orderStatusKey", 0);
        List<JSONObject> orders = new ArrayList<JSONObject>();
        for (JSONObject order : rows(req, "orders", user)) {
            if (status == 0 || order.getIntValue("status") == status) {
                orders.add(order);
            }
        }
        orders.sort((a, b) -> b.getString("orderTime").compareTo(a.getString("orderTime")));
        JSONArray page = new JSONArray();
        for (int i = pageNo * PAGE_SIZE; i < orders.size() && i < (pageNo + 1) * PAGE_SIZE; i++) {
            JSONObject order = orders.get(i);
            JSONObject vo = new JSONObject(true);
            vo.put("orderId", order.getLongValue("id"));
            vo.put("orderTime", order.getString("orderTime"));
            vo.put("orderStatus", ORDER_STATUS[order.getIntValue("status")]);
            vo.put("total", orderTotal(order));
            vo.put("goodsList", orderGoods(req, order));
            vo.put("orderOperatingList", operations(order.getIntValue("status")));
            page.add(vo);
        }
        JSONObject o = Req.ok();
        o.put("pageNo", pageNo);
        o.put("orderList", page);
        return o;
    }

    static Object getOrder(Req req) {
        JSONObject order = ownOrder(req);
        JSONObject o = Req.ok();
        o.put("orderStatus", ORDER_STATUS[order.getIntValue("status")]);
        o.put("orderTime", order.getString("orderTime"));
        o.put("deliverId", order.getLongValue("deliverId"));
        o.put("deliverName", order.getString("deliverName"));
        o.put("freight", order.getIntValue("freight"));
        o.put("expressId", order.get("expressId"));
        o.put("expressNo", order.getString("expressNo"));
        o.put("receivingTime", order.getString("receivingTime"));
        JSONArray msgs = new JSONArray();
        for (Object m : order.getJSONArray("expressMsgs")) {
            JSONObject msg = new JSONObject();
            msg.put("expressMsg", m);
            msgs.add(msg);
        }
        o.put("expressMsgArray", msgs);
        o.put("message", order.getString("message"));
        o.put("total", orderTotal(order));
        o.put("goodsList", orderGoods(req, order));
        JSONObject receiving = new JSONObject(true);
        receiving.put("shippingAddressKey", order.getString("shippingAddressKey"));
        receiving.put("shippingAddress", order.getString("shippingAddress"));
        receiving.put("consignee", order.getString("consignee"));
        receiving.put("phone", order.getString("phone"));
        o.put("receivingVo", receiving);
        return o;
    }

    /** An unpaid order is cancelled; a paid one not yet sent waits for the refund to be confirmed. */
    static Object cancelOrder(Req req) {
        JSONObject order = ownOrder(req);
        int status = order.getIntValue("status");
        if (status != 1 && status != 2) {
            throw new Server.Fail("当前订单不能取消");
        }
        order.put("status", status == 1 ? 6 : 5);
        return Req.ok();
    }

    static Object deleteOrder(Req req) {
        JSONObject order = ownOrder(req);
        int status = order.getIntValue("status");
        if (status != 4 && status != 6) {
            throw new Server.Fail("当前订单不能删除");
        }
        req.store.table("orders").remove(order);
        return Req.ok();
    }

    static Object payOrder(Req req) {
        JSONObject order = ownOrder(req);
        if (order.getIntValue("status") != 1) {
            throw new Server.Fail("该订单无需付款");
        }
        JSONObject o = Req.ok();
        o.put("payUrlList", payUrl(req, order));
        return o;
    }

    static Object confirmReceiving(Req req) {
        JSONObject order = ownOrder(req);
        if (order.getIntValue("status") != 3) {
            throw new Server.Fail("当前订单不能确认收货");
        }
        order.put("status", 4);
        order.put("receivingTime", now());
        return Req.ok();
    }

    // ---- addresses ----

    static Object getReceivingList(Req req) {
        JSONArray list = new JSONArray();
        for (JSONObject addr : rows(req, "addresses", req.user())) {
            JSONObject vo = new JSONObject(true);
            vo.put("shippingAddressKey", addr.getString("id"));
            vo.put("consignee", addr.getString("consignee"));
            vo.put("phone", addr.getString("phone"));
            vo.put("isDefault", addr.getBooleanValue("isDefault"));
            vo.put("shippingAddressVo", shippingAddressVo(req, addr));
            list.add(vo);
        }
        JSONObject o = Req.ok();
        o.put("receivingList", list);
        return o;
    }

    /** Checks the fields in the order the form shows them; the first address becomes the default. */
    static Object saveReceiving(Req req, boolean add) {
        JSONObject user = req.user();
        JSONObject addr = add ? new JSONObject(true) : address(req, user, req.str("shippingAddressKey"), "地址不存在");
        String consignee = req.str("consignee");
        if (consignee == null || consignee.trim().isEmpty()) {
            throw new Server.Fail("请填写收件人");
        }
        String phone = req.str("phone");
        if (phone == null || !phone.matches("[0-9][0-9-]{6,}")) {
            throw new Server.Fail("请填写正确的联系电话");
        }
        JSONObject region = req.p.getJSONObject("shippingAddressVo");
        JSONObject district = region == null ? null : req.store.find("districts", "districtId", region.getString("districtId"));
        JSONObject city = district == null ? null : req.store.find("cities", "cityId", district.getString("cityId"));
        if (city == null || !city.getString("cityId").equals(region.getString("cityId"))
                || !city.getString("provinceId").equals(region.getString("provinceId"))) {
            throw new Server.Fail("请选择地区");
        }
        String address = region.getString("address");
        if (address == null || address.trim().isEmpty()) {
            throw new Server.Fail("请填写详细地址");
        }
        addr.put("consignee", consignee);
        addr.put("phone", phone);
        addr.put("provinceId", city.getString("provinceId"));
        addr.put("cityId", city.getString("cityId"));
        addr.put("districtId", district.getString("districtId"));
        addr.put("address", address);
        if (add) {
            addr.put("userId", user.getLongValue("id"));
            addr.put("isDefault", rows(req, "addresses", user).isEmpty());
            req.store.insert("addresses", addr);
        }
        JSONObject o = Req.ok();
        o.put("shippingAddressKey", addr.getString("id"));
        return o;
    }

    static Object deleteReceiving(Req req) {
        JSONObject user = req.user();
        JSONObject addr = address(req, user, req.str("shippingAddressKey"), "地址不存在");
        req.store.table("addresses").remove(addr);
        List<JSONObject> rest = rows(req, "addresses", user);
        if (addr.getBooleanValue("isDefault") && !rest.isEmpty()) {
            rest.get(0).put("isDefault", true);
        }
        return Req.ok();
    }

    static Object setDefaultAddress(Req req) {
        JSONObject user = req.user();
        JSONObject addr = address(req, user, req.str("shippingAddressKey"), "地址不存在");
        for (JSONObject row : rows(req, "addresses", user)) {
            row.put("isDefault", row == addr);
        }
        return Req.ok();
    }

    // ---- after-sale ----

    static Object returnGoodsRequest(Req req) {
        JSONObject user = req.user();
        JSONObject order = ownOrder(req);
        JSONObject goods = returnable(req, order, req.str("goodsId"));
        JSONObject o = Req.ok();
        o.put("orderId", order.getLongValue("id"));
        o.put("goodsId", goods.getLongValue("goodsId"));
        o.put("goodsNo", goods.getIntValue("goodsNo"));
        o.put("sell", goods.getIntValue("sell"));
        o.put("consignee", order.getString("consignee"));
        o.put("phone", order.getString("phone"));
        o.put("contactPhone", user.getString("phone"));
        JSONObject addr = req.store.byId("addresses", Long.parseLong(order.getString("shippingAddressKey")));
        JSONObject vo = addr != null && addr.getLongValue("userId") == user.getLongValue("id")
                ? shippingAddressVo(req, addr) : new JSONObject(true);
        vo.put("fullAddress", order.getString("shippingAddress"));
        o.put("shippingAddressVo", vo);
        return o;
    }

    /** A request within the rules is approved at once by the stand-in's after-sale desk (待寄回). */
    static Object returnGoods(Req req) {
        JSONObject user = req.user();
        int returnType = req.integer("returnType", 0);
        if (returnType != 1 && returnType != 2) {
            throw new Server.Fail("请选择退换货类型");
        }
        String reason = req.str("reason");
        if (reason == null || reason.trim().isEmpty()) {
            throw new Server.Fail("请填写退货原因");
        }
        JSONObject order = ownOrder(req);
        JSONObject goods = returnable(req, order, req.str("goodsId"));
        int goodsNo = req.integer("goodsNo", 0);
        if (goodsNo < 1 || goodsNo > goods.getIntValue("goodsNo")) {
            throw new Server.Fail("退换数量不正确");
        }
        String contactPhone = req.str("contactPhone");
        if (contactPhone == null || contactPhone.trim().isEmpty()) {
            throw new Server.Fail("请填写正确的联系电话");
        }
        JSONObject address = req.p.getJSONObject("shippingAddressVo");
        if (returnType == 1 && (address == null || address.getString("fullAddress") == null)) {
            throw new Server.Fail("请选择收货地址");
        }
        JSONObject row = new JSONObject(true);
        row.put("userId", user.getLongValue("id"));
        row.put("orderId", order.getLongValue("id"));
        row.put("goodsId", goods.getString("goodsId"));
        row.put("goodsNo", goodsNo);
        row.put("sell", goods.getIntValue("sell"));
        row.put("returnType", returnType);
        row.put("reason", reason);
        row.put("contactPhone", contactPhone);
        row.put("consignee", req.str("consignee"));
        row.put("phone", req.str("phone"));
        row.put("shippingAddress", address == null ? null : address.getString("fullAddress"));
        row.put("status", 2);
        req.store.insert("returns", row);
        JSONObject o = Req.ok();
        o.put("returnGoodsId", row.getString("id"));
        return o;
    }

    static Object returnGoodsDetails(Req req) {
        JSONObject row = returnRow(req);
        JSONObject desk = (JSONObject) req.store.table("aftermarket").get(0);
        boolean exchange = row.getIntValue("returnType") == 1;
        int status = row.getIntValue("status");
        JSONObject o = Req.ok();
        o.put("returnGoodsId", row.getLongValue("id"));
        o.put("disposeStatus", RETURN_STATUS[status]);
        o.put("disposeStatusId", status);
        o.put("auditNotPassReason", row.getString("auditNotPassReason"));
        o.put("goodsName", book(req, row.getString("goodsId")).getString("bookName"));
        o.put("goodsNo", row.getIntValue("goodsNo"));
        o.put("expectationTreatment", exchange ? "换书" : "退书");
        o.put("expectationRefund", exchange ? 0 : row.getIntValue("goodsNo") * row.getIntValue("sell"));
        o.put("finalTreatment", status == 5 ? (exchange ? "换书" : "退书") : "待处理");
        o.put("finalRefund", row.getIntValue("finalRefund"));
        o.put("deliverName", row.getString("deliverName"));
        o.put("deliverNo", row.getString("deliverNo"));
        o.put("shippingAddress", row.getString("shippingAddress"));
        o.put("consignee", row.getString("consignee"));
        o.put("phone", row.getString("phone"));
        o.put("aftermarketer", desk.getString("aftermarketer"));
        o.put("aftermarketPhone", desk.getString("aftermarketPhone"));
        o.put("aftermarketAddress", desk.getString("aftermarketAddress"));
        o.put("reason", row.getString("reason"));
        o.put("pictureArray", new JSONArray());
        return o;
    }

    static Object setDeliverNo(Req req) {
        JSONObject row = returnRow(req);
        String deliverName = req.str("deliverName");
        String deliverNo = req.str("deliverNo");
        if (deliverName == null || deliverName.trim().isEmpty()) {
            throw new Server.Fail("请填写快递公司");
        }
        if (deliverNo == null || deliverNo.trim().isEmpty()) {
            throw new Server.Fail("请填写运单号");
        }
        if (row.getIntValue("status") != 2) {
            throw new Server.Fail("当前状态不能填写运单号");
        }
        row.put("deliverName", deliverName);
        row.put("deliverNo", deliverNo);
        row.put("status", 4);
        return Req.ok();
    }

    // ---- regions ----

    static Object getProvinceArr(Req req) {
        JSONObject o = Req.ok();
        o.put("provinceArr", regions(req, "provinces", null, null, "provinceId", "provinceName"));
        return o;
    }

    static Object getCityArr(Req req) {
        JSONObject o = Req.ok();
        o.put("cityArr", regions(req, "cities", "provinceId", req.str("provinceId"), "cityId", "cityName"));
        return o;
    }

    static Object getDistrictArr(Req req) {
        JSONObject o = Req.ok();
        o.put("districtArr", regions(req, "districts", "cityId", req.str("cityId"), "districtId", "districtName"));
        return o;
    }

    /** The rows whose parent field equals the id; an unknown parent fails, as no level is empty. */
    static JSONArray regions(Req req, String table, String parentField, String parentId, String idField, String nameField) {
        JSONArray list = new JSONArray();
        for (Object r : req.store.table(table)) {
            JSONObject row = (JSONObject) r;
            if (parentField == null || row.getString(parentField).equals(parentId)) {
                JSONObject vo = new JSONObject(true);
                vo.put(idField, row.getString(idField));
                vo.put(nameField, row.getString(nameField));
                list.add(vo);
            }
        }
        if (list.isEmpty()) {
            throw new Server.Fail("地区不存在");
        }
        return list;
    }

    // ---- helpers ----

    static List<JSONObject> rows(Req req, String table, JSONObject user) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : req.store.table(table)) {
            JSONObject row = (JSONObject) o;
            if (row.getLongValue("userId") == user.getLongValue("id")) {
                list.add(row);
            }
        }
        return list;
    }

    static JSONObject book(Req req, String goodsId) {
        JSONObject book = goodsId == null ? null : req.store.find("books", "goodsId", goodsId);
        if (book == null) {
            throw new Server.Fail("商品不存在");
        }
        return book;
    }

    static void checkStock(JSONObject book, int goodsNo) {
        if (goodsNo > book.getIntValue("stock")) {
            throw new Server.Fail("《" + book.getString("bookName") + "》库存不足");
        }
    }

    static JSONObject cartRow(Req req, JSONObject user, String goodsId) {
        for (JSONObject row : rows(req, "cart", user)) {
            if (row.getString("goodsId").equals(goodsId)) {
                return row;
            }
        }
        return null;
    }

    /** A goods row as the app's GoodsVo: a book sold at sell fen a copy, opening the book's detail. */
    static JSONObject goodsVo(Req req, JSONObject book, int goodsNo, int sell) {
        JSONObject vo = new JSONObject(true);
        vo.put("goodsId", book.getLongValue("goodsId"));
        vo.put("goodsName", book.getString("bookName"));
        vo.put("goodsPictureUrl", req.url(book.getString("coverUrl")));
        vo.put("goodsNo", goodsNo);
        vo.put("sell", sell);
        vo.put("goodsStatus", book.getIntValue("stock") > 0 ? "有货" : "缺货");
        vo.put("sellStatus", book.getIntValue("stock") > 0 ? 1 : 0);
        vo.put("keyType", 1);
        vo.put("keyValue", book.getString("bookId"));
        return vo;
    }

    /** Prices the goods a client sends (goodsId, goodsNo) at today's price; returns the total. */
    static int priceGoods(Req req, JSONArray sent, JSONArray answer, JSONArray stored) {
        if (sent == null || sent.isEmpty()) {
            throw new Server.Fail("请选择商品");
        }
        int total = 0;
        for (Object g : sent) {
            JSONObject goods = (JSONObject) g;
            JSONObject book = book(req, goods.getString("goodsId"));
            int goodsNo = goods.getIntValue("goodsNo");
            if (goodsNo < 1) {
                throw new Server.Fail("数量不能小于1");
            }
            checkStock(book, goodsNo);
            int sell = book.getIntValue("price");
            total += goodsNo * sell;
            answer.add(goodsVo(req, book, goodsNo, sell));
            if (stored != null) {
                JSONObject row = new JSONObject(true);
                row.put("goodsId", book.getString("goodsId"));
                row.put("goodsNo", goodsNo);
                row.put("sell", sell);
                stored.add(row);
            }
        }
        return total;
    }

    static int freight(JSONObject deliver, int total) {
        int free = deliver.getIntValue("freeShippingPrice");
        return free > 0 && total >= free ? 0 : deliver.getIntValue("freight");
    }

    static JSONObject ownOrder(Req req) {
        JSONObject order = req.store.byId("orders", req.id("orderId"));
        if (order == null || order.getLongValue("userId") != req.user().getLongValue("id")) {
            throw new Server.Fail("订单不存在");
        }
        return order;
    }

    /** Goods total plus freight. */
    static int orderTotal(JSONObject order) {
        int total = order.getIntValue("freight");
        for (Object g : order.getJSONArray("goods")) {
            total += ((JSONObject) g).getIntValue("goodsNo") * ((JSONObject) g).getIntValue("sell");
        }
        return total;
    }

    /** The order's goods; once it is complete each offers after-sale, or shows the one it has. */
    static JSONArray orderGoods(Req req, JSONObject order) {
        JSONArray list = new JSONArray();
        for (Object g : order.getJSONArray("goods")) {
            JSONObject goods = (JSONObject) g;
            JSONObject vo = goodsVo(req, book(req, goods.getString("goodsId")), goods.getIntValue("goodsNo"), goods.getIntValue("sell"));
            if (order.getIntValue("status") == 4) {
                JSONObject ret = returnOf(req, order, goods.getString("goodsId"));
                JSONArray ops = new JSONArray();
                if (ret == null) {
                    ops.add(operation("goodsOperating", 1, "申请售后"));
                } else {
                    int status = ret.getIntValue("status");
                    JSONObject op = operation("goodsOperating", status == 3 || status == 5 ? 3 : 2, "查看售后");
                    op.put("key", ret.getString("id"));
                    ops.add(op);
                }
                vo.put("goodsOperatingList", ops);
            }
            list.add(vo);
        }
        return list;
    }

    /** The buttons an order of that status offers (ids as the app's OrderAdapter reads them). */
    static JSONArray operations(int status) {
        JSONArray ops = new JSONArray();
        switch (status) {
            case 1:
                ops.add(operation("orderOperating", 1, "取消订单"));
                ops.add(operation("orderOperating", 3, "去付款"));
                break;
            case 2:
                ops.add(operation("orderOperating", 4, "申请退订"));
                break;
            case 3:
                ops.add(operation("orderOperating", 5, "确认收货"));
                break;
            case 4:
            case 6:
                ops.add(operation("orderOperating", 2, "删除订单"));
                break;
        }
        return ops;
    }

    static JSONObject operation(String name, int id, String label) {
        JSONObject op = new JSONObject(true);
        op.put(name + "Id", id);
        op.put(name, label);
        return op;
    }

    static String payUrl(Req req, JSONObject order) {
        return req.url("biz/payPage?orderId=" + order.getLongValue("id"));
    }

    static JSONObject returnOf(Req req, JSONObject order, String goodsId) {
        for (Object r : req.store.table("returns")) {
            JSONObject row = (JSONObject) r;
            if (row.getLongValue("orderId") == order.getLongValue("id") && row.getString("goodsId").equals(goodsId)) {
                return row;
            }
        }
        return null;
    }

    /** A goods line of a completed order that has no after-sale yet. */
    static JSONObject returnable(Req req, JSONObject order, String goodsId) {
        if (order.getIntValue("status") != 4) {
            throw new Server.Fail("订单完成后才能申请售后");
        }
        for (Object g : order.getJSONArray("goods")) {
            JSONObject goods = (JSONObject) g;
            if (goods.getString("goodsId").equals(goodsId)) {
                if (returnOf(req, order, goodsId) != null) {
                    throw new Server.Fail("该商品已申请售后");
                }
                return goods;
            }
        }
        throw new Server.Fail("订单中没有该商品");
    }

    static JSONObject returnRow(Req req) {
        JSONObject row = req.store.byId("returns", req.id("returnGoodsId"));
        if (row == null || row.getLongValue("userId") != req.user().getLongValue("id")) {
            throw new Server.Fail("售后申请不存在");
        }
        return row;
    }

    static JSONObject address(Req req, JSONObject user, String key, String missing) {
        JSONObject addr = key == null || key.isEmpty() ? null : req.store.find("addresses", "id", key);
        if (addr == null || addr.getLongValue("userId") != user.getLongValue("id")) {
            throw new Server.Fail(missing);
        }
        return addr;
    }

    static JSONObject shippingAddressVo(Req req, JSONObject addr) {
        JSONObject vo = new JSONObject(true);
        vo.put("provinceId", addr.getString("provinceId"));
        vo.put("cityId", addr.getString("cityId"));
        vo.put("districtId", addr.getString("districtId"));
        vo.put("provinceName", req.store.find("provinces", "provinceId", addr.getString("provinceId")).getString("provinceName"));
        vo.put("cityName", req.store.find("cities", "cityId", addr.getString("cityId")).getString("cityName"));
        vo.put("districtName", req.store.find("districts", "districtId", addr.getString("districtId")).getString("districtName"));
        vo.put("address", addr.getString("address"));
        vo.put("fullAddress", vo.getString("provinceName") + vo.getString("cityName") + vo.getString("districtName") + vo.getString("address"));
        return vo;
    }

    static String fullAddress(Req req, JSONObject addr) {
        return shippingAddressVo(req, addr).getString("fullAddress");
    }

    static JSONObject receivingVo(Req req, JSONObject addr) {
        JSONObject vo = new JSONObject(true);
        vo.put("shippingAddressKey", addr.getString("id"));
        vo.put("shippingAddress", fullAddress(req, addr));
        vo.put("consignee", addr.getString("consignee"));
        vo.put("phone", addr.getString("phone"));
        return vo;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String yuan(int fen) {
        return String.format("¥%d.%02d", fen / 100, fen % 100);
    }
}
