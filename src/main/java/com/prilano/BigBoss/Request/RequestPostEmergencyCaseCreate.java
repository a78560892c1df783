/*
 * Builds the body that opens an emergency case at emergencyCase/create, and the reply is parsed as
 * a Case.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.Case;

/**
 * Creates a PANIC, COUNTDOWN or MONITOR case. Fields left null are not sent; the destination
 * and message are set for MONITOR only.
 */
public class RequestPostEmergencyCaseCreate extends RequestJson<Case>
{

    /**
     * The case kind goes as a plain string and is not checked here against the three kinds.
     */
    private String type;

    /**
     * These are boxed Doubles rather than doubles, so an unset coordinate stays null and is left
     * out instead of going as 0.0.
     */
    private Double latitude;

    private Double longitude;

    /**
     * The destination needs both this and destinationLongitude to form one point on the map.
     */
    private Double destinationLatitude;

    private Double destinationLongitude;

    private String message;

    public RequestPostEmergencyCaseCreate()
    {
        super("emergencyCase/create", Method.Post);
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setLatitude(Double latitude)
    {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude)
    {
        this.longitude = longitude;
    }

    public void setDestinationLatitude(Double destinationLatitude)
    {
        this.destinationLatitude = destinationLatitude;
    }

    public void setDestinationLongitude(Double destinationLongitude)
    {
        this.destinationLongitude = destinationLongitude;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
