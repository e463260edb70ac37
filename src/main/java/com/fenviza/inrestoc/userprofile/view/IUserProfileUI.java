/*
 * Profile screen as the controller sees it: it takes its controller, shows the picture, reports
 * server errors and closes the progress dialog.
 */
package com.fenviza.inrestoc.userprofile.view;

import com.fenviza.inrestoc.userprofile.controller.IUserProfileController;

public interface IUserProfileUI {

    void onCreate();

    void setItemsEditable();

    void setController(IUserProfileController controller);

    void sendDataToServer();

    void setProfilePic(String picPath);

    void onErrorResponse(String error);

    void dismissProgressDialog();
}
