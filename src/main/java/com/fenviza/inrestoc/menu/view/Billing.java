package com.fenviza.inrestoc.menu.view;

/**
 * A billing row of the restaurant config: a tax percentage, a charge or a threshold, by name.
 */
public class Billing {
    public String name;
    public double value;

    public Billing(String name, double value) {
        this.name = name;
        this.value = value;
    }
}
