package com.fenviza.inrestoc.addreservation.controller;

import com.android.volley.Response;
import com.fenviza.inrestoc.common.FenviZaJSONParser;

import java.util.Map;

import org.json.JSONArray;

/**
 * Hands the covers booked per slot time ("0730" -> covers) to the controller.
 */
public class BookingSlotResponseListener implements Response.Listener<JSONArray> {

    private AddReservationController mController;
    private boolean mIsFinalCheck;

    public BookingSlotResponseListener(AddReservationController controller, boolean isFinalCheck) {
        mController = controller;
        mIsFinalCheck = isFinalCheck;
    }

    @Override
    public void onResponse(JSONArray response) {
        Map<String, Integer> bookingSlotMap = FenviZaJSONParser.parseBookingSlots(response);
        // A response that could not be parsed is reported like a failed request.
        if (bookingSlotMap != null) {
            mController.setBookingSlotResponse(bookingSlotMap, mIsFinalCheck);
        } else {
            mController.showNoInternetToast();
        }
    }
}
