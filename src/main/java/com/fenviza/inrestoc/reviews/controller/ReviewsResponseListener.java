package com.fenviza.inrestoc.reviews.controller;

import com.android.volley.Response;
import com.fenviza.inrestoc.common.FenviZaJSONParser;

import org.json.JSONArray;

/**
 * Parses one page of reviews and hands it to the controller.
 */
public class ReviewsResponseListener implements Response.Listener<JSONArray> {

    IReviewsController mController;

    public ReviewsResponseListener(ReviewsController controller) {
        this.mController = controller;
    }

    @Override
    public void onResponse(JSONArray response) {
        // A null body counts as an empty page.
        if (response != null) {
            mController.setData(FenviZaJSONParser.parseReviewsResponse(response));
        } else {
            mController.setData(null);
        }
    }
}
