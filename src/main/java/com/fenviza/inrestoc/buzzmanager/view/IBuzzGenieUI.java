package com.fenviza.inrestoc.buzzmanager.view;

import java.util.ArrayList;

/**
 * The buzz-the-genie screen, which buzzes for a table picked from the outlet's tables.
 */
public interface IBuzzGenieUI {

    void displayNotifiedMsg();

    void setNetworkErrorMessage(String errorMessage);

    void setTablesData(ArrayList<String> tablesList);
}
