/*
 * Part of the stand-in backend (see StubServer): ordering online. The outlet's config and billing,
 * the cities and localities served, the menu (with its pictures), the valid coupons, the signed-in
 * customer's stored addresses and the outlet's ordering slots for ordering later.
 */
package com.fenviza.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class MenuApi {
    private final StubServer server;

    MenuApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "/client/getRestroConfig", this::restroConfig);
        server.route("GET", "/public/widgets/onlineOrdering/getLocalities/*", this::localities);
        server.route("GET", "/admin/getMenutItems", this::menu);
        server.route("GET", "/images/*", this::image);
        server.route("GET", "/client/getValidCoupons", this::coupons);
        server.route("POST", "/client/getAddress", this::addresses);
        server.route("GET", "/public/widgets/getOrderingSlots", this::orderingSlots);
    }

    /** The outlet's config with its billing rows (taxes in percent, flat charges, the threshold). */
    private Object restroConfig(StubServer.Call call) throws JSONException {
        JSONObject outlet = server.outlet(call.query("restId"));
        return new JSONObject(outlet.getJSONObject("config").toString()).put("billing", outlet.getJSONArray("billing"));
    }

    /**
     * Every outlet of the brand with the areas it delivers to; with a minimum order or a delivery
     * charge the areas carry them, else they are plain names.
     */
    private Object localities(StubServer.Call call) throws JSONException {
        String id = call.path.substring(call.path.lastIndexOf('/') + 1);
        if (!id.equals(server.data.getJSONObject("brand").getString("id"))) {
            server.outlet(id);
        }
        JSONArray answer = new JSONArray();
        for (int i = 0; i < server.outlets().length(); i++) {
            JSONObject outlet = server.outlets().getJSONObject(i);
            boolean mda = outlet.getBoolean("mdaCheck");
            boolean dc = outlet.getBoolean("dcCheck");
            JSONArray areas = new JSONArray();
            JSONArray stored = outlet.getJSONArray("deliveryAreas");
            for (int a = 0; a < stored.length(); a++) {
                JSONObject area = stored.getJSONObject(a);
                areas.put(!mda && !dc ? area.getString("area") : new JSONObject()
                        .put("area", area.getString("area"))
                        .put("mda", mda ? area.getDouble("mda") : 0)
                        .put("deliveryCharge", dc ? area.getDouble("deliveryCharge") : 0)
                        .put("deliveryThreshold", dc ? area.getDouble("deliveryThreshold") : 0));
            }
            answer.put(new JSONObject()
                    .put("restName", outlet.getString("name"))
                    .put("restCity", outlet.getString("city"))
                    .put("restId", outlet.getString("id"))
                    .put("mdaCheck", mda)
                    .put("dcCheck", dc)
                    .put("deliveryAddresses", areas));
        }
        return answer;
    }

    /** The menu of a known outlet; catering items only when catering=1 is asked for. */
    private Object menu(StubServer.Call call) throws JSONException {
        server.outlet(call.query("restId"));
        boolean catering = "1".equals(call.query.get("catering"));
        JSONArray items = new JSONArray();
        JSONArray menu = server.data.getJSONArray("menu");
        for (int i = 0; i < menu.length(); i++) {
            JSONObject item = new JSONObject(menu.getJSONObject(i).toString());
            if (item.optBoolean("catering") && !catering) {
                continue;
            }
            item.remove("catering");
            item.put("isAvail", item.optInt("isAvail", 1));
            String image = item.optString("imageUrl");
            item.put("imageUrl", image.isEmpty() ? "" : server.url() + image);
            items.put(item);
        }
        return new JSONObject().put("status", 1).put("Menu", new JSONObject().put("menu", items));
    }

    /** A picture of the menu, as the PNG kept beside this file. */
    private Object image(StubServer.Call call) throws IOException {
        String name = new File(call.path).getName();
        try (InputStream in = MenuApi.class.getResourceAsStream("images/" + name)) {
            if (in == null) {
                throw new StubServer.Reply(404, "no such image");
            }
            return in.readAllBytes();
        }
    }

    /** The coupons valid today: a percent off or an amount off, above a minimum bill. */
    private Object coupons(StubServer.Call call) throws JSONException {
        server.outlet(call.query("restId"));
        String today = LocalDate.now().toString();
        JSONArray answer = new JSONArray();
        JSONArray coupons = server.data.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject coupon = coupons.getJSONObject(i);
            if (today.compareTo(coupon.getString("validFrom")) < 0 || today.compareTo(coupon.getString("validTill")) > 0) {
                continue;
            }
            JSONObject offer = new JSONObject().put("couponCode", coupon.getString("couponCode"))
                    .put("minBillAmount", String.valueOf(coupon.getInt("minBill")));
            answer.put(offer.put("percent".equals(coupon.getString("type")) ? "discountPercent" : "discountAmount",
                    String.valueOf(coupon.getInt("value"))));
        }
        return answer;
    }

    /** The signed-in customer's stored addresses; "mail" must name that customer. */
    private Object addresses(StubServer.Call call) throws JSONException {
        JSONObject account = call.account();
        if (!account.getString("username").equals(call.field("mail"))) {
            throw new StubServer.Reply(403, "not your addresses");
        }
        return new JSONObject().put("address", addresses(account));
    }

    /** The addresses stored for an account (none at first). */
    static JSONArray addresses(JSONObject account) throws JSONException {
        if (!account.has("addresses")) {
            account.put("addresses", new JSONArray());
        }
        return account.getJSONArray("addresses");
    }

    /**
     * The outlet's opening hours of each day (day=all) or of one day, as UTC instants of the local
     * opening and closing times on that day's next date.
     */
    private Object orderingSlots(StubServer.Call call) throws JSONException {
        JSONObject hours = server.outlet(call.query("restId")).getJSONObject("hours");
        String day = call.query("day");
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        ZoneId zone = ZoneId.systemDefault();
        JSONObject answer = new JSONObject();
        for (DayOfWeek weekday : DayOfWeek.values()) {
            String name = weekday.getDisplayName(TextStyle.FULL, Locale.ENGLISH);
            if (!day.equals("all") && !day.equals(name)) {
                continue;
            }
            LocalDate date = LocalDate.now(zone).with(TemporalAdjusters.nextOrSame(weekday));
            JSONArray ranges = new JSONArray();
            JSONArray windows = hours.getJSONArray(name);
            for (int i = 0; i < windows.length(); i++) {
                ranges.put(new JSONObject()
                        .put("from", utc.format(instant(date, windows.getJSONArray(i).getString(0), zone)))
                        .put("to", utc.format(instant(date, windows.getJSONArray(i).getString(1), zone))));
            }
            answer.put(name, new JSONArray().put(new JSONObject().put("range", ranges)));
        }
        if (answer.length() == 0) {
            throw new StubServer.Reply(400, "unknown day " + day);
        }
        return answer;
    }

    private static Date instant(LocalDate date, String time, ZoneId zone) {
        return Date.from(date.atTime(LocalTime.parse(time)).atZone(zone).toInstant());
    }
}
