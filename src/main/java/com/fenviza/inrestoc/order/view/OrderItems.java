package com.fenviza.inrestoc.order.view;

import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustomization;

import java.io.Serializable;

/**
 * One item line of an order. cost is the unit cost with the cost of its customizations and add-ons
 * already added in by the parser; customizations and addons may be null.
 */
public class OrderItems implements Serializable {
    public String _id;
    public String menuItem;
    public double cost;
    public int quantity;
    public int itemId;
    public MenuAddons[] addons;
    public MenuCustomization[] customizations;

    public OrderItems(String _id, String menuItem, double cost, int quantity, int itemId, MenuAddons[] addons, MenuCustomization[] customizations) {
        this._id = _id;
        this.menuItem = menuItem;
        this.cost = cost;
        this.quantity = quantity;
        this.itemId = itemId;
        this.addons = addons;
        this.customizations = customizations;
    }
}
