/*
 * Serializable record holding an id, type, phonNo, email, name, an allowOverride flag and an int
 * viewType.
 */
package com.prilano.BigBoss.model;

import java.io.Serializable;

public class Emergency implements Serializable {

    public int id;

    public String type;

    public String phonNo;

    public String email;

    public boolean allowOverride;

    public String name;

    public int viewType;
}
