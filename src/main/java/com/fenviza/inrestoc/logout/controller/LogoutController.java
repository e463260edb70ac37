/*
 * Logs the user out from the home screen. handleLogout signs out of Facebook when a token exists
 * and sends a GET to the logout endpoint. On success, LogoutResponseListener calls unregisterGcm,
 * which passes this controller to the activity's unregisterGCM. displayLoginActivity wipes the
 * local database tables, cached preferences, in-memory category data and the saved server time on
 * an AsyncTask background thread. It then, on the main thread, dismisses the progress dialog,
 * opens the login screen and finishes the activity. showNoInternetToast and
 * dismissLogoutProgressDialog each close the dialog and show a snackbar.
 */
package com.fenviza.inrestoc.logout.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.android.volley.Request;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.util.IntentTools;

import org.json.JSONObject;

public class LogoutController implements ILogoutController {
    /**
     * This is the only state the controller holds; it serves as Context, view root and target of
     * every UI step.
     */
    private HomeScreenActivity mActivity;

    public LogoutController(HomeScreenActivity activity) {
        mActivity = activity;
    }

    /**
     * logs out of Facebook and hits the logout API
     */
    @Override
    public void handleLogout() {
        // Facebook logout
        if (AccessToken.getCurrentAccessToken() != null) {
            // LoginManager is only called when a Facebook token is present.
            LoginManager.getInstance().logOut();
        }

        // The body is empty and the request uses Request.Method.GET explicitly.
        JSONObject jsonObject = new JSONObject();

        String logoutURL = FenviZaConstant.serverURL + "/client/logout";
        FenviZaJsonObjectRequest jsonObjectRequest = new FenviZaJsonObjectRequest(
                Request.Method.GET, logoutURL, jsonObject, new LogoutResponseListener(this),
                new LogoutErrorListener(this));
        // Both listeners receive this controller, so they can only reach the ILogoutController
        // methods.
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(jsonObjectRequest);
    }

    @Override
    public void unregisterGcm() {
        mActivity.unregisterGCM(this);
    }

    @Override
    public void displayLoginActivity() {
        // Database and preference clearing run in doInBackground off the main thread, and the UI
        // steps wait for onPostExecute.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Dropping and then recreating the tables leaves them empty with their schema
                // still in place.
                clearDBFields();
                FenviZaApplication.getInstance().setSharedPreferenceItem(
                        "connect.sid", null);
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON,
                        null);
                FenviZaApplication.getInstance().setSharedPreferenceItem(
                        FenviZaConstant.B2C_CATEGORY_JSON, null);
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE,
                        null);

                // clear facebook username saved in sharedPrefs
                FenviZaApplication.getInstance().setSharedPreferenceItem("fbusername",
                        null);

                // clearing all delveriy details information
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.MDA_COST, null);
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE,
                        null);
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD,
                        null);
                // The delivery settings go back to 0 and false, not null, because they are stored
                // as int and boolean preferences.
                FenviZaApplication.getInstance().setSharedPreferenceInt("mdaApplyOn", 0);
                FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.MDA_CHECK,
                        false);
                FenviZaApplication.getInstance().setSharedPreferenceBoolean(
                        FenviZaConstant.DC_CHECK, false);

                FenviZaApplication.getInstance().setSharedPreferenceBoolean(
                        FenviZaConstant.IS_BILLING_DETAILS_FETCHED, false);
                FenviZaApplication.getInstance().setSharedPreferenceBoolean(
                        FenviZaConstant.IS_TABLE_LIST_FETCHED, false);
                FenviZaApplication.getInstance().setB2CCategoryData(null);
                FenviZaApplication.getInstance().setCategoryData(null);

                // Clear GCM Token on Logout
                mActivity.getSharedPreferences(FenviZaApplication.class.getSimpleName(), Context.MODE_PRIVATE)
                        .edit().putString(HomeScreenActivity.GCM_ID_KEY, "").commit();
                // reset the server time on logout
                FenviZaApplication.getInstance().saveServerTime(0L);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mActivity.dismissLogoutProgressDialog();
                // Finishing right after starting the login screen takes the home screen off the
                // back stack.
                IntentTools.startLoginScreen(mActivity);
                mActivity.finish();
            }
        }.execute();
    }

    private void clearDBFields() {
        // clear the tables after logout
        DatabaseWrapper.getInstance(mActivity).dropTables();
        DatabaseWrapper.getInstance(mActivity).createTables();
    }

    @Override
    public void showNoInternetToast() {
        // The snackbar is attached to android.R.id.content, so the activity's layout must still be
        // present.
        mActivity.dismissLogoutProgressDialog();
        Snackbar.make(mActivity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void dismissLogoutProgressDialog() {
        mActivity.dismissLogoutProgressDialog();
        // Besides closing the dialog, this also shows a long error snackbar.
        Snackbar.make(mActivity.findViewById(android.R.id.content), "Error in logging out!", Snackbar.LENGTH_LONG).show();
    }
}
