package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.buzzmanager.view.BuzzWaiterBaseUI;

/**
 * Buzz the waiter, or (argument "genie") the genie for a table: hosts BuzzWaiterBaseUI.
 */
public class BuzzWaiterFragment extends Fragment {

    private View mBaseView;

    public static BuzzWaiterFragment newInstance(boolean genie) {
        BuzzWaiterFragment fragment = new BuzzWaiterFragment();
        Bundle args = new Bundle();
        args.putBoolean("genie", genie);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_buzz, container, false);
        return mBaseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new BuzzWaiterBaseUI(mBaseView, getActivity(), getArguments().getBoolean("genie")).onCreate();
    }
}
