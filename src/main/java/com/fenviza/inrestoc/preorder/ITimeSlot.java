package com.fenviza.inrestoc.preorder;

import java.util.ArrayList;
import java.util.Date;

/**
 * One day's ordering windows.
 */
public interface ITimeSlot {

    /**
     * The day keys of the getOrderingSlots answer, Sunday first, so index = DAY_OF_WEEK - 1.
     */
    String[] WEEK = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    Date getOpeningTime();

    Date getClosingTime();

    ArrayList<Date> getStartTimings();

    ArrayList<Date> getEndTimings();
}
