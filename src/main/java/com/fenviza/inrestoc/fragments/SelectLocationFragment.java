package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.ordertypeselector.controller.ISelectLocationController;
import com.fenviza.inrestoc.ordertypeselector.controller.SelectLocationController;
import com.fenviza.inrestoc.ordertypeselector.view.ISelectLocationUI;
import com.fenviza.inrestoc.ordertypeselector.view.SelectLocationBaseUI;

/**
 * Location screen: hosts SelectLocationBaseUI with a SelectLocationController. Its arguments carry
 * the order type as int "status": 2 home delivery, 3 pickup, 4 catering.
 */
public class SelectLocationFragment extends Fragment {

    private View mBaseView;
    private ISelectLocationUI mSelectLocationUI;
    private ISelectLocationController mSelectLocationController;

    public static SelectLocationFragment newInstance() {
        return new SelectLocationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_select_location, container, false);
        return mBaseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int status = 2;
        if (getArguments() != null) {
            status = getArguments().getInt("status", 2);
        }
        // The controller is attached before onCreate, because the city adapter is built with it.
        mSelectLocationUI = new SelectLocationBaseUI(status);
        mSelectLocationController = new SelectLocationController(getActivity(), mSelectLocationUI);
        mSelectLocationUI.attachController(mSelectLocationController, getActivity());
        mSelectLocationUI.onCreate(mBaseView, this);
        mSelectLocationController.onCreate();
    }

    /**
     * Opens the menu of the chosen outlet for the order type. The menu screen is built for
     * MenuBaseUI.status and MenuBaseUI.restId.
     */
    public void openMenu(int status, String restId) {
        MenuBaseUI.status = status;
        MenuBaseUI.restId = restId;
        ((HomeScreenActivity) getActivity()).fallBackToMenuFragment();
    }
}
