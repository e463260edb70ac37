package com.fenviza.inrestoc.menu.view;

import java.io.Serializable;

/**
 * A customization group of a menu item. isMultiselect 1 shows its items as check boxes, otherwise
 * as radio buttons; isMandatory 1 requires one of its items to be picked.
 */
public class MenuCustomization implements Serializable {
    public int isMultiselect;
    public String cust_name;
    public MenuCustItem[] custItems;
    public String mId;
    public int isMandatory;

    public MenuCustomization(int isMultiselect, String cust_name, MenuCustItem[] custItems, String mId, int isMandatory) {
        this.isMultiselect = isMultiselect;
        this.cust_name = cust_name;
        this.custItems = custItems;
        this.mId = mId;
        this.isMandatory = isMandatory;
    }
}
