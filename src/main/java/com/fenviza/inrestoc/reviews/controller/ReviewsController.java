/*
 * Fetches reviews page by page from the server and collects them for the reviews screen. onCreate
 * must run first, since it creates the list whose size becomes the skip offset of every request.
 * Each later getDataFromServer call asks for the rows after those already held. Incoming pages are
 * appended, and the whole list is pushed to the IReviewsUI view.
 */
package com.fenviza.inrestoc.reviews.controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.reviews.view.IReviewsUI;

import java.util.ArrayList;
import java.util.List;

public class ReviewsController implements IReviewsController
{
    private Activity mActivity;
    private List<Reviews> mReviews;
    IReviewsUI reviewsUi;

    public ReviewsController(Activity activity, IReviewsUI view)
    {
        this.mActivity = activity;
        this.reviewsUi = view;
    }

    @Override
    public void onCreate()
    {
        mReviews = new ArrayList<>();
        getDataFromServer();
    }

    @Override
    public Context getContext()
    {
        return mActivity;
    }

    @Override
    public List<Reviews> getData()
    {
        return mReviews;
    }

    @Override
    public void setData(List<Reviews> data)
    {
        // An empty or null page has two meanings. If no reviews are held yet, nothing exists and
        // the empty message is shown. Otherwise the end of the list was reached and only the
        // progress bar is dismissed.
        if(data == null || data.size() == 0)
        {
            if(mReviews.size() == 0)
                reviewsUi.showEmptyMessage();
            else
                reviewsUi.dismissProgressbar();
            return;
        }
        mReviews.addAll(data);
        reviewsUi.setDataToListView(mReviews);
    }

    @Override
    public void setNullToList()
    {
        // A fresh list restarts paging, so the next request is sent with skip=0.
        mReviews = new ArrayList<>();
    }

    @Override
    public void getDataFromServer()
    {
        Log.e("Jordan", "getDataFromServer: ");
        // For example, with 20 reviews held the URL ends in "&skip=20".
        String url = FenviZaConstant.serverURL + "/admin/" + "feedbacklistbyratingdatelimit?resId=" + FenviZaConstant.RestaurantID+"&skip="+mReviews.size();
        // The response listener is handed this controller. Errors go to ReviewsErrorListener,
        // which shows a Snackbar on the activity.
        FenviZaJsonArrayRequest request = new FenviZaJsonArrayRequest(Request.Method.GET,
                                               url, null, new ReviewsResponseListener(this), new ReviewsErrorListener(mActivity));

        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(request);
    }
}
