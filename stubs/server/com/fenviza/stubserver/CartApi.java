/*
 * Part of the stand-in backend (see StubServer): the cart's checkout. Coupons checked against their
 * rules in data.json, loyalty points earned from the customer's stored orders, the customer's
 * delivery addresses (kept in the account as "addresses"), the Paytm checksum and the PayPal
 * payment check; and the rules an order must keep (minimum order for the area, coupon, points),
 * which OrderApi's addOrder has checkOrder check.
 */
package com.fenviza.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

class CartApi {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final StubServer server;

    CartApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", "/client/applyCoupon", this::applyCoupon);
        server.route("GET", "/client/getUserLoyalty", this::loyalty);
        server.route("POST", "/client/addDeliveryAddress", this::addAddress);
        server.route("POST", "/client/updateDeliveryAddress", this::updateAddress);
        server.route("POST", "/client/deleteAddress", this::deleteAddress);
        server.route("POST", "/client/generateCheckSum", this::checksum);
        server.route("POST", "/client/verifyPaypalPayment", this::verifyPaypal);
    }

    // ---- coupons -------------------------------------------------------------------------------

    /**
     * The coupon's discount when it may be used today by this customer: status 200 with type, d
     * (value), mB (minimum bill, which the cart checks) and maxB; else a status and a message.
     */
    private Object applyCoupon(StubServer.Call call) throws JSONException {
        JSONObject account = call.account();
        server.outlet(call.field("resId"));
        JSONObject coupon = coupon(call.field("cc"));
        if (coupon == null) {
            return new JSONObject().put("status", 404).put("message", "This promo code is not valid.");
        }
        String refusal = refusal(coupon, account);
        if (refusal != null) {
            return new JSONObject().put("status", 201).put("message", refusal);
        }
        return new JSONObject().put("status", 200).put("type", coupon.getString("type"))
                .put("d", coupon.getInt("value")).put("mB", coupon.getInt("minBill"))
                .put("maxB", coupon.getInt("maxDiscount")).put("message", "Offer applied");
    }

    private JSONObject coupon(String code) throws JSONException {
        JSONArray coupons = server.data.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("couponCode").equalsIgnoreCase(code.trim())) {
                return coupons.getJSONObject(i);
            }
        }
        return null;
    }

    /** Why the customer may not use the coupon today (its dates, once per customer), or null. */
    private String refusal(JSONObject coupon, JSONObject account) throws JSONException {
        String today = LocalDate.now().toString();
        if (today.compareTo(coupon.getString("validFrom")) < 0 || today.compareTo(coupon.getString("validTill")) > 0) {
            return "This offer is not valid today.";
        }
        if (coupon.optBoolean("oncePerUser")) {
            for (JSONObject order : orders(account)) {
                if (order.optDouble("discount", 0) > 0 && coupon.getString("couponCode").equalsIgnoreCase(order.optString("couponCode"))) {
                    return "You have already used this offer.";
                }
            }
        }
        return null;
    }

    // ---- loyalty -------------------------------------------------------------------------------

    /** The customer's points under the outlet's loyalty rules; phoneNo must be the signed-in customer's. */
    private Object loyalty(StubServer.Call call) throws JSONException {
        JSONObject account = call.account();
        if (!account.getString("phno").equals(call.query("phoneNo"))) {
            throw new StubServer.Reply(403, "not your points");
        }
        JSONObject rules = server.outlet(call.query("restId")).getJSONObject("config").optJSONObject("loyaltyInfo");
        return new JSONObject().put("status", 1).put("points", points(account, rules));
    }

    /**
     * earnPoints for each whole minAmt of each paid order's total placed within expireTime days,
     * less the points the customer redeemed; 0 while the rules are off.
     */
    private int points(JSONObject account, JSONObject rules) throws JSONException {
        if (rules == null || !rules.optBoolean("status")) {
            return 0;
        }
        long since = System.currentTimeMillis() - rules.optInt("expireTime", 365) * DAY;
        int points = 0;
        for (JSONObject order : orders(account)) {
            if (!OrderApi.awaitingPayment(order) && order.getLong("time") >= since) {
                points += (int) (order.optDouble("totalCost", 0) / rules.getInt("minAmt")) * rules.getInt("earnPoints");
            }
            points -= order.optInt("loyaltyPoints");
        }
        return Math.max(points, 0);
    }

    /** The customer's stored orders that were not cancelled. */
    private List<JSONObject> orders(JSONObject account) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray orders = server.stored("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getString("userId").equals(account.getString("_id")) && order.optInt("status") != OrderApi.CANCELLED) {
                found.add(order);
            }
        }
        return found;
    }

    // ---- the order's rules ---------------------------------------------------------------------

    /**
     * Refuses (400) an order that breaks a rule it rests on: a delivery order needs an address and,
     * when the outlet checks it, the minimum order of the address's area (of the lowest area when
     * the address names none); a discount needs a coupon this customer may use, whose minimum bill
     * the items reach and whose discount it does not exceed; points need the loyalty rules, a cart
     * of at least minAmt and no more than the customer has and the rules let redeem.
     */
    void checkOrder(JSONObject account, JSONObject order) throws JSONException {
        JSONObject outlet = server.outlet(order.getString("restId"));
        JSONArray items = OrderApi.items(order.getJSONArray("menuItems"));
        double subtotal = 0;
        for (int i = 0; i < items.length(); i++) {
            subtotal += OrderApi.lineCost(items.getJSONObject(i));
        }
        int type = order.optInt("type");
        if (type == 2 || type == 4) {
            JSONObject addr = order.optJSONObject("addr");
            if (addr == null) {
                throw new StubServer.Reply(400, "A delivery order needs an address.");
            }
            if (type == 2 && outlet.getBoolean("mdaCheck") && subtotal < minimumOrder(outlet, addr)) {
                throw new StubServer.Reply(400, "We don't accept orders below " + minimumOrder(outlet, addr));
            }
        }
        double discount = order.optDouble("discount", 0);
        if (discount > 0) {
            JSONObject coupon = coupon(order.optString("couponCode"));
            String refusal = coupon == null ? "This promo code is not valid." : refusal(coupon, account);
            if (refusal == null && subtotal < coupon.getInt("minBill")) {
                refusal = "The bill is below the offer's minimum.";
            }
            if (refusal == null) {
                double allowed = "percent".equalsIgnoreCase(coupon.getString("type"))
                        ? subtotal * coupon.getInt("value") / 100 : coupon.getInt("value");
                if (coupon.getInt("maxDiscount") > 0) {
                    allowed = Math.min(allowed, coupon.getInt("maxDiscount"));
                }
                refusal = discount > allowed + 0.005 ? "The discount is more than the offer gives." : null;
            }
            if (refusal != null) {
                throw new StubServer.Reply(400, refusal);
            }
        }
        int points = order.optInt("loyaltyPoints");
        if (points > 0) {
            JSONObject rules = outlet.getJSONObject("config").optJSONObject("loyaltyInfo");
            if (rules == null || !rules.optBoolean("status") || subtotal < rules.getInt("minAmt")) {
                throw new StubServer.Reply(400, "Points can't be redeemed on this order.");
            }
            JSONObject cap = new JSONObject(rules.getString("maxRedeem"));
            int most = "percentage".equals(cap.getString("mode"))
                    ? (int) (subtotal * cap.getInt("value") / 100) : cap.getInt("value");
            if (points > Math.min(most, points(account, rules))) {
                throw new StubServer.Reply(400, "More points than can be redeemed.");
            }
        }
    }

    /** The minimum order of the outlet's delivery area named in the address, else of its lowest area. */
    private static double minimumOrder(JSONObject outlet, JSONObject addr) throws JSONException {
        String where = (addr.optString("address") + " " + addr.optString("landmark")).toLowerCase(Locale.ENGLISH);
        JSONArray areas = outlet.getJSONArray("deliveryAreas");
        double lowest = Double.MAX_VALUE;
        for (int i = 0; i < areas.length(); i++) {
            JSONObject area = areas.getJSONObject(i);
            if (where.contains(area.getString("area").toLowerCase(Locale.ENGLISH))) {
                return area.getDouble("mda");
            }
            lowest = Math.min(lowest, area.getDouble("mda"));
        }
        return lowest;
    }

    // ---- addresses -----------------------------------------------------------------------------

    /** The signed-in customer's account; "mail" must name that customer. */
    private JSONObject owner(StubServer.Call call) throws JSONException {
        JSONObject account = call.account();
        if (!account.getString("username").equals(call.field("mail"))) {
            throw new StubServer.Reply(403, "not your addresses");
        }
        return account;
    }

    private Object addAddress(StubServer.Call call) throws JSONException {
        JSONObject account = owner(call);
        JSONObject address = new JSONObject().put("_id", server.newId()).put("name", call.field("name"))
                .put("address", call.field("address")).put("landmark", call.body.optString("landmark"))
                .put("pincode", call.field("pincode")).put("city", call.field("city"))
                .put("phno", account.getString("phno"));
        MenuApi.addresses(account).put(address);
        return new JSONObject().put("status", 1).put("addressID", address.getString("_id"));
    }

    private Object updateAddress(StubServer.Call call) throws JSONException {
        JSONObject address = stored(owner(call), call.field("addrId"));
        address.put("name", call.field("addrLabel")).put("address", call.field("addrFull"))
                .put("landmark", call.body.optString("landmark")).put("pincode", call.field("pinCode"))
                .put("city", call.field("city"));
        return new JSONObject().put("status", 1).put("addressID", address.getString("_id"));
    }

    private Object deleteAddress(StubServer.Call call) throws JSONException {
        JSONObject account = owner(call);
        JSONObject address = stored(account, call.field("addrId"));
        JSONArray addresses = MenuApi.addresses(account);
        for (int i = 0; i < addresses.length(); i++) {
            if (addresses.getJSONObject(i) == address) {
                addresses.remove(i);
            }
        }
        return new JSONObject().put("status", 1).put("addressID", address.getString("_id"));
    }

    private static JSONObject stored(JSONObject account, String id) throws JSONException {
        JSONArray addresses = MenuApi.addresses(account);
        for (int i = 0; i < addresses.length(); i++) {
            if (addresses.getJSONObject(i).getString("_id").equals(id)) {
                return addresses.getJSONObject(i);
            }
        }
        throw new StubServer.Reply(404, "no such address");
    }

    // ---- online payment ------------------------------------------------------------------------

    /** The Paytm order fields for the amount, signed with the brand's merchant key; status 0 when Paytm is off. */
    private Object checksum(StubServer.Call call) throws JSONException {
        JSONObject account = call.account();
        JSONObject paytm = server.data.getJSONObject("brand").getJSONObject("paytm");
        server.outlet(call.field("resId"));
        double amount;
        try {
            amount = Double.parseDouble(call.field("amount"));
        } catch (NumberFormatException e) {
            throw new StubServer.Reply(400, "amount is not a number");
        }
        if (paytm.optInt("enabled") != 1 || amount <= 0) {
            return new JSONObject().put("status", 0);
        }
        JSONObject result = new JSONObject().put("MID", paytm.getString("MID")).put("ORDER_ID", call.field("oId"))
                .put("CUST_ID", account.getString("_id")).put("INDUSTRY_TYPE_ID", paytm.getString("industryTypeId"))
                .put("CHANNEL_ID", paytm.getString("channelIdApp")).put("TXN_AMOUNT", String.format(Locale.ENGLISH, "%.2f", amount))
                .put("WEBSITE", paytm.getString("websiteApp"))
                .put("CALLBACK_URL", server.url() + "/paytm/callback?ORDER_ID=" + call.field("oId"));
        String signed = result.getString("MID") + "|" + result.getString("ORDER_ID") + "|" + result.getString("CUST_ID")
                + "|" + result.getString("TXN_AMOUNT") + "|" + paytm.getString("key");
        try {
            result.put("CHECKSUMHASH", Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(signed.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return new JSONObject().put("status", 1).put("result", result);
    }

    /**
     * Marks the customer's order awaiting PayPal (payment_mode 10) paid when the confirmation says
     * the sale was approved (this stand-in can't ask PayPal); 402 otherwise.
     */
    private Object verifyPaypal(StubServer.Call call) throws JSONException {
        JSONObject account = call.account();
        String orderId = call.field("orderId");
        JSONObject order = null;
        for (JSONObject mine : orders(account)) {
            if (mine.getString("orderId").equals(orderId) && mine.optInt("payment_mode") == 10) {
                order = mine;
            }
        }
        if (order == null) {
            throw new StubServer.Reply(404, "no order awaiting PayPal " + orderId);
        }
        JSONObject info = call.body.optJSONObject("paypalPaymentInfo");
        JSONObject response = info == null || info.optJSONObject("confirmation") == null ? null
                : info.getJSONObject("confirmation").optJSONObject("response");
        if (response == null || !"approved".equals(response.optString("state"))) {
            throw new StubServer.Reply(402, "the payment was not approved");
        }
        order.put("payment_details", new JSONObject().put("uId", response.getString("id")).put("status", "success"));
        return new JSONObject().put("status", 1).put("orderId", orderId);
    }
}
