package com.fenviza.inrestoc.ordertypeselector.view;

import java.util.Date;

/**
 * Choice made in the "order now / order for later" dialog.
 */
public interface IOrderForLater {

    void onOrderNowSelected();

    void onConfirmClicked(Date orderForLater);
}
