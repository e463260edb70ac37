package com.fenviza.inrestoc.addreservation.view;

import com.fenviza.inrestoc.menu.view.Menu;

import java.util.ArrayList;
import java.util.List;

/**
 * The reservation being made, as filled in by the screen and sent by AddReservationController.
 */
public class AddReservationItem {

    public String name;
    public String phone;
    public String email;
    public int count;
    /**
     * Reserved date and time in epoch milliseconds.
     */
    public long resDate;
    public String comments;
    /**
     * Birthday and anniversary in epoch milliseconds; 0 when not given.
     */
    public long bday;
    public long anniv;
    /**
     * True to only check for a duplicate reservation, false to add it.
     */
    public boolean toCheckDuplicate;
    /**
     * Pre-ordered items; empty when nothing is pre-ordered.
     */
    public List<Menu> items = new ArrayList<Menu>();
    public String paymentId;
}
