package com.fenviza.inrestoc.menu.controller;

import com.fenviza.inrestoc.menu.view.IMenuUI;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.util.ArrayList;
import java.util.Map;

/**
 * Controller of the menu screen: fetches the menu and hands it, by category, to the IMenuUI.
 */
public interface IMenuController {

    void setUI(IMenuUI menuUI);

    void onCreate();

    void setMenuResponse(Map<String, ArrayList<Menu>> map);

    Map<String, ArrayList<Menu>> getMenuMap();

    void setNetworkErrorMessage();

    void setErrorValues();

    void getDataFromServer();

    void notifyUI(ArrayList<UserTimeline> timeLineArray);
}
