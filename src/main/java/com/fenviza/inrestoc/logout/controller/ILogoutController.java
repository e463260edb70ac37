/*
 * Logout steps: server logout, GCM unregistration, returning to sign-in, and failure reporting.
 */
package com.fenviza.inrestoc.logout.controller;

public interface ILogoutController {

    void handleLogout();

    void unregisterGcm();

    void displayLoginActivity();

    void showNoInternetToast();

    void dismissLogoutProgressDialog();
}
