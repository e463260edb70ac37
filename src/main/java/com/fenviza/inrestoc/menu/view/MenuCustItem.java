package com.fenviza.inrestoc.menu.view;

import java.io.Serializable;

/**
 * One choice inside a menu customization; mParentID is the id of that customization.
 */
public class MenuCustItem implements Serializable {
    public String mId;
    public double cost;
    public int quantity;
    public String name;
    public String mParentID;

    public MenuCustItem(String mId, double cost, int quantity, String name, String mParentID) {
        this.mId = mId;
        this.cost = cost;
        this.quantity = quantity;
        this.name = name;
        this.mParentID = mParentID;
    }
}
