/*
 * Holds one coupon as text fields: its code, a percent discount, a flat discount amount and a
 * minimum bill amount, plus a checked flag. The coupon adapter treats an amount that is null,
 * empty or the text "null" as absent, and it identifies coupons by code.
 */
package com.fenviza.inrestoc.order.controller;

public class CouponInfo {
    private String couponCode;
    private String discountPercent;
    private String minBillAmount;
    private String discountAmount;
    private boolean isChecked = false;

    public void setCouponCode(String couponCode){
        this.couponCode = couponCode;
    }

    public void setDiscountPercent(String discountPercent){
        this.discountPercent = discountPercent;
    }

    public void setMinBillAmount(String minBillAmount){
        this.minBillAmount = minBillAmount;
    }

    public void setDiscountAmount(String discountAmount){
        this.discountAmount = discountAmount;
    }

    public void setChecked(boolean check){
        isChecked = check;
    }

    public String getCouponCode(){
        return couponCode;
    }

    public String getDiscountPercent(){
        return discountPercent;
    }

    public String getMinBillAmount(){
        return minBillAmount;
    }

    public String getDiscountAmount(){
        return discountAmount;
    }

    public boolean isChecked(){
        return isChecked;
    }
}
