package com.fenviza.inrestoc.addreservation.view;

import com.fenviza.inrestoc.menu.view.Menu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * The add-reservation screen as AddReservationController drives it.
 */
public interface IAddReservation {

    void initiateReservationFlow();

    void showNoInternetLayout();

    void resetUIValues();

    void displayResponseScreen(boolean response, long reservedDateInMillis, int guestCount, boolean isDuplicateCheck);

    void showNoInternetResponse();

    void showMenuPGLayout();

    /**
     * The date picked for the reservation; its day of the week chooses the pre-order menu version.
     */
    Calendar getSelectedCalendarDate();

    void onBookingSlotResponse(boolean isFinalCheck);

    void setMenuList(Map<String, ArrayList<Menu>> menuMap);
}
