package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.futurereservation.view.FutureReservationBaseUI;

/**
 * Upcoming reservations: hosts FutureReservationBaseUI, which observes the
 * FutureReservationController's model while the screen is shown.
 */
public class FutureReservationFragment extends Fragment {

    private View mBaseView;
    private FutureReservationBaseUI mFutureReservationUI;

    public static FutureReservationFragment newInstance() {
        return new FutureReservationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_future_reservations, container, false);
        return mBaseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFutureReservationUI = new FutureReservationBaseUI();
        mFutureReservationUI.onCreate(mBaseView, getActivity());
    }

    @Override
    public void onDestroyView() {
        if (mFutureReservationUI != null) {
            mFutureReservationUI.onDestroy();
        }
        super.onDestroyView();
    }
}
