/*
 * Makes sure the app-wide B2C configuration is loaded before the login flow goes on. getAppConfig
 * reuses the copy cached on FenviZaApplication when it has restNames; otherwise it sends a GET for
 * the default restaurant's config, caches the parsed result and then calls onConfigReceived.
 * Errors are split into networkError and otherError for the Callback, which also supplies the
 * Context used to send the request.
 */
package com.fenviza.inrestoc.loginriblet;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;

import org.json.JSONObject;

public class AppConfigInteractor {

    private static String GET_CONFIG = "/admin/getb2cappconfig?restid=";
    private Callback mCallback;

    AppConfigInteractor(Callback callback) {
        this.mCallback = callback;
    }

    public void getAppConfig() {
        FenviZaJSONParser.B2CconfigResults categoryData = FenviZaApplication.getInstance().getB2cCategoryResult();
        // With a usable cache, onConfigReceived runs at once on the calling thread, before
        // getAppConfig returns.
        if (categoryData == null || categoryData.restNames == null)
            getB2cAppConfig();
        else
            mCallback.onConfigReceived();
    }

    private void getB2cAppConfig() {
        String URL = FenviZaConstant.serverURL + GET_CONFIG + FenviZaConstant.DefaultRestaurantID;
        FenviZaJsonObjectRequest b2cCategoryRequest = new FenviZaJsonObjectRequest(Request.Method.GET, URL,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        FenviZaJSONParser.B2CconfigResults categoryData = FenviZaJSONParser.parseB2CconfigResults(response.toString());
                        FenviZaApplication.getInstance().setB2CCategoryData(categoryData);
                        mCallback.onConfigReceived();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no context left there is nothing to report to, so the error is dropped.
                if (mCallback.getContext() == null)
                    return;
                // As in the login listeners, a cause message containing "failed to connect" marks
                // a network failure.
                if (error.getCause() != null && error.getCause().getMessage() != null
                        && (error.getCause().getMessage().contains("failed to connect"))) {
                    mCallback.networkError();
                } else {
                    mCallback.otherError();
                }
            }
        });

        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(b2cCategoryRequest);
    }

    interface Callback extends BaseCallback {
        void onConfigReceived();

        void otherError();
    }
}
