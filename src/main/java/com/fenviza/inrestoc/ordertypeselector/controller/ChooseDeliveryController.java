/*
 * Loads the restaurant configuration for the delivery-type screen and reports the outcome to its
 * UI. onCreate sends a JSON-object request to the getRestroConfig endpoint, with the configured
 * restaurant ID as a query parameter. setData and setNetworkErrorMessage each close the UI's
 * progress bar. setData first refreshes the delivery-type details, and setNetworkErrorMessage
 * shows a could-not-connect snackbar.
 */
package com.fenviza.inrestoc.ordertypeselector.controller;

import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.menu.controller.MenuErrorListener;
import com.fenviza.inrestoc.menu.controller.RestroConfigListener;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.ordertypeselector.view.IChooseDeliveryUI;

public class ChooseDeliveryController implements IChooseDeliveryController {

    IChooseDeliveryUI mDeliveryUI;

    private FragmentActivity mActivity;


    public ChooseDeliveryController(FragmentActivity activity, IChooseDeliveryUI baseUI) {
        this.mActivity = activity;
        this.mDeliveryUI = baseUI;
    }


    @Override
    public void onCreate() {
        getRestroConfig();
    }

    public void getRestroConfig() {
        String restId = FenviZaConstant.RestaurantID;
        String url = FenviZaConstant.serverURL + "/client/getRestroConfig?restId=" + restId;
        // The request body is null. Success goes to RestroConfigListener, which is handed this
        // controller, and failure goes to MenuErrorListener.
        FenviZaJsonObjectRequest fenvizaJsonObjectRequest = new FenviZaJsonObjectRequest(url, null, new RestroConfigListener(mActivity, this), new MenuErrorListener(mActivity));
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(fenvizaJsonObjectRequest);
    }


    @Override
    public void setNetworkErrorMessage() {
        mDeliveryUI.dismissProgressbar();
        Snackbar.make(mActivity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void setData() {
        // The details are refreshed before the progress bar is dismissed, so the bar stays up
        // while the UI updates.
        mDeliveryUI.updateDeliveryTypeDetails();
        mDeliveryUI.dismissProgressbar();
    }

}
