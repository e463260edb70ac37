package com.fenviza.inrestoc.buzzmanager.controller;

import java.util.ArrayList;

public interface IBuzzWaiterController {

    void onCreate();

    void setNetworkErrorMessage();

    void getDataFromServer();

    /**
     * @param tableName the table to buzz the genie for, or "NA" to buzz the waiter
     */
    void sendBuzzDataToServer(String comment, String tableName);

    void displayThankyouMsg();

    void notifyTableDataFromServer(ArrayList<String> tablesList);

    void setNetworkErrorMessage(String errorMessage);
}
