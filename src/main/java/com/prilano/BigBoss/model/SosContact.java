/*
 * Immutable list item. The four-argument constructor defaults showDirection to true, so only rows
 * built with the five-argument form can hide the direction action.
 */
package com.prilano.BigBoss.model;

/**
 * One row of the SOS contact lists: icon, title, the number to call and whether a direction
 * search fits it.
 */
public class SosContact {

    public enum Type {
        Emergency, UserDefine, Police, Ambulance, FireBrigade
    }

    private int iconResId;
    /**
     * A string resource id. SosDirectionFragment resolves it with getString and uses the text as
     * the map search query, so the title's wording drives the search.
     */
    private int titleResId;
    private Type type;
    private String phoneNo;
    private boolean showDirection;

    public SosContact(int iconResId, int titleResId, Type type, String phoneNo) {
        this(iconResId, titleResId, type, phoneNo, true);
    }

    public SosContact(int iconResId, int titleResId, Type type, String phoneNo, boolean showDirection) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.type = type;
        this.phoneNo = phoneNo;
        this.showDirection = showDirection;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public boolean isShowDirection() {
        return showDirection;
    }
}
