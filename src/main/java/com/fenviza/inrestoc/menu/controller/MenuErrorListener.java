/*
 * Shows a failure message for a Volley request. If it was built with a reservation controller, it
 * leaves the message to that controller's no-internet toast. Otherwise it shows a snackbar on the
 * activity's content view. For errors that are not connection failures, it also hides the menu
 * spinner and sets the progress text.
 */
package com.fenviza.inrestoc.menu.controller;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.addreservation.controller.AddReservationController;

public class MenuErrorListener implements Response.ErrorListener {
	Activity activity;
	/**
	 * Null when the one-argument constructor is used.
	 */
	AddReservationController reservationController;

	public MenuErrorListener(Activity activity) {
		this.activity = activity;
	}

	public MenuErrorListener(Activity mActivity, AddReservationController addReservationController) {
		this.activity = mActivity;
		this.reservationController = addReservationController;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (reservationController != null) {
			reservationController.showNoInternetToast();
		} else {
			// A connection failure is recognised only by the text "failed to connect" in the
			// message of the error's cause.
			if (activity != null && error.getCause() != null
					&& error.getCause().getMessage() != null && error.getCause().getMessage().contains("failed to connect")) {
				Snackbar.make(activity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
				// The return skips the progress-bar update below, so a connection failure leaves
				// the spinner showing.
				return;
			} else {
				Snackbar.make(activity.findViewById(android.R.id.content), "Could not fetch menu !", Snackbar.LENGTH_SHORT).show();
			}
			if (activity != null) {
				LinearLayout ll = (LinearLayout) activity.findViewById(R.id.menu_progressBar);
				// The progress layout may be absent from the current screen, and in that case
				// nothing more changes.
				if (null != ll) {
					ll.findViewById(R.id.menu_pb).setVisibility(View.GONE);
					TextView progressText = (TextView) ll.findViewById(R.id.menu_pb_txt);
					progressText.setText(R.string.could_not_connect);
				}
			}
		}
	}
}
