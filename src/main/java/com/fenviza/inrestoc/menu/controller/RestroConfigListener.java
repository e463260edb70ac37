/*
 * Handles the restaurant configuration reply. When the device is online, it parses the config and
 * replaces the billing_table rows on the database thread with the parsed billing entries. It then
 * marks billing as fetched and notifies whichever delivery or reservation controller it was built
 * with. When offline, it reports the problem to that controller.
 */
package com.fenviza.inrestoc.menu.controller;

import android.app.Activity;
import android.content.ContentValues;

import com.android.volley.Response;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.addreservation.controller.AddReservationController;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseThread;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.menu.view.Billing;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.ordertypeselector.controller.IChooseDeliveryController;
import com.payu.magicretry.Helpers.Util;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class RestroConfigListener implements Response.Listener<JSONObject> {
	Activity activity;
	IChooseDeliveryController deliveryController;
	AddReservationController reservationController;
	/**
	 * Passed through from MenuResponseListener and handed unchanged to the reservation controller.
	 */
	Map<String, ArrayList<Menu>> menuMap;

	public RestroConfigListener(Activity activity) {
		this.activity = activity;
	}

	public RestroConfigListener(Activity activity, IChooseDeliveryController deliveryController) {
		this.activity = activity;
		this.deliveryController = deliveryController;
	}

	public RestroConfigListener(Activity activity, AddReservationController reservationController, Map<String, ArrayList<Menu>> menuMap) {
		this.activity = activity;
		this.reservationController = reservationController;
		this.menuMap = menuMap;
	}

	@Override
	public void onResponse(JSONObject response) {

		// Connectivity is checked when the reply arrives; if the device is offline, the reply is
		// not parsed at all.
		if (Util.isNetworkAvailable(activity)) {
			FenviZaJSONParser.parseRestroConfig(response);
			final ArrayList<Billing> billingList = FenviZaJSONParser.parseBillingData(response);
			// A null or empty billing list leaves the stored table and the fetched flag unchanged.
			if (billingList != null && billingList.size() > 0) {
				DatabaseThread.execute(new Runnable() {
					@Override
					public void run() {
						// Deleting and inserting in one Runnable on the database thread means the
						// table ends up holding only this reply's entries.
						DatabaseWrapper.getInstance(activity).delete("billing_table", null, null);
						for (int i = 0; i < billingList.size(); i++) {
							ContentValues cv = new ContentValues();
							cv.put("vName", billingList.get(i).name);
							cv.put("iValue", Double.valueOf(billingList.get(i).value));
							DatabaseWrapper.getInstance(activity).insert("billing_table", cv);
						}
					}
				});

				// The flag is set as soon as the write is queued, which can be before the inserts
				// have finished.
				FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.IS_BILLING_DETAILS_FETCHED, true);
			}

			// let the delivery controller refresh its data
			if (deliveryController != null) {
				deliveryController.setData();
			}

			if (reservationController != null) {
				reservationController.setMenuList(menuMap);
			}
		} else {
			if (deliveryController != null) {
				deliveryController.setNetworkErrorMessage();
				// The return stops here, so a reservation controller is not also told when a
				// delivery controller is present.
				return;
			}
			if (reservationController != null) {
				reservationController.showNoInternetToast();
			}
		}
	}
}
