package com.fenviza.inrestoc.fragments;

/**
 * The home screen as DatabaseNotifier sees it: told when fresh app config has arrived.
 */
public interface IHomeScreenObserver {

    void notifyGetB2CDataFromServer();
}
