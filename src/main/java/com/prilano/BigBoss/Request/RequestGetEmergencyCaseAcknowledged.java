/*
 * Fetches the acknowledged state of one emergency case by GET, with the case id as the last path
 * segment, and decodes it as a Case.
 */
package com.prilano.BigBoss.Request;

import com.prilano.BigBoss.model.Case;

public class RequestGetEmergencyCaseAcknowledged extends RequestJson<Case>
{

    public RequestGetEmergencyCaseAcknowledged(int emergencyCaseId)
    {
        super("emergencyCase/acknowledged/" + emergencyCaseId, Method.Get);
    }

}
