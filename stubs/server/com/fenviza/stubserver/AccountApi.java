/*
 * Part of the stand-in backend (see StubServer): the brand's app config, accounts, sessions,
 * OTPs by SMS, password reset by mail, and the Facebook exchange (which it cannot check).
 */
package com.fenviza.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class AccountApi {
    private final StubServer server;
    /** phone -> the last OTP sent to it */
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    /** phones whose OTP was verified and that may now register */
    private final Map<String, Boolean> verified = new ConcurrentHashMap<>();

    AccountApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "/admin/getb2cappconfig", this::appConfig);
        server.route("POST", "/client", this::login);
        server.route("POST", "/client/generateOTP", this::generateOtp);
        server.route("POST", "/client/verifyOTP", this::verifyOtp);
        server.route("POST", "/client/register", this::registerAccount);
        server.route("POST", "/client/fbLogin", call -> {
            throw new StubServer.Reply(401, "unknown Facebook token");
        });
        server.route("POST", "/client/forgotPassword", this::forgotPassword);
        server.route("GET", "/client/logout", this::logout);
    }

    /** The brand's config: one entry per outlet, built from the data file. */
    private Object appConfig(StubServer.Call call) throws JSONException {
        JSONObject brand = server.data.getJSONObject("brand");
        if (!brand.getString("id").equals(call.query("restid"))) {
            throw new StubServer.Reply(404, "unknown brand");
        }
        JSONArray outlets = new JSONArray();
        for (int i = 0; i < server.outlets().length(); i++) {
            JSONObject outlet = server.outlets().getJSONObject(i);
            JSONArray tables = new JSONArray();
            JSONArray names = outlet.getJSONArray("tables");
            for (int t = 0; t < names.length(); t++) {
                tables.put(new JSONObject().put("name", names.getString(t)));
            }
            outlets.put(new JSONObject()
                    .put("restoId", outlet.getString("id"))
                    .put("restoName", outlet.getString("name"))
                    .put("restocity", outlet.getString("city"))
                    .put("locality", outlet.getString("locality"))
                    .put("contactNo", outlet.getString("contactNo"))
                    .put("location", outlet.getJSONArray("location"))
                    .put("timings", outlet.getJSONArray("timings"))
                    .put("table", tables)
                    .put("mgrnums", outlet.getJSONArray("mgrnums"))
                    .put("geniemgrnums", outlet.getJSONArray("geniemgrnums"))
                    .put("holidays", outlet.getJSONArray("holidays"))
                    .put("payrsrv", outlet.getInt("payrsrv"))
                    .put("payrsrvpax", outlet.getInt("payrsrvpax"))
                    .put("minrsrvpax", outlet.getInt("minrsrvpax"))
                    .put("discountpayrsrv", outlet.getInt("discountpayrsrv"))
                    .put("bookingcapacity", new JSONArray().put(outlet.getInt("coversPerSlot")))
                    .put("b2cTabs", outlet.getInt("b2cTabs"))
                    .put("b2cSocial", outlet.getInt("b2cSocial"))
                    .put("fbId", outlet.getString("fbId"))
                    .put("taId", outlet.getString("taId"))
                    .put("twId", outlet.getString("twId"))
                    .put("insId", outlet.getString("insId")));
        }
        return new JSONObject()
                .put("paytm", brand.getJSONObject("paytm"))
                .put("b2cAppConfig", new JSONObject()
                        .put("homeBanners", brand.getJSONArray("banners"))
                        .put("restosConf", outlets));
    }

    /** Signs in with user name and password; a wrong pair is refused with 401. */
    private Object login(StubServer.Call call) throws JSONException {
        JSONObject account = server.accounts().optJSONObject(call.field("username"));
        if (account == null || !account.getString("password").equals(call.body.optString("password"))) {
            throw new StubServer.Reply(401, "wrong user name or password");
        }
        call.signIn(account.getString("username"));
        return accountFields(account);
    }

    static JSONObject accountFields(JSONObject account) throws JSONException {
        return new JSONObject()
                .put("_id", account.getString("_id"))
                .put("username", account.getString("username"))
                .put("name", account.getString("name"))
                .put("phno", account.getString("phno"))
                .put("bdate", dateText(account.optLong("bdate")))
                .put("adate", dateText(account.optLong("adate")));
    }

    /** A date as the app reads it ("Tue Mar 5 1991"); "" when unset. */
    static String dateText(long millis) {
        return millis == 0 ? "" : new SimpleDateFormat("EEE MMM d yyyy", Locale.ENGLISH).format(new Date(millis));
    }

    /** Sends a new OTP to a phone that has no account yet. */
    private Object generateOtp(StubServer.Call call) throws JSONException {
        String phone = call.field("phonenumber");
        if (server.accountByPhone(phone) != null) {
            throw new StubServer.Reply(401, "this phone number is already registered");
        }
        if (!phone.matches("91[6-9]\\d{9}")) {
            return new JSONObject().put("status", 0).put("Msg", "An SMS cannot reach this number");
        }
        String otp = String.format(Locale.ENGLISH, "%04d", server.random.nextInt(10000));
        otps.put(phone, otp);
        verified.remove(phone);
        server.send("SMS", phone, "Your InResto verification code is " + otp);
        return new JSONObject().put("status", 1).put("Msg", "OTP sent");
    }

    private Object verifyOtp(StubServer.Call call) throws JSONException {
        String phone = call.field("phonenumber");
        if (server.accountByPhone(phone) != null) {
            throw new StubServer.Reply(401, "this phone number is already registered");
        }
        String otp = otps.get(phone);
        if (otp == null || !otp.equals(call.body.optString("otp").trim())) {
            return new JSONObject().put("status", 0).put("Msg", "The code is wrong or has expired");
        }
        otps.remove(phone);
        verified.put(phone, true);
        return new JSONObject().put("status", 1).put("Msg", "verified");
    }

    /** Creates the account of a verified phone and signs it in; an existing user name gets 401. */
    private Object registerAccount(StubServer.Call call) throws JSONException {
        String username = call.field("username");
        String phone = call.field("phno");
        if (server.accounts().has(username) || server.accountByPhone(phone) != null) {
            throw new StubServer.Reply(401, "this account already exists");
        }
        if (verified.remove(phone) == null) {
            throw new StubServer.Reply(403, "the phone number is not verified");
        }
        JSONObject account = new JSONObject()
                .put("_id", server.newId())
                .put("username", username)
                .put("password", call.field("password"))
                .put("name", call.body.optString("customername"))
                .put("phno", phone)
                .put("bdate", 0)
                .put("adate", 0);
        server.accounts().put(username, account);
        call.signIn(username);
        return accountFields(account);
    }

    /** Mails a reset link for a known email; an unknown one is refused with 404. */
    private Object forgotPassword(StubServer.Call call) throws JSONException {
        String email = call.field("email");
        String prefix = server.data.getJSONObject("brand").getString("uniqueId");
        String username = email.startsWith(prefix) ? email : prefix + email;
        if (!server.accounts().has(username)) {
            throw new StubServer.Reply(404, "no account has this email");
        }
        String mail = username.substring(prefix.length());
        server.send("mail", mail, "Reset your InResto password with code " + server.newId().substring(0, 8));
        return new JSONObject().put("status", 1).put("Msg", "A reset link was sent to " + mail);
    }

    private Object logout(StubServer.Call call) throws JSONException {
        call.signOut();
        return new JSONObject().put("status", 1);
    }
}
