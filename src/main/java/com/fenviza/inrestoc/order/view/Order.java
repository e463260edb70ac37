/*
 * Holds one restaurant order as a serializable value object. It carries customer and restaurant
 * identifiers, the address, item and tax lists, money amounts, lifecycle timestamps and
 * delivery-tracking details. The constructor fills the core fields, and each other field keeps
 * Java's default (0, 0.0 or null) until its setter runs. OrderAdapter reads it only through
 * getters when building a card. It maps the status, payment_type, type and source codes to labels,
 * and uses getOrderForLater to decide whether a scheduled-order banner appears.
 */
package com.fenviza.inrestoc.order.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Java serialization of an instance succeeds only if the OrderItems and Taxes elements in its
 * lists are serializable too, because ArrayList writes out each element.
 */
public class Order implements Serializable{
    private String _id;
    private String userId;
    private String username;
    private String useremail;
    private String resId;
    private String address;
    /**
     * OrderAdapter reads 0 to 4 as Processing, Preparing, Dispatched, Delivered and Cancelled, and
     * sets status text, colour and icon only for those five values.
     */
    private int status;
    /**
     * OrderAdapter shows 1 as app and every other value, including 0, as web.
     */
    private int source;
    private int vendor;
    private int state;
    /**
     * Grand total. OrderAdapter shows it both beside the order id and as the total, apart from the
     * subtotal it sums from the items.
     */
    private double cost;
    private double delivery_cost;
    private double packaging_cost;
    /**
     * OrderAdapter shows 0 and any unlisted code as cash, with the wording picked by type. Codes 1
     * to 4 and 10 are shown as paid online, with paymentId appended.
     */
    private int payment_type;
    private ArrayList<OrderItems> orderItems;
    private String serviceable;
    /**
     * Placement time. OrderAdapter formats it with no null check, so it must be set before a card
     * binds.
     */
    private Date time;
    private Date accepted_time;
    private Date dispatched_time;
    private Date delv_time;
    private Date cnl_time;
    private Date modified_time;
    /**
     * OrderAdapter prints a leading minus for entries whose name contains "Discount", and a null
     * or empty list hides the tax section.
     */
    private ArrayList<Taxes> taxes;
    private String userphoneno;

    private int etp;

    private int cancel_reason;
    private int synced;
    private int est_delv_time;
    private String orderID;
    /**
     * OrderAdapter reads 3 and 5 as pickup, 2 and 4 as delivery and 6 as buffet. Any other value
     * gets a white card with no type label.
     */
    private int type;
    private String delivery_id;
    private String driver_name;
    private String tracking_link;
    private String driver_phno;
    private int est_arr_time;

    private int oldStatus;

    /**
     * A non-null value marks a scheduled order, and OrderAdapter then shows a pickup or delivery
     * banner with this date.
     */
    private Date orderForLater;
    private String paymentId;

    public int getBillPndg() {
        return billPndg;
    }

    public void setBillPndg(int billPndg) {
        this.billPndg = billPndg;
    }

    private int billPndg;

    /**
     * Stores the passed list reference as is, so later changes to the caller's list show through
     * getOrderItems.
     */
    public Order(String _id, String userId, String username, String useremail, String resId, String address, Date time, ArrayList<OrderItems> orderItems, int status, double cost, int payment_type, String userphoneno)
    {
        this._id = _id;
        this.userId = userId;
        this.username = username;
        this.useremail = useremail;
        this.resId = resId;

        this.address = address;
        this.time = time;
        this.orderItems = orderItems;

        this.status = status;
        this.cost = cost;
        this.payment_type = payment_type;
        this.userphoneno = userphoneno;

    }

    public String getUserphoneno(){return userphoneno;}
    public Date getTime(){return this.time;}
    public String get_id(){return this._id;}
    public String getAddress(){return this.address;}
    public String getResId(){return this.resId;}
    public String getUseremail(){return this.useremail;}
    public String getUserId(){return this.userId;}
    public String getUsername(){return this.username;}
    public double getCost(){return this.cost;}
    public int getStatus(){return this.status;}
    /**
     * Returns the stored list, which OrderAdapter iterates with no null check, so a bound order
     * needs a non-null list.
     */
    public ArrayList<OrderItems> getOrderItems(){return this.orderItems;}

    public int getPayment_type() {
        return payment_type;
    }

    public double getDelivery_cost() {
        return delivery_cost;
    }

    public void setDelivery_cost(double delivery_cost) {
        this.delivery_cost = delivery_cost;
    }

    public double getPackaging_cost() {
        return packaging_cost;
    }

    public void setPackaging_cost(double packaging_cost) {
        this.packaging_cost = packaging_cost;
    }

    public int getSynced() {
        return synced;
    }

    public void setSynced(int synced) {
        this.synced = synced;
    }

    public int getCancel_reason() {

        return cancel_reason;
    }

    public void setCancel_reason(int cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    public int getEst_delv_time() {
        return est_delv_time;
    }

    public void setEst_delv_time(int est_delv_time) {
        this.est_delv_time = est_delv_time;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public Date getAccepted_time() {
        return accepted_time;
    }

    public void setAccepted_time(Date accepted_time) {
        this.accepted_time = accepted_time;
    }

    public Date getDelv_time() {
        return delv_time;
    }

    public void setDelv_time(Date delv_time) {
        this.delv_time = delv_time;
    }

    public Date getModified_time() {
        return modified_time;
    }

    public void setModified_time(Date modified_time) {
        this.modified_time = modified_time;
    }


    public Date getDispatched_time() {
        return dispatched_time;
    }

    public void setDispatched_time(Date dispatched_time) {
        this.dispatched_time = dispatched_time;
    }


    public int getVendor() {
        return vendor;
    }

    public void setVendor(int vendor) {
        this.vendor = vendor;
    }


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDelivery_id() {
        return delivery_id;
    }

    public void setDelivery_id(String delivery_id) {
        this.delivery_id = delivery_id;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getTracking_link() {
        return tracking_link;
    }

    public void setTracking_link(String tracking_link) {
        this.tracking_link = tracking_link;
    }

    public String getDriver_phno() {
        return driver_phno;
    }

    public void setDriver_phno(String driver_phno) {
        this.driver_phno = driver_phno;
    }

    public int getEst_arr_time() {
        return est_arr_time;
    }

    public void setEst_arr_time(int est_arr_time) {
        this.est_arr_time = est_arr_time;
    }

    public int getEtp() {
        return etp;
    }

    public void setEtp(int etp) {
        this.etp = etp;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public ArrayList<Taxes> getTaxes() {
        return taxes;
    }

    public void setTaxes(ArrayList<Taxes> taxes) {
        this.taxes = taxes;
    }

    public String getServiceable() {
        return serviceable;
    }

    public void setServiceable(String serviceable) {
        this.serviceable = serviceable;
    }

    /**
     * Reads the field written by setCnl_time.
     */
    public Date getCancelledTime() {
        return cnl_time;
    }

    public void setCnl_time(Date cnl_time) {
        this.cnl_time = cnl_time;
    }

    public int getOldStatus() {
        return oldStatus;
    }

    public void setOldStatus(int oldStatus) {
        this.oldStatus = oldStatus;
    }

    public Date getOrderForLater() {
        return orderForLater;
    }

    public void setOrderForLater(Date orderForLater) {
        this.orderForLater = orderForLater;
    }

    /**
     * Shown after "#" in the online payment label for payment codes 1 to 4 and 10.
     */
    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentId() {
        return this.paymentId;
    }

}
