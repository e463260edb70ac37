/*
 * The callbacks the buzz controller makes on the waiter screen.
 */
package com.fenviza.inrestoc.buzzmanager.view;

/**
 * The buzz-the-waiter screen.
 */
public interface IBuzzWaiterUI {

    void displayResponseScreen();

    void setNetworkErrorMessage(String errorMessage);
}
