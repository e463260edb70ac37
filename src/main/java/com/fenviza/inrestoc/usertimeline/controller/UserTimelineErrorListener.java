/*
 * Turns a failed timeline request into a message for the user. Known Volley error types map to
 * string resources, and any other error uses its cause's message or its own. The message goes to
 * the controller's observers and is also shown as a short Snackbar on the activity's content view,
 * which requires the context to be a HomeScreenActivity.
 */
package com.fenviza.inrestoc.usertimeline.controller;

import android.content.Context;
import android.support.design.widget.Snackbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;

public class UserTimelineErrorListener implements Response.ErrorListener {

    private UserTimelineController mUserTimelineController;
    private Context mContext;

    public UserTimelineErrorListener(UserTimelineController userTimelineController,Context context) {
        mContext = context;
        mUserTimelineController=userTimelineController;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String errorMsg;
        if(mContext==null || error==null) {
            Snackbar.make(((HomeScreenActivity) mContext).findViewById(android.R.id.content), "ERROR !", Snackbar.LENGTH_SHORT).show();
        }else {
            // A cause whose message contains "failed to connect" counts as no connection, even
            // when the error is not a NoConnectionError.
            if (error instanceof NoConnectionError || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("failed to connect"))) {
                errorMsg = mContext.getResources().getString(R.string.could_not_connect);
            } else if (error instanceof TimeoutError) {
                errorMsg = mContext.getResources().getString(R.string.time_out_error);
            } else if (error instanceof AuthFailureError) {
                errorMsg = mContext.getResources().getString(R.string.session_invalid_error);
            } else {
                // This can be null when neither the cause nor the error carries a message.
                errorMsg = error.getCause() != null ? error.getCause().getMessage() : error.getMessage();
            }
            if(mUserTimelineController!=null) {
                mUserTimelineController.setErrorResponse(errorMsg);
            }
            Snackbar.make(((HomeScreenActivity) mContext).findViewById(android.R.id.content), errorMsg, Snackbar.LENGTH_SHORT).show();
        }
    }
}
