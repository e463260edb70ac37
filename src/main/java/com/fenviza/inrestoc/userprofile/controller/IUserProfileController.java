/*
 * Controller side of the profile edit: it is given its UI through setUI, sends edits to the
 * server, stores accepted values locally and passes error text back.
 */
package com.fenviza.inrestoc.userprofile.controller;

import com.fenviza.inrestoc.userprofile.view.IUserProfileUI;

public interface IUserProfileController {

    void setUI(IUserProfileUI userProfileUI);

    // bdate and adate are epoch millis, 0 when not set.
    void sendDataToServer(String updatedName, String phno, Long bdate, Long adate, String picPath);

    void updateLocalDB(String uname, String phno, long bdate, long adate, String picPath);

    void setErrorResponse(String errorString);
}
