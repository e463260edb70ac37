/*
 * Fetches the restaurant's ordering windows for all days in one Volley JSON request, then parses
 * them into OrderTimeSlot entries. The result goes back to the owning OrderForLaterDialog through
 * onTimeSlotsFetched: true after parsing, false on any network error. The parsed list is then read
 * through getTimeSlot.
 */
package com.fenviza.inrestoc.preorder;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class PreOrderController {
	
	private Context mContext;
	private OrderForLaterDialog dialog;
	/**
	 * Stays null until a successful response has been parsed.
	 */
	private ArrayList<OrderTimeSlot> mTimeSlot;
	
	public PreOrderController(Context context, OrderForLaterDialog dlg) {
		mContext = context;
		dialog = dlg;
	}
	
	public void getDeliverySlotsFromServer() {
		
	    String url = FenviZaConstant.serverURL + "/public/widgets/getOrderingSlots?restId=" + FenviZaConstant.RestaurantID +
	    		"&day=all";
	    FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(url,
	    		null, new Response.Listener<JSONObject>() {

	               @Override
	               public void onResponse(JSONObject response) {
	                       
	               	// The list is stored before the dialog is told, so the dialog's getTimeSlot
	               	// call inside onTimeSlotsFetched sees the new data.
	               	mTimeSlot = FenviZaJSONParser.parseOrderingTimeSlots(response);
	               	dialog.onTimeSlotsFetched(true);
	               }
	           }, new  Response.ErrorListener() {
	               @Override
	               public void onErrorResponse(VolleyError error) {
	            	   // String.valueOf turns a null error message into "null" instead of failing.
	            	   Log.i("Preorder", String.valueOf(error.getMessage()));
	            	   dialog.onTimeSlotsFetched(false);
	               }
	           });
	    
	    // Queued on the shared request manager; one of the two listeners answers later, so
	    // getTimeSlot is null until then.
	    FenviZaNetworkReqManager.getInstance(mContext).sendRequest(request);
	}
	
	public ArrayList<OrderTimeSlot> getTimeSlot() {
		
		return mTimeSlot;
	}

}
