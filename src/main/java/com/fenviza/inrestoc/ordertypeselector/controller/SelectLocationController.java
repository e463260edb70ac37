/*
 * Holds the locality data for the location picker and answers the picker's queries from it.
 * getDataFromServer empties the stored list and requests the localities endpoint.
 * CityResponseListener feeds the parsed entries to setData, which appends them and pushes them to
 * the UI after one second; CityErrorListener handles failures. The parse methods and
 * getRestaurantId derive city, area, outlet and ID choices from that data, and checkForMDAAndDC
 * writes the charges for a chosen address into shared preferences. onCreate must run first,
 * because it creates the list that getDataFromServer, setData and the lookups read.
 */
package com.fenviza.inrestoc.ordertypeselector.controller;

import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.ordertypeselector.view.CityList;
import com.fenviza.inrestoc.ordertypeselector.view.ISelectLocationUI;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class SelectLocationController implements ISelectLocationController {

  /**
   * Package-visible so CityErrorListener can close the progress bar through it.
   */
  ISelectLocationUI mUI;
    private FragmentActivity mActivity;
    /**
     * Entries from the server. Each fetch clears it and setData appends to it, so it holds
     * duplicates if setData runs twice for one fetch.
     */
    private ArrayList<CityList> mCities;
    /**
     * The response listener sets this after data arrives. onCreate skips the request while it is
     * true, but still replaces the list with an empty one.
     */
    public boolean isDatafetched = false;
    public String cityName;

    public SelectLocationController(FragmentActivity activity,ISelectLocationUI selectLocationUI) {
        this.mActivity = activity;
        this.mUI = selectLocationUI;
    }

    @Override
    public void onCreate() {
        mCities = new ArrayList<>();
        if(!isServerDataFetched()) {
            getDataFromServer();
        }
    }

    @Override
    public void setData(ArrayList<CityList> cities) {
        // When nothing new arrives, the empty message appears only if nothing is stored yet.
        // Otherwise the existing entries stay and only the progress bar closes.
        if (cities == null || cities.size() == 0) {
            if (mCities.size() == 0)
                mUI.showEmptyMessage();
            else
                mUI.dismissProgressbar();
            return;
        }
        mCities.addAll(cities);
        // The runnable passes the live list, so anything appended or cleared before the second is
        // up is what the UI receives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mUI.setDataToListView(mCities);
            }
        },1000);

    }

    @Override
    public void setNetworkErrorMessage() {
       mUI.dismissProgressbar();
        Snackbar.make(mActivity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void getDataFromServer() {
        mCities.clear();
        Log.e("Jordan", "getCityDataFromServer: " );
        String restId = FenviZaConstant.RestaurantID;
        // The restaurant ID goes in the path here. Both listeners are bound to this controller, so
        // they can reach setData, setDataFetched, setNetworkErrorMessage and the UI.
        String url = FenviZaConstant.serverURL + "/public/widgets/onlineOrdering/getLocalities/"+ restId  ;
        FenviZaJsonArrayRequest fenvizaJsonArrayrequest = new FenviZaJsonArrayRequest(url, null, new CityResponseListener(mActivity,this), new CityErrorListener(mActivity,this));
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(fenvizaJsonArrayrequest);
    }

    /**
     * Works on the given list, not the stored one. Entries without a city are skipped, and the
     * LinkedHashSet keeps the first occurrence of each name in order: [Pune, Goa, Pune] gives
     * [Pune, Goa].
     */
    @Override
    public ArrayList<String> parseCities(List<CityList> cityLists) {
        ArrayList<String> cities = new ArrayList<>();
        //LinkedHashSet this set is added to remove duplicates
        LinkedHashSet<String> hashSet = new LinkedHashSet<>();
        for (int i = 0; i < cityLists.size(); i++) {
            if (cityLists.get(i).restCity != null) {
                cities.add(cityLists.get(i).restCity);
            }
        }
        hashSet.addAll(cities);
        cities.clear();
        cities.addAll(hashSet);
        return cities;
    }

    /**
     * selectedCity must be non-null, because equals is called on it. Matching entries add their
     * non-null, non-empty addresses. A matching entry with no address list adds the no_localities
     * text and stops the whole scan. If no real address was added, the placeholder is added again
     * and the set merges the two copies, so a lone matching entry with null addresses yields just
     * [no_localities].
     */
    @Override
    public ArrayList<String> parseLocalities(String selectedCity) {
        ArrayList<String> area = new ArrayList<>();
        LinkedHashSet<String> hashSet = new LinkedHashSet<>();
        int j=0;
        if (mCities != null) {
            for (int i = 0; i < mCities.size(); i++) {
                if (selectedCity.equals(mCities.get(i).restCity)) {
                    if (mCities.get(i).deliveryAddresses == null) {
                        area.add(mActivity.getResources().getString(R.string.no_localities));
                        break;
                    } else {
                        for (int k = 0; k < mCities.get(i).deliveryAddresses.size(); k++) {
                            if (mCities.get(i).deliveryAddresses.get(k) != null
                                    && !mCities.get(i).deliveryAddresses.get(k)
                                    .equals("")) {
                                area.add(mCities.get(i).deliveryAddresses
                                        .get(k));
                                // j counts real addresses only, so the placeholder also appears
                                // when the matching entries held only empty strings.
                                j++;
                            }

                        }
                    }
                }
            }
        }
        if(j == 0) {
            area.add(mActivity.getResources()
                    .getString(R.string.no_localities));
        }
        hashSet.addAll(area);
        area.clear();
        area.addAll(hashSet);
        return area;
    }

    /**
     * With a null area, a matching entry's name is added once per address and then deduplicated.
     * With an area, the name is added only where one of its addresses equals that area. Entries
     * with a null address list never match, even with no area. j counts matches whether or not a
     * name was present, so the placeholder appears only when nothing matched. Example: city Pune,
     * outlet X, addresses [a, b] and a null area give [X, X], then [X].
     */
    @Override
    public ArrayList<String> parseDeliveryOutlets(String selectedCity, String selectedArea) {
        ArrayList<String> list = new ArrayList<>();
        LinkedHashSet<String> hashSet = new LinkedHashSet<>();
        int j=0;
        if (mCities != null) {
            for (int i = 0; i < mCities.size(); i++) {
                if (mCities.get(i).deliveryAddresses != null) {
                    for (int k = 0; k < mCities.get(i).deliveryAddresses.size(); k++) {
                        if (selectedArea == null) {
                            if (selectedCity.equals(mCities.get(i).restCity)) {
                                if (mCities.get(i).restName != null) {
                                    list.add(mCities.get(i).restName);
                                }
                                j++;
                            }
                        } else {
                            if (selectedCity.equals(mCities.get(i).restCity)
                                    && selectedArea.equals(mCities.get(i).deliveryAddresses
                                    .get(k))) {
                                if (mCities.get(i).restName != null) {
                                    list.add(mCities.get(i).restName);
                                }
                                j++;

                            }
                        }
                    }
                }
            }
        }
        if(j == 0) {
            list.add(mActivity.getResources()
                    .getString(R.string.no_delivery_outlets));
        }
        hashSet.addAll(list);
        list.clear();
        list.addAll(hashSet);
        return list;
    }

    /**
     * Scans every entry, so when names repeat the last match's ID wins. Returns null when nothing
     * matches. restName must be non-null.
     */
    @Override
    public String getRestaurantId(String restName) {
        String restId = null;
        if (mCities != null) {
            for (int i = 0; i < mCities.size(); i++) {
                if (restName.equals(mCities.get(i).restName)) {
                    restId = mCities.get(i).restId;
                }
            }
        }
        return restId;
    }

    /**
     * Returns the title from setCityTitle, or null until that has run.
     */
    @Override
    public String getCityTitle() {
        return cityName;
    }

    @Override
    public void setCityTitle(String title) {
         cityName = title;
    }

    @Override
    public boolean isServerDataFetched() {
        return isDatafetched;
    }

    @Override
    public void setDataFetched(boolean flag) {
        isDatafetched =flag;
    }

    /**
     * deliveryAddress must be non-null. deliveryGroups is read at the same index j as the matched
     * address, so it must line up with deliveryAddresses and be at least as long. The break leaves
     * only the address loop, so later entries with the same address still overwrite the
     * preferences and the last match wins.
     */
    @Override
    public void checkForMDAAndDC(String deliveryAddress) {
        ArrayList<String> list = new ArrayList<>();
        if (mCities != null) {
            for (int i = 0; i < mCities.size(); i++) {
                list = mCities.get(i).deliveryAddresses;
                for (int j = 0; list != null && j < list.size(); j++) {
                    if (deliveryAddress.equals(list.get(j))) {
                        // Amounts are stored as strings in the app's decimal pattern.
                        DecimalFormat decimalformat = new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT);
                        /*mda*/
                        if (mCities.get(i).mdaCheck == true) {
                            FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.MDA_COST, decimalformat.format(mCities.get(i).deliveryGroups.get(j).mda));
                            FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.MDA_CHECK, true);
                        } else {
                            // When the check is off, the cost is written as null and the flag as
                            // false, so the preferences reflect this address rather than an
                            // earlier one.
                            FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.MDA_COST, null);
                            FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.MDA_CHECK, false);
                        }
                        /*dcharge and threshold*/
                        if (mCities.get(i).dcCheck == true) {
                            FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE, decimalformat.format(mCities.get(i).deliveryGroups.get(j).dCharge));
                            FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD, decimalformat.format(mCities.get(i).deliveryGroups.get(j).dThreshold));
                            FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.DC_CHECK, true);
                        } else {
                            // Charge and threshold are cleared together with the flag, matching
                            // the minimum-amount branch above.
                            FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE, null);
                            FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD, null);
                            FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.DC_CHECK, false);
                        }
                    break;
                    }
                }
            }
        }
    }
}
