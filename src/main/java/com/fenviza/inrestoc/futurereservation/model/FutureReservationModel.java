/*
 * Serves as the observable for the reservation screen: the controller hands it lists to sort and
 * codes to publish. Every notification reaches observers as an android.os.Message whose what is
 * the code and whose obj is the payload.
 */
package com.fenviza.inrestoc.futurereservation.model;

import android.content.Context;
import android.os.Message;

import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;

/**
 * 
 * <p>
 * Sorts the {@link ArrayList} of {@link FutureReservationItem} objects and
 * notifies observers of updates.
 * </p>
 * 
 */
public class FutureReservationModel extends Observable implements
		IFutureReservationUpdateIdentifier {

	private Context mContext;

	public FutureReservationModel(Context context) {
		this.mContext = context;
	}

	public void sortData(ArrayList<FutureReservationItem> dataList) {

		// Sorts in place, so every holder of the list sees the new order.
		Collections.sort(dataList,
				new Comparator<FutureReservationItem>() {

					@Override
					public int compare(FutureReservationItem lhs,
							FutureReservationItem rhs) {

						// Compares the raw timestamp strings; for the fixed-width UTC pattern,
						// text order matches time order. A null on either side counts as equal.
						if (lhs.getReservedTime() != null
								&& rhs.getReservedTime() != null) {
							return lhs.getReservedTime().compareTo(
									rhs.getReservedTime());
						} else {
							return 0;
						}
					}
				});
		notifyObservers(
				6500,
				dataList);
	}

	public void notifyObservers(int constant, Object data) {
		// Observable.notifyObservers does nothing unless the changed flag is set, so each call
		// sets it first; observers run on the calling thread.
		setChanged();
		Message msg = new Message();
		msg.what = constant;
		msg.obj = data;
		super.notifyObservers(msg);
	}

}
