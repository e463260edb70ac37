package com.fenviza.inrestoc.ordertypeselector.view;

import com.fenviza.inrestoc.ordertypeselector.controller.DeliveryGroup;

import java.util.ArrayList;

/**
 * One outlet from the localities response: its name, city, id and the areas it delivers to. When
 * mdaCheck or dcCheck is set, deliveryGroups holds the charges of each area, in the same order as
 * deliveryAddresses.
 */
public class CityList {

    public String restName;
    public String restCity;
    public String restId;
    public ArrayList<String> deliveryAddresses;
    public boolean mdaCheck;
    public boolean dcCheck;
    public ArrayList<DeliveryGroup> deliveryGroups;

    public CityList(String restName, String restCity, String restId, ArrayList<String> deliveryAddresses,
                    boolean mdaCheck, boolean dcCheck, ArrayList<DeliveryGroup> deliveryGroups) {
        this.restName = restName;
        this.restCity = restCity;
        this.restId = restId;
        this.deliveryAddresses = deliveryAddresses;
        this.mdaCheck = mdaCheck;
        this.dcCheck = dcCheck;
        this.deliveryGroups = deliveryGroups;
    }
}
