package com.fenviza.inrestoc.ordertypeselector.controller;

import com.fenviza.inrestoc.ordertypeselector.view.CityList;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller of the location screen: fetches the outlets with their cities and delivery areas and
 * derives the choices from them.
 */
public interface ISelectLocationController {

    void onCreate();

    void setData(ArrayList<CityList> cities);

    void setNetworkErrorMessage();

    void getDataFromServer();

    ArrayList<String> parseCities(List<CityList> cityLists);

    ArrayList<String> parseLocalities(String selectedCity);

    ArrayList<String> parseDeliveryOutlets(String selectedCity, String selectedArea);

    String getRestaurantId(String restName);

    String getCityTitle();

    void setCityTitle(String title);

    boolean isServerDataFetched();

    void setDataFetched(boolean flag);

    void checkForMDAAndDC(String deliveryAddress);
}
