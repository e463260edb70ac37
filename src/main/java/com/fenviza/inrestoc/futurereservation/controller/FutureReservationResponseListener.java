package com.fenviza.inrestoc.futurereservation.controller;

import android.content.Context;

import com.android.volley.Response;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Passes the upcoming reservations to the controller, which sorts them and notifies observers.
 */
public class FutureReservationResponseListener implements Response.Listener<JSONObject> {

	private FutureReservationController mFutureReservationController;
	private Context mContext;

	public FutureReservationResponseListener(FutureReservationController controller,
			Context context) {
		mFutureReservationController = controller;
		mContext = context;
	}

	@Override
	public void onResponse(JSONObject response) {
		ArrayList<FutureReservationItem> items = FenviZaJSONParser
				.parseFutureReservationResponse(response);
		// The parser gives null when the response could not be read.
		if (items != null) {
			mFutureReservationController.notifyDataFromServer(items);
		} else {
			mFutureReservationController.setErrorResponse(mContext.getResources()
					.getString(R.string.something_went_wrong));
		}
	}
}
