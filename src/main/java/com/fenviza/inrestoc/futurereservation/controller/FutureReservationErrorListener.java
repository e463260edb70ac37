/*
 * Turns a failed network request into a text for the user. Known failure kinds map to string
 * resources; otherwise the cause's message or the error's own message is used. The text goes to
 * the controller's setErrorResponse, so observers get code 6501, and it is also shown in a short
 * Snackbar on the activity's content view.
 */
package com.fenviza.inrestoc.futurereservation.controller;

import android.content.Context;
import android.support.design.widget.Snackbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;

public class FutureReservationErrorListener implements Response.ErrorListener {

	private Context mContext;
	private FutureReservationController mFutureReservationController;

	public FutureReservationErrorListener(FutureReservationController controller,
			Context context) {
		mContext = context;
		mFutureReservationController = controller;
	}

	@Override
	public void onErrorResponse(VolleyError error) {

		String message = null;
		if (mContext != null && error != null) {

			// Order matters: a cause message containing 'failed to connect' also counts as a
			// connection failure, and this test runs before the timeout and auth checks, so it
			// wins over them.
			if (error instanceof NoConnectionError
					|| (error.getCause() != null
							&& error.getCause().getMessage() != null && error
							.getCause().getMessage()
							.contains("failed to connect"))) {
				message = mContext.getResources().getString(
						R.string.could_not_connect);
			} else if (error instanceof TimeoutError) {
				message = mContext.getResources().getString(
						R.string.time_out_error);
			}

			else if (error instanceof AuthFailureError) {
				message = mContext.getResources().getString(
						R.string.session_invalid_error);
			} else if (error.getCause() != null) {
				// The fallback prefers the cause's message over the error's own, and either of
				// them may be null.
				message = error.getCause().getMessage();
			} else {
				message = error.getMessage();
			}
			if (mFutureReservationController != null) {
				mFutureReservationController.setErrorResponse(message);
			}
			// The context must be a HomeScreenActivity; the cast throws for any other Context.
			Snackbar.make(
					((HomeScreenActivity) mContext)
							.findViewById(android.R.id.content), message,
					Snackbar.LENGTH_SHORT).show();
		}

		else {
			// Reached when the context or the error is null; the controller is not notified here,
			// and only a fixed text is shown.
			Snackbar.make(
					((HomeScreenActivity) mContext)
							.findViewById(android.R.id.content), "ERROR !", Snackbar.LENGTH_SHORT)
					.show();
		}

	}
}
