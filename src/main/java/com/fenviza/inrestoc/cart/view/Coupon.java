package com.fenviza.inrestoc.cart.view;

/**
 * The server's answer to an applied coupon code. type 0 is a percentage of the bill, 1 a flat
 * amount; a status other than 200 means not applied and msg says why.
 */
public class Coupon {

    public int value;
    public int type;
    public int minAmount;
    public int maxAmount;
    public String msg;
    public int status;

    public Coupon(int value, int type, int minAmount, int maxAmount, String msg, int status) {
        this.value = value;
        this.type = type;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.msg = msg;
        this.status = status;
    }
}
