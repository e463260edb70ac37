/*
 * Calls on the order-type screen's view: two set-up calls that give it the fragment's view, the
 * controller and the host activity, then updates to its lists, details and catering option.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenviza.inrestoc.fragments.ChooseDeliveryTypeFragment;
import com.fenviza.inrestoc.ordertypeselector.controller.IChooseDeliveryController;

/**
 * View of the order-type screen: home delivery, pickup and catering choices.
 */
public interface IChooseDeliveryUI {

    void onCreate(View view, ChooseDeliveryTypeFragment fragment);

    void attachController(IChooseDeliveryController controller, FragmentActivity activity);

    void dismissProgressbar();

    void updateB2CList();

    void updateDeliveryTypeDetails();

    void setCateringEnabled(boolean value);
}
