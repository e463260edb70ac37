/*
 * Drives the buzz-a-waiter screens. One constructor serves the waiter UI and the other the genie
 * UI, and only the chosen one is set. onCreate loads the customer's phone number, name and email
 * on the database thread. sendBuzzDataToServer later posts them as JSON, together with a comment
 * and a table or place choice. The response and error listeners then call displayThankyouMsg or
 * setNetworkErrorMessage, which forward to whichever UI is set. getDataFromServer requests the
 * table list for the genie UI.
 */
package com.fenviza.inrestoc.buzzmanager.controller;

import android.database.Cursor;
import android.database.SQLException;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.buzzmanager.view.IBuzzGenieUI;
import com.fenviza.inrestoc.buzzmanager.view.IBuzzWaiterUI;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseThread;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BuzzWaiterController implements IBuzzWaiterController {

    private FragmentActivity mActivity;
    private IBuzzWaiterUI miBuzzWaiterUI;
    private IBuzzGenieUI miBuzzGenieUI;
    /**
     * Path appended to serverURL; the restaurant id goes in the restoUqId query parameter.
     */
    private static String API_GET_ALL_TABLES = "/admin/alltablesforb2c";
    // Written on the database thread and read on the main thread.
    private volatile String mPhoneNumber;
    private volatile String username;
    private volatile String email;

    public BuzzWaiterController(FragmentActivity activity, IBuzzWaiterUI ibuzzWaiterUI) {
        mActivity = activity;
        miBuzzWaiterUI = ibuzzWaiterUI;
    }

    public BuzzWaiterController(FragmentActivity activity, IBuzzGenieUI ibuzzGenieUI) {
        mActivity = activity;
        miBuzzGenieUI = ibuzzGenieUI;
    }

    @Override
    public void onCreate() {
        setValuesFromDB();
    }

    /**
     * Reads only the first row of customer_table; with no row the three fields stay null. Runs off
     * the main thread, and an SQLException is logged rather than passed on.
     */
    private void setValuesFromDB() {
        DatabaseThread.execute(new Runnable() {

            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = DatabaseWrapper.getInstance(mActivity).query("customer_table", null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        mPhoneNumber = cursor.getString(cursor.getColumnIndex("vPhoneNumber"));
                        username = cursor.getString(cursor.getColumnIndex("vCustomerName"));
                        email = cursor.getString(cursor.getColumnIndex("vUserName"));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the cursor on every path, including after an exception.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    @Override
    public void setNetworkErrorMessage() {
        Toast.makeText(mActivity, R.string.could_not_connect, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getDataFromServer() {
        // Cleared before any request, so the flag is false whether the fetch later succeeds,
        // fails, or never starts because there is no connection.
        FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.IS_TABLE_LIST_FETCHED, false);
        if (Utils.isInternetAvailable(mActivity)) {
            String url = FenviZaConstant.serverURL + API_GET_ALL_TABLES + "?restoUqId=" + FenviZaConstant.RestaurantID;
            // Errors from this request reach only the genie UI, through the listener's UI
            // constructor, not through this controller.
            FenviZaJsonArrayRequest req = new FenviZaJsonArrayRequest(url, null,
                    new TableResponseListener(this),
                    new BuzzWaiterErrorListener(mActivity, miBuzzGenieUI));

            FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(req);
        } else {
            Toast.makeText(mActivity, R.string.could_not_connect, Toast.LENGTH_SHORT).show();
            // When offline, shows a toast and also passes the same message to the genie UI.
            miBuzzGenieUI.setNetworkErrorMessage(mActivity.getResources().getString(R.string.could_not_connect));
        }
    }

    @Override
    public void sendBuzzDataToServer(String comment, String tableName) {
        if (Utils.isInternetAvailable(mActivity)) {
            String url = FenviZaConstant.serverURL + "/admin/buzzwaiter_new";
            // If the database load from onCreate has not finished, the customer fields are still
            // null; org.json's put with a null value leaves that key out.
            JSONObject js = new JSONObject();
            try {
                js.put("phoneno", mPhoneNumber);
                js.put("name", username);
                js.put("email", email);
                js.put("src", 1);
                js.put("restId", FenviZaConstant.RestaurantID);
                js.put("comment", comment);
                FenviZaJSONParser.B2CconfigResults results = FenviZaApplication.getInstance().getB2cCategoryResult();

                // A table name of NA means no table, so the manager numbers come from mngNums.
                // Otherwise the table name is sent and genieMngNums is used. Both lists are
                // indexed by placeSpinner, which must already hold a valid position. For example,
                // tableName T4 with placeSpinner 2 sends tablename T4 and entry 2 of genieMngNums.
                if (tableName.equals("NA")) {
                    if (results != null && results.mngNums != null)
                        js.put("b2cappmgrnums", results.mngNums.get(FenviZaApplication.placeSpinner));

                } else {
                    js.put("tablename", tableName);
                    if (results != null && results.genieMngNums != null)
                        js.put("b2cappmgrnums", results.genieMngNums.get(FenviZaApplication.placeSpinner));
                }

            } catch (JSONException e) {
                // A JSONException only stops filling the body; the request is still sent with the
                // keys put so far.
                e.printStackTrace();
            }

            // Both listeners get this controller, so a success shows the thank-you screen and an
            // error reaches whichever UI is set.
            FenviZaJsonObjectRequest jsonRequest = new FenviZaJsonObjectRequest(url, js, new BuzzWaiterResponseListener(mActivity, this), new BuzzWaiterErrorListener(mActivity, this));
            FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(jsonRequest);

        } else {
            Toast.makeText(mActivity, R.string.could_not_connect, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void displayThankyouMsg() {
        // Each UI is null-checked because only one constructor's UI is set.
        if (miBuzzWaiterUI != null) {
            miBuzzWaiterUI.displayResponseScreen();
        }
        if (miBuzzGenieUI != null) {
            miBuzzGenieUI.displayNotifiedMsg();
        }
    }

    @Override
    public void notifyTableDataFromServer(ArrayList<String> tablesList) {
        miBuzzGenieUI.setTablesData(tablesList);
    }

    @Override
    public void setNetworkErrorMessage(String errorMessage) {
        if (miBuzzWaiterUI != null) {
            miBuzzWaiterUI.setNetworkErrorMessage(errorMessage);
        }
        if (miBuzzGenieUI != null) {
            miBuzzGenieUI.setNetworkErrorMessage(errorMessage);
        }
    }

}
