/*
 * Fetches the customer's future reservations and cancels one of them, reporting every outcome to
 * observers through one FutureReservationModel. getDataFromServer reads the stored phone number
 * off the main thread, builds the request URL and passes a request to FenviZaNetworkReqManager.
 * notifyDataFromServer keeps a list and lets the model sort and publish it. Errors, the given
 * messages and progress all go out as model notifications, each with its own code. Observers must
 * be added with addDataChangeObserver before a call that notifies, because Observable does not
 * replay past updates.
 */
package com.fenviza.inrestoc.futurereservation.controller;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;
import com.fenviza.inrestoc.futurereservation.model.FutureReservationModel;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class FutureReservationController implements
		IFutureReservationController {

	/**
	 * Query prefix for the list fetch; the phone number is appended right after it, so it has to
	 * end with '='.
	 */
	private String API_GET_FUTURE_RESERVATIONS = "/admin/appfuturereservation?phoneno=";
	private String API_DELETE_RESERVATION = "/admin/removefromreservationlistext";

	private Context mContext;
	private FutureReservationModel mFutureReservationModel;
	private ArrayList<FutureReservationItem> mData;

	/**
	 * Shared by all callers of getInstance; through the controller it holds a reference to the
	 * last activity passed in.
	 */
	private static IFutureReservationController sInstance;

	public FutureReservationController(Context context) {
		this.mContext = context;
		this.mFutureReservationModel = new FutureReservationModel(mContext);
	}

	/**
	 * Lazily created singleton. It is made again when called with another activity, so the
	 * context kept is the latest caller's.
	 */
	public static IFutureReservationController getInstance(
			FragmentActivity activity) {
		// The check is by identity, so a different activity instance, even of the same class, gets
		// a new controller and a new model, and observers added to the old model do not carry
		// over.
		if (sInstance == null
				|| ((FutureReservationController) sInstance).mContext != activity) {
			sInstance = new FutureReservationController(activity);
		}
		return sInstance;
	}

	@Override
	public void onCreate() {
		getDataFromServer();
	}

	@Override
	public void getDataFromServer() {

		// The phone lookup and the request only start when a connection is reported; otherwise
		// observers get code 6501 at once.
		if (Utils.isInternetAvailable(mContext)) {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					// Runs off the main thread and reads vPhoneNumber from the first row of
					// customer_table. An empty table, a missing column or any exception gives
					// null, and the cursor is closed in every case.
					Cursor c = null;
					try {
						c = DatabaseWrapper.getInstance(mContext).query(
								"customer_table", null, null,
								null, null);
						if (c != null && c.moveToFirst()) {
							return c
									.getString(c
											.getColumnIndex("vPhoneNumber"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (c != null) {
							c.close();
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(String phoneNumber) {
					super.onPostExecute(phoneNumber);
					// Without a stored phone number there is nothing to ask for.
					if (phoneNumber == null) {
						setErrorResponse(mContext.getResources().getString(
								R.string.something_went_wrong));
						return;
					}

					// For example, phone 9876543210 gives serverURL +
					// "/admin/appfuturereservation?phoneno=9876543210&restId=" + RestaurantID +
					// "&src=3". The phone number is encoded.
					String url = FenviZaConstant.serverURL
							+ API_GET_FUTURE_RESERVATIONS + Uri.encode(phoneNumber)
							+ "&restId=" + FenviZaConstant.RestaurantID
							+ "&src=3";

					// Failures come back through FutureReservationErrorListener to
					// setErrorResponse on this controller.
					FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(
							url, null, new FutureReservationResponseListener(
									FutureReservationController.this, mContext),
							new FutureReservationErrorListener(
									FutureReservationController.this, mContext));
					FenviZaNetworkReqManager.getInstance(mContext)
							.sendRequest(request);
				}
			}.execute();
		} else {
			// there is no internet connection.
			setErrorResponse(mContext.getResources().getString(
					R.string.could_not_connect));
		}
	}

	@Override
	public void notifyDataFromServer(ArrayList<FutureReservationItem> dataList) {
		// This is the same list object the model sorts in place and sends to observers, so the
		// clear in onDestroy empties what observers were given.
		this.mData = dataList;
		mFutureReservationModel.sortData(dataList);
	}

	@Override
	public void handleDeleteItem(FutureReservationItem item, String comment) {

		// Observers get code 6503 with the progress text before the request is built, so it can be
		// shown while waiting.
		mFutureReservationModel.notifyObservers(
				6503,
				mContext.getResources().getString(
						R.string.cancelling_reservation));

		JSONObject json = new JSONObject();
		try {
			json.put("itemId", item.getId());
			json.put("restId", FenviZaConstant.RestaurantID);
			json.put("src", 3);
			// The cancel-source key depends on the item's status; a status other than 0, 1 or 2
			// sends none of these keys.
			if (item.getStatus() == 0) {
				json.put("rsrvPendCancelSrc", 3);
			} else if (item.getStatus() == 1) {
				json.put("rsrvCnfCancelSrc", 3);
			} else if (item.getStatus() == 2) {
				json.put("rsrvWaitCancelSrc", 3);
			}

			// Prefixes the comment with the device's 12-hour time. At 14:05, HOUR is 2, MINUTE 5
			// is padded to 05 and AM_PM is 1, giving '2:05 PM : ' plus the comment. At 00:07, HOUR
			// 0 becomes '12:07 AM'.
			Calendar cal = Calendar.getInstance();
			json.put(
					"guestcomment",
					(cal.get(Calendar.HOUR) == 0 ? "12" : cal
							.get(Calendar.HOUR))
							+ ":"
							+ (String.valueOf(cal.get(Calendar.MINUTE))
									.length() == 2 ? cal.get(Calendar.MINUTE)
									: "0" + cal.get(Calendar.MINUTE))
							+ " "
							+ (cal.get(Calendar.AM_PM) == 0 ? "AM" : "PM")
							+ " : " + comment);

		} catch (JSONException e) {
			// If a put fails, the request is still sent with the fields added before it.
			e.printStackTrace();
		}

		String url = FenviZaConstant.serverURL + API_DELETE_RESERVATION;
		FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(url,
				json, new DeleteReservationResponseListener(this, mContext),
				new FutureReservationErrorListener(this, mContext));
		FenviZaNetworkReqManager.getInstance(mContext).sendRequest(request);
	}

	@Override
	public void setErrorResponse(String message) {
		// Code 6501 carries a failure text; the error listener, the no-connection path and the
		// missing-phone path all end here.
		mFutureReservationModel.notifyObservers(
				6501,
				message);
	}

	@Override
	public void setCancelResponse(String message) {
		// Publishes code 6502 with the given message; nothing in this controller calls it itself.
		mFutureReservationModel.notifyObservers(
				6502,
				message);
	}

	@Override
	public void addDataChangeObserver(Observer obs) {
		mFutureReservationModel.addObserver(obs);
	}

	@Override
	public void removeObserver(Observer obs) {
		mFutureReservationModel.deleteObserver(obs);
	}

	@Override
	public void onDestroy() {
		// Null until the first list arrives, so the clear is skipped before then.
		if (mData != null) {
			mData.clear();
		}
	}

}
