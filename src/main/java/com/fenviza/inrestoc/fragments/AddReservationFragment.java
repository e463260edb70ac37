package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.addreservation.view.AddReservationBaseUI;

/**
 * Reserve a table: hosts AddReservationBaseUI, which drives an AddReservationController.
 */
public class AddReservationFragment extends Fragment {

    private View mBaseView;

    public static AddReservationFragment newInstance() {
        return new AddReservationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_add_reservation, container, false);
        return mBaseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new AddReservationBaseUI(mBaseView, getActivity()).onCreate();
    }
}
