/*
 * Turns the menu JSON reply into an ordered map of category to items. For a menu controller, it
 * drops an empty RECOMMENDED category, places a sorted RECOMMENDED list first, and orders the
 * other categories by the rating of each category's first item. It then writes every list through
 * DatabaseUtils.addMenuToCart and hands the map to setMenuResponse. For a reservation controller,
 * it chains a restaurant config request and passes the parsed map to RestroConfigListener.
 */
package com.fenviza.inrestoc.menu.controller;

import android.app.Activity;

import com.android.volley.Response;
import com.fenviza.inrestoc.addreservation.controller.AddReservationController;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class MenuResponseListener implements Response.Listener<JSONObject> {
	/**
	 * Each constructor sets only one of menuController and reservationController, and that choice
	 * decides which branch of onResponse runs.
	 */
	IMenuController menuController;
	Activity activity;
	AddReservationController reservationController;

	public MenuResponseListener(Activity activity, MenuController menuController) {
		this.menuController = menuController;
		this.activity = activity;
	}

	public MenuResponseListener(Activity activity, AddReservationController reservationController) {
		this.activity = activity;
		this.reservationController = reservationController;
	}

	@Override
	public void onResponse(JSONObject response) {
		LinkedHashMap<String, ArrayList<Menu>> menuMap
				= FenviZaJSONParser.parseMenuResults(response.toString());

		if (null != menuController) {
			if (null != menuMap) {
				// The list reference is kept even if the key is removed, so it can be checked
				// again when the sorted map is built.
				ArrayList<Menu> recommendedList = menuMap.get("RECOMMENDED");
				if (recommendedList == null || recommendedList.isEmpty()) {
					menuMap.remove("RECOMMENDED");
				}
				// sort menu map based on category rating.
				LinkedHashMap<String, Integer> categoryRating = new LinkedHashMap<String, Integer>();
				for (String key : menuMap.keySet()) {
					// get the category rating value
					Integer value = menuMap.get(key).get(0).getCategoryRating();
					categoryRating.put(key, value);
				}
				/* sort the categories by their rating */
				Map<String, Integer> sortedCategories = FenviZaUtility.sortHashMapByValues(categoryRating);
				LinkedHashMap<String, ArrayList<Menu>> sortedMenuMap = new LinkedHashMap<>();

				if (recommendedList != null && !recommendedList.isEmpty()) {
					Collections.sort(recommendedList);
					// A non-empty RECOMMENDED list also appears in sortedCategories, but putting
					// it again in the loop keeps its first position, because a LinkedHashMap keeps
					// the original insertion order of an existing key.
					sortedMenuMap.put("RECOMMENDED", recommendedList);
				}
				for (String key : sortedCategories.keySet()) {
					 /*  key in menuMap is the category,
                     value is corresponding list of menu items
                      */
					sortedMenuMap.put(key, menuMap.get(key));
				}

				// The database writes run on the calling thread, once per category and before the
				// UI gets the map.
				DatabaseUtils dbUtils = new DatabaseUtils(activity, null);
				for (String key : sortedMenuMap.keySet()) {
					dbUtils.addMenuToCart(sortedMenuMap.get(key), false);
				}

				menuController.setMenuResponse(sortedMenuMap);
			} else {
				// A failed parse is still reported, so the UI receives null rather than waiting.
				menuController.setMenuResponse(null);
			}
		}

		if (reservationController != null) {
			// get the restaurant config from server
			String URL = FenviZaConstant.serverURL + "/client/getRestroConfig?restId=" + FenviZaConstant.RestaurantID;
			// Passes the parsed map, which is not sorted here, because the sorting branch above
			// runs only for a menu controller.
			FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(URL, null, new RestroConfigListener(activity, reservationController, menuMap), new MenuErrorListener(activity, reservationController));
			FenviZaNetworkReqManager.getInstance(activity).sendRequest(request);
		}
	}
}
