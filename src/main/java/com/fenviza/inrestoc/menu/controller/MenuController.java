/*
 * Drives the menu screen: once a UI is set, onCreate hands the UI this controller and sends
 * independent network requests for the menu, the valid coupons and, in order mode, the user's
 * delivery addresses. The menu reply comes back through MenuResponseListener, which calls
 * setMenuResponse. That method stores the map and passes it to the UI, and getMenuMap returns the
 * stored map afterwards. Coupons are kept as raw JSON text in shared preferences, not in this
 * object. setUI must run before onCreate, because onCreate calls the UI without a null check.
 */
package com.fenviza.inrestoc.menu.controller;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseThread;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.deliveryaddress.controller.GetAddressResponseListener;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.menu.view.IMenuUI;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuController implements IMenuController {
	private IMenuUI mIMenuUI;
	private Activity mActivity;
	/**
	 * Stays null until setMenuResponse runs, and is set to null again when the reply could not be
	 * parsed, so callers of getMenuMap must handle null.
	 */
	private Map<String, ArrayList<Menu>> mMenu_map;

	/**
	 * Appended to FenviZaConstant.serverURL, and the restaurant id follows directly after the "=".
	 */
	private String COUPON_URL="/client/getValidCoupons?restId=";

	public MenuController(FragmentActivity activity) {
		mActivity = activity;
	}

	@Override
	public void setUI(IMenuUI menuUI) {
		mIMenuUI = menuUI;
	}

	@Override
	public void onCreate() {
		// The cast holds because the only constructor takes a FragmentActivity.
		mIMenuUI.attachController(MenuController.this,(FragmentActivity)mActivity);
		// The requests are queued one after another without waiting on each other, so their
		// replies can arrive in any order.
		getMenuFromServer();
		getCoupons();
		if (HomeScreenActivity.isOrder) {
			getDeliveryAddresses();
		}
	}

	private void getDeliveryAddresses() {
		// The customer table is read on the database thread, and the request is then posted back
		// to the main looper to be built and sent; the reply goes to GetAddressResponseListener.
		DatabaseThread.execute(new Runnable() {
			@Override
			public void run() {
				Cursor cursor = null;
				try {
					//select the username from the customer table
					cursor = DatabaseWrapper.getInstance(mActivity).query("customer_table", null, null, null, null);

					// Only the first row is used; a null cursor or an empty table means no address
					// request is sent.
					if (cursor != null && cursor.moveToFirst()) {
						// The name is copied into a string before the finally block closes the
						// cursor, so the posted Runnable never touches the cursor.
						final String userName = cursor.getString(cursor.getColumnIndex("vUserName"));
						new Handler(mActivity.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								String deliveryAddressesURL = FenviZaConstant.serverURL + "/client/getAddress";
								JSONObject jsonObject = new JSONObject();
                                try {
                                    // The unique id and the user name are joined with no separator
                                    // between them.
                                    jsonObject.put("mail", FenviZaConstant.RestaurantUniqueID + userName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
								FenviZaJsonObjectRequest addressRequest = new FenviZaJsonObjectRequest(Request.Method.POST, deliveryAddressesURL, jsonObject, new GetAddressResponseListener(mActivity), new MenuErrorListener(mActivity));
								//after getting user name run the volley request for get addresses API
								FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(addressRequest);
							}
						});
					}
				} catch (SQLException ex) {
					// A database error is only logged, and no address request follows.
					ex.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		});
	}

	private void getMenuFromServer() {
		String restroID;
		// In order mode the menu comes from MenuBaseUI.restId; otherwise from
		// FenviZaConstant.RestaurantID.
		if (HomeScreenActivity.isOrder)
			restroID = MenuBaseUI.restId;
		else
			restroID = FenviZaConstant.RestaurantID;

		// For example, restroID "12" gives serverURL + "/admin/getMenutItems?restId=12", and
		// catering mode appends "&catering=1".
		String GET_MENU_URL = FenviZaConstant.serverURL + "/admin/getMenutItems?restId=" + restroID;
		if (ChooseDeliveryBaseUI.isCatering) {
			GET_MENU_URL += "&catering=1";
		}

		// The response listener is given this controller so that a parsed reply reaches
		// setMenuResponse.
		FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(Request.Method.GET,
				GET_MENU_URL, null, new MenuResponseListener(mActivity, this),
				new MenuErrorListener(mActivity));

		FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(request);
	}

	private void getCoupons() {
		// Coupons always use FenviZaConstant.RestaurantID, even in order mode.
		String GET_COUPON_URL = FenviZaConstant.serverURL + COUPON_URL + FenviZaConstant.RestaurantID;

		FenviZaJsonArrayRequest couponRequest = new FenviZaJsonArrayRequest(GET_COUPON_URL, null,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// The whole array is stored as one string, and each successful reply
						// overwrites the previous one.
						FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE, response.toString());
					}
				},
				new Response.ErrorListener() {
					// Errors are ignored, so any coupon text stored earlier stays in place.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

		// Add the request to the RequestQueue.
		FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(couponRequest);
	}

	@Override
	public void setMenuResponse(Map<String, ArrayList<Menu>> map) {
		mMenu_map = map;
		// The map may be null here, and the UI receives it as it is.
		mIMenuUI.onCreate(mMenu_map);
	}

	@Override
	public Map<String, ArrayList<Menu>> getMenuMap() {
		return mMenu_map;
	}

	@Override
	public void setNetworkErrorMessage() {

	}

	@Override
	public void setErrorValues() {

	}

	@Override
	public void getDataFromServer() {

	}

	@Override
	public void notifyUI(ArrayList<UserTimeline> timeLineArray) {

	}
}
