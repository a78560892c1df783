/*
 * Read-only country record with an id, name, dial code and ISO code. The fields have no setters or
 * constructor, so only reflection, such as a JSON parser, can fill them.
 */
package com.prilano.BigBoss.model;

import java.io.Serializable;

/**
 * A country from country/list; User.country holds one, so it must be Serializable.
 */
public class CountryInfo implements Serializable {

    private int id;

    private String name;

    private String phoneCode;

    private String iso;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getIso() {
        return iso;
    }
}
