/*
 * Posts to presetMessage/create with the message text as the only JSON field, and decodes the
 * reply as an EmergencyMessage.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.object.EmergencyMessage;

public class RequestPostPresetMessageCreate extends RequestJson<EmergencyMessage>
{

    private String message;

    public RequestPostPresetMessageCreate()
    {
        super("presetMessage/create", Method.Post);
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
