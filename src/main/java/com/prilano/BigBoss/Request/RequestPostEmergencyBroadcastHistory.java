/*
 * Fetches one numbered page of emergencyBroadcast/history by GET and decodes it as a list of Case.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.Case;

import java.util.List;

public class RequestPostEmergencyBroadcastHistory extends RequestJson<List<Case>>
{

    public RequestPostEmergencyBroadcastHistory(int page)
    {
        super("emergencyBroadcast/history/" + page, Method.Get);
    }

}
