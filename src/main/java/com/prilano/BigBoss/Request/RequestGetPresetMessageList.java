/*
 * Fetches preset messages by GET and decodes the data as a list of EmergencyMessage.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.object.EmergencyMessage;

import java.util.List;

public class RequestGetPresetMessageList extends RequestJson<List<EmergencyMessage>>
{
    public RequestGetPresetMessageList()
    {
        super("presetMessage/list", Method.Get);
    }

}
