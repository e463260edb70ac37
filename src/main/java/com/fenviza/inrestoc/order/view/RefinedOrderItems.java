package com.fenviza.inrestoc.order.view;

/**
 * One row of an order's detail list: an item, or (with sethyphen set) one of its customization or
 * add-on lines, which carry the parent item's itemId.
 */
public class RefinedOrderItems {
    public String _id;
    public String menuItem;
    public double cost;
    public int quantity;
    public int itemId;
    public boolean sethyphen;

    public RefinedOrderItems(String _id, String menuItem, double cost, int quantity, int itemId, boolean sethyphen) {
        this._id = _id;
        this.menuItem = menuItem;
        this.cost = cost;
        this.quantity = quantity;
        this.itemId = itemId;
        this.sethyphen = sethyphen;
    }
}
