/*
 * Operations of the upcoming-reservations controller: loading and deleting reservations, passing
 * on the list or the error and cancel messages, and registering java.util.Observer instances for
 * its updates.
 */
package com.fenviza.inrestoc.futurereservation.controller;

import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;

import java.util.ArrayList;
import java.util.Observer;

public interface IFutureReservationController {

	void onCreate();

	void getDataFromServer();

	void notifyDataFromServer(ArrayList<FutureReservationItem> dataList);

	void handleDeleteItem(FutureReservationItem item, String comment);

	void setErrorResponse(String message);

	void setCancelResponse(String message);

	void addDataChangeObserver(Observer obs);

	void removeObserver(Observer obs);

	void onDestroy();
}
