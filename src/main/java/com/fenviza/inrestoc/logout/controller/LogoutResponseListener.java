/*
 * Volley success listener for the logout request: it ignores the response body and only triggers
 * GCM unregistration through the controller.
 */
package com.fenviza.inrestoc.logout.controller;

import com.android.volley.Response;

import org.json.JSONObject;

public class LogoutResponseListener implements Response.Listener<JSONObject> {

    ILogoutController logoutController;

    public LogoutResponseListener(ILogoutController logoutController) {
        this.logoutController = logoutController;
    }

    @Override
    public void onResponse(JSONObject response) {
        logoutController.unregisterGcm();
    }
}
