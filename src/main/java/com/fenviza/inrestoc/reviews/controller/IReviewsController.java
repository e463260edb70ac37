package com.fenviza.inrestoc.reviews.controller;

import android.content.Context;

import java.util.List;

/**
 * Controller of the reviews screen: fetches the reviews of the current outlet page by page.
 */
public interface IReviewsController {

    void onCreate();

    Context getContext();

    List<Reviews> getData();

    void setData(List<Reviews> data);

    void setNullToList();

    void getDataFromServer();
}
