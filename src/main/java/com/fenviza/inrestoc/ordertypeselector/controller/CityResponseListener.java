/*
 * Volley success handler for the locality request: it parses the JSON array into CityList entries
 * and passes them to the location controller.
 */
package com.fenviza.inrestoc.ordertypeselector.controller;

import android.app.Activity;

import com.android.volley.Response;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.ordertypeselector.view.CityList;
import com.payu.magicretry.Helpers.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class CityResponseListener implements Response.Listener<JSONArray> {

    Activity mActivity;
    ISelectLocationController mController;
    ArrayList<CityList> mCities = new ArrayList<CityList>();

    public CityResponseListener(Activity activity,ISelectLocationController selectLocationController) {
        this.mActivity = activity;
        this.mController = selectLocationController;
    }

    @Override
    public void onResponse(JSONArray response) {
        // Connectivity is checked when the response arrives. If no network is reported, the
        // response is dropped and the controller shows its connection error.
        if (Util.isNetworkAvailable(mActivity)){
            // A null array is ignored: no data is set, the fetched flag is left unchanged and the
            // progress bar stays open.
            if(response != null) {
                mCities = FenviZaJSONParser.parseCityList(response);
                mController.setData(mCities);
                // The flag is set after setData, so it becomes true only once the parsed entries
                // have been handed over.
                mController.setDataFetched(true);
            }
        }else {
            mController.setNetworkErrorMessage();
        }

    }
}
