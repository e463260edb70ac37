/*
 * Holds one day's ordering windows as two parallel lists, with the i-th start and the i-th end
 * forming one window, kept in the order added. Opening time is the first start added and closing
 * time is the last end added; each is null when its list is empty. The getters return the live
 * lists.
 */
package com.fenviza.inrestoc.preorder;

import java.util.ArrayList;
import java.util.Date;

public class OrderTimeSlot implements ITimeSlot {

	private ArrayList<Date> fromTime;
	private ArrayList<Date> toTime;
	private String day;
	private int dayOfWeek = 0;
	
	public OrderTimeSlot(String day) {
		
		fromTime = new ArrayList<>();
		toTime = new ArrayList<>();
		this.day = day;
	}
	
	public void setDayOfWeek(int dayOfWeek) {
		
		this.dayOfWeek = dayOfWeek;
	}
	
	public void addFromTime(Date time) {
		
		fromTime.add(time);
	}

	public void addToTime(Date time) {
		
		toTime.add(time);
	}

	@Override
	public Date getOpeningTime() {

		//  return first from time of the day
		if (fromTime == null || fromTime.size() == 0)
			return null;
		
		return fromTime.get(0);
	}

	@Override
	public Date getClosingTime() {

		//  return last to time of the day
		if (toTime == null || toTime.size() == 0)
			return null;
		
		return toTime.get(toTime.size() - 1);
	}

    @Override
    public ArrayList<Date> getStartTimings() {
        return fromTime;
    }

    @Override
    public ArrayList<Date> getEndTimings() {
        return toTime;
    }
}
