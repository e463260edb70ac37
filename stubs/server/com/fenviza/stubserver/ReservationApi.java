/*
 * Part of the stand-in backend (see StubServer): the server clock, table reservations with their
 * slots and covers, upcoming reservations and cancelling them, the outlet's tables, buzzes to the
 * waiter or the genie, and an outlet's reviews page by page. Reservations are kept in the state as
 * stored("reservations"), buzzes as stored("buzzes"). Days and slot times are read on this
 * machine's clock (the outlet's).
 */
package com.fenviza.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class ReservationApi {
    static final int CANCELLED = -1;
    private static final String DAY = "MM/dd/yyyy";
    private static final String SLOT = "h:mm a";
    private static final int PAGE = 10;
    private final StubServer server;

    ReservationApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "/client/getCurrentTime", call -> new JSONObject().put("time", System.currentTimeMillis()));
        server.route("GET", "/admin/restosRsrvSlotAvailability", this::slotAvailability);
        server.route("POST", "/admin/reservationcheck", this::duplicateCheck);
        server.route("POST", "/admin/addRsrvExt", this::addReservation);
        server.route("GET", "/admin/appfuturereservation", this::futureReservations);
        server.route("POST", "/admin/removefromreservationlistext", this::cancelReservation);
        server.route("GET", "/admin/alltablesforb2c", this::tables);
        server.route("POST", "/admin/buzzwaiter_new", this::buzz);
        server.route("GET", "/admin/feedbacklistbyratingdatelimit", this::reviews);
    }

    static String text(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    /** The reservation time as the app reads it: ISO, UTC. */
    static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** The outlet's reservations that are not cancelled, on a day, in one slot (any when null). */
    private List<JSONObject> live(String restId, String day, String slot) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = server.stored("reservations");
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            long at = r.getLong("reservedTime");
            if (r.getInt("rsrvStatus") != CANCELLED && r.getString("restId").equals(restId)
                    && text(DAY, at).equals(day) && (slot == null || text(SLOT, at).equals(slot))) {
                found.add(r);
            }
        }
        return found;
    }

    /**
     * Per outlet and slot of the day, the covers of each reservation taken; the app sums them and
     * takes them from the outlet's bookingcapacity (coversPerSlot) in the app config.
     */
    private Object slotAvailability(StubServer.Call call) throws JSONException, ParseException {
        JSONArray ids = new JSONArray(call.query("resIds"));
        String day = text(DAY, new SimpleDateFormat(DAY, Locale.ENGLISH).parse(call.query("date")).getTime());
        JSONArray answer = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject outlet = server.outlet(ids.getString(i));
            JSONArray times = outlet.getJSONArray("reservationSlots");
            JSONArray slots = new JSONArray();
            for (int s = 0; s < times.length(); s++) {
                JSONArray info = new JSONArray();
                for (JSONObject r : live(outlet.getString("id"), day, times.getString(s))) {
                    info.put(new JSONObject().put("_id", r.getString("_id")).put("covers", r.getInt("guestcount")));
                }
                slots.put(new JSONObject().put("timing", times.getString(s)).put("info", info));
            }
            answer.put(new JSONObject().put("restId", outlet.getString("id")).put("date", day).put("slots", slots));
        }
        return answer;
    }

    /** status 1: the phone has no reservation at the outlet on that day yet; 0 with Msg: it has. */
    private Object duplicateCheck(StubServer.Call call) throws JSONException {
        call.account();
        String day = text(DAY, call.body.getLong("reservedTime"));
        for (JSONObject r : live(call.field("restId"), day, null)) {
            if (r.getString("guestphoneno").equals(call.field("guestphoneno"))) {
                return new JSONObject().put("status", 0).put("Msg", "You already have a reservation on " + day);
            }
        }
        return new JSONObject().put("status", 1).put("Msg", "No reservation on " + day);
    }

    /** Stores the reservation (status 1); a time that is no slot, or a slot without the covers, gets status 0. */
    private synchronized Object addReservation(StubServer.Call call) throws JSONException {
        call.account();
        JSONObject outlet = server.outlet(call.field("restId"));
        long at = call.body.getLong("reservedTime");
        int guests = call.body.getInt("guestcount");
        String slot = text(SLOT, at);
        if (!outlet.getJSONArray("reservationSlots").toString().contains("\"" + slot + "\"")) {
            return new JSONObject().put("status", 0).put("Msg", "Tables are not reserved at " + slot);
        }
        int booked = 0;
        for (JSONObject r : live(outlet.getString("id"), text(DAY, at), slot)) {
            booked += r.getInt("guestcount");
        }
        if (guests < 1 || booked + guests > outlet.getInt("coversPerSlot")) {
            return new JSONObject().put("status", 0).put("Msg", "The " + slot + " slot has "
                    + (outlet.getInt("coversPerSlot") - booked) + " covers left");
        }
        JSONObject reservation = new JSONObject(call.body.toString()).put("_id", server.newId())
                .put("rsrvStatus", call.body.optInt("rsrvStatus", 0));
        server.stored("reservations").put(reservation);
        return new JSONObject().put("status", 1).put("Msg", "Reservation received").put("_id", reservation.getString("_id"));
    }

    /** The phone's reservations at the outlet from now on, cancelled ones with rsrvStatus -1. */
    private Object futureReservations(StubServer.Call call) throws JSONException {
        call.account();
        JSONArray all = server.stored("reservations");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (r.getString("guestphoneno").equals(call.query("phoneno")) && r.getString("restId").equals(call.query("restId"))
                    && r.getLong("reservedTime") >= System.currentTimeMillis()) {
                list.put(new JSONObject(r.toString()).put("reservedTime", iso(r.getLong("reservedTime"))));
            }
        }
        return new JSONObject().put("reservationList", list);
    }

    /** Cancels one of the signed-in customer's reservations; the cancellation's comment becomes its comment. */
    private Object cancelReservation(StubServer.Call call) throws JSONException {
        JSONObject account = call.account();
        JSONArray all = server.stored("reservations");
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (r.getString("_id").equals(call.field("itemId"))) {
                if (!r.getString("guestphoneno").equals(account.getString("phno"))) {
                    throw new StubServer.Reply(403, "not your reservation");
                }
                r.put("rsrvStatus", CANCELLED).put("deltype", 0).put("guestcomment", call.body.optString("guestcomment"));
                return new JSONObject().put("status", 1).put("Msg", "Reservation cancelled");
            }
        }
        throw new StubServer.Reply(404, "no such reservation");
    }

    private Object tables(StubServer.Call call) throws JSONException {
        JSONArray names = server.outlet(call.query("restoUqId")).getJSONArray("tables");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            answer.put(new JSONObject().put("name", names.getString(i)));
        }
        return answer;
    }

    /** Stores a buzz for the waiter, or for the genie at a table of the outlet. */
    private Object buzz(StubServer.Call call) throws JSONException {
        call.account();
        JSONObject outlet = server.outlet(call.field("restId"));
        String table = call.body.optString("tablename");
        if (!table.isEmpty() && !outlet.getJSONArray("tables").toString().contains("\"" + table + "\"")) {
            throw new StubServer.Reply(404, "unknown table " + table);
        }
        server.stored("buzzes").put(new JSONObject(call.body.toString()).put("time", System.currentTimeMillis()));
        return new JSONObject().put("status", 1).put("Msg", "The staff has been told");
    }

    /** The outlet's reviews, newest first, ten from skip on; per-category ratings as feedbackDynQ. */
    private Object reviews(StubServer.Call call) throws JSONException {
        String restId = call.query("resId");
        int skip = Integer.parseInt(call.query.getOrDefault("skip", "0"));
        JSONArray all = server.data.getJSONArray("reviews");
        List<JSONObject> of = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("restId").equals(restId)) {
                of.add(new JSONObject(all.getJSONObject(i).toString()).put("_id", "fb" + i));
            }
        }
        of.sort((a, b) -> b.optString("regtime").compareTo(a.optString("regtime")));
        JSONArray page = new JSONArray();
        for (int i = skip; i < Math.min(skip + PAGE, of.size()); i++) {
            JSONObject review = of.get(i);
            JSONObject ratings = (JSONObject) review.remove("ratings");
            if (ratings == null) {
                page.put(review); // stored in the older feedbackQ form (_v 0), sent as it is
                continue;
            }
            JSONArray questions = new JSONArray();
            for (java.util.Iterator<String> keys = ratings.keys(); keys.hasNext(); ) {
                String key = keys.next();
                questions.put(new JSONObject().put("key", key).put("value", ratings.getInt(key)));
            }
            page.put(review.put("_v", 1).put("feedbackDynQ", questions));
        }
        return page;
    }
}
