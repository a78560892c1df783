package com.prilano.BigBoss.model;

import com.prilano.BigBoss.object.MonitorDestination;

import java.io.Serializable;
import java.util.Date;

/**
 * A separate type from com.prilano.BigBoss.object.Case; the imports decide which one is used. Every
 * field type must be Serializable for an instance to serialize.
 */
public class Case implements Serializable {
    public int id;

    public String type;

    public Date createdAt;

    public double latitude;

    public double longitude;

    public String content;

    public int acknowledgedFamily;

    public int acknowledgedGroup;

    public int acknowledgedPublic;

    public User owner;

    public String status;

    public boolean acknowledged;

    public int reachOutNo;

    public User overrideUser;

    public MonitorDestination monitorDestination;

    public Date updatedAt;

    /**
     * Starts true for every new instance.
     */
    public boolean isCanClick = true;
}
