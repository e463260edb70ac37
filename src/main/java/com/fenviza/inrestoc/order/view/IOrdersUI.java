package com.fenviza.inrestoc.order.view;

import android.view.View;

import com.fenviza.inrestoc.fragments.OrdersFragment;
import com.fenviza.inrestoc.order.controller.IOrdersController;

import java.util.ArrayList;

/**
 * The orders screen as the controller sees it. attachController must be called before onCreate.
 */
public interface IOrdersUI {

    void onCreate(View view, OrdersFragment ordersFragment);

    void attachController(IOrdersController iOrdersController);

    void updateOrderList(ArrayList<Order> currentOrders, ArrayList<Order> previousOrders);

    void dismiss();
}
