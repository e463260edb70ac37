package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.reviews.controller.IReviewsController;
import com.fenviza.inrestoc.reviews.controller.ReviewsController;
import com.fenviza.inrestoc.reviews.view.IReviewsUI;
import com.fenviza.inrestoc.reviews.view.ReviewsBaseUI;

/**
 * Reviews screen: hosts ReviewsBaseUI with a ReviewsController, which loads the reviews of the
 * chosen outlet page by page.
 */
public class ReviewsFragment extends Fragment {

    private View mBaseView;
    private IReviewsUI mReviewsUI;
    private IReviewsController mReviewsController;

    public static ReviewsFragment newInstance() {
        return new ReviewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_reviews, container, false);
        return mBaseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ReviewsBaseUI reads the controller's context and data while it builds its views, so the
        // controller is attached first and starts loading last.
        mReviewsUI = new ReviewsBaseUI();
        mReviewsController = new ReviewsController(getActivity(), mReviewsUI);
        mReviewsUI.attachController(mReviewsController);
        mReviewsUI.onCreate(mBaseView, this);
        mReviewsController.onCreate();
    }

    /**
     * Told that the outlet changed: shows the new outlet and loads its reviews from the start.
     */
    public void updateB2CList() {
        if (mReviewsUI != null) {
            mReviewsUI.updateB2CList();
        }
    }
}
