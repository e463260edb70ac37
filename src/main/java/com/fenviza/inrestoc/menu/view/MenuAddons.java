package com.fenviza.inrestoc.menu.view;

import java.io.Serializable;

/**
 * An add-on of a menu item. Add-ons are grouped by categoryName; addonsMin and addonsMax bound how
 * many of a group may be picked, 0 meaning no bound.
 */
public class MenuAddons implements Serializable {
    public String mId;
    public double cost;
    public int quantity;
    public String name;
    public String categoryName;
    public int addonsMin;
    public int addonsMax;

    public MenuAddons(String mId, double cost, int quantity, String name, String categoryName, int addonsMin, int addonsMax) {
        this.mId = mId;
        this.cost = cost;
        this.quantity = quantity;
        this.name = name;
        this.categoryName = categoryName;
        this.addonsMin = addonsMin;
        this.addonsMax = addonsMax;
    }
}
