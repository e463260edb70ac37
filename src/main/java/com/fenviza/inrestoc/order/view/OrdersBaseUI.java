/*
 * Drives the orders screen: two RecyclerViews for current and previous orders, a pull-to-refresh
 * layout and a progress dialog. onCreate binds the views and builds both adapters, wires the
 * refresh gesture, then starts a fetch. Each fetch shows the dialog and, 2.5 seconds later, asks
 * the attached controller for data. updateOrderList takes the two order lists, attaches the
 * adapters, fills or hides each list and closes the dialog. attachController must run before
 * onCreate, because the adapters take the controller reference when they are built.
 */
package com.fenviza.inrestoc.order.view;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.OrdersFragment;
import com.fenviza.inrestoc.order.controller.IOrdersController;

import java.util.ArrayList;

public class OrdersBaseUI implements IOrdersUI {

    private OrdersFragment mOrdersFragment;
    private View mBaseView;
    private RecyclerView mCurrentOrdersList;
    private RecyclerView mPreviousOrdersList;
    private IOrdersController mIOrdersController;
    private OrderAdapter mCurrentOrderAdapter;
    private OrderAdapter mPreviousOrderAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Shared by every fetch; fetchOrders shows it and only dismiss closes it.
     */
    private ProgressDialog pLoading;

    @Override
    public void onCreate(View view, OrdersFragment ordersFragment) {

        mBaseView = view;
        mOrdersFragment = ordersFragment;
        initUI();
        initializeListener();
        fetchOrders();
    }

    private void initUI() {
        mCurrentOrdersList = (RecyclerView) mBaseView.findViewById(R.id.rv_order);
        mPreviousOrdersList = (RecyclerView) mBaseView.findViewById(R.id.rv_prev_order);
        pLoading = new ProgressDialog(mBaseView.getContext());
        pLoading.setMessage("Please wait while we fetch your orders...");

        // Nested scrolling is turned off so the lists do not handle scroll gestures apart from
        // their parent.
        mCurrentOrdersList.setNestedScrollingEnabled(false);
        mPreviousOrdersList.setNestedScrollingEnabled(false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) mBaseView.findViewById(R.id.order_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(mOrdersFragment.getActivity());
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(mOrdersFragment.getActivity());
        mCurrentOrdersList.setLayoutManager(layoutManager1);
        mPreviousOrdersList.setLayoutManager(layoutManager2);
        // Both adapters start on this same empty list instance and get their own items only when
        // updateOrderList calls setItems.
        ArrayList<Order> emptyOrders = new ArrayList<>();

        // The controller field is read here, so the adapters get null if attachController has not
        // been called yet.
        mCurrentOrderAdapter = new OrderAdapter(emptyOrders, mOrdersFragment, mIOrdersController);
        mPreviousOrderAdapter = new OrderAdapter(emptyOrders, mOrdersFragment, mIOrdersController);
    }

    private void initializeListener() {
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull gesture repeats the whole fetch, including the dialog and the 2.5
                        // second delay.
                        fetchOrders();
                    }
                }
        );


    }





    /*
        Interface method implementation
     */

    @Override
    public void attachController(IOrdersController iOrdersController) {
        mIOrdersController = iOrdersController;
    }

    @Override
    public void updateOrderList(ArrayList<Order> curr, ArrayList<Order> prev) {
        mSwipeRefreshLayout.setRefreshing(false);
        // The adapters are attached here rather than in initUI, so the lists have no adapter until
        // the first result arrives.
        mCurrentOrdersList.setAdapter(mCurrentOrderAdapter);
        mPreviousOrdersList.setAdapter(mPreviousOrderAdapter);
        mBaseView.findViewById(R.id.ordersView).setVisibility(View.VISIBLE);
        // A null or empty list hides its RecyclerView and shows the matching no-orders view, and
        // that adapter keeps its previous items.
        if (curr != null && curr.size() > 0) {
            mCurrentOrderAdapter.setItems(curr);
            mCurrentOrderAdapter.notifyDataSetChanged();
            mBaseView.findViewById(R.id.rv_order).setVisibility(View.VISIBLE);
            mBaseView.findViewById(R.id.no_curr_orders).setVisibility(View.GONE);
            // dismiss runs in every branch, so the dialog closes whatever the lists contain, and
            // the isShowing check makes the repeated calls harmless.
            dismiss();
        } else {
            dismiss();
            mBaseView.findViewById(R.id.rv_order).setVisibility(View.GONE);
            mBaseView.findViewById(R.id.no_curr_orders).setVisibility(View.VISIBLE);
        }
        if (prev != null && prev.size() > 0) {
            mPreviousOrderAdapter.setItems(prev);
            mPreviousOrderAdapter.notifyDataSetChanged();
            mBaseView.findViewById(R.id.rv_prev_order).setVisibility(View.VISIBLE);
            mBaseView.findViewById(R.id.no_prev_orders).setVisibility(View.GONE);
            dismiss();
        } else {
            dismiss();
            mBaseView.findViewById(R.id.rv_prev_order).setVisibility(View.GONE);
            mBaseView.findViewById(R.id.no_prev_orders).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Shows the loading dialog and asks the controller for the orders after a short delay
     */
    void fetchOrders() {
        // new Handler() binds to the calling thread's looper, so the controller call runs on that
        // thread after 2500 ms. The controller field is read when the runnable runs, not when it
        // is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIOrdersController.getDataFromServer();
            }
        }, 2500);
        // The dialog appears at once, before the delayed request is made.
        pLoading.show();
    }

    /**
     * Dismiss the Loading progress bar if it is shown
     */
    @Override
    public void dismiss() {
        if (pLoading.isShowing())
            pLoading.dismiss();
    }


}
