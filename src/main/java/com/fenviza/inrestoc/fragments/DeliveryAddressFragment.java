package com.fenviza.inrestoc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.deliveryaddress.DeliveryAddressBuilder;
import com.fenviza.inrestoc.deliveryaddress.DeliveryAddressComponent;
import com.fenviza.inrestoc.deliveryaddress.DeliveryAddressInteractor;
import com.fenviza.inrestoc.deliveryaddress.data.Address;

/**
 * Hosts the add / edit / delete delivery-address screen. Arguments: "city" for a new address,
 * or "address" (an Address) to edit or delete a saved one.
 */
public class DeliveryAddressFragment extends Fragment {

    private DeliveryAddressInteractor mInteractor;

    public static DeliveryAddressFragment newInstance() {
        return new DeliveryAddressFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DeliveryAddressComponent component = (DeliveryAddressComponent) new DeliveryAddressBuilder()
                .build((HomeScreenActivity) getActivity());
        mInteractor = component.getInteractor();
        mInteractor.onAttach(getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInteractor.onCreate(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delivery_address, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is already in content_frame here, so the screen can look its widgets up
        // through the activity.
        mInteractor.onViewCreated(view, getArguments());
    }

    // Called by LocationEnabler with the geocoded current address (null when geocoding failed).
    public void onAddressReceived(Address address) {
        mInteractor.onAddressReceived(address);
    }
}
