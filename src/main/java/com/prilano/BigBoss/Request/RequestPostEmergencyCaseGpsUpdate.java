/*
 * Sends the current position of a running case to emergencyCase/gpsUpdate, with the reply parsed
 * as a Case.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.Case;

/**
 * emergencyCaseId is sent only when it was set.
 */
public class RequestPostEmergencyCaseGpsUpdate extends RequestJson<Case>
{

    /**
     * These are primitive doubles, so an unset coordinate holds 0.0, unlike the boxed fields of
     * the case create request.
     */
    private double latitude;

    private double longitude;

    /**
     * It is boxed so that a never-set id stays null rather than 0.
     */
    private Integer emergencyCaseId;

    public RequestPostEmergencyCaseGpsUpdate()
    {
        super("emergencyCase/gpsUpdate", Method.Post);
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public void setEmergencyCaseId(Integer emergencyCaseId)
    {
        this.emergencyCaseId = emergencyCaseId;
    }
}
