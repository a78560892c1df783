/*
 * Serializable destination with double latitude and longitude plus an address string; model.Case
 * holds one.
 */
package com.prilano.BigBoss.object;

import java.io.Serializable;

public class MonitorDestination implements Serializable {

    public double latitude;

    public double longitude;

    public String address;
}
