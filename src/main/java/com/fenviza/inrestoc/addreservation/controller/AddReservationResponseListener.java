package com.fenviza.inrestoc.addreservation.controller;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Handles the answer to a reservation add or duplicate check. The server answers with "status" 1
 * when the request went through (for a check: no duplicate reservation was found).
 */
public class AddReservationResponseListener implements Response.Listener<JSONObject> {

    private AddReservationController mController;
    private long mResDate;
    private int mCount;
    private boolean mIsDuplicateCheck;

    public AddReservationResponseListener(AddReservationController controller, long resDate, int count, boolean isDuplicateCheck) {
        mController = controller;
        mResDate = resDate;
        mCount = count;
        mIsDuplicateCheck = isDuplicateCheck;
    }

    @Override
    public void onResponse(JSONObject response) {
        boolean isSuccess = response.optInt("status") == 1;
        mController.displayThankyouMsg(isSuccess, mResDate, mCount, mIsDuplicateCheck);
    }
}
