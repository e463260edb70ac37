/*
 * Plain holder of one cart line; the fields are public and each accessor only reads or writes its
 * field, with no checks.
 */
package com.fenviza.inrestoc.cart.view;

import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustomization;

/**
 * One line of the cart (a row of menucart_table) with its picked customizations and add-ons.
 * menuId is the row's vID: the menu id, or the menu id with "_n" for an extra configured copy.
 */
public class MenuCart {
    public String title;
    public String description;
    public String menuId;
    public double cost;
    public int quantity;
    /**
     * Set only through setMinQuantity; the constructor leaves it 0.
     */
    public int minQuantity;
    public MenuCustomization[] customizations;
    public MenuAddons[] addons;
    /**
     * The pos_idine setters and one getter use camel-case names that differ from these field
     * names.
     */
    public String pos_itemId;
    public int pos_idine_sitemCode;
    public String pos_idine_uom;

    /**
     * Sets only the five basic values; minimum quantity, customizations, add-ons and the POS
     * fields stay 0 or null until their setters run.
     */
    public MenuCart(String title, String description, String menuId, double cost, int quantity) {
        this.title = title;
        this.description = description;
        this.menuId = menuId;
        this.cost = cost;
        this.quantity = quantity;
    }

    public MenuCustomization[] getCustomizations() {
        return customizations;
    }

    public void setCustomizations(MenuCustomization[] customizations) {
        this.customizations = customizations;
    }

    public MenuAddons[] getAddons() {
        return addons;
    }

    public void setAddons(MenuAddons[] addons) {
        this.addons = addons;
    }

    public void setMinQuantity(int minQuantity) {
        this.minQuantity = minQuantity;
    }

    public String getPos_itemId() {
        return pos_itemId;
    }

    public void setPos_itemId(String pos_itemId) {
        this.pos_itemId = pos_itemId;
    }

    public int getPosIdineSitemCode() {
        return pos_idine_sitemCode;
    }

    public void setPosIdineSitemCode(int posIdineSitemCode) {
        this.pos_idine_sitemCode = posIdineSitemCode;
    }

    public String getPos_idine_uom() {
        return pos_idine_uom;
    }

    public void setPosIdineUom(String posIdineUom) {
        this.pos_idine_uom = posIdineUom;
    }
}
