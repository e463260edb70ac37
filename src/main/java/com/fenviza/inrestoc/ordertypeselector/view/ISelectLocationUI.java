/*
 * Calls on the location screen's view: set-up with the fragment's view, the controller and the
 * activity, then loading, empty state and the outlet data that fills the city list.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenviza.inrestoc.fragments.SelectLocationFragment;
import com.fenviza.inrestoc.ordertypeselector.controller.ISelectLocationController;

import java.util.ArrayList;

/**
 * View of the location screen: city, locality and outlet lists.
 */
public interface ISelectLocationUI {

    void onCreate(View view, SelectLocationFragment fragment);

    void attachController(ISelectLocationController controller, FragmentActivity activity);

    void showEmptyMessage();

    void dismissProgressbar();

    void setDataToListView(ArrayList<CityList> cities);
}
