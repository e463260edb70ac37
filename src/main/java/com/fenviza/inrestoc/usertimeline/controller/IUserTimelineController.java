package com.fenviza.inrestoc.usertimeline.controller;

import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.util.ArrayList;
import java.util.Observer;

/**
 * Controller of the user timeline. Observers get an android.os.Message: what 5500 with the list
 * to show, or 5501 with an error text.
 */
public interface IUserTimelineController {

    void onCreate();

    void getDataFromServer();

    void filterData(boolean isReservations, boolean isWalkIns, boolean isFeedback);

    void notifyDataFromServer(ArrayList<UserTimeline> data);

    void setErrorResponse(String errorMessage);

    void addDataChangeObserver(Observer observer);

    void removeObserver(Observer observer);

    void onDestroy();
}
