/*
 * Posts to emergency/delete with the id field as the JSON body, and decodes the reply as an
 * Emergency.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.Emergency;

public class RequestEmergencyDelete extends RequestJson<Emergency>
{
    private int id;

    public RequestEmergencyDelete()
    {
        super("emergency/delete", Method.Post);
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }
}
