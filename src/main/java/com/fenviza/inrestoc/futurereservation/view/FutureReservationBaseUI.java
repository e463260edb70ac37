/*
 * Builds the upcoming-reservations list over an ArrayAdapter, registers itself with the singleton
 * controller and calls its onCreate; onDestroy undoes both. Each row shows the date, time, guests
 * with status, pre-ordered dishes and a cancel button. The button's dialog passes the reservation
 * and a trimmed comment to handleDeleteItem. Controller messages arrive in update, which either
 * shows the progress dialog or closes it and then refills the list or shows an error or cancel
 * text.
 */
package com.fenviza.inrestoc.futurereservation.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.futurereservation.controller.FutureReservationController;
import com.fenviza.inrestoc.futurereservation.controller.IFutureReservationController;
import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The upcoming-reservations screen. Observes the controller's FutureReservationModel: 6500 the
 * list, 6501 an error, 6502 the cancel answer, 6503 cancelling in progress.
 */
public class FutureReservationBaseUI implements Observer {

    private View mBaseView;
    private FragmentActivity mActivity;
    private IFutureReservationController mController;
    /**
     * The adapter wraps this same list, so update changes its contents in place and then calls
     * notifyDataSetChanged. The field itself is never reassigned.
     */
    private final ArrayList<FutureReservationItem> mItems = new ArrayList<>();
    private ArrayAdapter<FutureReservationItem> mAdapter;
    private ProgressDialog mProgressDialog;

    public void onCreate(View baseView, FragmentActivity activity) {
        mBaseView = baseView;
        mActivity = activity;
        // getView is overridden because a row has several fields. A row from convertView is reused
        // when the ListView offers one.
        mAdapter = new ArrayAdapter<FutureReservationItem>(activity, R.layout.future_reservation_item, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.future_reservation_item, parent, false);
                bindRow(row, getItem(position));
                return row;
            }
        };
        ((ListView) mBaseView.findViewById(R.id.future_list)).setAdapter(mAdapter);
        mController = FutureReservationController.getInstance(activity);
        mController.addDataChangeObserver(this);
        mController.onCreate();
    }

    /**
     * Closes any open progress dialog, then detaches from the controller before its onDestroy, so
     * no later message reaches this UI.
     */
    public void onDestroy() {
        dismissProgress();
        mController.removeObserver(this);
        mController.onDestroy();
    }

    private void bindRow(View row, final FutureReservationItem item) {
        ((TextView) row.findViewById(R.id.future_date)).setText(item.getDateText());
        ((TextView) row.findViewById(R.id.future_time)).setText(item.getTimeText());
        // Status 1 shows as confirmed, 2 as waitlisted, and any other value as pending. The chosen
        // text is then formatted into the guest line together with the guest count.
        int status = item.getStatus() == 1 ? R.string.future_status_confirmed
                : item.getStatus() == 2 ? R.string.future_status_waitlisted : R.string.future_status_pending;
        ((TextView) row.findViewById(R.id.future_details)).setText(
                mActivity.getString(R.string.future_guests, item.getPax(), mActivity.getString(status)));
        StringBuilder menu = new StringBuilder();
        // Joins the dishes as "quantity x name" with ", " between them; for example, two soups and
        // one tea give "2 x Soup, 1 x Tea".
        for (FenviZaUtility.BriefMenu dish : item.getBriefMenu()) {
            menu.append(menu.length() > 0 ? ", " : "").append(dish.quantity).append(" x ").append(dish.itemName);
        }
        TextView preOrder = (TextView) row.findViewById(R.id.future_preorder);
        preOrder.setText(mActivity.getString(R.string.future_preordered, menu));
        // With no pre-ordered dishes the builder stays empty and the line is hidden.
        preOrder.setVisibility(menu.length() > 0 ? View.VISIBLE : View.GONE);
        // Rows are recycled, so the listener is set again on every bind and always refers to the
        // item now shown in this row.
        row.findViewById(R.id.future_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCancel(item);
            }
        });
    }

    private void confirmCancel(final FutureReservationItem item) {
        // The dialog view is inflated without a parent. Its comment field is read only when the
        // cancel is confirmed.
        final View content = LayoutInflater.from(mActivity).inflate(R.layout.future_cancel_dialog, null);
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.future_cancel_title)
                .setView(content)
                .setPositiveButton(R.string.future_cancel_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mController.handleDeleteItem(item, ((EditText) content.findViewById(R.id.future_cancel_comment))
                                .getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.future_keep, null)
                .show();
    }

    private void dismissProgress() {
        // Does nothing when no dialog was shown or it is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void update(Observable observable, Object data) {
        Message msg = (Message) data;
        // The cancelling dialog cannot be dismissed by the user because cancelable is false. It
        // stays up until a message of another kind arrives or onDestroy runs.
        if (msg.what == 6503) {
            mProgressDialog = ProgressDialog.show(mActivity, null, (String) msg.obj, true, false);
            return;
        }
        // Any other message ends both the cancelling progress and the first-load indicator.
        dismissProgress();
        mBaseView.findViewById(R.id.future_loading).setVisibility(View.GONE);
        TextView empty = (TextView) mBaseView.findViewById(R.id.future_empty);
        if (msg.what == 6500) {
            // The list is replaced as a whole, so a reservation no longer returned by the server
            // disappears here.
            mItems.clear();
            mItems.addAll((ArrayList<FutureReservationItem>) msg.obj);
            mAdapter.notifyDataSetChanged();
            // The empty text is reset to its default because an earlier error may have replaced
            // it.
            empty.setText(R.string.future_empty);
            empty.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (msg.what == 6501 && mItems.isEmpty()) {
            // Reached only while no reservations are listed. An error that arrives while items are
            // on screen only hides the progress and loading views.
            empty.setText((String) msg.obj);
            empty.setVisibility(View.VISIBLE);
        } else if (msg.what == 6502) {
            // The cancel answer is a short toast; the list itself changes only when a later list
            // message arrives.
            Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
        }
    }
}
