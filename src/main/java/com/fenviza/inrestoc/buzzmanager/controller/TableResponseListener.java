/*
 * Parses the outlet's table list and passes the table names to the buzz controller, or a generic
 * error message when the parser gives null.
 */
package com.fenviza.inrestoc.buzzmanager.controller;

import com.android.volley.Response;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;

import org.json.JSONArray;

/**
 * Hands the outlet's table names to the controller.
 */
public class TableResponseListener implements Response.Listener<JSONArray> {

    /**
     * Held by its interface, though the constructor takes the concrete BuzzWaiterController.
     */
    private IBuzzWaiterController mController;

    public TableResponseListener(BuzzWaiterController controller) {
        mController = controller;
    }

    @Override
    public void onResponse(JSONArray response) {
        FenviZaJSONParser.TableListResult result = FenviZaJSONParser.parseTablesListResult(response);
        // The parser gives null when the response could not be read.
        if (result != null) {
            // The fetched flag is saved only after a successful parse, before the controller gets
            // the tables.
            FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.IS_TABLE_LIST_FETCHED, true);
            mController.notifyTableDataFromServer(result.mTables);
        } else {
            mController.setNetworkErrorMessage(FenviZaApplication.getInstance().getResources().getString(R.string.something_went_wrong));
        }
    }
}
