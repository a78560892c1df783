/*
 * Replaces the text of one preset message, chosen by id, through presetMessage/update, and the
 * reply is an EmergencyMessage. The int id holds 0 until it is set.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.object.EmergencyMessage;

/**
 * The fields below are serialized as the JSON body of the POST.
 */
public class RequestPostPresetMessageUpdate extends RequestJson<EmergencyMessage>
{

    private int id;

    private String message;

    public RequestPostPresetMessageUpdate()
    {
        super("presetMessage/update", Method.Post);
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
