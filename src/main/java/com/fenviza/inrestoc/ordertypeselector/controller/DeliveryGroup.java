package com.fenviza.inrestoc.ordertypeselector.controller;

/**
 * One delivery area of an outlet with its minimum order amount (mda), delivery charge and the
 * order value above which the delivery charge is waived (dThreshold).
 */
public class DeliveryGroup {

    public String area;
    public double mda;
    public double dCharge;
    public double dThreshold;

    public DeliveryGroup(String area, double mda, double dCharge, double dThreshold) {
        this.area = area;
        this.mda = mda;
        this.dCharge = dCharge;
        this.dThreshold = dThreshold;
    }
}
