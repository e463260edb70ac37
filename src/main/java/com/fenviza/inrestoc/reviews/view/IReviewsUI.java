package com.fenviza.inrestoc.reviews.view;

import android.view.View;

import com.fenviza.inrestoc.fragments.ReviewsFragment;
import com.fenviza.inrestoc.reviews.controller.IReviewsController;
import com.fenviza.inrestoc.reviews.controller.Reviews;

import java.util.List;

/**
 * View of the reviews screen: the outlet header and the paged review list.
 */
public interface IReviewsUI {

    void onCreate(View view, ReviewsFragment reviewsFragment);

    void getReviews();

    void setSpinnerSelection();

    void updateB2CList();

    void setDataToListView(List<Reviews> reviewDetailsList);

    void attachController(IReviewsController iController);

    void showEmptyMessage();

    void dismissProgressbar();
}
