/*
 * Request that posts a phone number and a type to emergency/create and parses the reply as an
 * Emergency. Both fields stay null until their setters run.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.Emergency;

/**
 * The fields below are serialized as the JSON body of the POST.
 */
public class RequestEmergencyCreate extends RequestJson<Emergency>
{

    private String phoneNo;

    private String type;

    public RequestEmergencyCreate()
    {
        super("emergency/create", Method.Post);
    }

    public void setPhoneNo(String phoneNo)
    {
        this.phoneNo = phoneNo;
    }

    public void setType(String type)
    {
        this.type = type;
    }
}
