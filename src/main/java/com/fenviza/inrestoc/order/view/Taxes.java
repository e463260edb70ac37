package com.fenviza.inrestoc.order.view;

import java.io.Serializable;

/**
 * One charge row of an order: a tax, the delivery cost or a discount.
 */
public class Taxes implements Serializable {
    public String name;
    public double amount;
    public double percent;
    public String _id;

    public Taxes(String name, double amount, double percent, String _id) {
        this.name = name;
        this.amount = amount;
        this.percent = percent;
        this._id = _id;
    }
}
