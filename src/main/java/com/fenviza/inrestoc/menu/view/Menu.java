/*
 * Holds one menu item and is serialized whole when a list of items is passed between screens; its
 * add-on and customization arrays hold Serializable types too, so they travel with it.
 */
package com.fenviza.inrestoc.menu.view;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * A menu item as sent by the server. quantity is the count in the local cart. Items order by their
 * menu index.
 */
public class Menu implements Serializable, Comparable<Menu> {
    public String title;
    public String description;
    public String menuId;
    public int is_avail;
    public String category;
    public int ctg_rating;
    public int cuisine;
    public int menuType;
    public int food_type;
    public int spiceIndex;
    public int availTime;
    public double cost;
    public float discount;
    public String pos_itemId;
    public int pos_idine_sitemCode;
    public String pos_idine_uom;
    /**
     * This field and the five below it are not set by the constructor; they stay 0 or null until
     * their setters run, so a freshly built item has quantity 0 and sorts with menu index 0.
     */
    public int minQuantity;
    public MenuAddons[] addons;
    public MenuCustomization[] customizations;
    private String imageUrl;
    private int menuIndex;
    private int quantity;

    public Menu(String title, String description, String menuId, int is_avail, String category, int ctg_rating,
                int cuisine, int menuType, int food_type, int spiceIndex, int availTime, double cost, float discount,
                String pos_itemId, int pos_idine_sitemCode, String pos_idine_uom) {
        this.title = title;
        this.description = description;
        this.menuId = menuId;
        this.is_avail = is_avail;
        this.category = category;
        this.ctg_rating = ctg_rating;
        this.cuisine = cuisine;
        this.menuType = menuType;
        this.food_type = food_type;
        this.spiceIndex = spiceIndex;
        this.availTime = availTime;
        this.cost = cost;
        this.discount = discount;
        this.pos_itemId = pos_itemId;
        this.pos_idine_sitemCode = pos_idine_sitemCode;
        this.pos_idine_uom = pos_idine_uom;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Exposes ctg_rating under another name; it has no setter and is set only through the
     * constructor or by direct access to the public field.
     */
    public int getCategoryRating() {
        return ctg_rating;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(int minQuantity) {
        this.minQuantity = minQuantity;
    }

    public MenuAddons[] getAddons() {
        return addons;
    }

    public void setAddons(MenuAddons[] addons) {
        this.addons = addons;
    }

    public MenuCustomization[] getCustomizations() {
        return customizations;
    }

    public void setCustomizations(MenuCustomization[] customizations) {
        this.customizations = customizations;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getMenuIndex() {
        return menuIndex;
    }

    public void setMenuIndex(int menuIndex) {
        this.menuIndex = menuIndex;
    }

    /**
     * Orders ascending by menuIndex alone, ignoring every other field: indices 2 and 5 give -1,
     * and 5 and 5 give 0. Comparing rather than subtracting keeps the sign right for indices of
     * opposite sign whose difference would overflow an int.
     */
    @Override
    public int compareTo(@NonNull Menu other) {
        return menuIndex < other.menuIndex ? -1 : (menuIndex == other.menuIndex ? 0 : 1);
    }
}
