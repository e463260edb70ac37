/*
 * Loads a user's timeline. It reads the stored phone number from the local customer table on a
 * background thread, then sends a JSON request whose listeners are given this controller. The full
 * list passed to notifyDataFromServer is kept and sorted by the model, and filterData later sorts
 * a subset of that kept list. Errors from any step reach observers through the model under code
 * 5501. Observers register and unregister through this controller.
 */
package com.fenviza.inrestoc.usertimeline.controller;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;
import com.fenviza.inrestoc.usertimeline.model.UserTimelineModel;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;
import java.util.Observer;

public class UserTimelineController implements IUserTimelineController {

    private String API_GET_USER_TIMELINE = "/admin/Appusertimelinewithfb?phoneno=";
    private Context mContext;
    private static IUserTimelineController sInstance;
    private UserTimelineModel mUserTimelineModel;
    /**
     * Holds the unfiltered list from the last server response; filterData reads it and onDestroy
     * empties it.
     */
    private ArrayList<UserTimeline> mData;

    public UserTimelineController(Context context) {
        mContext = context;
        mUserTimelineModel = new UserTimelineModel(context);
    }

    /**
     * This is a lazy singleton. It is made again when called with another activity, so the context
     * kept is the latest caller's.
     */
    public static IUserTimelineController getInstance(FragmentActivity context) {
        if(sInstance == null || ((UserTimelineController) sInstance).mContext != context)
            sInstance = new UserTimelineController(context);
        return (sInstance);
    }

    @Override
    public void onCreate() {
        getDataFromServer();
    }

    @Override
    public void getDataFromServer() {
        // With no connection, no task starts and observers get the could-not-connect message at
        // once.
        if(Utils.isInternetAvailable(mContext)) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    // The database query runs here, off the main thread. A null result means there
                    // was no row or the query failed.
                    return getStoredPhoneNumber(params);
                }

                @Override
                protected void onPostExecute(String phone) {
                    // onPostExecute runs on the main thread, so the request is built and queued
                    // from there.
                    fetchUserTimeline(phone);
                }

                protected String getStoredPhoneNumber(Void... params) {
                    Cursor cursor = null;
                    try {
                        cursor = DatabaseWrapper.getInstance(mContext).query("customer_table", null, null, null, null);
                        // Only the first row of customer_table is read.
                        if (cursor != null && cursor.moveToFirst()) {
                            return cursor.getString(cursor.getColumnIndex("vPhoneNumber"));
                        }
                    } catch (Exception e) {
                        // Any query failure is logged and becomes a null phone, which ends in the
                        // generic error message.
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            // The finally block closes the cursor on every path, including the
                            // return from inside the try.
                            cursor.close();
                        }
                    }
                    return null;
                }

                protected void fetchUserTimeline(String phone) {
                    super.onPostExecute(phone);
                    // Without a stored phone number there is no timeline to ask for.
                    if (phone == null) {
                        setErrorResponse(mContext.getResources().getString(R.string.something_went_wrong));
                        return;
                    }
                    // The URL is built as serverURL + "/admin/Appusertimelinewithfb?phoneno=" +
                    // phone, encoded, + "&restId=" + DefaultRestaurantID.
                    String apiUrl = FenviZaConstant.serverURL + API_GET_USER_TIMELINE + Uri.encode(phone) +"&restId="+ FenviZaConstant.DefaultRestaurantID;
                    // The error listener reports back through this controller's setErrorResponse.
                    FenviZaJsonObjectRequest jsonRequest = new FenviZaJsonObjectRequest(apiUrl, null, new UserTimelineResponseListener(UserTimelineController.this,mContext), new UserTimelineErrorListener(UserTimelineController.this,mContext));
                    // The shared network manager sends the request; this method returns without
                    // waiting for the reply.
                    FenviZaNetworkReqManager.getInstance(mContext).sendRequest(jsonRequest);
                }
            }.execute();
        }else {
            setErrorResponse(mContext.getResources().getString(R.string.could_not_connect));
        }
    }

    @Override
    public void filterData(boolean isReservations, boolean isWalkIns, boolean isFeedback) {
        // With no flags set, every entry is kept. Type codes are 1 for reservations, 0 for walk-ins
        // and 100 for feedback. Each type matches one flag only, so no entry is added twice.
        if(mData!=null && mData.size()>0) {
            ArrayList<UserTimeline> filteredData = new ArrayList<>();
            if( !isReservations && !isWalkIns && !isFeedback ) {
                filteredData.addAll(mData);
            } else {
                for (int i = 0; i < mData.size(); i++) {
                    // Example: with reservations and feedback set, entries of types 1, 0, 100, 1
                    // keep the first, third and fourth, and the type-0 entry is dropped.
                    if (isReservations && mData.get(i).getType() == 1)
                        filteredData.add(mData.get(i));
                    if (isWalkIns && mData.get(i).getType() == 0)
                        filteredData.add(mData.get(i));
                    if (isFeedback && mData.get(i).getType() == 100)
                        filteredData.add(mData.get(i));
                }
            }
            // Only the filtered copy goes to the model; mData stays whole, so the next filter
            // starts from the full list.
            mUserTimelineModel.sortData(filteredData);
        }else {
            setErrorResponse(mContext.getResources().getString(R.string.no_timeline_data));
        }
    }

    @Override
    public void notifyDataFromServer(ArrayList<UserTimeline> data) {
        // The same list object is both stored and passed to the model.
        mData = data;
        mUserTimelineModel.sortData(data);
    }

    @Override
    public void setErrorResponse(String errorMessage) {
        // Every error from this controller reaches observers under code 5501.
        mUserTimelineModel.notifyObservers(5501, errorMessage);
    }

    @Override
    public void addDataChangeObserver(Observer observer) {
        mUserTimelineModel.addObserver(observer);
    }

    @Override
    public void removeObserver(Observer observer) {
        mUserTimelineModel.deleteObserver(observer);
    }

    @Override
    public void onDestroy() {
        if(mData!=null) {
            // Clears, in place, the list object that notifyDataFromServer stored.
            mData.clear();
        }
    }
}
