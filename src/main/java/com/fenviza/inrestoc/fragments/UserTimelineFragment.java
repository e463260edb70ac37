/*
 * Shows the timeline layout and ties a UserTimelineBaseUI to the shared controller from
 * UserTimelineController.getInstance for as long as the fragment's view exists. The UI is
 * registered as an observer before the controller's onCreate, and it is removed before the
 * controller's onDestroy in onDestroyView.
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.usertimeline.controller.IUserTimelineController;
import com.fenviza.inrestoc.usertimeline.controller.UserTimelineController;
import com.fenviza.inrestoc.usertimeline.view.UserTimelineBaseUI;

/**
 * Timeline screen: hosts UserTimelineBaseUI, which observes the UserTimelineController singleton
 * while its view lives.
 */
public class UserTimelineFragment extends Fragment {

    private IUserTimelineController mController;
    private UserTimelineBaseUI mUserTimelineUI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_timeline, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mController = UserTimelineController.getInstance(getActivity());
        mUserTimelineUI = new UserTimelineBaseUI(mController, getView());
        // The UI is registered first, so it is already observing when mController.onCreate() runs.
        mController.addDataChangeObserver(mUserTimelineUI);
        mController.onCreate();
    }

    @Override
    public void onDestroyView() {
        // The observer is detached before the controller's onDestroy and before the view goes
        // away, so later updates from the shared controller stop reaching this UI.
        mController.removeObserver(mUserTimelineUI);
        mController.onDestroy();
        super.onDestroyView();
    }
}
