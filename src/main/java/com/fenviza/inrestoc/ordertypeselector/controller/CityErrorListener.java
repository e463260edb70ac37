/*
 * Volley error handler for the locality request: it closes the location UI's progress bar through
 * the controller's package-visible UI field, then shows a snackbar.
 */
package com.fenviza.inrestoc.ordertypeselector.controller;

import android.app.Activity;
import android.support.design.widget.Snackbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;

public class CityErrorListener implements Response.ErrorListener{

    Activity mActivity;
    private SelectLocationController mController;

    public CityErrorListener(Activity activity, SelectLocationController controller) {
        this.mActivity = activity;
        this.mController = controller;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        mController.mUI.dismissProgressbar();
        // Only a cause whose message contains "failed to connect" gets the could-not-connect text.
        // Any other error, including one with no cause or no message, gets a generic "ERROR !"
        // snackbar.
        if ( mActivity != null  && volleyError.getCause() != null && volleyError.getCause().getMessage() != null &&  volleyError.getCause().getMessage().contains("failed to connect")){
            Snackbar.make(mActivity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();

        }else {
            Snackbar.make(mActivity.findViewById(android.R.id.content), "ERROR !", Snackbar.LENGTH_SHORT).show();
        }
    }
}
