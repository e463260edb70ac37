/*
 * Part of the stand-in backend (see StubServer): orders. An order is kept as the app sent it, with
 * its id, number, customer, time and state added, in stored("orders"); the state moves on as the
 * outlet works (0 processing, 1 preparing, 2 dispatched, 3 delivered, 4 cancelled). An order sent
 * to be paid through PayPal (payment_mode 10) awaits its payment until verifyPaypalPayment confirms
 * it, and is not listed before. The customer's orders are answered in the order-list shape: order
 * items, taxes from the outlet's billing, times as ISO UTC.
 */
package com.fenviza.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

class OrderApi {
    static final int PROCESSING = 0;
    static final int CANCELLED = 4;
    private final StubServer server;

    OrderApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", "/client/addOrder", this::addOrder);
        server.route("GET", "/client/getMyClientOrders", this::myOrders);
    }

    /** Stores the signed-in customer's order: what was sent, with id, number, customer, time and state. */
    private synchronized Object addOrder(StubServer.Call call) throws JSONException {
        JSONObject account = call.account();
        server.outlet(call.field("restId"));
        JSONArray lines = call.body.optJSONArray("menuItems");
        if (lines == null || lines.length() == 0) {
            throw new StubServer.Reply(400, "the order has no items");
        }
        later(call.body.optString("orderForLaterTime"));
        new CartApi(server).checkOrder(account, call.body);
        JSONArray orders = server.stored("orders");
        JSONObject order = new JSONObject(call.body.toString())
                .put("_id", server.newId())
                .put("orderId", String.valueOf(1001 + orders.length()))
                .put("userId", account.getString("_id"))
                .put("userphoneno", account.getString("phno"))
                .put("time", System.currentTimeMillis())
                .put("status", PROCESSING);
        orders.put(order);
        return new JSONObject().put("status", 1).put("orderId", order.getString("orderId"))
                .put("_id", order.getString("_id"));
    }

    /** The signed-in customer's orders, oldest first (the app lists them newest first). */
    private Object myOrders(StubServer.Call call) throws JSONException {
        JSONObject account = call.account();
        if (!account.getString("_id").equals(call.query("custId"))) {
            throw new StubServer.Reply(403, "not your orders");
        }
        JSONArray all = server.stored("orders");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject order = all.getJSONObject(i);
            if (order.getString("userId").equals(account.getString("_id")) && !awaitingPayment(order)) {
                answer.put(listed(order, account));
            }
        }
        return answer;
    }

    /** Sent with payment_mode 10 and its PayPal payment not yet confirmed. */
    static boolean awaitingPayment(JSONObject order) {
        return order.optInt("payment_mode") == 10 && !order.has("payment_details");
    }

    private JSONObject listed(JSONObject order, JSONObject account) throws JSONException {
        JSONArray items = items(order.getJSONArray("menuItems"));
        // taxes are the outlet's percent rows on the items less discount and points, as the cart has them
        double base = -order.optDouble("discount", 0) - order.optInt("loyaltyPoints");
        for (int i = 0; i < items.length(); i++) {
            base += lineCost(items.getJSONObject(i));
        }
        JSONArray taxes = new JSONArray();
        JSONArray billing = server.outlet(order.getString("restId")).getJSONArray("billing");
        for (int i = 0; i < billing.length(); i++) {
            String name = billing.getJSONObject(i).getString("name");
            double percent = billing.getJSONObject(i).getDouble("value");
            if (!name.contains("Delivery") && !name.contains("mda")) {
                taxes.put(new JSONObject().put("name", name).put("percent", percent)
                        .put("amount", Math.round(percent * base) / 100.0).put("_id", name));
            }
        }
        JSONObject listed = new JSONObject()
                .put("_id", order.getString("_id"))
                .put("orderId", order.getString("orderId"))
                .put("userId", order.getString("userId"))
                .put("username", account.getString("name"))
                .put("userphoneno", order.getString("userphoneno"))
                .put("useremail", order.optString("email"))
                .put("resId", order.getString("restId"))
                .put("orderItems", items)
                .put("taxes", taxes)
                .put("deliveryCharge", order.optDouble("deliveryCharge", 0))
                .put("discount", order.optDouble("discount", 0))
                .put("couponCode", order.optString("couponCode"))
                .put("time", ReservationApi.iso(order.getLong("time")))
                .put("status", order.getInt("status"))
                .put("type", order.optInt("type"))
                .put("source", order.optInt("source"))
                .put("totalCost", order.optDouble("totalCost"))
                .put("payment_mode", order.optInt("payment_mode"))
                .put("orderForLaterTime", later(order.optString("orderForLaterTime")));
        // only a delivery (an order with an address) has a delivery vendor's details
        if (order.has("addr")) {
            listed.put("address_json", order.getJSONObject("addr"));
            listed.put("vendor_details", new JSONObject().put("order_id", order.getString("orderId"))
                    .put("state", 0).put("vendor", 0).put("billPndg", 0));
        }
        if (order.has("payment_details")) {
            JSONObject details = order.getJSONObject("payment_details");
            listed.put("payment_details", new JSONObject().put("uId", details.optString("uId", details.optString("id"))));
        }
        return listed;
    }

    /** The cart's lines (vID, vTitle, iCost, iQuantity, customization by itemType, addons) as order items. */
    static JSONArray items(JSONArray lines) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONArray customizations = new JSONArray();
            JSONArray sent = line.optJSONArray("customization");
            for (int c = 0; sent != null && c < sent.length(); c++) {
                JSONObject type = sent.getJSONObject(c).optJSONObject("itemType");
                customizations.put(new JSONObject().put("name", type == null ? "" : type.optString("name"))
                        .put("custItems", sent.getJSONObject(c).getJSONArray("custItems")));
            }
            items.put(new JSONObject()
                    .put("_id", line.getString("vID"))
                    .put("menuitem", line.getString("vTitle"))
                    .put("cost", line.getDouble("iCost"))
                    .put("quantity", line.getInt("iQuantity"))
                    .put("itemId", line.optInt("pos_idine_sitemCode"))
                    .put("customization", customizations)
                    .put("addons", line.optJSONArray("addons") == null ? new JSONArray() : line.getJSONArray("addons")));
        }
        return items;
    }

    /** An order item's cost with its customizations and add-ons, times its quantity. */
    static double lineCost(JSONObject item) throws JSONException {
        double cost = item.getDouble("cost");
        JSONArray customizations = item.getJSONArray("customization");
        for (int c = 0; c < customizations.length(); c++) {
            cost += sum(customizations.getJSONObject(c).getJSONArray("custItems"));
        }
        return (cost + sum(item.getJSONArray("addons"))) * item.getInt("quantity");
    }

    private static double sum(JSONArray parts) throws JSONException {
        double sum = 0;
        for (int i = 0; i < parts.length(); i++) {
            sum += parts.getJSONObject(i).optDouble("cost", 0) * parts.getJSONObject(i).optInt("quantity");
        }
        return sum;
    }

    /** The order-for-later time the app sent (Date.toString) as ISO; "" when there is none. */
    private static String later(String sent) {
        try {
            return sent.isEmpty() ? "" : ReservationApi.iso(
                    new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH).parse(sent).getTime());
        } catch (ParseException e) {
            throw new StubServer.Reply(400, "orderForLaterTime is not a date");
        }
    }
}
