/*
 * Posts to gps/location with the email field as the JSON body, and decodes the reply as a
 * Location.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.Location;

public class RequestPostGpsLocation extends RequestJson<Location>
{

    private String email;

    public RequestPostGpsLocation()
    {
        super("gps/location", Method.Post);
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }
}
