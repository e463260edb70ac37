package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.ordertypeselector.controller.ChooseDeliveryController;
import com.fenviza.inrestoc.ordertypeselector.controller.IChooseDeliveryController;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.ordertypeselector.view.IChooseDeliveryUI;

/**
 * Order-type screen: hosts ChooseDeliveryBaseUI with a ChooseDeliveryController, which loads the
 * restaurant config that decides the order types shown.
 */
public class ChooseDeliveryTypeFragment extends Fragment {

    private View mBaseView;
    private IChooseDeliveryUI mChooseDeliveryUI;
    private IChooseDeliveryController mChooseDeliveryController;

    public static ChooseDeliveryTypeFragment newInstance() {
        return new ChooseDeliveryTypeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_choose_delivery_type, container, false);
        return mBaseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller is attached before onCreate, so the click listeners have the activity;
        // catering is set before onCreate too, which reads it.
        mChooseDeliveryUI = new ChooseDeliveryBaseUI();
        mChooseDeliveryController = new ChooseDeliveryController(getActivity(), mChooseDeliveryUI);
        mChooseDeliveryUI.attachController(mChooseDeliveryController, getActivity());
        mChooseDeliveryUI.setCateringEnabled(FenviZaConstant.isCateringEnabled);
        mChooseDeliveryUI.onCreate(mBaseView, this);
        mChooseDeliveryController.onCreate();
    }

    /**
     * Told that the outlet changed: the new outlet's config is loaded and decides the order types
     * shown.
     */
    public void updateB2CList() {
        if (mChooseDeliveryController != null) {
            mChooseDeliveryController.onCreate();
        }
    }
}
