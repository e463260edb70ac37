package com.fenviza.inrestoc.ordertypeselector.controller;

/**
 * Controller of the order-type screen: loads the restaurant config that decides which order types
 * are offered.
 */
public interface IChooseDeliveryController {

    void onCreate();

    void setNetworkErrorMessage();

    void setData();
}
