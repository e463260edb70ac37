/*
 * Volley error callback that turns a failure into a user message, shows it as a toast, and
 * forwards it to a controller or a genie UI, whichever the constructor received.
 */
package com.fenviza.inrestoc.buzzmanager.controller;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.buzzmanager.view.IBuzzGenieUI;

public class BuzzWaiterErrorListener implements Response.ErrorListener {

    private BuzzWaiterController mController;
    private Activity mActivity;
    private IBuzzGenieUI iBuzzGenieUI;

    public BuzzWaiterErrorListener(Activity activity, BuzzWaiterController controller) {
        mActivity = activity;
        mController = controller;
    }

    public BuzzWaiterErrorListener(Activity activity, IBuzzGenieUI ibuzzGenieUI) {
        mActivity = activity;
        iBuzzGenieUI = ibuzzGenieUI;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (volleyError != null) {
            String message = "ERROR !";
            // Checked in order; a TimeoutError, for example, gives the time_out_error string.
            // Other errors use the cause's message, which may itself be null, and with no cause
            // they keep ERROR !.
            if (volleyError instanceof NoConnectionError) {
                message = mActivity.getResources().getString(R.string.could_not_connect);
            } else if (volleyError instanceof TimeoutError) {
                message = mActivity.getResources().getString(R.string.time_out_error);
            } else if (volleyError instanceof AuthFailureError) {
                message = mActivity.getResources().getString(R.string.session_invalid_error);
            } else if (volleyError.getCause() != null) {
                message = volleyError.getCause().getMessage();
            }

            // Each constructor sets only one of these two targets.
            if (mController != null) {
                mController.setNetworkErrorMessage(message);
            }
            if (iBuzzGenieUI != null) {
                iBuzzGenieUI.setNetworkErrorMessage(message);
            }
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mActivity, "ERROR !", Toast.LENGTH_SHORT).show();
        }
    }

}
