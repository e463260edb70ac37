package com.fenviza.inrestoc.order.controller;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;

/**
 * Shows a snackbar for a failed orders request and stops the refresh spinner and progress
 * indicator.
 */
public class OrderErrorListener implements Response.ErrorListener {
    private IOrdersController mController;
    Activity activity;

    public OrderErrorListener(Activity activity, IOrdersController mController) {
        this.activity =  activity;
        this.mController = mController;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A connection failure is recognised by its type or by "failed to connect" in the cause's
        // message; any other error gets the generic text.
        if(activity != null && error instanceof NoConnectionError || activity != null && error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("failed to connect")) {
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
        }else if(activity != null)
            Snackbar.make(activity.findViewById(android.R.id.content), "ERROR !", Snackbar.LENGTH_SHORT).show();
        // Without an activity, the spinner and the progress indicator are left unchanged.
        if(activity != null) {
            // The orders screen may have been left while the request was out.
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.order_swipe_refresh_layout);
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
            mController.dismissProgress();
        }
    }
}
