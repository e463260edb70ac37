/*
 * One BuzzWaiterController is built for the chosen mode and reports through IBuzzWaiterUI or
 * IBuzzGenieUI. In genie mode onCreate also fetches the outlet's tables into a list, and a tapped
 * row becomes the table to buzz. The send button posts the trimmed comment with that table, or
 * "NA" for the waiter. showProgress disables sending while a request runs, and each callback ends
 * it through showMessage or setTablesData.
 */
package com.fenviza.inrestoc.buzzmanager.view;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.buzzmanager.controller.BuzzWaiterController;
import com.fenviza.inrestoc.buzzmanager.controller.IBuzzWaiterController;
import com.fenviza.inrestoc.buzzmanager.controller.ReservationAndTableListAdapter;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;

/**
 * The buzz screen: buzzes the waiter, or in genie mode the genie for a table picked from the
 * outlet's tables, with the customer's message.
 */
public class BuzzWaiterBaseUI implements IBuzzWaiterUI, IBuzzGenieUI {

    private View mBaseView;
    private FragmentActivity mActivity;
    /**
     * Fixed at construction; chooses the controller's UI interface and whether the table list is
     * used.
     */
    private boolean mIsGenie;
    private IBuzzWaiterController mController;
    private ReservationAndTableListAdapter mTablesAdapter;
    private RecyclerView mTablesView;
    /**
     * What selectItem returned for the last tapped row; null until a row is tapped, which blocks a
     * genie buzz.
     */
    private String mSelectedTable;

    public BuzzWaiterBaseUI(View baseView, FragmentActivity activity, boolean isGenie) {
        mBaseView = baseView;
        mActivity = activity;
        mIsGenie = isGenie;
    }

    public void onCreate() {
        // The casts choose the constructor, and so whether the controller reports through the
        // genie or the waiter interface.
        mController = mIsGenie ? new BuzzWaiterController(mActivity, (IBuzzGenieUI) this)
                : new BuzzWaiterController(mActivity, (IBuzzWaiterUI) this);
        mController.onCreate();
        mBaseView.findViewById(R.id.buzz_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBuzz();
            }
        });
        if (mIsGenie) {
            ((TextView) mBaseView.findViewById(R.id.buzz_title)).setText(R.string.buzz_genie_text);
            mTablesView = (RecyclerView) mBaseView.findViewById(R.id.buzz_tables);
            mTablesView.setLayoutManager(new LinearLayoutManager(mActivity));
            mTablesAdapter = new ReservationAndTableListAdapter(mActivity);
            mTablesAdapter.setIsRestaurant(false);
            mTablesView.setAdapter(mTablesAdapter);
            // The adapter's rows have no click handling of their own: a tapped row becomes the table.
            mTablesView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(final View row) {
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // NO_POSITION when the row no longer maps to an adapter item; such
                            // taps are ignored.
                            int position = mTablesView.getChildAdapterPosition(row);
                            if (position != RecyclerView.NO_POSITION) {
                                mSelectedTable = mTablesAdapter.selectItem(position);
                                // All rows are redrawn after the selection changes.
                                mTablesAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

                @Override
                public void onChildViewDetachedFromWindow(View row) {
                }
            });
            mTablesView.setVisibility(View.VISIBLE);
            // Send stays disabled until setTablesData or an error message ends the progress.
            showProgress(true);
            mController.getDataFromServer();
        }
    }

    private void sendBuzz() {
        Utils.hideSoftKeyboard(mBaseView);
        if (mIsGenie && mSelectedTable == null) {
            Toast.makeText(mActivity, R.string.buzz_pick_table, Toast.LENGTH_SHORT).show();
            return;
        }
        // Offline the controller only shows a toast, so nothing would end the progress.
        showProgress(Utils.isInternetAvailable(mActivity));
        // The previous result is hidden before the new request starts.
        mBaseView.findViewById(R.id.buzz_message).setVisibility(View.GONE);
        String comment = ((EditText) mBaseView.findViewById(R.id.buzz_comment)).getText().toString().trim();
        // The genie check above ensures mSelectedTable is set here in genie mode.
        mController.sendBuzzDataToServer(comment, mIsGenie ? mSelectedTable : "NA");
    }

    private void showProgress(boolean show) {
        mBaseView.findViewById(R.id.buzz_loading).setVisibility(show ? View.VISIBLE : View.GONE);
        mBaseView.findViewById(R.id.buzz_send).setEnabled(!show);
    }

    private void showMessage(String message) {
        showProgress(false);
        TextView messageView = (TextView) mBaseView.findViewById(R.id.buzz_message);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayResponseScreen() {
        ((EditText) mBaseView.findViewById(R.id.buzz_comment)).setText("");
        showMessage(mActivity.getString(R.string.buzz_waiter_sent));
    }

    @Override
    public void displayNotifiedMsg() {
        ((EditText) mBaseView.findViewById(R.id.buzz_comment)).setText("");
        showMessage(mActivity.getString(R.string.buzz_genie_sent));
    }

    @Override
    public void setNetworkErrorMessage(String errorMessage) {
        showMessage(errorMessage);
    }

    @Override
    public void setTablesData(ArrayList<String> tablesList) {
        // Ends the progress started in onCreate, which re-enables send.
        showProgress(false);
        mTablesAdapter.setData(tablesList);
    }
}
