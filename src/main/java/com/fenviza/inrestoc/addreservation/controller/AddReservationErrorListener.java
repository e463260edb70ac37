package com.fenviza.inrestoc.addreservation.controller;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed reservation add or duplicate check is shown as the no-internet response.
 */
public class AddReservationErrorListener implements Response.ErrorListener {

    private AddReservationController mController;

    public AddReservationErrorListener(AddReservationController controller) {
        mController = controller;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        mController.showNoInternetToast();
    }
}
