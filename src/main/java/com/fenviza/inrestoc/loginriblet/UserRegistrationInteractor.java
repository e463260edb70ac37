/*
 * Runs phone-number sign-up against the server in three request types: asking for an OTP,
 * verifying it, and creating the account. Each request is a JSON body queued through
 * FenviZaNetworkReqManager, and its outcome is reported back through Callback. mCallback is the
 * only state the methods share; it supplies the Context for network and database access and
 * receives every result. The class keeps nothing between calls and does not itself enforce an
 * order. Every error listener sorts failures the same way: a connection failure, an HTTP 401, or
 * anything else.
 */
package com.fenviza.inrestoc.loginriblet;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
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

public class UserRegistrationInteractor {
    /**
     * Both paths are appended to FenviZaConstant.serverURL; verifyOTP builds its own path inline
     * instead.
     */
    private static final String API_GET_OTP = "/client/generateOTP";
    private static final String API_CREATE_ACCOUNT = "/client/register";
    /**
     * Set once by the package-private constructor. It is used for every Context lookup and every
     * result report.
     */
    private Callback mCallback;

    UserRegistrationInteractor(Callback callback) {
        mCallback = callback;
    }

    /**
     * Sends the phone number with BuildConfig.COUNTRY_CODE prepended, and the country code
     * separately. If a put throws, the stack trace is printed and the partly filled object is
     * still sent.
     */
    public void getAuthCodeFromServer(final String customerName, final String phoneNumber) {

        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("name", customerName);
            jsonobj.put("phonenumber", BuildConfig.COUNTRY_CODE + phoneNumber);
            jsonobj.put("country_code", BuildConfig.COUNTRY_CODE);
            jsonobj.put("rest_id", FenviZaConstant.DefaultRestaurantID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String GETOTPURL = FenviZaConstant.serverURL + API_GET_OTP;
        FenviZaJsonObjectRequest jsonObjReq = new FenviZaJsonObjectRequest(GETOTPURL, jsonobj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        FenviZaJSONParser.AuthResponse authResponse = FenviZaJSONParser.parseAuthResponse(response);

                        // connect.sid is cleared on every response when no Facebook access token
                        // exists, before the result code is even checked.
                        if (AccessToken.getCurrentAccessToken() == null)
                            FenviZaApplication.getInstance()
                                    .setSharedPreferenceItem("connect.sid", null);
                        // A result code of 1 asks the callback to register the OTP receiver before
                        // reporting onOtpRequested. Any other code reports both
                        // onRegistrationError and otpServerError.
                        if (authResponse.mResultCode == 1) {
                            registerOtpListener();
                            mCallback.onOtpRequested();
                        } else {
                            mCallback.onRegistrationError();
                            mCallback.otpServerError();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // onRegistrationError fires for every failure, ahead of the more specific report
                // below.
                mCallback.onRegistrationError();
                // A cause message containing "failed to connect" reports networkError and returns
                // early, which skips the connect.sid reset. A 401 reports alreadyRegistered.
                // Anything else, including a null networkResponse, is logged as otpServerError.
                if (null != error.getCause() && null != error.getCause().getMessage()
                        && error.getCause().getMessage().contains("failed to connect")) {
                    mCallback.networkError();
                    return;
                } else if (null != error.networkResponse
                        && error.networkResponse.statusCode == 401) {
                    mCallback.alreadyRegistered();
                } else {
                    Log.e("onErrorResponse", error.toString());
                    mCallback.otpServerError();
                }

                // Reached only for the 401 branch and the catch-all branch.
                FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
            }
        });

        // Adding request to request queue
        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(jsonObjReq);

    }

    /**
     * Formats the phone number the same way as the OTP request. The raw phoneNumber, without the
     * country code, is what onOtpVerificationSuccess receives.
     */
    public void verifyOTP(final String otp, final String phoneNumber) {

        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("otp", otp);
            jsonobj.put("rest_id", FenviZaConstant.DefaultRestaurantID);
            jsonobj.put("phonenumber", BuildConfig.COUNTRY_CODE + phoneNumber);
            jsonobj.put("country_code", BuildConfig.COUNTRY_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String VERIFYOTPURL = FenviZaConstant.serverURL + "/client/verifyOTP";
        FenviZaJsonObjectRequest jsonObjReq = new FenviZaJsonObjectRequest(VERIFYOTPURL, jsonobj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (AccessToken.getCurrentAccessToken() == null)
                            FenviZaApplication.getInstance()
                                    .setSharedPreferenceItem("connect.sid", null);
                        FenviZaJSONParser.AuthResponse authResponse = FenviZaJSONParser.parseAuthResponse(response);
                        // Code 1 means success and code 0 reports otpExpired with the server's
                        // message; any other code produces no callback at all.
                        if (authResponse.mResultCode == 1) {
                            mCallback.onOtpVerificationSuccess(phoneNumber);
                        } else if (authResponse.mResultCode == 0) {
                            mCallback.otpExpired(authResponse.mClientMessage);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Uses the same classification as the OTP request, but without the leading
                // onRegistrationError.
                if (null != error.getCause() && null != error.getCause().getMessage()
                        && error.getCause().getMessage().contains("failed to connect")) {
                    mCallback.networkError();
                    return;
                } else if (null != error.networkResponse
                        && error.networkResponse.statusCode == 401) {
                    mCallback.alreadyRegistered();
                } else {
                    Log.e("onErrorResponse", error.toString());
                    mCallback.otpServerError();
                }

                FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
            }
        });
        // Adding request to request queue
        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(jsonObjReq);
    }

