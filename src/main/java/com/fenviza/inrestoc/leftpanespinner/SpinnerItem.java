/*
 * Mutable holder for one spinner entry: a drawable resource ID, a display name and an ID string,
 * each with a getter and setter; CustomSpinnerAdapter shows only the name.
 */
package com.fenviza.inrestoc.leftpanespinner;

public class SpinnerItem {

    int drawableResId;
    String name, id;

    public SpinnerItem(int drawable, String name, String id) {
        super();
        this.drawableResId = drawable;
        this.name = name;
        this.id = id;
    }

    public int getDrawableResID() {
        return drawableResId;
    }

    public void setDrawableResID(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
