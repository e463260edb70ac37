/*
 * Posts the Facebook access token and the default restaurant id to the server's Facebook login
 * endpoint through the shared request queue, and reports to its Callback. A status of 1 calls
 * fbLoginSuccess with the parsed data, and any other status calls onFacebookLoginFailed. A failed
 * request calls networkError or otherError. Both failure paths clear the stored connect.sid
 * preference, except when the callback no longer has a context.
 */
package com.fenviza.inrestoc.loginriblet;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in to the server with the access token of a Facebook sign-in. The answer carries the
 * customer (name, email and, once verified, the phone number).
 */
public class FacebookLoginInteractor {
    private static final String API_FB_LOGIN = "/client/fbLogin";
    private Callback mCallback;

    FacebookLoginInteractor(Callback callback) {
        mCallback = callback;
    }

    public void onFacebookLogin(String userAccessToken) {
        JSONObject jsonobj = new JSONObject();
        try {
            // A JSONException is only printed, so the request is still sent with whatever fields
            // were put before it.
            jsonobj.put("access_token", userAccessToken);
            jsonobj.put("rest_id", FenviZaConstant.DefaultRestaurantID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String FBLOGINURL = FenviZaConstant.serverURL + API_FB_LOGIN;
        FenviZaJsonObjectRequest jsonObjReq = new FenviZaJsonObjectRequest(FBLOGINURL, jsonobj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The response is parsed again from its string form.
                        FenviZaJSONParser.FacebookData fbData = FenviZaJSONParser.parseFacebookData(response.toString());
                        if (fbData.status == 1) {
                            mCallback.fbLoginSuccess(fbData);
                        } else {
                            // A rejected login clears the stored connect.sid value before the
                            // callback is told.
                            FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
                            mCallback.onFacebookLoginFailed();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // When the callback has lost its context, the error is dropped without clearing
                // the preference or notifying anyone.
                if (mCallback.getContext() == null)
                    return;
                FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
                // A failure counts as a network error only when its cause's message contains
                // "failed to connect". Any other failure, including an error answer from the
                // server or a null cause or message, is logged and reported as otherError.
                if (null != error.getCause() && null != error.getCause().getMessage()
                        && error.getCause().getMessage().contains("failed to connect")) {
                    mCallback.networkError();
                } else {
                    Log.e("onErrorResponse", error.toString());
                    mCallback.otherError();
                }
            }
        });
        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(jsonObjReq);
    }

    interface Callback extends BaseCallback {
        void onFacebookLoginFailed();

        void fbLoginSuccess(FenviZaJSONParser.FacebookData fb_data);

        void otherError();
    }
}
