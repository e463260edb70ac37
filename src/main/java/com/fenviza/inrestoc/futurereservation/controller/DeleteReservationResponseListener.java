package com.fenviza.inrestoc.futurereservation.controller;

import android.content.Context;

import com.android.volley.Response;
import com.fenviza.inrestoc.R;

import org.json.JSONObject;

/**
 * Tells observers the reservation was cancelled, then fetches the list again so it no longer
 * shows as upcoming.
 */
public class DeleteReservationResponseListener implements Response.Listener<JSONObject> {

	private FutureReservationController mFutureReservationController;
	private Context mContext;

	public DeleteReservationResponseListener(FutureReservationController controller,
			Context context) {
		mFutureReservationController = controller;
		mContext = context;
	}

	@Override
	public void onResponse(JSONObject response) {
		mFutureReservationController.setCancelResponse(mContext.getResources()
				.getString(R.string.reservation_cancelled));
		mFutureReservationController.getDataFromServer();
	}
}
