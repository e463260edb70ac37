/*
 * Runs a username and password login against the server and reports the outcome through its
 * Callback. handleLogin saves the username preference, sends the credentials with the restaurant
 * prefix on the username, and routes the reply to onServerResponse or onError. On success the
 * customer's details go to customer_table through DatabaseThread and onLoginSuccess follows; on
 * failure the stored session cookie is cleared and the error is classed as a network problem or an
 * invalid login.
 */
package com.fenviza.inrestoc.loginriblet;

import android.content.ContentValues;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.BuildConfig;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseThread;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInteractor {

    private Callback mCallback;

    LoginInteractor(Callback callback) {
        this.mCallback = callback;
    }

    public void handleLogin(final String username, final String password) {

        // Saved before the request is sent, so it is kept even if the login then fails.
        FenviZaApplication.getInstance().setSharedPreferenceItem("username", username);

        JSONObject jsonObject = new JSONObject();
        try {
            // The server sees the username with RestaurantUniqueID in front; onServerResponse
            // strips the same length off a returned mail id.
            jsonObject.put("username", FenviZaConstant.RestaurantUniqueID + username);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = FenviZaConstant.serverURL + "/client";

        FenviZaJsonObjectRequest loginRequest = new FenviZaJsonObjectRequest(
                url,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        final FenviZaJSONParser.LoginResult result = FenviZaJSONParser.parseLoginResponse(response);
                        onServerResponse(result, username);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onError(error);
                    }
                });

        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(loginRequest);

    }

    private void onError(VolleyError error) {
        // Nothing is reported once the callback has no context.
        if (mCallback.getContext() == null)
            return;

        mCallback.onErrorReceived();
        // Cleared on every failed login, before the kind of error is known.
        FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
        // For example, a cause whose message contains "failed to connect" gives networkError; a
        // server rejection with no such cause is logged and gives invalidLogin.
        if (error.getCause() != null && error.getCause().getMessage() != null
                && (error.getCause().getMessage().contains("failed to connect"))) {
            mCallback.networkError();
            return;
        } else {
            Log.e("onErrorResponse", error.toString());
            mCallback.invalidLogin();
        }
    }

    /*
     * Update the customer_table with server response values.
     * */
    private void onServerResponse(final FenviZaJSONParser.LoginResult result, final String username) {
        DatabaseThread.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();

                String phno = result.phno;
                // A 10-character number is prefixed with COUNTRY_CODE; the same phno is used below
                // both as a stored value and as the row key.
                if (result.phno.length() == 10)
                    phno = BuildConfig.COUNTRY_CODE + result.phno;

                // Null, empty or "null" strings and null or zero dates are skipped, so they are
                // left out of the write.
                if (result.name != null && !result.name.isEmpty() && !result.name.equalsIgnoreCase("null")) {
                    values.put("vCustomerName", result.name);
                }

                if (phno != null && !phno.isEmpty() && !phno.equalsIgnoreCase("null")) {
                    values.put("vPhoneNumber", phno);
                }

                if (result.bdate != null && result.bdate != 0L) {
                    values.put("iBirthdate", result.bdate);
                }
                if (result.adate != null && result.adate != 0L) {
                    values.put("iAnniversary", result.adate);
                }
                if (result._id != null && !result._id.isEmpty() && !result._id.equalsIgnoreCase("null")) {
                    values.put("vID", result._id);
                }

                // The username typed at login takes precedence; the mail id from the response is
                // used only when no username was passed.
                if (username != null) {
                    values.put("vUserName", username);
                } else if (result.mailid != null && !result.mailid.isEmpty() && !result.mailid.equalsIgnoreCase("null")) {
                    /*
                    Strip the restaurant ID prefix from the mail id.
                    */
                    result.mailid = result.mailid.substring(FenviZaConstant.RestaurantUniqueID.length());
                    values.put("vUserName", result.mailid);
                }

                DatabaseWrapper.getInstance(mCallback.getContext()).insertOrUpdate("customer_table",
                        values, "vPhoneNumber = ?", new String[]{phno});
            }
        });

        // Called right after the Runnable is handed to DatabaseThread.execute, without waiting for
        // the write.
        onSuccess();
    }

    private void onSuccess() {
        mCallback.onLoginSuccess();
    }

    interface Callback extends BaseCallback {

        void onErrorReceived();

        void onLoginSuccess();

        void invalidLogin();

    }
}
