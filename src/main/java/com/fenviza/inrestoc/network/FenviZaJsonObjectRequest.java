/*
 * Sends a Volley request whose reply is parsed as a JSON object, set up the same way as the array
 * request in this package: no caching, a User-Agent, the connect.sid cookie and a gcm_id header.
 * Any retry policy set on it is replaced by one that uses timeoutMs. On each response, if no
 * session is stored yet, the Set-Cookie header is saved under connect.sid, and either way the body
 * is then parsed by JsonObjectRequest.
 */
package com.fenviza.inrestoc.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenviza.inrestoc.FenviZaApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FenviZaJsonObjectRequest extends JsonObjectRequest {
    final int timeoutMs = 0;

    public FenviZaJsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // JsonObjectRequest picks the method from the body here: GET when jsonRequest is null,
        // POST otherwise.
        super(url, jsonRequest, listener, errorListener);
        setShouldCache(false);
    }

    public FenviZaJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "fenvizaAgent");
        String cookie = (FenviZaApplication.getInstance()).getSharedPreferenceItem("connect.sid");
        headers.put("Cookie", cookie);
        SharedPreferences sp = FenviZaApplication.getInstance().getSharedPreferences(FenviZaApplication.class.getSimpleName(), Context.MODE_PRIVATE);
        // Read from the preferences file named after the application class; an unset key yields an
        // empty header value.
        String gcm_id = sp.getString("YOUR_GCM_API_KEY","");
        headers.put("gcm_id", gcm_id);
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String sessionId = (FenviZaApplication.getInstance()).getSharedPreferenceItem("connect.sid");
        if (sessionId == null) {
            String cookie = response.headers.get("Set-Cookie");
            (FenviZaApplication.getInstance()).setSharedPreferenceItem("connect.sid", cookie);
        }
        return super.parseNetworkResponse(response);
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        return super.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

}
