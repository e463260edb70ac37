package com.fenviza.inrestoc.order.controller;

import com.fenviza.inrestoc.order.view.Order;

import java.util.ArrayList;

/**
 * Controller of the orders screen: fetches the customer's orders and hands them to the UI.
 */
public interface IOrdersController {

    void onCreate();

    void setNetworkErrorMessage();

    void getDataFromServer();

    void updateOrderList(ArrayList<Order> placedOrders, ArrayList<Order> pastOrders);

    void dismissProgress();

    /**
     * Told the code of the coupon picked in the coupon list.
     */
    interface OfferCallback {
        void onOfferChanged(String couponCode);
    }
}
