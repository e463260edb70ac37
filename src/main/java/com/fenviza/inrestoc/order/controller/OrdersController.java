/*
 * Loads the customer's orders and passes results and errors between the network layer and the
 * orders screen. getDataFromServer reads the customer id from the local database on a background
 * thread, then sends a GET for that customer's orders from the main thread. OrderResponseListener
 * and OrderErrorListener both receive this controller, and the error listener calls
 * dismissProgress. updateOrderList and dismissProgress just forward to the IOrdersUI given at
 * construction.
 */
package com.fenviza.inrestoc.order.controller;

import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Request;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.order.view.IOrdersUI;
import com.fenviza.inrestoc.order.view.Order;

import java.util.ArrayList;

public class OrdersController implements IOrdersController {
    private FragmentActivity mActivity;
    private IOrdersUI miOrdersUI;

    public OrdersController(FragmentActivity activity, IOrdersUI orderUI) {
        mActivity = activity;
        miOrdersUI = orderUI;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void setNetworkErrorMessage() {
        Snackbar.make(mActivity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void getDataFromServer() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                return loadCustomerId();
            }

            //Reads the customer id (vID) from the local database
            protected String loadCustomerId() {
                String customerId = null;
                Cursor cursor = null;
                try {
                    DatabaseWrapper dbHelper = DatabaseWrapper.getInstance(mActivity);
                    cursor = dbHelper.query("customer_table", null, null, null, null);
                    // Only the first row is read; with an empty table or a SQL error the id stays
                    // null, and string concatenation then puts the text "null" into the request
                    // URL.
                    if (cursor != null && cursor.moveToFirst()) {
                        customerId = cursor.getString(cursor.getColumnIndex("vID"));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
                return customerId;
            }

            @Override
            protected void onPostExecute(String cusID) {
                requestOrders(cusID);
            }

            protected void requestOrders(String customerId) {
                String mURL =FenviZaConstant.serverURL+ "/client/getMyClientOrders?custId="+ customerId;
                // A null body with an explicit GET; the reply is parsed as a JSON array and is
                // never cached, as FenviZaJsonArrayRequest sets.
                FenviZaJsonArrayRequest jsonArrayRequest = new FenviZaJsonArrayRequest(Request.Method.GET, mURL, null,
                        new OrderResponseListener(OrdersController.this),
                        new OrderErrorListener(mActivity, OrdersController.this));
                //Asynchronously sends a request to the server
                FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(jsonArrayRequest);
            }

        }.execute();
    }

    @Override
    public void updateOrderList(ArrayList<Order> placedOrders, ArrayList<Order> pastOrders) {
        miOrdersUI.updateOrderList(placedOrders, pastOrders);
    }

    @Override
    public void dismissProgress() {
        miOrdersUI.dismiss();
    }

}
