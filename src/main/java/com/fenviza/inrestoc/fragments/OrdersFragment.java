/*
 * Hosts the my-orders screen. Once the activity exists, it builds an OrdersBaseUI and an
 * OrdersController over it, links them both ways, starts the controller, and then lets the UI
 * build itself on the inflated view with this fragment.
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.order.controller.IOrdersController;
import com.fenviza.inrestoc.order.controller.OrdersController;
import com.fenviza.inrestoc.order.view.IOrdersUI;
import com.fenviza.inrestoc.order.view.OrdersBaseUI;

/**
 * My orders screen: hosts OrdersBaseUI with its OrdersController.
 */
public class OrdersFragment extends Fragment {

    private View mBaseView;
    private IOrdersUI mOrdersUI;
    private IOrdersController mOrdersController;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, for
     * example after a configuration change.
     */
    public OrdersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_orders, container, false);
        return mBaseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mOrdersUI = new OrdersBaseUI();
        mOrdersController = new OrdersController(getActivity(), mOrdersUI);
        // The controller must be attached before onCreate, which starts the first fetch.
        mOrdersUI.attachController(mOrdersController);
        mOrdersController.onCreate();
        // onActivityCreated always follows onCreateView, so mBaseView is already inflated here.
        mOrdersUI.onCreate(mBaseView, this);
    }
}
