package com.fenviza.inrestoc.delivery.controller;

import com.android.volley.Response;
import com.fenviza.inrestoc.fragments.MenuCartFragment;

import org.json.JSONObject;

/**
 * Answer to addOrder and verifyPaypalPayment: passes the order id of the answer ("orderId") to
 * the cart, which shows the success dialog when showSuccess is set.
 */
public class DeliveryResponseListener implements Response.Listener<JSONObject> {

    private MenuCartFragment mFragment;
    private boolean mShowSuccess;

    public DeliveryResponseListener(MenuCartFragment fragment, boolean showSuccess) {
        mFragment = fragment;
        mShowSuccess = showSuccess;
    }

    @Override
    public void onResponse(JSONObject response) {
        mFragment.successResponse(response.optString("orderId"), mShowSuccess);
    }
}
