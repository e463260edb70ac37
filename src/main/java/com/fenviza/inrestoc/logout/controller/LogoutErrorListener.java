/*
 * Turns a failed logout request into controller feedback. A connection failure shows the
 * no-internet toast, and any other error is logged and only closes the logout progress dialog.
 */
package com.fenviza.inrestoc.logout.controller;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class LogoutErrorListener implements Response.ErrorListener {

    ILogoutController logoutController;

    public LogoutErrorListener(ILogoutController logoutController) {
        this.logoutController = logoutController;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Connection failures are recognised only by the cause's message containing "failed to
        // connect". A null cause or message goes to the other branch.
        if (error.getCause() != null && error.getCause().getMessage() != null
                && (error.getCause().getMessage().contains("failed to connect"))) {
            logoutController.showNoInternetToast();
        } else {
            Log.e("onErrorResponse", error.toString());
            logoutController.dismissLogoutProgressDialog();
        }
    }
}
