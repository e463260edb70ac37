/*
 * Calls an IMenuController makes on the menu screen's view: it attaches itself with the host
 * activity, hands over the menu map keyed by category, and pushes error states, cart totals,
 * timeline updates and a chosen later order time.
 */
package com.fenviza.inrestoc.menu.view;

import android.support.v4.app.FragmentActivity;

import com.fenviza.inrestoc.menu.controller.IMenuController;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * View side of the menu screen, driven by an IMenuController.
 */
public interface IMenuUI {

    void attachController(IMenuController iMenuController, FragmentActivity fragmentActivity);

    void setErrorSymbols();

    void onCreate(Map<String, ArrayList<Menu>> map);

    void onResume();

    void cartLayoutOnClick();

    void notifyUI(ArrayList<UserTimeline> timeline);

    void displayNoInternetText();

    void calculateTotal();

    void invalidateView();

    void setOrderForLaterTime(Date orderForLater);
}
