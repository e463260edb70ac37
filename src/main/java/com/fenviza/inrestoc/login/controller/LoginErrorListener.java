/*
 * Volley error callback for a login request that tells the user what went wrong with a short
 * Snackbar on the activity's content view.
 */
package com.fenviza.inrestoc.login.controller;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;

public class LoginErrorListener implements Response.ErrorListener {

    Activity activity;

    public LoginErrorListener(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (activity == null)
            return;

        // A cause message containing "failed to connect" is taken as no connection; any other
        // error, including one with no cause or message, is logged and reported as an invalid
        // login.
        if (error.getCause() != null && error.getCause().getMessage() != null
                && (error.getCause().getMessage().contains("failed to connect"))) {
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT ).show();
        } else {
            Log.e("onErrorResponse", error.toString());
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.invalid_login, Snackbar.LENGTH_SHORT ).show();
        }
    }
}
