/*
 * Sends a Volley request whose JSON array reply is parsed by the base class, with caching off,
 * fixed headers and a shared session cookie. getHeaders attaches the cookie stored under
 * connect.sid and a gcm_id value from the app's private preferences. parseNetworkResponse saves
 * the server's Set-Cookie header into connect.sid when no session is stored yet, so later requests
 * send it back. Any retry policy set on the request is replaced by one built from timeoutMs.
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
import com.android.volley.toolbox.JsonArrayRequest;
import com.fenviza.inrestoc.FenviZaApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class FenviZaJsonArrayRequest extends JsonArrayRequest {
    /**
     * Initial timeout given to every DefaultRetryPolicy that setRetryPolicy installs.
     */
    final int timeoutMs = 0;

    public FenviZaJsonArrayRequest(String url, JSONArray jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The method follows the body: a null array sends GET, and any array sends POST.
        super(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
        // Volley's response cache is disabled, so each request reaches the network.
        setShouldCache(false);
    }

    public FenviZaJsonArrayRequest(int method, String url, JSONArray jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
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
        String gcm_id = sp.getString("YOUR_GCM_API_KEY","");
        headers.put("gcm_id", gcm_id);
        return headers;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        String sessionId = (FenviZaApplication.getInstance()).getSharedPreferenceItem("connect.sid");
        // Only a response that arrives while no session is stored writes the cookie; once
        // connect.sid is set, this code never overwrites it.
        if (sessionId == null) {
            String cookie = response.headers.get("Set-Cookie");
            (FenviZaApplication.getInstance()).setSharedPreferenceItem("connect.sid", cookie);
            return super.parseNetworkResponse(response);
        }
        return super.parseNetworkResponse(response);
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        return super.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

}
