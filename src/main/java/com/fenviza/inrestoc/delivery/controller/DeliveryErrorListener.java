/*
 * Picks the message from the Volley error's subclass: no connection, timeout or auth failure each
 * get their own string, and every other error gets the generic order-failed text. It then hides
 * the cart's progress indicator and shows the message as a toast.
 */
package com.fenviza.inrestoc.delivery.controller;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.MenuCartFragment;

/**
 * A failed addOrder or verifyPaypalPayment request: tells the user why and lets them place the
 * order again.
 */
public class DeliveryErrorListener implements Response.ErrorListener {

    private MenuCartFragment mFragment;

    public DeliveryErrorListener(MenuCartFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Activity activity = mFragment.getActivity();
        // A fragment that is no longer attached has no activity to supply strings or show a toast,
        // so the error is dropped.
        if (activity == null) {
            return;
        }

        String message = activity.getResources().getString(R.string.order_failed);
        if (volleyError instanceof NoConnectionError) {
            message = activity.getResources().getString(R.string.could_not_connect);
        } else if (volleyError instanceof TimeoutError) {
            message = activity.getResources().getString(R.string.time_out_error);
        } else if (volleyError instanceof AuthFailureError) {
            message = activity.getResources().getString(R.string.session_invalid_error);
        }

        // Hides the progress shown while the request was running, so the user can place the order
        // again.
        mFragment.dismissProgress();
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
