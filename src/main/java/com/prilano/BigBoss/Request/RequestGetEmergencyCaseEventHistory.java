/*
 * Fetches case event history as an EventHistoryCover. The path takes optional segments: none, a
 * case id, or a case id followed by an ISO code, so case 7 with code en gives eventHistory2/7/en.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.EventHistoryCover;

public class RequestGetEmergencyCaseEventHistory extends RequestJson<EventHistoryCover>
{

    public RequestGetEmergencyCaseEventHistory()
    {
        super("emergencyCase/eventHistory2", Method.Get);
    }

    public RequestGetEmergencyCaseEventHistory(int emergencyCaseId)
    {
        super("emergencyCase/eventHistory2/" + emergencyCaseId, Method.Get);
    }

    public RequestGetEmergencyCaseEventHistory(int emergencyCaseId, String isoCode)
    {
        super("emergencyCase/eventHistory2/" + emergencyCaseId + "/" + isoCode, Method.Get);
    }

}
