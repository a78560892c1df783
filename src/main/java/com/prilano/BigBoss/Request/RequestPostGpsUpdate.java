/*
 * Posts the user's latitude and longitude to gps/update, with the reply parsed as a User. Both are
 * primitive doubles, so an unset one goes as 0.0.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.User;

/**
 * The fields below are serialized as the JSON body of the POST.
 */
public class RequestPostGpsUpdate extends RequestJson<User>
{

    private double latitude;

    private double longitude;

    public RequestPostGpsUpdate()
    {
        super("gps/update", Method.Post);
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }
}
