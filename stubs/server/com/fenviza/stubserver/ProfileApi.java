/*
 * Part of the stand-in backend (see StubServer): the signed-in customer's own page. The profile
 * (name, birthday and anniversary kept on the account), and the timeline built from what the server
 * holds for the phone: reservations (stored("reservations")), walk-ins the outlets seated
 * (stored("walkins")), orders (stored("orders")) and the feedback given (the reviews).
 */
package com.fenviza.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProfileApi {
    private final StubServer server;

    ProfileApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", "/client/updateuserprofile", this::updateProfile);
        server.route("GET", "/admin/Appusertimelinewithfb", this::timeline);
    }

    /** Stores the new name and dates (ms, 0 when unset) on the account; the sign-in answer then has them. */
    private Object updateProfile(StubServer.Call call) throws JSONException {
        JSONObject account = call.account();
        if (!account.getString("phno").equals("91" + call.field("phno"))) {
            throw new StubServer.Reply(403, "not your profile");
        }
        account.put("name", call.field("uname"))
                .put("bdate", call.body.optLong("bdate"))
                .put("adate", call.body.optLong("adate"));
        return new JSONObject().put("status", 1).put("Msg", "Profile updated");
    }

    /** The phone's reservations, walk-ins and orders ("q") and its feedback ("fb") at the brand's outlets. */
    private Object timeline(StubServer.Call call) throws JSONException {
        JSONObject account = call.account();
        String phone = call.query("phoneno");
        if (!phone.equals(account.getString("phno"))) {
            throw new StubServer.Reply(403, "not your timeline");
        }
        if (!server.data.getJSONObject("brand").getString("id").equals(call.query("restId"))) {
            throw new StubServer.Reply(404, "unknown brand");
        }
        JSONArray q = new JSONArray();
        JSONArray reservations = server.stored("reservations");
        for (int i = 0; i < reservations.length(); i++) {
            JSONObject r = reservations.getJSONObject(i);
            if (phone.equals(r.optString("guestphoneno"))) {
                q.put(new JSONObject(r.toString()).put("type", 1)
                        .put("status", r.optInt("rsrvStatus") == ReservationApi.CANCELLED ? 3 : 0)
                        .put("reservedTime", ReservationApi.iso(r.getLong("reservedTime")))
                        .put("regTime", ReservationApi.iso(r.optLong("regTime"))));
            }
        }
        JSONArray walkins = server.stored("walkins");
        for (int i = 0; i < walkins.length(); i++) {
            if (phone.equals(walkins.getJSONObject(i).optString("guestphoneno"))) {
                q.put(new JSONObject(walkins.getJSONObject(i).toString()).put("type", 0).put("src", 0));
            }
        }
        JSONArray orders = server.stored("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            int type = o.optInt("type");
            if (phone.equals(o.getString("userphoneno")) && !OrderApi.awaitingPayment(o)) {
                String time = ReservationApi.iso(o.getLong("time"));
                // order types 2 delivery, 3 and 5 pickup, 4 and 6 catering; timeline 3 delivery, 2 takeaway, 4 catering
                q.put(new JSONObject()
                        .put("_id", o.getString("_id"))
                        .put("type", type == 2 ? 3 : type == 3 || type == 5 ? 2 : 4)
                        .put("status", o.getInt("status") == OrderApi.CANCELLED ? 3 : 0)
                        .put("src", o.optInt("source") == 1 ? 3 : 2)
                        .put("restId", o.getString("restId"))
                        .put("guestcomment", o.optString("comments"))
                        .put("reservedTime", time)
                        .put("regTime", time)
                        .put("bill", o.optDouble("totalCost"))
                        .put("orderItems", OrderApi.items(o.getJSONArray("menuItems"))));
            }
        }
        JSONArray fb = new JSONArray();
        JSONArray reviews = server.data.getJSONArray("reviews");
        for (int i = 0; i < reviews.length(); i++) {
            if (phone.equals(reviews.getJSONObject(i).optString("phNo"))) {
                fb.put(new JSONObject(reviews.getJSONObject(i).toString()).put("_id", "fb" + i));
            }
        }
        return new JSONObject().put("q", q).put("fb", fb);
    }
}
