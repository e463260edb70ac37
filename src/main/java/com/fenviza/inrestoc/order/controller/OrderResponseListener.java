package com.fenviza.inrestoc.order.controller;

import com.android.volley.Response;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.order.view.Order;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Parses the customer's orders and splits them into current (processing, preparing, dispatched)
 * and previous (delivered, cancelled) orders for the controller.
 */
public class OrderResponseListener implements Response.Listener<JSONArray> {
    private IOrdersController mController;

    public OrderResponseListener(IOrdersController controller) {
        mController = controller;
    }

    @Override
    public void onResponse(JSONArray response) {
        ArrayList<Order> orders = FenviZaJSONParser.parseOrderResponse(response);
        ArrayList<Order> currentOrders = new ArrayList<>();
        ArrayList<Order> previousOrders = new ArrayList<>();
        for (Order order : orders) {
            // Status 3 is delivered and 4 is cancelled; 0 to 2 are still in progress.
            if (order.getStatus() == 3 || order.getStatus() == 4)
                previousOrders.add(order);
            else
                currentOrders.add(order);
        }
        mController.updateOrderList(currentOrders, previousOrders);
    }
}
