/*
 * Reports a failed network request on the reviews screen as a short Snackbar on the activity's
 * content view.
 */
package com.fenviza.inrestoc.reviews.controller;

import android.app.Activity;
import android.support.design.widget.Snackbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;

public class ReviewsErrorListener implements Response.ErrorListener {

        Activity activity;

        public ReviewsErrorListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {

            // Only a cause whose message contains "failed to connect" gets the could_not_connect
            // text. A missing cause or message, or any other error, shows the generic text.
            if(activity != null
                        && error.getCause() != null
                        && error.getCause().getMessage() != null
                        && error.getCause().getMessage().contains("failed to connect")){
                Snackbar.make(activity.findViewById(android.R.id.content)
                        , R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
            } else{
                Snackbar.make(activity.findViewById(android.R.id.content)
                        , "ERROR !", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
