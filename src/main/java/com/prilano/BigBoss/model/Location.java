/*
 * Serializable point with a String id and double latitude and longitude.
 */
package com.prilano.BigBoss.model;

import java.io.Serializable;

public class Location implements Serializable {
    public String id;
    public double latitude;
    public double longitude;
}
