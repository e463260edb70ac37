/*
 * Inflates the profile layout, then, once the activity exists, builds the profile UI and its
 * controller, links each to the other and starts the UI. A picture chosen elsewhere reaches the UI
 * as a URI string through onActivityResult.
 */
package com.fenviza.inrestoc.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.userprofile.controller.UserProfileController;
import com.fenviza.inrestoc.userprofile.view.IUserProfileUI;
import com.fenviza.inrestoc.userprofile.view.UserProfileBaseUI;

/**
 * Profile screen (tag USER_PROFILE_TAG): hosts UserProfileBaseUI with its UserProfileController; the
 * picture HomeScreenActivity.onProfilePicClicked picks comes back through onActivityResult.
 */
public class UserProfileFragment extends Fragment {

    private IUserProfileUI mUserProfileUI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateView has returned the inflated layout, so getView() gives the view
        // the UI binds to. The UI and the controller both take the activity, which is why they are
        // built here.
        mUserProfileUI = new UserProfileBaseUI(getView(), getActivity());
        UserProfileController controller = new UserProfileController(getActivity());
        mUserProfileUI.setController(controller);
        // The UI and the controller are linked both ways before mUserProfileUI.onCreate() runs.
        controller.setUI(mUserProfileUI);
        mUserProfileUI.onCreate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or a result without a data URI, is ignored and the current picture
        // stays.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
            mUserProfileUI.setProfilePic(data.getData().toString());
    }
}
