/*
 * Handles a successful login response: it parses the JSON into a LoginResult, hands a
 * customer_table write to DatabaseThread, then notifies a HomeScreenActivity host. Strings that
 * are null, empty or the literal "null" in any case, and dates that are null or zero, are left out
 * of the values, so the write carries only fields the server filled.
 */
package com.fenviza.inrestoc.login.controller;

import android.app.Activity;
import android.content.ContentValues;

import com.android.volley.Response;
import com.facebook.AccessToken;
import com.fenviza.inrestoc.BuildConfig;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseThread;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;

import org.json.JSONObject;

public class LoginResponseListener implements Response.Listener<JSONObject> {

    Activity activity;
    String username;

    public LoginResponseListener(String username, Activity activity) {
        super();
        this.username = username;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        final FenviZaJSONParser.LoginResult result = FenviZaJSONParser.parseLoginResponse(response);

        DatabaseThread.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();

                String phno = result.phno;
                // A 10-character number gets the country code prepended, e.g. "9876543210" becomes
                // COUNTRY_CODE + "9876543210"; other lengths are kept as sent.
                if (result.phno.length() == 10)
                    phno = BuildConfig.COUNTRY_CODE + result.phno;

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

                // The username is stored only when no Facebook access token is current; the
                // username given to the constructor wins over the mail id from the response.
                if (AccessToken.getCurrentAccessToken() == null) {
                    if (username != null) {
                        values.put("vUserName", username);
                    } else if (result.mailid != null && !result.mailid.isEmpty() && !result.mailid.equalsIgnoreCase("null")) {
                        // Drops the first RestaurantUniqueID.length() characters, the prefix put
                        // on usernames when logging in, leaving the plain username.
                        result.mailid = result.mailid.substring(FenviZaConstant.RestaurantUniqueID.length());
                        values.put("vUserName", result.mailid);
                    }
                }

                // The row is matched by phone number, with phno after any prefixing as the
                // selection argument.
                DatabaseWrapper.getInstance(activity).insertOrUpdate("customer_table",
                        values, "vPhoneNumber = ?", new String[]{phno});



            }
        });


        //Refresh the drawer's user information if the current activity is HomeScreenActivity.
        if (activity != null && activity instanceof HomeScreenActivity) {
            ((HomeScreenActivity) activity).setValuesFromDB();
        }
    }
}