    public void registerAccount(final String userName, final String password, final String phoneNumber, final String customerName) {

        String username = userName;
        // Trims only non-empty input, so " bob " becomes "bob" while null passes through
        // unchanged.
        if (!TextUtils.isEmpty(username)) {
            username = username.trim();
        }
        // The local row and the "username" preference are written before the request is sent,
        // whatever its outcome.
        storeCustomerDataToDB(username, customerName, phoneNumber);
        JSONObject jsonobj = new JSONObject();
        FenviZaApplication.getInstance().setSharedPreferenceItem("username", username);

        try {
            // On the wire the username carries the RestaurantUniqueID prefix; locally it is stored
            // without it.
            jsonobj.put("username", FenviZaConstant.RestaurantUniqueID + username);
            jsonobj.put("password", password);
            jsonobj.put("phno", BuildConfig.COUNTRY_CODE + phoneNumber);
            jsonobj.put("country_code", BuildConfig.COUNTRY_CODE);
            jsonobj.put("customername", customerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String CREATEACCOUNTURL = FenviZaConstant.serverURL + API_CREATE_ACCOUNT;
        FenviZaJsonObjectRequest jsonObjReq = new FenviZaJsonObjectRequest(CREATEACCOUNTURL,
                jsonobj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The response body is not inspected, so any successful response counts as an
                // account being created.
                mCallback.onAccountCreated();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (null != error.getCause() && null != error.getCause().getMessage()
                        && error.getCause().getMessage().contains("failed to connect")) {
                    mCallback.networkError();
                    return;
                } else if (null != error.networkResponse
                        && error.networkResponse.statusCode == 401) {
                    mCallback.alreadyRegistered();
                } else {
                    Log.e("onErrorResponse", error.toString());
                    // Unknown failures here report registerError rather than otpServerError.
                    mCallback.registerError();
                }
                FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
            }
        });
        // Adding request to request queue
        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(jsonObjReq);
    }

    /**
     * Builds the customer row inside a Runnable handed to DatabaseThread.execute, so it runs
     * wherever that executor places it rather than inline.
     */
    public void storeCustomerDataToDB(final String username, final String customerName, final String phoneNumber) {

        DatabaseThread.execute(new Runnable() {

            @Override
            public void run() {
                ContentValues checkValues = new ContentValues();
                checkValues.put("vUserName", username);
                checkValues.put("vCustomerName", customerName);
                String fullPhoneNumber = phoneNumber;
                // prefix the country code to plain 10-digit numbers
                if (fullPhoneNumber.length() == 10) {
                    fullPhoneNumber = BuildConfig.COUNTRY_CODE + fullPhoneNumber;
                }
                checkValues.put("vPhoneNumber", fullPhoneNumber);
                // The same fullPhoneNumber is stored in vPhoneNumber and also passed as the second
                // argument to insertorreplace.
                DatabaseWrapper.getInstance(mCallback.getContext()).insertorreplace(
                        "customer_table", fullPhoneNumber, checkValues);
            }
        });
    }

    /**
     * Only delegates to the callback. getAuthCodeFromServer calls it before onOtpRequested, so the
     * receiver is in place first.
     */
    public void registerOtpListener() {

        mCallback.registerOtpReceiver();
    }


    /**
     * getContext and networkError are called on mCallback but not declared here, so they come from
     * BaseCallback.
     */
    interface Callback extends BaseCallback {
        void onOtpRequested();

        void onRegistrationError();

        void alreadyRegistered();

        void otpServerError();

        void registerOtpReceiver();

        void onOtpReceived(String otp);

        void onOtpVerificationSuccess(String phoneNumber);

        void otpExpired(String message);

        void registerError();

        void onAccountCreated();
    }


}
