/*
 * Success callback for the buzz request: the response body is ignored, and any successful reply
 * makes the controller show its thank-you message.
 */
package com.fenviza.inrestoc.buzzmanager.controller;

import android.app.Activity;

import com.android.volley.Response;

import org.json.JSONObject;

public class BuzzWaiterResponseListener implements Response.Listener<JSONObject> {

    IBuzzWaiterController waiterController;
    Activity activity;
    public BuzzWaiterResponseListener(Activity activity, BuzzWaiterController controller) {
        waiterController = controller;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        waiterController.displayThankyouMsg();
    }

}
